/*
 * Tests the share-as-text tool from the tools screen with one stored two-page document. One test
 * recreates the screen before picking, to show that the pick still leads to the page screen with
 * the right document id. The other goes on through the page screen to the OCR screen and exports
 * as a free user, which must lead to a subscription screen and share nothing. DocStore's
 * singletons are closed after each test.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.share

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import paywall.SubscribeBaseActivity
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice

@RunWith(RobolectricTestRunner::class)
class ToolsShareTxtActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forget() = DocStore.close()

    /**
     * Measures the list, lays it out in a 1000 by 3000 area so that rows exist, clicks the first
     * row, and lets one round settle.
     */
    private fun tapFirst(list: RecyclerView) {
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.getChildAt(0).performClick()
        ToolsDevice.settle(1)
    }

    /** After the screen is recreated (a rotation), the picked document still opens its pages. */
    @Test
    fun afterRecreationThePickedDocumentOpensItsPages() {
        ToolsDevice.grantFiles(app)
        val doc = DocStore.document(app, FileDataRepo.getInstance(app).rootFolder, "Letter", pages = 2)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_share_txt).performClick()
        val controller = Robolectric.buildActivity(ToolsShareTxtActivity::class.java, shadowOf(tools).nextStartedActivity).setup()
        ToolsDevice.settle(1)
        // recreate puts the screen through the same teardown and rebuild as a rotation, and the
        // returned instance is the new one.
        val screen = controller.recreate().get()
        ToolsDevice.settle(1)
        tapFirst(screen.findViewById(R.id.id_CoInRvDocumentList))
        screen.findViewById<View>(R.id.tv_compress).performClick()
        val next = shadowOf(screen).nextStartedActivity
        // The safe call makes a missing start fail the equality check against null instead of
        // throwing; -1 would mean the extra was absent.
        assertEquals(doc.documentId, next?.getLongExtra(ToolsShareTxtSelectPhotoActivity.EXTRA_DOCUMENT_ID, -1))
    }

    /** From the tools screen, a page of the picked document is read on the device and shown as text; exporting it sends a free user to the subscription page and nothing is shared. */
    @Test
    fun exportingAPageTextAsAFreeUserOpensTheSubscriptionPage() {
        ToolsDevice.grantFiles(app)
        val repo = FileDataRepo.getInstance(app)
        val doc = DocStore.document(app, repo.rootFolder, "Letter", pages = 2)
        // With local OCR switched on, a tapped page is read on the device.
        AppSettings.getInstance(app).setStateSupportLocalOcr(true)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_share_txt).performClick()
        val screen = Robolectric.buildActivity(ToolsShareTxtActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        ToolsDevice.settle(1)
        tapFirst(screen.findViewById(R.id.id_CoInRvDocumentList))
        screen.findViewById<View>(R.id.tv_compress).performClick()
        val pages = Robolectric.buildActivity(ToolsShareTxtSelectPhotoActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        tapFirst(pages.findViewById(R.id.recycler_view))
        // The page is read before the next screen starts, so the test polls up to fifteen rounds
        // for it.
        ToolsDevice.settleUntil(15) { shadowOf(pages).peekNextStartedActivity() != null }

        val textIntent = shadowOf(pages).nextStartedActivity
        assertEquals(OCRActivity::class.java.name, textIntent.component!!.className)
        // The OCR intent must carry the picked document's id under the extra key read here.
        assertEquals(doc.documentId, textIntent.getLongExtra("c", -1))
        val text = Robolectric.buildActivity(OCRActivity::class.java, textIntent).setup().get()
        text.findViewById<View>(R.id.ocr_export).performClick()
        val next = shadowOf(text).nextStartedActivity
        // Any subclass of SubscribeBaseActivity passes, so the check does not depend on which
        // subscription screen opens.
        assertTrue(SubscribeBaseActivity::class.java.isAssignableFrom(Class.forName(next.component!!.className)))
        // Drains every screen started through the application until none is left, and keeps only
        // chooser or send intents.
        val shared = generateSequence { shadowOf(app).nextStartedActivity }.filter { it.action == Intent.ACTION_CHOOSER || it.action == Intent.ACTION_SEND }
        assertEquals(0, shared.count())
    }
}
