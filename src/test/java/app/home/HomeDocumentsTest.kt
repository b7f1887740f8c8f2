/*
 * Tests of the home tab of a Robolectric-built main screen over a store seeded through DocStore,
 * checked against the names the home adapter lists. Each test seeds folders or documents, builds
 * the home fragment with home(), then clicks views or sheet rows. After each action it calls
 * idle() so that work posted to the main looper runs before the asserts. Screens the app starts
 * are read from the application shadow and built by hand from the captured intent, because
 * Robolectric records a start without running it.
 */
package app.home

import android.os.Looper
import android.view.View
import android.widget.EditText
import app.enums.SortField
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.search.FileSearchAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity
import java.io.File
import java.time.Duration


/** The home list: browsing, a new folder, sorting and search. */
@RunWith(RobolectricTestRunner::class)
class HomeDocumentsTest : HomeScreen() {
    @Test
    fun browsesFoldersThenDocumentsAndOpensAFolder() {
        // The folder, its two-page document and a loose document are seeded and reloaded before
        // home() is built, so the first load of the list sees all of them.
        val root = FileDataRepo.getInstance(app).rootFolder
        val work = DocStore.folder(app, root, "Work")
        DocStore.document(app, root, "Receipt")
        DocStore.document(app, work, "Contract", pages = 2)
        DocStore.reload(app)

        val home = home()
        // Folders come before documents, and "Contract", which lives inside "Work", is not listed
        // at the top level.
        assertEquals(listOf("Work", "Receipt"), rows(home))

        // Clearing first makes nextStartedActivity return the folder screen rather than a start
        // left over from building the main screen.
        shadowOf(app).clearNextStartedActivities()
        row(home, "Work").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ViewFolderActivity::class.java.name, intent.component!!.className)
        val folder = Robolectric.buildActivity(ViewFolderActivity::class.java, intent).setup().get()
        idle()
        assertEquals("Work", folder.findViewById<android.widget.TextView>(R.id.tv_folder_title).text)
        assertEquals(listOf("Contract"), folder.adapter.items.map { it.document?.displayName })
        // The pages = 2 given when seeding shows up as two files on the one document.
        assertEquals(2, folder.adapter.items[0].document!!.fileList.size)

        folder.findViewById<View>(R.id.iv_folder_back).performClick()
        // Back only finishes the folder screen; the home list below keeps the same two rows.
        assertTrue(folder.isFinishing)
        assertEquals(listOf("Work", "Receipt"), rows(home))
    }

    @Test
    fun createsAFolderFromTheHomeButton() {
        val home = home()
        home.requireView().findViewById<View>(R.id.iv_home_create_folder).performClick()
        idle()
        // an empty name is refused with its reason, and the sheet stays open
        val dialog = dialogDone(R.id.edt_folder_name, R.id.btn_done, "")
        // The hint label shows the invalid-path string as the reason the empty name was refused.
        assertEquals(app.getString(R.string.ai_folder_path_invalid), dialog.findViewById<android.widget.TextView>(R.id.tv_hint_label).text)
        assertTrue(dialog.isShowing)
        dialogDone(R.id.edt_folder_name, R.id.btn_done, "Invoices")
        // A valid name closes the sheet, and the checks below then look for the folder on disk, in
        // the database and in the list.
        assertTrue(!dialog.isShowing)

        val repo = FileDataRepo.getInstance(app)
        // single() fails if no folder, or more than one, is named "Invoices".
        val created = repo.rootFolder.aiFolderList.single { it.displayName == "Invoices" }
        assertTrue(File(created.getFullPath(app)).isDirectory)
        assertEquals(listOf("Invoices"), runBlocking(Dispatchers.IO) { repo.folderDao.getAll() }.map { it.displayName })
        assertEquals(listOf("Invoices"), rows(home))
    }

    @Test
    fun sortsTheListByTheWordsOfTheSortSheet() {
        val root = FileDataRepo.getInstance(app).rootFolder
        for (name in listOf("beta", "Alpha", "gamma")) DocStore.document(app, root, name)
        val home = home()
        // With no sort picked, the documents come in reverse of the order they were created: beta,
        // Alpha, gamma are listed as gamma, Alpha, beta.
        assertEquals(listOf("gamma", "Alpha", "beta"), rows(home))

        home.requireView().findViewById<View>(R.id.iv_home_sort).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        // The rows are tapped here by view id, in this order: third sort field, first order, then
        // done.
        for (id in intArrayOf(R.id.sort_row_c_backgroundView, R.id.order_row_a_backgroundView, R.id.done_button)) sheet.findViewById<View>(id).performClick()
        idle()

        assertEquals(listOf("Alpha", "beta", "gamma"), rows(home))
        // The choice is kept in AppSettings as well as applied to the list.
        assertEquals(SortField.FILE_NAME, AppSettings.getInstance(app).getSortField())

        // the rows are tapped by the words they show
        home.requireView().findViewById<View>(R.id.iv_home_sort).performClick()
        idle()
        val again = ShadowDialog.getLatestDialog()
        // Finds the one view showing the words, climbs two parents to its row, and clicks that
        // row's first child.
        fun tap(words: String) = (again.window!!.decorView.findViewWithText(words).parent.parent as android.view.ViewGroup).getChildAt(0).performClick()
        tap("Date modified")
        tap("Oldest first")
        again.findViewById<View>(R.id.done_button).performClick()
        idle()
        // "Date modified" with "Oldest first" brings back the creation order: beta, Alpha, gamma.
        assertEquals(listOf("beta", "Alpha", "gamma"), rows(home))
    }

    /**
     * single() throws unless exactly one view under this view matches the words.
     */
    private fun View.findViewWithText(words: String): View =
        ArrayList<View>().also { findViewsWithText(it, words, View.FIND_VIEWS_WITH_TEXT) }.single()

    @Test
    fun searchFindsFoldersAndDocumentsByPartOfTheirNameIgnoringCase() {
        val root = FileDataRepo.getInstance(app).rootFolder
        DocStore.folder(app, root, "Receipts 2025")
        DocStore.document(app, root, "Taxi RECEIPT")
        DocStore.document(app, root, "Contract")
        val home = home()
        home.requireView().findViewById<View>(R.id.iv_home_search).performClick()
        val intent = shadowOf(app).nextStartedActivity
        val search = Robolectric.buildActivity(zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity::class.java, intent).setup().get()
        idle()

        search.searchTextET.setText("receipt")
        idle()

        val adapter = search.listRCV.adapter as FileSearchAdapter
        // Items of type 1 and 2 carry neither a folder nor a document. They come before the
        // matching folder (type 3) and the matching document (type 4). "Contract" is left out
        // because it does not contain "receipt".
        assertEquals(listOf(1 to null, 3 to "Receipts 2025", 2 to null, 4 to "Taxi RECEIPT"),
            adapter.items.map { it!!.itemType to (it.aiFolder?.displayName ?: it.aiDocument?.displayName) })
        search.searchTextET.setText("invoice")
        idle()
        // A query that matches nothing shows the not-found layout.
        assertEquals(View.VISIBLE, search.notFoundLayout.visibility)
    }
}
