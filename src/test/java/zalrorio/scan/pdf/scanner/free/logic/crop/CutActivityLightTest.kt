/*
 * Opens the light crop screen from the batch edit screen of a document built in a test store,
 * turns its page once and checks that done writes the crop file turned. The document is made the
 * app's current one before the batch screen is built with its id, and the crop button must record
 * a start of the light crop screen for a result. That screen is built by hand from the intent, its
 * page's raw picture gives the size before the turn, and rotate then done must return the result
 * code and a crop with width and height exactly swapped.
 */
package zalrorio.scan.pdf.scanner.free.logic.crop

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import app.ai.AiDocumentStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.MainLooper
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity

/**
 * The plain platform Application runs here in place of the app's own application class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class CutActivityLightTest {

    /**
     * Closes the store opened at the start of each test once that test ends.
     */
    @After
    fun tearDown() = DocStore.close()

    /** The batch screen's crop opens the light crop screen; rotate, done, and the page is written back turned. */
    @Test
    fun rotateThenDoneWritesThePageTurned() {
        val ctx = RuntimeEnvironment.getApplication()
        val repo = DocStore.open(ctx)
        // One document named "light" is created in the store's root folder.
        val doc = DocStore.document(ctx, repo.rootFolder, "light")
        // The light crop screen edits the document the app has open.
        AiDocumentStore.getInstance(ctx).currentDocument = doc
        val batch = Robolectric.buildActivity(BatchEditAiDocumentActivity::class.java,
            Intent(ctx, BatchEditAiDocumentActivity::class.java).putExtra(BatchEditAiDocumentActivity.EXTRA_DOCUMENT_ID, doc.documentId)).setup().get()
        batch.findViewById<View>(R.id.iv_batch_crop).performClick()
        // The batch screen must have asked for a result, which is why this queue is read and not
        // the plain started queue.
        val started = shadowOf(batch).nextStartedActivityForResult
        assertEquals(CutActivityLight::class.java.name, started.intent.component!!.className)

        val light = Robolectric.buildActivity(CutActivityLight::class.java, started.intent).setup().get()
        val page = light.originalFiles.single()
        // The raw picture gives the size before the turn.
        val raw = BitmapFactory.decodeFile(page.getRawPath(ctx))
        light.findViewById<View>(R.id.layout_view).performClick()
        light.findViewById<View>(R.id.done).performClick()
        // Done finishes the screen after polling, so this waits for it; the assertions below fail
        // if it never finishes.
        MainLooper.runUntil(10) { light.isFinishing }

        assertEquals(318, shadowOf(light).resultCode)
        val crop = BitmapFactory.decodeFile(page.getCropPath(ctx))
        // Unlike the card screen, no slack is allowed: a 40x60 raw picture must give a 60x40 crop.
        assertTrue("${crop.width}x${crop.height} from ${raw.width}x${raw.height}", crop.width == raw.height && crop.height == raw.width)
    }
}
