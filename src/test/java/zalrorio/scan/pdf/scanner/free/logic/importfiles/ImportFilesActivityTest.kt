package zalrorio.scan.pdf.scanner.free.logic.importfiles

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import app.files.adapter.PdfFileImportUtil
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImportFilesActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** A PDF picked in the device's file picker is imported and opens in the PDF reader. */
    @Test
    fun importsThePickedPdfAndOpensItInTheReader() {
        ToolsDevice.grantFiles(app)
        val picked = ToolsDevice.pdf(File(app.cacheDir, "picked/contract.pdf"), 4)
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("files.picker", "files.picker.Pick"))
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("files.picker", "files.picker.Pick"),
            android.content.IntentFilter(Intent.ACTION_GET_CONTENT).apply { addDataType("*/*"); addCategory(Intent.CATEGORY_DEFAULT) })

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_import_files).performClick()
        val importIntent = shadowOf(tools).nextStartedActivity
        assertEquals(ImportFilesActivity::class.java.name, importIntent.component!!.className)
        val screen = Robolectric.buildActivity(ImportFilesActivity::class.java, importIntent).setup().get()
        ToolsDevice.settle(1)
        screen.onImportClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        // The file manager answers with the picked file's own Uri.
        val uri = android.net.Uri.fromFile(picked)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        ToolsDevice.settleUntil(10) { !PdfFileImportUtil.isCopying && PdfFileImportUtil.filePath.isNotEmpty() }

        var reader = shadowOf(screen).nextStartedActivity
        while (reader != null && reader.component?.className != PDFReaderActivity::class.java.name) reader = shadowOf(screen).nextStartedActivity
        assertEquals(PDFReaderActivity::class.java.name, reader!!.component!!.className)
        assertEquals(picked.path, PdfFileImportUtil.filePath)
        Loader.loadPDF(File(PdfFileImportUtil.filePath)).use { assertEquals(4, it.numberOfPages) }
    }
}
