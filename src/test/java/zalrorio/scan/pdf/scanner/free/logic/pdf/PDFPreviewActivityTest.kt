package zalrorio.scan.pdf.scanner.free.logic.pdf

import android.app.Activity
import android.graphics.Bitmap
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
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import app.tasks3.WatermarkDialog
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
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
import org.robolectric.annotation.GraphicsMode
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

    private fun dark(image: java.awt.image.BufferedImage): Int =
        (0 until image.width * image.height).count { image.getRGB(it % image.width, it / image.width) shr 16 and 0xff < 128 }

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

    /**
     * Home, a document of two pages, Sign (its title the document's name), where no subscription is sold (a Dutch SIM) signing is free: a signature
     * drawn on page 1 and Done show the pages with it and the bottom bar; signing again with nothing drawn on the pad
     * places nothing and leaves that screen as it was; its Share (touched) shares the signed pages as a PDF.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signsAScannedDocument() {
        simCountry("nl")
        scannedDocument()
        val preview = previewFromHome()
        assertEquals("the title is the document's name", "Scan", preview.renameLayoutView.value.getText().toString())
        val rows = preview.findViewById<RecyclerView>(R.id.rv_pdf_preview)
        waitFor { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<android.widget.ImageView>(R.id.preview_iv)?.drawable != null }
        val before = screen(preview)
        val first = rows.findViewHolderForAdapterPosition(0)?.itemView
        val firstTop = first?.let { IntArray(2).also { at -> it.getLocationInWindow(at) }[1] } ?: 0
        assertTrue("page 1 is laid out at once and shows its dark band", first != null && first.height > 0 && before.getPixel(first.width / 2, firstTop + first.height * 50 / 420) and 0xff < 128)
        // A double tap on the page (two taps of a finger) zooms it to 2x, and another back to 1x.
        for (zoom in floatArrayOf(2f, 1f)) {
            val t = SystemClock.uptimeMillis()
            for ((k, action) in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).withIndex())
                preview.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t + k / 2 * 180, t + k * 90, action, first!!.width / 3f, firstTop + first.height / 3f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertEquals("a double tap zooms to $zoom", zoom, preview.getZoomLayout().zoom, 0.01f)
        }
        placeDrawnSignature(preview, drag = preview.signContainer.height / 8)
        assertEquals(1, preview.signaturePositions.size)
        val bar = preview.findViewById<View>(R.id.preview_bottom_bar)
        fun barOf(shot: Bitmap) = Bitmap.createBitmap(shot, 0, shot.height - bar.height, shot.width, bar.height)
        waitFor { barOf(screen(preview)).sameAs(barOf(before)) }
        val signed = screen(preview)
        File("target/screens").mkdirs()
        File("target/screens/pdf-preview-signed.png").outputStream().use { signed.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue("the bottom bar shows as before", barOf(signed).sameAs(barOf(before)) && !signed.sameAs(before))
        val page1 = preview.findViewById<RecyclerView>(R.id.rv_pdf_preview).findViewHolderForAdapterPosition(0)!!.itemView
        val top = IntArray(2).also { page1.getLocationInWindow(it) }[1]
        val shown = (inkRow(signed.width, top + page1.height / 5 until signed.height - bar.height) { x, y -> signed.getPixel(x, y) } - top) / page1.height
        placeDrawnSignature(preview, ink = false)
        assertEquals(1, preview.signaturePositions.size)
        waitFor { screen(preview).sameAs(signed) }
        assertTrue(screen(preview).sameAs(signed))

        /** Share (touched), the mail row, quality start: the shared PDF. */
        fun share(): File {
            val share = preview.findViewById<View>(R.id.btn_share)
            val at = IntArray(2).also { share.getLocationInWindow(it) }
            val t = SystemClock.uptimeMillis()
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                preview.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + share.width / 2f, at[1] + share.height / 2f, 0))
            val store = app.ai.AiDocumentStore.getInstance(preview)
            waitFor { store.currentDocument?.fileList?.size == 2 && ShadowDialog.getLatestDialog() is app.fragment.ShareFileDialog }
            val shareSheet = ShadowDialog.getLatestDialog() as app.fragment.ShareFileDialog
            shareSheet.shareFiles(shareSheet.fileList, null)
            waitFor { ShadowDialog.getLatestDialog() !== shareSheet }
            val quality = ShadowDialog.getLatestDialog() as app.sydanor.QualityBottomSheet
            quality.findViewById<View>(R.id.start)!!.performClick()
            return sharedPdf()
        }
        Loader.loadPDF(share()).use { out ->
            assertEquals(2, out.numberOfPages)
            assertEquals(595f, out.getPage(0).mediaBox.width, 1f)
            assertEquals(842f, out.getPage(0).mediaBox.height, 1f)
            val ink = out.pages.map { page -> dark(page.resources.xObjectNames.map { (page.resources.getXObject(it) as PDImageXObject).image }.single()) }
            assertTrue("the signature is on page 1 only: $ink", ink[0] > ink[1] + 100)
            val image = out.getPage(0).resources.let { r -> (r.getXObject(r.xObjectNames.single()) as PDImageXObject).image }
            assertEquals("the signature shows where the PDF has it", inkRow(image.width, image.height / 5 until image.height) { x, y -> image.getRGB(x, y) } / image.height, shown, 0.015)
        }
        // A slow finger swipe up the list by a page's height: the top counter turns from page 1 to page 2.
        val counter = preview.findViewById<android.widget.TextView>(R.id.tv_page_number_top)
        assertEquals("1", counter.text.toString())
        val y = IntArray(2).also { rows.getLocationInWindow(it) }[1] + rows.height - 10f
        val s = SystemClock.uptimeMillis()
        for (k in 0..10) preview.window.decorView.dispatchTouchEvent(MotionEvent.obtain(s, s + k * 40,
            if (k == 0) MotionEvent.ACTION_DOWN else if (k < 10) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_UP, rows.width / 2f, y - page1.height * k / 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("2", counter.text.toString())
        // A signature placed there (its centre at [placed] of page 2) is shared on page 2 where placed.
        var placed = 0.0
        placeDrawnSignature(preview) {
            val page2 = rows.findViewHolderForAdapterPosition(1)!!.itemView
            val v = preview.signContainer.getChildAt(0)
            placed = (IntArray(2).also { v.getLocationInWindow(it) }[1] + v.height * v.scaleY / 2.0 - IntArray(2).also { page2.getLocationInWindow(it) }[1]) / page2.height
        }
        Loader.loadPDF(share()).use { out ->
            val image = out.getPage(1).resources.let { r -> (r.getXObject(r.xObjectNames.single()) as PDImageXObject).image }
            assertEquals("page 2 has the signature where placed", placed, inkRow(image.width, image.height / 5 until image.height) { x, y -> image.getRGB(x, y) } / image.height, 0.015)
        }
        // A finger tap on it takes it back into the sign layer, selected, where it stands on screen.
        val v = preview.signatureViewsByPage[preview.aiPages[1].id]!!.single()
        val at = IntArray(2).also { v.getLocationInWindow(it) }.toList()
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            preview.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.width * v.scaleX / 2, at[1] + v.height * v.scaleY / 2, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf(preview.signContainer, true, at), listOf(v.parent, v.isSelected, IntArray(2).also { v.getLocationInWindow(it) }.toList()))
    }

    /** The mean row of the dark pixels in [rows] of a picture [width] wide, its colours given by [argb]. */
    private fun inkRow(width: Int, rows: IntRange, argb: (Int, Int) -> Int): Double =
        rows.flatMap { y -> (0 until width).filter { x -> argb(x, y) shr 16 and 0xff < 128 }.map { y } }.average()

    /** The whole window as the screen shows it. */
    private fun screen(activity: Activity): Bitmap = activity.window.decorView.let { decor ->
        Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(android.graphics.Canvas(it)) }
    }

    private fun simCountry(iso: String) =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager::class.java)).setSimCountryIso(iso)

    /** Sign mode, a signature drawn on the pad (without [ink], nothing), placed and dragged [drag] px down, [placed] told, then done; gives the sign sheet. */
    private fun placeDrawnSignature(preview: PDFPreviewActivity, ink: Boolean = true, drag: Int = 0, placed: () -> Unit = {}): android.app.Dialog {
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
        if (ink) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
            for (k in 1..10) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 20f + k * 15, 20f + k * 8, 0))
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 170f, 100f, 0))
        }
        SystemClock.sleep(700)
        draw.findViewById<View>(R.id.tv_add_sign_done).performClick()
        waitFor { draw.isFinishing }
        assertEquals(if (ink) Activity.RESULT_OK else Activity.RESULT_CANCELED, shadowOf(draw).resultCode)

        shadowOf(preview).receiveResult(drawIntent.intent, shadowOf(draw).resultCode, null)
        waitFor { preview.signContainer.childCount > 0 || !ink }
        assertEquals(if (ink) 1 else 0, preview.signContainer.childCount)
        if (drag != 0) preview.signContainer.getChildAt(0).let { v ->
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            for ((k, action) in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
                preview.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, action, at[0] + v.width / 2f, at[1] + v.height / 2f + drag * minOf(k, 2) / 2, 0))
        }
        placed()
        preview.findViewById<View>(R.id.btn_sign_done).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    /**
     * Home, a document of three pages, Sign, Watermark: Add opens the text sheet on each page; the
     * first page gets the typed text, the second's sheet is cancelled, the third's text is cleared
     * to empty; back on the first, Edit then Cancel. The first page's picture carries its text. A
     * second visit keeps it and marks the second page. The shared PDF shows each page's text: a
     * cancelled sheet leaves its page as it was.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun typesTheWatermarkTextFromHome() {
        val doc = scannedDocument(3)
        val preview = previewFromHome()
        preview.findViewById<View>(R.id.btn_watermark).performClick()
        val panel = shadowOf(preview).nextStartedActivityForResult
        val marks = Robolectric.buildActivity(WatermarkPagesActivity::class.java, panel.intent).setup().get()
        // The first page has no mark, so the screen taps Add itself and the sheet opens.
        var sheet = ShadowDialog.getLatestDialog() as WatermarkDialog
        sheet.editText!!.setText("CONFIDENTIAL")
        sheet.findViewById<View>(R.id.dialog_btn_cancel).performClick()
        marks.findViewById<View>(R.id.tv_wm_done).performClick()
        marks.findViewById<View>(R.id.page_indicator_next).performClick()
        waitFor { !marks.updateWatermarkState() }
        marks.findViewById<View>(R.id.tv_wm_add).performClick()
        sheet = ShadowDialog.getLatestDialog() as WatermarkDialog
        assertEquals("CONFIDENTIAL", sheet.editText!!.text.toString())
        // This sheet's dialog_btn_confirm is its Cancel.
        fun cancel(sheet: WatermarkDialog) = sheet.findViewById<View>(R.id.dialog_btn_confirm).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        cancel(sheet)
        marks.findViewById<View>(R.id.tv_wm_done).performClick()
        marks.findViewById<View>(R.id.page_indicator_next).performClick()
        marks.findViewById<View>(R.id.tv_wm_add).performClick()
        sheet = ShadowDialog.getLatestDialog() as WatermarkDialog
        sheet.findViewById<View>(R.id.wm_text_clear).performClick()
        sheet.findViewById<View>(R.id.dialog_btn_cancel).performClick()
        marks.findViewById<View>(R.id.tv_wm_done).performClick()
        repeat(2) { marks.findViewById<View>(R.id.page_indicator_previous).performClick() }
        waitFor { marks.updateWatermarkState() }
        marks.findViewById<View>(R.id.tv_wm_add).performClick()
        sheet = ShadowDialog.getLatestDialog() as WatermarkDialog
        sheet.editText!!.setText("IGNORED")
        cancel(sheet)
        marks.findViewById<View>(R.id.tv_wm_done).performClick()
        // The page fills the pager (white over at least a quarter of it), as on the PDF preview.
        val pager = marks.findViewById<View>(R.id.vp_preview)
        val shown = IntArray(pager.width * pager.height).also { px ->
            Bitmap.createBitmap(pager.width, pager.height, Bitmap.Config.ARGB_8888).apply { pager.draw(android.graphics.Canvas(this)) }.getPixels(px, 0, pager.width, 0, 0, pager.width, pager.height)
        }
        assertTrue(shown.count { it == Color.WHITE } > shown.size / 4)
        marks.findViewById<View>(R.id.tv_statics).performClick()
        waitFor { marks.isFinishing }
        val stored = FileDataRepo.getInstance(preview).findAiDocumentById(doc.documentId)!!
        assertEquals(listOf("CONFIDENTIAL", null, ""), stored.getFileListSorted().map { it.getWatermarkData()?.text })
        assertTrue(readText(javax.imageio.ImageIO.read(File(stored.getFileListSorted()[0].getBestImagePath(preview)))).contains("CONFIDENTIAL"))

        // Again: the first page opens with its mark (no sheet); the second gets one, and the first keeps its.
        shadowOf(preview).receiveResult(panel.intent, 4, null)
        preview.findViewById<View>(R.id.btn_watermark).performClick()
        val again = Robolectric.buildActivity(WatermarkPagesActivity::class.java, shadowOf(preview).nextStartedActivityForResult.intent).setup().get()
        assertTrue(again.updateWatermarkState() && ShadowDialog.getLatestDialog() === sheet)
        again.findViewById<View>(R.id.page_indicator_next).performClick()
        waitFor { !again.updateWatermarkState() }
        again.findViewById<View>(R.id.tv_wm_add).performClick()
        (ShadowDialog.getLatestDialog() as WatermarkDialog).apply { editText!!.setText("DRAFT"); findViewById<View>(R.id.dialog_btn_cancel).performClick() }
        again.findViewById<View>(R.id.tv_wm_done).performClick()
        again.findViewById<View>(R.id.tv_statics).performClick()
        waitFor { again.isFinishing }
        assertEquals(listOf("CONFIDENTIAL", "DRAFT", ""), stored.getFileListSorted().map { it.getWatermarkData()?.text })

        shadowOf(preview).receiveResult(panel.intent, 4, null)
        preview.findViewById<View>(R.id.btn_share).performClick()
        waitFor { ShadowDialog.getLatestDialog() is app.fragment.ShareFileDialog }
        val share = ShadowDialog.getLatestDialog() as app.fragment.ShareFileDialog
        share.shareFiles(share.fileList, null)
        waitFor { ShadowDialog.getLatestDialog() !== share }
        (ShadowDialog.getLatestDialog() as app.sydanor.QualityBottomSheet).findViewById<View>(R.id.start)!!.performClick()
        Loader.loadPDF(sharedPdf()).use { pdf ->
            val text = pdf.pages.map { page -> readText(page.resources.xObjectNames.map { (page.resources.getXObject(it) as PDImageXObject).image }.single()) }
            assertTrue(text[0], text[0].contains("CONFIDENTIAL") && text[1].contains("DRAFT"))
            assertTrue(text.toString(), text.drop(1).none { it.contains("CONF") } && !text[2].contains("DRA"))
        }
    }

    /** Home, the document's row, Sign: the PDF preview that opens. */
    private fun previewFromHome(): PDFPreviewActivity {
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.homeFragment?.adapter?.items?.isNotEmpty() == true }
        main.homeFragment!!.listRCV.apply { measure(0, 0); layout(0, 0, 1000, 4000) }
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.row_touch_area).performClick()
        next(ViewDocActivity::class.java).findViewById<View>(R.id.tv_doc_sign).performClick()
        return next(PDFPreviewActivity::class.java)
    }

    /** The screen of class [cls] that the app started last, open. */
    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
    }

    /** The text that tesseract reads in [image], turned so that the -45 degree mark runs level, twice the size, light grey made black. */
    private fun readText(image: java.awt.image.BufferedImage): String {
        val side = (image.width + image.height) * 2
        val level = java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB)
        level.createGraphics().apply {
            color = java.awt.Color.WHITE; fillRect(0, 0, side, side)
            setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            rotate(Math.PI / 4, side / 2.0, side / 2.0); translate(side / 2.0, side / 2.0); scale(2.0, 2.0)
            drawImage(image, -image.width / 2, -image.height / 2, null)
            dispose()
        }
        for (x in 0 until side) for (y in 0 until side) level.setRGB(x, y, if (level.getRGB(x, y) and 0xff < 245) 0 else 0xffffff)
        val png = File.createTempFile("page", ".png").also { javax.imageio.ImageIO.write(level, "png", it) }
        val ocr = ProcessBuilder("tesseract", png.path, "stdout").redirectErrorStream(true).start()
        return ocr.inputStream.bufferedReader().readText().also { ocr.waitFor() }
    }

    /** A page drawn for sharing is wider than tall in landscape, and with the frame its picture starts below the top margin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun drawsSharedPagesInTheChosenOrientationBelowTheFrameTop() {
        val preview = openPreview(scannedDocument(1))
        val photo = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val wide = pdfpreview.PdfPageBitmapJob(photo, FilterOption.LANDSCAPE, FileEntry.A4, false, preview, null, null).render()
        assertTrue("${wide.width}x${wide.height}", wide.width > wide.height)
        val framed = pdfpreview.PdfPageBitmapJob(photo, FilterOption.PORTRAIT, FileEntry.A4, true, preview, null, null).render()
        assertEquals(Color.WHITE, framed.getPixel(framed.width / 2, 2))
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
