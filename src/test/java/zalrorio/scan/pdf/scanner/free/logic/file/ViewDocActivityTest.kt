package zalrorio.scan.pdf.scanner.free.logic.file

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DocumentListAdapter
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import java.time.Duration

/** The document screen, opened from the home list: its page grid and the full-width pages. */
@RunWith(RobolectricTestRunner::class)
class ViewDocActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forgetSingletons() = DocStore.close()

    private fun idle() = repeat(3) {
        Thread.sleep(150)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun RecyclerView.laidOut() = apply { measure(0, 0); layout(0, 0, 1000, 4000) }

    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    @Test
    fun opensADocumentFromHomeAndAPageAtFullWidth() {
        val repo = DocStore.open(app)
        DocStore.document(app, repo.rootFolder, "Receipt", pages = 3)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        shadowOf(app).clearNextStartedActivities()
        val home = main.homeFragment!!
        home.listRCV.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.row_touch_area).performClick()

        val doc = next(ViewDocActivity::class.java)
        assertEquals("Receipt", doc.findViewById<android.widget.TextView>(R.id.tv_doc_title).text)
        val pages = doc.adapter.rows.filter { it.type == 0 }.map { it.doc!!.displayName }
        assertEquals(listOf("Receipt-1", "Receipt-2", "Receipt-3"), pages)

        (doc.recyclerView.laidOut().findViewHolderForAdapterPosition(1) as DocumentListAdapter.DocumentViewHolder).itemView.performClick()
        val file = next(ViewFileActivity::class.java)
        assertEquals(1, file.intent.getIntExtra(ViewFileActivity.EXTRA_POSITION, -1))
        assertEquals(3, file.adapter.itemCount)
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

        doc.recyclerView.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        idle()
        val page = doc.recyclerView.laidOut().findViewHolderForAdapterPosition(1) as DocumentListAdapter.DocumentViewHolder
        assertTrue(doc.adapter.rows[1].selected)
        page.itemView.performClick()

        assertTrue(!doc.adapter.rows[1].selected)
        assertEquals(R.drawable.ic_checkbox_unchecked, shadowOf(page.spinnerImagePreview.drawable).createdFromResId)
    }

    @Test
    fun deletesAPageChosenByALongPressAfterConfirming() {
        val repo = DocStore.open(app)
        val id = DocStore.document(app, repo.rootFolder, "Receipt", pages = 3).documentId
        val intent = android.content.Intent(app, ViewDocActivity::class.java).putExtra(ViewDocActivity.EXTRA_DOC_ID, id)
        val doc = Robolectric.buildActivity(ViewDocActivity::class.java, intent).setup().get()
        idle()
        val second = doc.adapter.rows[1].doc!!

        doc.recyclerView.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        doc.findViewById<View>(R.id.tv_doc_more).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_file_action_confirm).performClick()
        idle()

        assertEquals(listOf("Receipt-1", "Receipt-3"), doc.adapter.rows.filter { it.type == 0 }.map { it.doc!!.displayName })
        assertTrue(!File(second.getDirectory(app)).exists())
        val rows = runBlocking(Dispatchers.IO) { repo.fileDao.getAll() }.sortedBy { it.pageOrder }
        assertEquals(listOf("Receipt-1" to 0, "Receipt-3" to 1), rows.map { it.displayName to it.pageOrder })
    }

    @Test
    fun aDraggedPageKeepsItsNewPlace() {
        val repo = DocStore.open(app)
        val id = DocStore.document(app, repo.rootFolder, "Receipt", pages = 3).documentId
        val intent = android.content.Intent(app, ViewDocActivity::class.java).putExtra(ViewDocActivity.EXTRA_DOC_ID, id)
        val doc = Robolectric.buildActivity(ViewDocActivity::class.java, intent).setup().get()
        idle()
        val list = doc.recyclerView.laidOut()
        val first = list.findViewHolderForAdapterPosition(0)!!

        // the first page is dragged over the second, then over the third, and let go
        doc.reorder.onMove(list, first, list.findViewHolderForAdapterPosition(1)!!)
        doc.reorder.onMove(list, list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(2)!!)
        doc.reorder.clearView(list, first)
        idle()

        val names = doc.adapter.rows.filter { it.type == 0 }.map { it.doc!!.displayName }
        val stored = runBlocking(Dispatchers.IO) { repo.fileDao.getAll() }.sortedBy { it.pageOrder }.map { it.displayName }
        assertEquals(listOf("Receipt-2", "Receipt-3", "Receipt-1"), names)
        assertEquals(names, if (repo.findAiDocumentById(id)!!.isFirstOnTop(app)) stored else stored.reversed())
    }
}
