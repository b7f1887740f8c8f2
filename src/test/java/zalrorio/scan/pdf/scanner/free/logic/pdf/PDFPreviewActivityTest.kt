package zalrorio.scan.pdf.scanner.free.logic.pdf

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.shadows.ShadowDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkPagesActivity
import ai.folder.AiDocument
import ai.folder.AiFile
import pdfpreview.PdfPreviewExtraOptions
import paywall.SubscribeBaseActivity
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import androidx.recyclerview.widget.RecyclerView
import app.filedata.AppSettings
import app.image.ImageQuality
import org.apache.pdfbox.Loader
import pdf.FileEntry
import pdfoptions.FilterOption
import zalrorio.scan.pdf.scanner.free.main.more.SettingPDFActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PDFPreviewActivityTest {

    /** The document store, database and share paths are kept per process; each test is a fresh app with its own files. */
    @Before
    fun freshDocumentStore() {
        ReflectionHelpers.setStaticField(FileDataRepo::class.java, "instance", null)
        ReflectionHelpers.setStaticField(AppDatabase::class.java, "INSTANCE", null)
        ReflectionHelpers.setStaticField(AppSettings::class.java, "instance", null)
        ReflectionHelpers.setStaticField(app.fileutil.PrefsManager.Factory::class.java, "instance", null)
        ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
    }

    private fun waitFor(what: () -> Boolean) {
        testing.MainLooper.runUntil(10, Duration.ofMillis(100), what)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** A scanned document of [pages] white pages with a dark band, made as the scanner's pages are copied in. */
    private fun scannedDocument(pages: Int = 2): AiDocument {
        val app = RuntimeEnvironment.getApplication()
        val repo = FileDataRepo.getInstance(app)
        Thread.sleep(500)
        val sources = (1..pages).map { i ->
            AiFile(dirPath = "scans", fileName = "p$i", pageOrder = i).also { page ->
                File(page.getDirectory(app)).mkdirs()
                val bitmap = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.WHITE)
                for (x in 20 until 280) for (y in 40 until 60) bitmap.setPixel(x, y, Color.BLACK)
                File(page.getRawPath(app)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
        return runBlocking(Dispatchers.IO) { repo.createAiDocument(app, repo.rootFolder, sources, "Scan") }
    }

    private fun dark(bitmap: Bitmap): Int {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels.count { Color.red(it) < 128 }
    }

    private fun openPreview(doc: AiDocument): PDFPreviewActivity {
        // A device's MIME table knows PDF; Robolectric's starts empty.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PDFPreviewActivity.start(caller, doc.documentId, PdfPreviewExtraOptions("filedetail", 6), 114)
        val intent = shadowOf(caller).nextStartedActivity
        return Robolectric.buildActivity(PDFPreviewActivity::class.java, intent).setup().get()
    }

    /** A free user where subscriptions are sold (a French SIM): done opens the subscription page; closed unpaid, no page gets the signature. */
    @Test
    fun signingAsAFreeUserOpensTheSubscriptionPage() {
        simCountry("fr")
        val preview = openPreview(scannedDocument())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        placeDrawnSignature(preview)
        val paywall = shadowOf(preview).nextStartedActivityForResult
        assertTrue(SubscribeBaseActivity::class.java.isAssignableFrom(Class.forName(paywall.intent.component!!.className)))
        assertEquals("signature_filedetail", paywall.intent.getStringExtra("ef_ds"))

        shadowOf(preview).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(preview.signaturePositions.values.all { it.isNullOrEmpty() })
        assertTrue(preview.signatureViewsByPage.values.all { it.isEmpty() })
        assertEquals(0, preview.signContainer.childCount)
    }

    /** Where no subscription is sold (a Dutch SIM) signing is free: the signed pages are shared as a PDF. */
    @Test
    fun signsAScannedDocument() {
        simCountry("nl")
        val doc = scannedDocument()
        val preview = openPreview(doc)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val sheet = placeDrawnSignature(preview)
        assertEquals(1, preview.signaturePositions.size)

        preview.findViewById<View>(R.id.btn_share).performClick()
        val store = app.ai.AiDocumentStore.getInstance(preview)
        waitFor { store.currentDocument?.fileList?.size == 2 && ShadowDialog.getLatestDialog() !== sheet }
        val signed = store.currentDocument!!.fileList[0]
        assertTrue(ShadowDialog.getLatestDialog() is app.fragment.ShareFileDialog)
        val raw = dark(BitmapFactory.decodeFile(doc.fileList[0].getRawPath(preview)))
        val ink = dark(BitmapFactory.decodeFile(signed.getSignPath(preview)))
        assertTrue("the signature is drawn onto the page", ink > raw + 100)

        val share = ShadowDialog.getLatestDialog() as app.fragment.ShareFileDialog
        share.shareFiles(share.fileList, null)
        waitFor { ShadowDialog.getLatestDialog() !== share }
        val quality = ShadowDialog.getLatestDialog() as app.sydanor.QualityBottomSheet
        quality.findViewById<View>(R.id.start)!!.performClick()
        val pdf = sharedPdf()
        Loader.loadPDF(pdf).use { out ->
            assertEquals(2, out.numberOfPages)
            assertEquals(595f, out.getPage(0).mediaBox.width, 1f)
            assertEquals(842f, out.getPage(0).mediaBox.height, 1f)
        }
    }

    private fun simCountry(iso: String) =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager::class.java)).setSimCountryIso(iso)

    /** Sign mode, a signature drawn on the pad and placed, then done; gives the sign sheet. */
    private fun placeDrawnSignature(preview: PDFPreviewActivity): android.app.Dialog {
        preview.findViewById<View>(R.id.btn_sign).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.ll_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val drawIntent = shadowOf(preview).nextStartedActivityForResult
        assertEquals(AddSignatureActivity::class.java.name, drawIntent.intent.component!!.className)

        val draw = Robolectric.buildActivity(AddSignatureActivity::class.java, drawIntent.intent).setup().get()
        val pad = draw.signaturePad()
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        for (k in 1..10) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 20f + k * 15, 20f + k * 8, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 170f, 100f, 0))
        SystemClock.sleep(700)
        draw.findViewById<View>(R.id.tv_add_sign_done).performClick()
        waitFor { draw.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(draw).resultCode)

        shadowOf(preview).receiveResult(drawIntent.intent, Activity.RESULT_OK, null)
        waitFor { preview.signContainer.childCount > 0 }
        assertEquals(1, preview.signContainer.childCount)
        preview.findViewById<View>(R.id.btn_sign_done).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    /** From the document screen: a text watermark goes onto the first page, and the shared pages carry it. */
    @Test
    fun watermarksAPageOfAScannedDocument() {
        val doc = scannedDocument()
        val preview = openPreview(doc)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        preview.findViewById<View>(R.id.btn_watermark).performClick()
        val panel = shadowOf(preview).nextStartedActivityForResult
        val marks = Robolectric.buildActivity(WatermarkPagesActivity::class.java, panel.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        if (!marks.updateWatermarkState()) marks.findViewById<View>(R.id.tv_wm_add).performClick()
        marks.findViewById<View>(R.id.tv_wm_done).performClick()
        assertTrue(marks.findViewById<View>(R.id.tv_statics).isEnabled)
        marks.findViewById<View>(R.id.tv_statics).performClick()
        waitFor { marks.isFinishing }
        assertEquals(4, shadowOf(marks).resultCode)
        val stored = FileDataRepo.getInstance(preview).findAiDocumentById(doc.documentId)!!
        assertEquals("PDF Scanner", stored.getFileListSorted()[0].getWatermarkData()?.text)

        shadowOf(preview).receiveResult(panel.intent, 4, null)
        preview.findViewById<View>(R.id.btn_share).performClick()
        val store = app.ai.AiDocumentStore.getInstance(preview)
        waitFor { ShadowDialog.getLatestDialog() is app.fragment.ShareFileDialog }
        val marked = store.currentDocument!!.fileList[0]
        val raw = BitmapFactory.decodeFile(doc.fileList[0].getRawPath(preview))
        val page = BitmapFactory.decodeFile(marked.getSignPath(preview))
        assertTrue("the shared page carries the watermark", changed(raw, page) > 500)
    }

    private fun changed(a: Bitmap, b: Bitmap): Int {
        val scaled = Bitmap.createScaledBitmap(b, a.width, a.height, false)
        var n = 0
        for (x in 0 until a.width) for (y in 0 until a.height) if (Math.abs(Color.red(a.getPixel(x, y)) - Color.red(scaled.getPixel(x, y))) > 40) n++
        return n
    }

    /** Letter and landscape chosen in the PDF settings and the small quality: a document scanned then shares as such a PDF. */
    @Test
    fun buildsThePdfWithTheChosenPageSizeOrientationAndQuality() {
        val settings = Robolectric.buildActivity(SettingPDFActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.ll_pdf_page_size).performClick()
        pick(ShadowDialog.getLatestDialog(), FileEntry.LETTER.ordinal)
        SystemClock.sleep(700)
        settings.findViewById<View>(R.id.ll_pdf_ori).performClick()
        pick(ShadowDialog.getLatestDialog(), FilterOption.LANDSCAPE.ordinal)
        assertEquals(FileEntry.LETTER, AppSettings.getInstance(settings).getPdfPageSize())
        assertEquals(FilterOption.LANDSCAPE, AppSettings.getInstance(settings).getPdfPageOrientation())

        val preview = openPreview(scannedDocument())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        preview.findViewById<View>(R.id.btn_share).performClick()
        waitFor { ShadowDialog.getLatestDialog() is app.fragment.ShareFileDialog }
        val share = ShadowDialog.getLatestDialog() as app.fragment.ShareFileDialog
        share.shareFiles(share.fileList, null)
        waitFor { ShadowDialog.getLatestDialog() !== share }
        val quality = ShadowDialog.getLatestDialog() as app.sydanor.QualityBottomSheet
        val rows = quality.findViewById<RecyclerView>(R.id.recyclerView)!!
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(ImageQuality.SMALL, quality.adapter.selectedQuality)
        quality.findViewById<View>(R.id.start)!!.performClick()
        Loader.loadPDF(sharedPdf()).use { out ->
            assertEquals(2, out.numberOfPages)
            assertEquals(792f, out.getPage(0).mediaBox.width, 1f)
            assertEquals(612f, out.getPage(0).mediaBox.height, 1f)
        }
    }

    /** Taps row [position] of a page-setup sheet's list, then its OK button. */
    private fun pick(sheet: android.app.Dialog, position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        sheet.findViewById<RecyclerView>(R.id.rv_options).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        SystemClock.sleep(700)
        sheet.findViewById<View>(R.id.dialog_btn_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The PDF file of the share that the app hands to the system's share sheet. */
    private fun sharedPdf(): File {
        val app = RuntimeEnvironment.getApplication()
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val sent = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", sent.type)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return File(app.filesDir, uri.path!!.removePrefix("/files/"))
    }
}
