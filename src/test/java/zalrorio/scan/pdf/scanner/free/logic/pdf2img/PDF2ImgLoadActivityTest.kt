package zalrorio.scan.pdf.scanner.free.logic.pdf2img

import android.view.View
import app.filedata.FileDataRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PDF2ImgLoadActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * A PDF picked in the tools' "PDF to images" becomes a scan document with one page image per
     * PDF page, and the loading screen then goes back to the main screen.
     */
    @Test
    fun turnsThePickedPdfIntoAScanDocument() {
        ToolsDevice.grantFiles(app)
        ToolsDevice.pdf(File(app.filesDir, "ipff/pages.pdf"), 3)
        ToolsDevice.scan(app)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_pdf2img).performClick()
        val selectIntent = shadowOf(tools).nextStartedActivity
        assertEquals(ToolsPDFSelectActivity::class.java.name, selectIntent.component!!.className)
        val select = Robolectric.buildActivity(ToolsPDFSelectActivity::class.java, selectIntent).setup().get()
        ToolsDevice.settle(2)
        select.fragment!!.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ToolsDevice.settle(1)
        val load = shadowOf(select).nextStartedActivityForResult
        assertEquals(1210, load.requestCode)
        shadowOf(select).nextStartedActivity

        val loader = Robolectric.buildActivity(PDF2ImgLoadActivity::class.java, load.intent).setup().get()
        val repo = FileDataRepo.getInstance(app)
        ToolsDevice.settleUntil(30) { loader.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(loader).nextStartedActivity.component!!.className)
        val document = repo.aiDocuments.single { it.displayName.startsWith("pages") }
        val pages = repo.aiFiles.filter { it.dirPath == document.getRelativePath() }
        assertEquals(3, pages.size)
        pages.forEach { assertTrue(File(it.getRawPath(app)).length() > 0) }
    }
}
