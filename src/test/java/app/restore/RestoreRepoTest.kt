/*
 * Saves a scan record, then clears the in-memory singletons so the main screen has to find the
 * record on disk by itself. Tapping the restore dialog's button must start the camera screen and
 * put the captured page back into the current document, raw file included.
 */
package app.restore

import ai.folder.AiDocument
import android.os.Looper
import android.view.View
import app.ai.AiDocumentStore
import app.enums.DocumentType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import java.time.Duration

/** A scan interrupted at the camera is offered again when the main screen opens, and resumes there. */
@RunWith(RobolectricTestRunner::class)
class RestoreRepoTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Closes the document store opened by the test, so the next test does not start with it.
     */
    @After
    fun forgetSingletons() = DocStore.close()

    @Test
    fun anInterruptedScanResumesAtTheCameraWithItsPages() {
        DocStore.open(app)
        val page = DocStore.capturedPage(app, "shot1")
        AiDocumentStore.getInstance(app).currentDocument = AiDocument().apply { fileList = arrayListOf(page) }
        // runBlocking waits for the backup to finish, so the record is written before the
        // singleton is cleared.
        runBlocking { backupInCameraPage(-1L, null, DocumentType.TYPE_CREATE_NEW, app, RestoreRepo.getInstance()) }
        // the app is closed: the record is only on disk now
        RestoreRepo::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // With no current document left in memory, the page can only come back through the
        // restore.
        AiDocumentStore.getInstance(app).currentDocument = null

        Robolectric.buildActivity(MainActivity::class.java).setup()
        repeat(3) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
        // Starts recorded while the main screen was opening are dropped, so the next started
        // activity is the one caused by the restore button.
        shadowOf(app).clearNextStartedActivities()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_restore).performClick()
        repeat(3) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

        assertEquals(CaptureActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val resumed = AiDocumentStore.getInstance(app).currentDocument!!
        assertEquals(listOf("shot1"), resumed.fileList.map { it.fileName })
        assertTrue(resumed.fileList.single().hasRawFile(app))
    }
}
