package zalrorio.scan.pdf.scanner.free.main.tools.compress

import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ToolsCompressPDFActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The chosen PDF is compressed on the compressing screen, whose result screen names a smaller, readable PDF. */
    @Test
    fun compressesTheChosenPdf() {
        ToolsDevice.grantFiles(app)
        val source = ToolsDevice.pdf(File(app.filesDir, "ipff/report.pdf"), 3)
        ToolsDevice.scan(app)

        val tools = Robolectric.buildActivity(ToolsCompressPDFActivity::class.java).setup().get()
        ToolsDevice.settle(2)
        val adapter = tools.appState!!.compressAdapter!!
        val row = adapter.items.indexOfFirst { File(it.file.filePath).name == "report.pdf" }
        tools.appState!!.recyclerView!!.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        ToolsDevice.settle(2)
        assertEquals(1, adapter.selectedItems.size)
        tools.onConfirm()
        ToolsDevice.settle(2)

        val compressing = shadowOf(tools).nextStartedActivityForResult
        assertEquals(PDFCompressingActivity::class.java.name, compressing.intent.component!!.className)
        assertEquals(4081, compressing.requestCode)

        shadowOf(tools).nextStartedActivity
        val screen = Robolectric.buildActivity(PDFCompressingActivity::class.java, compressing.intent).setup().get()
        ToolsDevice.settle(10)
        val result = shadowOf(screen).nextStartedActivity
        assertEquals(PDFCompressSingleResultActivity::class.java.name, result.component!!.className)
        val out = File(result.getStringExtra(PDFCompressSingleResultActivity.EXTRA_COMPRESS_PATH)!!)
        assertTrue(out.isFile && out.length() <= source.length())
        Loader.loadPDF(out).use { assertEquals(3, it.numberOfPages) }
    }
}
