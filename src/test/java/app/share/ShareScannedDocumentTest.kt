/*
 * Each test builds a fresh two-page scanned document, opens its preview screen, taps share and
 * follows one path of the share sheet through the quality sheet. For PDF, JPG and email the test
 * checks the chooser Intent that reaches the system; for saving it checks a MediaStore insert.
 * Shared files are read back by opening their Uris through the content resolver and checking their
 * bytes.
 */
package app.share

import ai.folder.AiDocument
import ai.folder.AiFile
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.fileutil.PrefsManager
import app.fragment.ShareFileDialog
import app.sydanor.QualityBottomSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import pdfpreview.PdfPreviewExtraOptions
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import java.io.File
import java.time.Duration
import kotlin.random.Random

/** Sharing a scanned document from its screen's share button: the share sheet's PDF, JPG and email ways. */
@RunWith(RobolectricTestRunner::class)
class ShareScannedDocumentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshDocumentStore() {
        // Clears the cached singletons' static fields, so objects left over from an earlier test
        // in the same process are not reused.
        ReflectionHelpers.setStaticField(FileDataRepo::class.java, "instance", null)
        ReflectionHelpers.setStaticField(AppDatabase::class.java, "INSTANCE", null)
        ReflectionHelpers.setStaticField(AppSettings::class.java, "instance", null)
        ReflectionHelpers.setStaticField(PrefsManager.Factory::class.java, "instance", null)
        ToolsDevice.grantFiles(app)
    }

    /** FileProvider keeps this test's app folders; the next test class has its own. */
    @After
    fun forgetSharedFolders() {
        ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
    }

    private fun waitFor(what: () -> Boolean) {
        testing.MainLooper.runUntil(10, Duration.ofMillis(100), what)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** A scanned document of two noisy photo pages, as the scanner copies them in. */
    private fun scannedDocument(): AiDocument {
        val repo = FileDataRepo.getInstance(app)
        Thread.sleep(500)
        // A fixed seed gives the same noisy pages on every run. The noise keeps the JPEG data
        // large, so the size drop between two qualities shows clearly.
        val rnd = Random(7)
        val sources = (1..2).map { i ->
            AiFile(dirPath = "scans", fileName = "p$i", pageOrder = i).also { page ->
                File(page.getDirectory(app)).mkdirs()
                val bitmap = Bitmap.createBitmap(400, 560, Bitmap.Config.ARGB_8888)
                for (x in 0 until 400) for (y in 0 until 560) bitmap.setPixel(x, y, Color.rgb(rnd.nextInt(256), 128, rnd.nextInt(256)))
                // The page is written as a quality-95 JPEG to its raw path, in the directory made
                // just above, which must exist before the write.
                File(page.getRawPath(app)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }
        }
        // The document, named Scan, is created in the root folder on the IO dispatcher, and the
        // test thread blocks until it exists.
        return runBlocking(Dispatchers.IO) { repo.createAiDocument(app, repo.rootFolder, sources, "Scan") }
    }

    /** Opens the document's screen and taps its share button; gives the share sheet. */
    private fun shareSheet(doc: AiDocument): ShareFileDialog {
        // Robolectric's MimeTypeMap starts without these extensions, so they are mapped here for
        // any lookup of the PDF and JPEG types.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The preview is started from a plain activity and then built from the Intent that start
        // recorded, so it gets the same extras a real start passes.
        PDFPreviewActivity.start(caller, doc.documentId, PdfPreviewExtraOptions("filedetail", 6), 114)
        val preview = Robolectric.buildActivity(PDFPreviewActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        preview.findViewById<View>(R.id.btn_share).performClick()
        waitFor { ShadowDialog.getLatestDialog() is ShareFileDialog }
        return ShadowDialog.getLatestDialog() as ShareFileDialog
    }

    /** Picks row [quality] of the quality sheet that follows [before] (a tap on the sheet's body leaves it open), and starts. */
    private fun pickQuality(before: Any, quality: Int) {
        waitFor { ShadowDialog.getLatestDialog() is QualityBottomSheet && ShadowDialog.getLatestDialog() !== before }
        val sheet = ShadowDialog.getLatestDialog() as QualityBottomSheet
        // A tap on the sheet's content area must not close it; the next line checks this before a
        // row is picked.
        sheet.findViewById<View>(R.id.content)!!.performClick()
        assertTrue(sheet.isShowing)
        // Rows follow the adapter's order. The tests pick 0 for full quality and 2 for the smaller
        // one.
        sheet.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(quality)!!.itemView.performClick()
        sheet.findViewById<View>(R.id.start)!!.performClick()
    }

    /** The Intent that the app hands to the system's share sheet. */
    private fun sent(): Intent {
        // peek leaves the Intent queued, so the line after can still take it with
        // nextStartedActivity.
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser?.action)
        // The chooser wraps the actual share Intent in EXTRA_INTENT. That inner Intent carries the
        // action, type, target and streams that the tests check.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    /**
     * Reads the whole shared content through the content resolver, as a receiving app would.
     */
    private fun bytes(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    /**
     * Sums the stored stream lengths of the images on both pages. Every XObject on a page must be
     * an image, or the cast throws.
     */
    private fun imageBytes(pdf: ByteArray): Long = Loader.loadPDF(pdf).use { doc ->
        assertEquals(2, doc.numberOfPages)
        doc.pages.sumOf { page ->
            page.resources.xObjectNames.sumOf { (page.resources.getXObject(it) as PDImageXObject).cosObject.length }
        }
    }

    private fun sharePdf(quality: Int): ByteArray {
        val sheet = shareSheet(scannedDocument())
        // Calls the sheet's share method directly with all of its files instead of tapping a
        // button.
        sheet.shareFiles(sheet.fileList, null)
        pickQuality(sheet, quality)
        val send = sent()
        assertEquals("application/pdf", send.type)
        return bytes(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)
    }

    /** The small quality of the quality sheet gives a PDF whose page images are smaller than at full quality. */
    @Test
    fun sharesThePdfAtTheChosenQuality() {
        // Each sharePdf call makes a new document and sheet from the same seeded pages, so only
        // the chosen quality differs between the two PDFs.
        val full = imageBytes(sharePdf(0))
        val small = imageBytes(sharePdf(2))
        assertTrue("small $small < full $full", small < full)
    }

    /** The sheet's JPG button shares each chosen page as a JPEG picture. */
    @Test
    fun sharesThePagesAsJpg() {
        val sheet = shareSheet(scannedDocument())
        sheet.findViewById<View>(R.id.tvShare)!!.performClick()
        val send = sent()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val pages = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(2, pages.size)
        pages.forEach { page ->
            val jpeg = bytes(page)
            // 0xFF 0xD8 is the JPEG start-of-image marker, so this check does not depend on the
            // Uri's file name.
            assertTrue(jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
        }
    }

    /** By email with one mail app on the device: the PDF goes straight to that app. */
    @Test
    fun sharesThePdfByEmailToTheMailApp() {
        val mail = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.mail"; name = "org.mail.Compose"
                applicationInfo = ApplicationInfo().apply { packageName = "org.mail" }
            }
            nonLocalizedLabel = "Mail"
        }
        // With exactly one app answering mailto:, the share Intent inside the chooser is expected
        // to name that app's component.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail)
        val sheet = shareSheet(scannedDocument())
        // The email entry sits on the view with this id, so its label is checked before it is
        // tapped.
        val email = sheet.findViewById<TextView>(R.id.tvEditWatermark)!!
        assertEquals(app.getString(R.string.share_by_email), email.text.toString())
        email.performClick()
        pickQuality(sheet, 0)
        val send = sent()
        assertEquals(ComponentName("org.mail", "org.mail.Compose"), send.component)
        Loader.loadPDF(bytes(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)).use { assertEquals(2, it.numberOfPages) }
    }

    /** Save to the device: the chosen pages become a PDF in the device's Documents folder, and nothing is shared. */
    @Test
    fun savesThePdfToTheDevice() {
        val sheet = shareSheet(scannedDocument())
        sheet.findViewById<View>(R.id.tvSave)!!.performClick()
        pickQuality(sheet, 2)
        // Collects the ContentValues of every insert recorded by Robolectric's content resolver
        // and keeps the first PDF one. Being a lambda, it reads the list again on each call.
        val saved = { shadowOf(app.contentResolver).insertStatements.map { it.contentValues }
            .firstOrNull { it.getAsString(MediaStore.MediaColumns.MIME_TYPE) == "application/pdf" } }
        waitFor { saved() != null }
        // The display name is the document's name, Scan, plus the .pdf extension.
        assertEquals("Scan.pdf", saved()!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Documents/ACE Scanner", saved()!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // Saving must start no activity, not even a chooser.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
