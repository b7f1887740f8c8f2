/*
 * Checks the share-as-PDF tool from the tools screen. A generated two-page PDF is picked on the
 * tool's PDF tab, and pressing the action button must start a chooser. The chooser wraps an
 * application/pdf send, and the file behind its stream is read back through the content resolver
 * and parsed with pdfbox.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.viewpager2.widget.ViewPager2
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ToolsSharePDFActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** A PDF file picked on the "share as PDF" tool's PDF tab goes out as an application/pdf share of that file. */
    @Test
    fun sharesThePickedPdfFile() {
        ToolsDevice.grantFiles(app)
        // Writes a two-page PDF; the page count is checked again on the shared bytes.
        ToolsDevice.pdf(File(app.filesDir, "ipff/invoice.pdf"), 2)
        ToolsDevice.scan(app)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_share_pdf).performClick()
        val shareIntent = shadowOf(tools).nextStartedActivity
        assertEquals(ToolsSharePDFActivity::class.java.name, shareIntent.component!!.className)
        val screen = Robolectric.buildActivity(ToolsSharePDFActivity::class.java, shareIntent).setup().get()
        // Tab 1 is the PDF tab; the fragment it holds is only reachable after the settle that
        // follows.
        screen.findViewById<ViewPager2>(R.id.merge_view_pager).currentItem = 1
        ToolsDevice.settle(2)
        val page = screen.pdfFilesFragment!!
        // Picks the first, and only, listed PDF.
        page.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ToolsDevice.settle(1)
        screen.findViewById<View>(R.id.tv_compress).performClick()
        ToolsDevice.settle(2)

        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        // The stream may come as a single Uri or as a list; in the list case it must hold exactly
        // one Uri.
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            ?: send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
        val bytes = app.contentResolver.openInputStream(stream)!!.use { it.readBytes() }
        // The shared bytes must parse as a PDF that still has both source pages.
        Loader.loadPDF(bytes).use { assertEquals(2, it.numberOfPages) }
    }
}
