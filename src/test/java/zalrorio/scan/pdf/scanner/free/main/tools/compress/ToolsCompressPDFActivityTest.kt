/*
 * Robolectric tests that drive the compress tool from start to finish. ToolsDevice grants
 * all-files access, writes PDFs under the app's files folder and scans them, so the compress
 * screen can list them. Tapping a row selects it, and either onConfirm or the compress dialog
 * starts PDFCompressingActivity for a result. Once that screen is finishing, it starts a single or
 * a multiple result screen, whose PDFs are loaded back with PDFBox to check their page counts.
 * grantFiles must come before pdf and scan, and scan before the list screen is built, or the list
 * stays empty.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.compress

import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.dialog5.CompressDialog
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import java.io.File

/**
 * grantFiles clears FileProvider's cache and the documents repository singleton, so each test sees
 * only its own files and not those of an earlier test.
 */
@RunWith(RobolectricTestRunner::class)
class ToolsCompressPDFActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The chosen PDF is compressed on the compressing screen, whose result screen names a smaller, readable PDF and opens it. */
    @Test
    fun compressesTheChosenPdf() {
        ToolsDevice.grantFiles(app)
        // Three pages let the page count check on the output catch any pages the compression
        // dropped.
        val source = ToolsDevice.pdf(File(app.filesDir, "ipff/report.pdf"), 3)
        // scan blocks until the background scan job completes, so the tools screen built next
        // already has report.pdf to list.
        ToolsDevice.scan(app)

        val tools = Robolectric.buildActivity(ToolsCompressPDFActivity::class.java).setup().get()
        ToolsDevice.settle(2)
        val adapter = tools.appState!!.compressAdapter!!
        // Rows are found by file name rather than by a fixed index, because the test does not
        // control the list order.
        val row = adapter.items.indexOfFirst { File(it.file.filePath).name == "report.pdf" }
        tools.appState!!.recyclerView!!.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        ToolsDevice.settle(2)
        // Exactly one selection shows that the row tap reached the adapter.
        assertEquals(1, adapter.selectedItems.size)
        // onConfirm is called directly, which skips the compress dialog that other tests go
        // through.
        tools.onConfirm()
        ToolsDevice.settle(2)

        val compressing = shadowOf(tools).nextStartedActivityForResult
        assertEquals(PDFCompressingActivity::class.java.name, compressing.intent.component!!.className)
        // The exact request code is asserted, so any change to it shows up here.
        assertEquals(4081, compressing.requestCode)

        // Removes the same launch from the plain started list, where Robolectric also records a
        // for-result start, so it does not stay queued there.
        shadowOf(tools).nextStartedActivity
        val screen = Robolectric.buildActivity(PDFCompressingActivity::class.java, compressing.intent).setup().get()
        // Waits up to 20 seconds of real time; the screen finishes when it hands off to the result
        // screen.
        ToolsDevice.settleUntil(20) { screen.isFinishing }
        val result = shadowOf(screen).nextStartedActivity
        assertEquals(PDFCompressSingleResultActivity::class.java.name, result.component!!.className)
        val out = File(result.getStringExtra(PDFCompressSingleResultActivity.EXTRA_COMPRESS_PATH)!!)
        // An equal size also passes, so the check is only that the output exists and is no larger
        // than the source.
        assertTrue(out.isFile && out.length() <= source.length())
        Loader.loadPDF(out).use { assertEquals(3, it.numberOfPages) }
        val resultScreen = Robolectric.buildActivity(PDFCompressSingleResultActivity::class.java, result).setup().get()
        resultScreen.findViewById<View>(R.id.compress_result_open).performClick()
        // The open button passes the compressed file's path on under "pdf_path".
        assertEquals(out.path, shadowOf(resultScreen).nextStartedActivity.getStringExtra("pdf_path"))
    }

    /** Storage access granted at the system prompt that the compress screen's allow button opens lets the compression start. */
    @Test
    fun accessGrantedAtThePromptStartsTheCompression() {
        ToolsDevice.grantFiles(app)
        ToolsDevice.pdf(File(app.filesDir, "ipff/report.pdf"), 1)
        ToolsDevice.scan(app)
        val tools = Robolectric.buildActivity(ToolsCompressPDFActivity::class.java).setup().get()
        ToolsDevice.settle(2)
        val adapter = tools.appState!!.compressAdapter!!
        tools.appState!!.recyclerView!!.findViewHolderForAdapterPosition(adapter.items.indexOfFirst { File(it.file.filePath).name == "report.pdf" })!!.itemView.performClick()
        ToolsDevice.settle(1)
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Sets the all-files app op for this app's uid, which is the same op that grantFiles
        // allowed.
        fun access(mode: Int) = ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), app.packageName, mode)
        // Refused access means onConfirm has to ask for access before it can compress.
        access(AppOpsManager.MODE_ERRORED)
        tools.onConfirm()
        ToolsDevice.settle(2)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ToolsDevice.settle(1)

        // Access is switched to allowed before the result is delivered, like a user who granted it
        // at the prompt.
        access(AppOpsManager.MODE_ALLOWED)
        val prompt = shadowOf(tools).lastRequestedPermission
        // Robolectric never answers a prompt itself, so the test reports a grant for every
        // permission that was requested.
        tools.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, IntArray(prompt.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ToolsDevice.settle(2)
        // The safe calls make a missing start fail this assertion with a null value instead of
        // throwing.
        assertEquals(PDFCompressingActivity::class.java.name, shadowOf(tools).nextStartedActivityForResult?.intent?.component?.className)
    }

    /** The quality picked in the compress dialog counts: a PDF of pictures compressed at Low comes out smaller than at Max. */
    @Test
    fun aLowerQualityGivesASmallerFile() {
        ToolsDevice.grantFiles(app)
        // Photo pages carry a noisy picture stored losslessly, so the chosen quality changes the
        // output size in a way plain text would not.
        ToolsDevice.pdf(File(app.filesDir, "ipff/photos.pdf"), 2, photo = true)
        ToolsDevice.scan(app)
        // Each call builds a new tools screen and runs the whole flow, from selection to the
        // compressed file.
        fun compressedSize(quality: Int): Long {
            val tools = Robolectric.buildActivity(ToolsCompressPDFActivity::class.java).setup().get()
            ToolsDevice.settle(2)
            val adapter = tools.appState!!.compressAdapter!!
            tools.appState!!.recyclerView!!.findViewHolderForAdapterPosition(adapter.items.indexOfFirst { File(it.file.filePath).name == "photos.pdf" })!!.itemView.performClick()
            ToolsDevice.settle(1)
            tools.findViewById<View>(R.id.tv_compress).performClick()
            val dialog = ShadowDialog.getLatestDialog() as CompressDialog
            // The quality is chosen by the option's view id: option_220 for Low and option_source
            // for Max, as the test's description says.
            dialog.findViewById<View>(quality)!!.performClick()
            dialog.findViewById<View>(R.id.btn_compress)!!.performClick()
            ToolsDevice.settle(2)
            val screen = Robolectric.buildActivity(PDFCompressingActivity::class.java, shadowOf(tools).nextStartedActivityForResult.intent).setup().get()
            ToolsDevice.settleUntil(20) { screen.isFinishing }
            val out = File(shadowOf(screen).nextStartedActivity.getStringExtra(PDFCompressSingleResultActivity.EXTRA_COMPRESS_PATH)!!)
            Loader.loadPDF(out).use { assertEquals(2, it.numberOfPages) }
            return out.length()
        }
        assertTrue(compressedSize(R.id.option_220) < compressedSize(R.id.option_source))
    }

    /** A PDF that cannot be read ends the compressing screen (with a toast) instead of leaving it waiting. */
    @Test
    fun anUnreadablePdfEndsTheCompressingScreen() {
        ToolsDevice.grantFiles(app)
        // A text file given a .pdf name, which PDF parsing cannot read.
        val broken = File(app.filesDir, "ipff/broken.pdf").apply { parentFile!!.mkdirs(); writeText("not a pdf") }
        // The intent is built by hand, skipping the tools screen; the list extra holds file URIs
        // as strings.
        val intent = Intent(app, PDFCompressingActivity::class.java)
            .putStringArrayListExtra("request_extra_pdf_list", arrayListOf(Uri.fromFile(broken).toString()))
        val screen = Robolectric.buildActivity(PDFCompressingActivity::class.java, intent).setup().get()
        ToolsDevice.settleUntil(10) { screen.isFinishing }
        // Asserting again makes a timeout fail the test, because settleUntil just returns when its
        // time runs out.
        assertTrue(screen.isFinishing)
    }

    /** Two PDFs compressed together open the multiple result screen; its share sends both compressed PDFs. */
    @Test
    fun compressesSeveralPdfsAndSharesTheResults() {
        ToolsDevice.grantFiles(app)
        ToolsDevice.pdf(File(app.filesDir, "ipff/one.pdf"), 2)
        ToolsDevice.pdf(File(app.filesDir, "ipff/two.pdf"), 1)
        ToolsDevice.scan(app)

        val tools = Robolectric.buildActivity(ToolsCompressPDFActivity::class.java).setup().get()
        ToolsDevice.settle(2)
        val adapter = tools.appState!!.compressAdapter!!
        for (name in listOf("one.pdf", "two.pdf")) {
            val row = adapter.items.indexOfFirst { File(it.file.filePath).name == name }
            tools.appState!!.recyclerView!!.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            // Settling after each tap lets the selection register before the next row is tapped.
            ToolsDevice.settle(1)
        }
        tools.findViewById<View>(R.id.tv_compress).performClick()
        (ShadowDialog.getLatestDialog() as CompressDialog).findViewById<View>(R.id.btn_compress)!!.performClick()
        ToolsDevice.settle(2)
        val compressing = shadowOf(tools).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(PDFCompressingActivity::class.java, compressing).setup().get()
        ToolsDevice.settleUntil(20) { screen.isFinishing }
        var resultIntent = shadowOf(screen).nextStartedActivity
        // Skips any other starts until the multiple result screen's intent is found; if none is
        // found, the !! below fails the test.
        while (resultIntent != null && resultIntent.component?.className != PDFCompressMultipleResultActivity::class.java.name) resultIntent = shadowOf(screen).nextStartedActivity

        val result = Robolectric.buildActivity(PDFCompressMultipleResultActivity::class.java, resultIntent!!).setup().get()
        val list = result.findViewById<RecyclerView>(R.id.compress_result_list)
        // Measure and layout are needed for view holders to exist; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        for (i in 0 until 2) list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        result.findViewById<View>(R.id.compress_result_share).performClick()
        // peekNextStartedActivity checks without removing, so the chooser is still there for the
        // next line.
        ToolsDevice.settleUntil(10) { shadowOf(result).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }

        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = shadowOf(result).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // Each shared URI is read through the content resolver and loaded by PDFBox to count its
        // pages.
        val pages = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { uri ->
            Loader.loadPDF(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }).use { it.numberOfPages }
        }
        // Sorting in descending order makes the check independent of the order of the streams:
        // one.pdf has 2 pages and two.pdf has 1.
        assertEquals(listOf(2, 1), pages.sorted().reversed())
    }
}
