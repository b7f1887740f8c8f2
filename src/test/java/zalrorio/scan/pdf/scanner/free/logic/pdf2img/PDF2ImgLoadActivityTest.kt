/*
 * Drives the PDF to images flow under Robolectric. The tools screen opens ToolsPDFSelectActivity,
 * and a tapped PDF there starts PDF2ImgLoadActivity for a result. The loader then writes a
 * document whose page files land in FileDataRepo. A second test calls PdfTaskRegistry.runNewTask
 * directly and then looks at the process's open descriptors. A third test hands the loader a
 * picked file that does not exist. Each test calls ToolsDevice first to grant file access and
 * prepare its files, and uses ToolsDevice for the waits between steps.
 */
package zalrorio.scan.pdf.scanner.free.logic.pdf2img

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.filedata.FileDataRepo
import files.media.MediaFileModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pdf.image.PdfTaskRegistry
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PDF2ImgLoadActivityTest {

    /**
     * The Robolectric application for the running test. Every file path below is built under its
     * filesDir or cacheDir.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A PDF picked in the tools' "PDF to images" becomes a scan document with one page image per
     * PDF page, and the loading screen then goes back to the main screen.
     */
    @Test
    fun turnsThePickedPdfIntoAScanDocument() {
        ToolsDevice.grantFiles(app)
        // The 3 passed here must match the three page files asserted at the end of the test.
        ToolsDevice.pdf(File(app.filesDir, "ipff/pages.pdf"), 3)
        ToolsDevice.scan(app)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_pdf2img).performClick()
        // The tap only records the start. The test builds the selection screen itself from that
        // recorded intent.
        val selectIntent = shadowOf(tools).nextStartedActivity
        assertEquals(ToolsPDFSelectActivity::class.java.name, selectIntent.component!!.className)
        val select = Robolectric.buildActivity(ToolsPDFSelectActivity::class.java, selectIntent).setup().get()
        // Lets the selection list load before row 0 is looked up. findViewHolderForAdapterPosition
        // returns null until then, and the !! would throw.
        ToolsDevice.settle(2)
        select.fragment!!.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ToolsDevice.settle(1)
        val load = shadowOf(select).nextStartedActivityForResult
        // The request code is checked exactly, so a change on the launching side must be mirrored
        // here.
        assertEquals(1210, load.requestCode)
        // Drains the next entry of the plain started-activity queue; its value is not used.
        shadowOf(select).nextStartedActivity

        val loader = Robolectric.buildActivity(PDF2ImgLoadActivity::class.java, load.intent).setup().get()
        val repo = FileDataRepo.getInstance(app)
        // The loader finishes on its own after the conversion. The wait ends when it calls finish
        // or when the bound of 30 runs out, and in the second case the assertions below fail.
        ToolsDevice.settleUntil(30) { loader.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(loader).nextStartedActivity.component!!.className)
        // single throws unless exactly one document's name starts with the PDF's base name
        // "pages", so a second document named alike would also fail the test.
        val document = repo.aiDocuments.single { it.displayName.startsWith("pages") }
        // Pages are matched to the document by a dirPath equal to its relative path, and every
        // page file must be non-empty on disk.
        val pages = repo.aiFiles.filter { it.dirPath == document.getRelativePath() }
        assertEquals(3, pages.size)
        pages.forEach { assertTrue(File(it.getRawPath(app)).length() > 0) }
    }

    /** A conversion given no opened core opens the PDF from its path and lets the file go when done. */
    @Test
    fun aConversionThatOpensThePdfItselfClosesItWhenDone() {
        ToolsDevice.grantFiles(app)
        val pdf = ToolsDevice.pdf(File(app.filesDir, "ipff/own.pdf"), 2)
        // The activity is built with no extras and serves only as the context the task runs in.
        val activity = Robolectric.buildActivity(PDF2ImgLoadActivity::class.java).setup().get()
        // runBlocking keeps the check below from running before the task returns.
        runBlocking { PdfTaskRegistry.runNewTask(activity, 1L, MediaFileModel.Factory.fromFile(pdf), null) }
        // /proc/self/fd holds one link per descriptor the process has open. Each link is resolved
        // and compared with the PDF's canonical path, which would find any handle still open on
        // it. runCatching skips links that cannot be resolved.
        assertFalse(File("/proc/self/fd").listFiles()!!.any { runCatching { it.canonicalPath }.getOrNull() == pdf.canonicalPath })
    }

    /** Opened from the home screen without a PDF, a picked document that cannot be opened is reported and the screen stays. */
    @Test
    fun aPickedPdfThatCannotBeOpenedIsReported() {
        ToolsDevice.grantFiles(app)
        // isFromMain is set and no PDF is given, the case in which the loader shows its own pick
        // dialog.
        val loader = Robolectric.buildActivity(PDF2ImgLoadActivity::class.java, Intent(app, PDF2ImgLoadActivity::class.java).putExtra("isFromMain", true)).setup().get()
        // getLatestDialog is null until a dialog exists, hence the safe call in the wait.
        ToolsDevice.settleUntil(10) { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textview_select_file_pdf).performClick()
        val pick = shadowOf(loader).nextStartedActivityForResult
        // gone.pdf is never created under cacheDir, so opening the returned Uri fails.
        shadowOf(loader).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "gone.pdf"))))
        ToolsDevice.settleUntil(10) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.tools_generic_error), ShadowToast.getTextOfLatestToast())
        // After the error the loader must not have called finish.
        assertFalse(loader.isFinishing)
    }
}
