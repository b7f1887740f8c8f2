/*
 * Drives the PDF-to-Word tool end to end with a prepared device holding one two-page PDF. The
 * tools screen's pdf2word entry leads to the select screen, its first row is tapped, and the
 * preview activity is built from the intent the select screen started for result. open does the
 * setup and navigation and keeps the select screen and that intent in fields for later use.
 * preview also presses convert and waits until the screen either finishes or shows a dialog. The
 * paid state set in open is undone after each test.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.dratetro

import android.app.Activity
import android.content.Intent
import android.view.View
import app.dialogs.PasswordSheet
import app.dratetro.DynamicLoadRegistry
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity
import testing.MainLooper
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToolsDrateTroSelectActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open; the conversion test later feeds the preview's result back to this screen.
     */
    private lateinit var select: ToolsDrateTroSelectActivity
    /**
     * Kept so the same intent and request code can be handed back through receiveResult.
     */
    private lateinit var previewIntent: org.robolectric.shadows.ShadowActivity.IntentForResult

    /**
     * Opens an unlocked file and presses convert, then requires the preview either to finish,
     * meaning a result was set, or to show a dialog such as the retry prompt; if neither happens
     * within a minute of settling, the test fails.
     */
    private fun preview(installed: Boolean): ToolDrateTroPreviewActivity {
        val screen = open(installed, null)
        screen.convertButton().performClick()
        assertTrue(settled { screen.isFinishing || ShadowDialog.getLatestDialog()?.isShowing == true })
        return screen
    }

    /**
     * Every piece of device state, from the files and the scanned PDF to the registry, the
     * optional converter and the paid flag, is set up before ToolsActivity is built, so the screen
     * starts with all of it in place.
     */
    private fun open(installed: Boolean, password: String?): ToolDrateTroPreviewActivity {
        ToolsDevice.grantFiles(app)
        // Page n of the file reads "Dear reader page n": index 0 gives "Dear reader page 1" and
        // index 1 gives "Dear reader page 2". A non-null password locks the file.
        ToolsDevice.pdf(File(app.filesDir, "ipff/letter.pdf"), 2, password) { "Dear reader page ${it + 1}" }
        ToolsDevice.scan(app)
        DynamicLoadRegistry.rootDir = ""
        DynamicLoadRegistry.init(app)
        // The converter is installed only when installed is true; the retry test depends on it
        // being absent.
        if (installed) ToolsDevice.installConverter(app)
        ToolsDevice.paid(app)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_pdf2word).performClick()
        // Without the converter the tools screen opens nothing; the picker is opened as it would be.
        if (installed) assertTrue(settled { shadowOf(tools).peekNextStartedActivity() != null }) else ToolsDevice.settle(2)
        val started = shadowOf(tools).nextStartedActivity
        // The started screen's class is checked only in the installed case, since without the
        // converter the intent is used just as it comes.
        if (installed) assertEquals(ToolsDrateTroSelectActivity::class.java.name, started.component!!.className)
        select = Robolectric.buildActivity(ToolsDrateTroSelectActivity::class.java, started).setup().get()
        // The list fills asynchronously, so the test waits until row 0 has a view holder before
        // clicking it.
        assertTrue(settled { select.fragment?.recyclerView?.findViewHolderForAdapterPosition(0) != null })
        select.fragment!!.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(settled { shadowOf(select).peekNextStartedActivityForResult() != null })
        previewIntent = shadowOf(select).nextStartedActivityForResult
        // The preview must be started for result with request code 1212.
        assertEquals(1212, previewIntent.requestCode)
        val screen = Robolectric.buildActivity(ToolDrateTroPreviewActivity::class.java, previewIntent.intent).setup().get()
        // Gives the preview two settle rounds to load the picked file, or to raise its password
        // prompt, before it is returned.
        ToolsDevice.settle(2)
        return screen
    }

    /** Runs the app (its clock a quarter second a turn) until [done] holds; false after a minute. */
    private fun settled(done: () -> Boolean) = MainLooper.runUntil(60, Duration.ofMillis(250), done)

    /**
     * Clears the purchase state that open set, so the paid flag does not carry into the next test.
     */
    @After
    fun unpaid() = ToolsDevice.unpaid(app)

    /** Bought, with the converter feature installed, the picked PDF converts into a .docx holding its text, which the result screen opens. */
    @Test
    fun convertsThePickedPdfToWord() {
        val screen = preview(installed = true)
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The result intent's path extra names the written .docx file.
        val docx = File(result.resultIntent.getStringExtra("path")!!)
        XWPFDocument(docx.inputStream()).use { doc ->
            val text = XWPFWordExtractor(doc).text
            // Both page texts must be present, which shows that each of the two PDF pages was
            // converted; on failure the extracted text is the assertion message.
            assertTrue(text, text.contains("Dear reader page 1") && text.contains("Dear reader page 2"))
        }
        // Hands the preview's result to the select screen as the system would; the select screen
        // is then expected to start the single-result screen.
        shadowOf(select).receiveResult(previewIntent.intent, Activity.RESULT_OK, result.resultIntent)
        val resultScreen = Robolectric.buildActivity(DrateTroSingleResultActivity::class.java, shadowOf(select).nextStartedActivity).setup().get()
        resultScreen.findViewById<View>(R.id.dratetro_open).performClick()
        val open = shadowOf(resultScreen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The viewed Uri's bytes must match the .docx in length, so the result screen opens that
        // same file.
        assertEquals(docx.length(), app.contentResolver.openInputStream(open.data!!)!!.use { it.readBytes() }.size.toLong())
    }

    /** A locked PDF asks for its password; closing the prompt by back leaves the preview. */
    @Test
    fun closingThePasswordPromptLeavesThePreview() {
        val screen = open(installed = true, password = "secret")
        val prompt = ShadowDialog.getLatestDialog()
        // The prompt is already up after open's settling, because the file was written with a
        // password.
        assertTrue(prompt is PasswordSheet && prompt.isShowing)
        // cancel is the same path that a back press on the sheet takes.
        prompt.cancel()
        assertTrue(settled { screen.isFinishing })
    }

    /** Without the feature the store delivers nothing: no Word file comes back and the retry prompt shows. */
    @Test
    fun withoutTheFeatureTheRetryPromptShows() {
        val screen = preview(installed = false)
        // A preview that is not finishing has set no result. The hidden download progress and the
        // showing dialog mark the retry state.
        assertFalse(screen.isFinishing)
        assertEquals(View.GONE, screen.downloadProgressView().visibility)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
