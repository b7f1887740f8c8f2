/*
 * Tests the document screen reached from the home list: opening a document and one of its pages at
 * full width, clearing a selection with a tap, deleting a page chosen by a long press, and
 * dragging a page to a new place. Each test builds documents in a test store, then starts the main
 * screen or the document screen. idle lets background threads finish and runs the main looper
 * forward, and next turns the application's next recorded start into a built activity. Stored page
 * order is read back from the file table to check that changes reach the database.
 */
package zalrorio.scan.pdf.scanner.free.logic.file

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DocumentListAdapter
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import java.time.Duration

/** The document screen, opened from the home list: its page grid and the full-width pages. */
@RunWith(RobolectricTestRunner::class)
class ViewDocActivityTest {
    /**
     * The application context shared by the helpers and tests.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs after each test, so every test opens its own store.
     */
    @After
    fun forgetSingletons() = DocStore.close()

    /**
     * Each of the three rounds sleeps 150 ms of real time so other threads can post results, then
     * runs the main looper 2 s forward so due tasks run: 450 ms of wall clock and 6 s of looper
     * time in all.
     */
    private fun idle() = repeat(3) {
        Thread.sleep(150)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * Measure specs of 0 mean unspecified, and the layout is fixed at 1000x4000 px so rows exist
     * as view holders to find by adapter position.
     */
    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1000, 4000) }

    /**
     * Reads the start queue of the application, not of one activity, checks its class, then
     * builds, sets up and idles the activity.
     */
    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun opensADocumentFromHomeAndAPageAtFullWidth() {
        val repo = DocStore.open(app)
        DocStore.document(app, repo.rootFolder, "Receipt", pages = 3)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The main screen may already have queued starts, so they are cleared before the tap whose
        // start next reads.
        shadowOf(app).clearNextStartedActivities()
        val home = main.homeFragment!!
        home.listRCV.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.row_touch_area).performClick()

        val doc = next(ViewDocActivity::class.java)
        assertEquals("Receipt", doc.findViewById<android.widget.TextView>(R.id.tv_doc_title).text)
        // Only rows of type 0 are counted as pages.
        val pages = doc.adapter.rows.filter { it.type == 0 }.map { it.doc!!.displayName }
        assertEquals(listOf("Receipt-1", "Receipt-2", "Receipt-3"), pages)
        // on a phone's screen the first row of pages stands whole in the grid, each picture at the column's width
        assertTrue(doc.recyclerView.getChildAt(0).bottom <= doc.recyclerView.height)

        (doc.recyclerView.laidOut().findViewHolderForAdapterPosition(1) as DocumentListAdapter.DocumentViewHolder).itemView.performClick()
        // The row tapped at adapter position 1 opens the page screen.
        val file = next(ViewFileActivity::class.java)
        // The tapped position is passed unchanged, with -1 read when the extra is missing.
        assertEquals(1, file.intent.getIntExtra(ViewFileActivity.EXTRA_POSITION, -1))
        // The page screen holds all three pages, not only the tapped one.
        assertEquals(3, file.adapter.itemCount)
        // page 2 (dark red, 40x60) fills the list's height and is drawn at the row's full width in its shape
        val row = file.recyclerView.getChildAt(0)
        // The first child shown is position 1 and is exactly as tall as the list.
        assertEquals(listOf(1, file.recyclerView.height), listOf(file.recyclerView.getChildAdapterPosition(row), row.height))
        // The row is drawn into an offscreen bitmap so the painted picture can be measured in
        // pixels.
        val shot = Bitmap.createBitmap(row.width, row.height, Bitmap.Config.ARGB_8888).also { row.draw(Canvas(it)) }
        // Counts the pixels along a line whose red channel lies in 60..100.
        fun drawn(n: Int, at: (Int) -> Int) = (0 until n).count { Color.red(at(it)) in 60..100 }
        val w = drawn(row.width) { shot.getPixel(it, row.height / 2) }
        // If the painted width w is 1000, it must exceed 90% of the row, and the painted height
        // must lie strictly between 1496 and 1504, since a 40x60 picture is 1.5 times as high as
        // it is wide.
        assertTrue(w > row.width * 0.9 && Math.abs(drawn(row.height) { shot.getPixel(row.width / 2, it) } - w * 1.5) < 4)
        // Retake on the page in view opens the camera on that page of this document
        file.findViewById<View>(R.id.tv_file_retake).performClick()
        val retake = shadowOf(file).nextStartedActivityForResult.intent
        // The page named "Receipt-2" is looked up in the document's own file list to get its id.
        val page = file.document!!.getFileListForContext(file).single { it.displayName == "Receipt-2" }
        assertEquals(CaptureActivity::class.java.name, retake.component!!.className)
        // The int extra is widened to Long so all three extras compare in one list; a missing
        // extra reads as 0.
        assertEquals(listOf(15L, file.document!!.documentId, page.id), listOf(retake.getIntExtra("mvchf", 0).toLong(), retake.getLongExtra("sd", 0), retake.getLongExtra("f", 0)))
    }

    @Test
    fun aSelectedPageIsUnselectedByATap() {
        val repo = DocStore.open(app)
        DocStore.document(app, repo.rootFolder, "Receipt", pages = 2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        shadowOf(app).clearNextStartedActivities()
        main.homeFragment!!.listRCV.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.row_touch_area).performClick()
        val doc = next(ViewDocActivity::class.java)

        // The long press selects the row, and idling and laying out again give the holder bound
        // after that change.
        doc.recyclerView.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        idle()
        val page = doc.recyclerView.laidOut().findViewHolderForAdapterPosition(1) as DocumentListAdapter.DocumentViewHolder
        assertTrue(doc.adapter.rows[1].selected)
        page.itemView.performClick()

        assertTrue(!doc.adapter.rows[1].selected)
        // The unchecked box must be the drawable shown after the tap.
        assertEquals(R.drawable.ic_checkbox_unchecked, shadowOf(page.spinnerImagePreview.drawable).createdFromResId)
    }

    @Test
    fun deletesAPageChosenByALongPressAfterConfirming() {
        val repo = DocStore.open(app)
        val id = DocStore.document(app, repo.rootFolder, "Receipt", pages = 3).documentId
        val intent = android.content.Intent(app, ViewDocActivity::class.java).putExtra(ViewDocActivity.EXTRA_DOC_ID, id)
        // Opened straight from its document id, not through the home list.
        val doc = Robolectric.buildActivity(ViewDocActivity::class.java, intent).setup().get()
        idle()
        // Kept before deleting so its directory can be checked afterwards.
        val second = doc.adapter.rows[1].doc!!

        doc.recyclerView.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        doc.findViewById<View>(R.id.tv_doc_more).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_file_action_confirm).performClick()
        idle()

        assertEquals(listOf("Receipt-1", "Receipt-3"), doc.adapter.rows.filter { it.type == 0 }.map { it.doc!!.displayName })
        // Deleting the page removes its directory from disk.
        assertTrue(!File(second.getDirectory(app)).exists())
        // The stored rows are read on the IO dispatcher; the kept pages must be renumbered 0 and 1
        // with no gap.
        val rows = runBlocking(Dispatchers.IO) { repo.fileDao.getAll() }.sortedBy { it.pageOrder }
        assertEquals(listOf("Receipt-1" to 0, "Receipt-3" to 1), rows.map { it.displayName to it.pageOrder })
    }

    @Test
    fun aPageHeldByALongPressIsDraggedToANewPlace() {
        // frames come only as the clock goes on (the grid, scrolling under a held page, asks for a frame from each frame)
        ShadowChoreographer.setPaused(true)
        val repo = DocStore.open(app)
        val id = DocStore.document(app, repo.rootFolder, "Receipt", pages = 3).documentId
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        shadowOf(app).clearNextStartedActivities()
        // Reused at the end to reopen the document from home after this screen finishes.
        fun open(): ViewDocActivity {
            main.homeFragment!!.listRCV.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.row_touch_area).performClick()
            return next(ViewDocActivity::class.java)
        }
        fun names(doc: ViewDocActivity) = doc.adapter.rows.filter { it.type == 0 }.map { it.doc!!.displayName }
        val doc = open()
        val list = doc.recyclerView

        // a finger holds the first page, takes it down to the grid's bottom edge and stays there while the
        // grid scrolls (timed by the wall clock) until the page has passed the third one, then lifts
        val down = SystemClock.uptimeMillis()
        // Every event shares one down time and a quarter of the list's width as x.
        fun touch(action: Int, y: Float) = list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, list.width / 4f, y, 0))
        // About one frame at 60 Hz: the real clock and the looper clock both move 16 ms.
        fun frame() = Thread.sleep(16).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        touch(MotionEvent.ACTION_DOWN, list.height / 4f)
        // Running the looper forward by the long-press timeout fires the long press, so the page
        // is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout().toLong()))
        // Ten moves from 0.32 to 0.95 of the height; step 10 gives 0.25 + 0.7 = 0.95, near the
        // bottom edge.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, list.height * (0.25f + 0.07f * step)).also { frame() }
        var frames = 0
        // Stops as soon as the first page shown is no longer "Receipt-1", or after 400 frames.
        while (names(doc)[0] == "Receipt-1" && frames++ < 400) frame()
        touch(MotionEvent.ACTION_UP, list.height * 0.95f)
        idle()

        val stored = runBlocking(Dispatchers.IO) { repo.fileDao.getAll() }.sortedBy { it.pageOrder }.map { it.displayName }
        assertEquals(listOf("Receipt-2", "Receipt-3", "Receipt-1"), names(doc))
        // The store keeps the shown order when the document is first on top, and the reverse
        // otherwise.
        assertEquals(names(doc), if (repo.findAiDocumentById(id)!!.isFirstOnTop(app)) stored else stored.reversed())
        // the held page stays selected
        assertEquals(listOf(false, false, true), doc.adapter.rows.filter { it.type == 0 }.map { it.selected })
        // Reopening from home after finishing shows the order read back from the store, not this
        // screen's rows.
        doc.finish()
        assertEquals(listOf("Receipt-2", "Receipt-3", "Receipt-1"), names(open()))
    }
}
