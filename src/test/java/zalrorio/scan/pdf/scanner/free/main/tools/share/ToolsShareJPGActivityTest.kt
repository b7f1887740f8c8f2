/*
 * Exercises the share-as-JPG screen as the home tools row starts it, with the isMainTools extra
 * set to true. A stored two-page document is tapped, and the action button brings up the share
 * preview sheet, whose share button sends a chooser. Every streamed Uri in that chooser is read
 * back through the content resolver and must hold JPEG data.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.filedata.FileDataRepo
import app.fragment.SharePdfPreviewBottomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice

@RunWith(RobolectricTestRunner::class)
class ToolsShareJPGActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forget() = DocStore.close()

    /** The "share as JPG" tool, as the home tool row opens it: the picked document's pages go out as JPEG pictures. */
    @Test
    fun sharesThePickedDocumentsPagesAsJpg() {
        ToolsDevice.grantFiles(app)
        // Registering the jpg extension gives the MimeTypeMap an image/jpeg type for the shared
        // pictures.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        DocStore.document(app, FileDataRepo.getInstance(app).rootFolder, "Receipt", pages = 2)

        val screen = Robolectric.buildActivity(ToolsShareJPGActivity::class.java,
            Intent(app, ToolsShareJPGActivity::class.java).putExtra("isMainTools", true)).setup().get()
        ToolsDevice.settle(1)
        val list = screen.findViewById<RecyclerView>(R.id.id_CoInRvDocumentList)
        // Measuring the list and laying it out in a 1000 by 3000 area creates its rows, so child
        // 0, the only document, can be clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.getChildAt(0).performClick()
        ToolsDevice.settle(1)
        screen.findViewById<View>(R.id.tv_compress).performClick()
        // The sheet appears asynchronously, so the test polls up to ten rounds for it.
        ToolsDevice.settleUntil(10) { ShadowDialog.getLatestDialog() is SharePdfPreviewBottomDialog }
        (ShadowDialog.getLatestDialog() as SharePdfPreviewBottomDialog).findViewById<View>(R.id.tvShare)!!.performClick()
        // The chooser is started through the application, so the test watches the application's
        // shadow rather than the screen's.
        ToolsDevice.settleUntil(10) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }

        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val pages = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // One picture per page of the two-page document.
        assertEquals(2, pages.size)
        pages.forEach { page ->
            val jpeg = app.contentResolver.openInputStream(page)!!.use { it.readBytes() }
            // Each stream must begin with the bytes FF D8, the start-of-image marker of every JPEG
            // file.
            assertTrue(jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
        }
    }
}
