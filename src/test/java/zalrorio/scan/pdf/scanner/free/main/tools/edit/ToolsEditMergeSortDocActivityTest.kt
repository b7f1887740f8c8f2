/*
 * Checks the merge of scanned documents through all of its screens. Two stored documents are
 * picked by title on the merge picker, the sort screen is confirmed, and accepting the rename
 * dialog starts the merge. The ViewDocActivity started afterwards carries the new document's id,
 * which is looked up in the repository to check its page order and files. DocStore's singletons
 * are closed after the test.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.edit

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialog6.RenameFileDialog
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
import org.robolectric.shadows.ShadowDialog
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity

@RunWith(RobolectricTestRunner::class)
class ToolsEditMergeSortDocActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forget() = DocStore.close()

    /** From the tools screen's merge, two scanned documents picked as "Beta" then "Alpha" become one new document with Beta's page, then Alpha's two. */
    @Test
    fun mergesTwoScannedDocumentsInThePickedOrder() {
        ToolsDevice.grantFiles(app)
        val repo = FileDataRepo.getInstance(app)
        // Alpha has two pages and Beta one, so the merge should give three pages, and their names
        // show which source each page came from.
        DocStore.document(app, repo.rootFolder, "Alpha", pages = 2)
        DocStore.document(app, repo.rootFolder, "Beta", pages = 1)

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_merge).performClick()
        val pickerIntent = shadowOf(tools).nextStartedActivity
        val picker = Robolectric.buildActivity(ToolsMergeFilesActivity::class.java, pickerIntent).setup().get()
        ToolsDevice.settle(2)
        val list = picker.findViewById<RecyclerView>(R.id.list_view)
        // Measuring the list and laying it out in a 1000 by 3000 area creates its row views, so
        // both documents have a child to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        for (name in listOf("Beta", "Alpha")) {
            // Rows are found by their shown title, not by position, so the pick order is Beta then
            // Alpha whatever order the list uses; titles are read again on each turn.
            val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_title).text.toString() }
            list.getChildAt(titles.indexOf(name)).performClick()
            ToolsDevice.settle(1)
        }
        picker.findViewById<View>(R.id.tv_merge_next).performClick()
        val sortIntent = shadowOf(picker).nextStartedActivityForResult.intent
        val sort = Robolectric.buildActivity(ToolsEditMergeSortDocActivity::class.java, sortIntent).setup().get()
        ToolsDevice.settle(1)
        sort.findViewById<View>(R.id.merge_sort_doc_ok).performClick()
        ToolsDevice.settle(1)
        val rename = ShadowDialog.getLatestDialog() as RenameFileDialog
        // Accepts the suggested name, which starts the merge; the test then waits up to ten rounds
        // for the sort screen to finish.
        rename.findViewById<View>(R.id.pwd_btn_ok).performClick()
        ToolsDevice.settleUntil(10) { sort.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(sort).resultCode)

        var viewer = shadowOf(sort).nextStartedActivity
        // Skips any other started screens until ViewDocActivity turns up; the loop stops at null
        // if it never does.
        while (viewer != null && viewer.component?.className != ViewDocActivity::class.java.name) viewer = shadowOf(sort).nextStartedActivity
        val merged = repo.findAiDocumentById(viewer!!.getLongExtra(ViewDocActivity.EXTRA_DOC_ID, -1))!!
        // Beta's one page comes first, then Alpha's two. This is the picked order, with each page
        // keeping its source name and page number.
        assertEquals(listOf("Beta-1", "Alpha-1", "Alpha-2"), merged.getFileListSorted().map { it.displayName })
        // Every merged page must point to a real file on disk, not only to a repository entry.
        assertTrue(merged.getFileListSorted().all { java.io.File(it.getRawPath(app)).isFile })
    }
}
