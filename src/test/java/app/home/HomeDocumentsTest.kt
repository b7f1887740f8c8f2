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
import java.io.File
import java.time.Duration


/** The home list: browsing, a new folder, sorting and search. */
@RunWith(RobolectricTestRunner::class)
class HomeDocumentsTest : HomeScreen() {
    @Test
    fun browsesFoldersThenDocumentsAndOpensAFolder() {
        val root = FileDataRepo.getInstance(app).rootFolder
        val work = DocStore.folder(app, root, "Work")
        DocStore.document(app, root, "Receipt")
        DocStore.document(app, work, "Contract", pages = 2)
        DocStore.reload(app)

        val home = home()
        assertEquals(listOf("Work", "Receipt"), rows(home))

        row(home, "Work").performClick()
        idle()
        assertEquals(listOf("Contract"), rows(home))
        assertEquals(2, home.adapter.items[0].document!!.fileList.size)
    }

    @Test
    fun createsAFolderFromTheHomeButton() {
        val home = home()
        home.requireView().findViewById<View>(R.id.iv_home_create_folder).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_folder_name).setText("Invoices")
        dialog.findViewById<View>(R.id.btn_done).performClick()
        idle()

        val repo = FileDataRepo.getInstance(app)
        val created = repo.rootFolder.aiFolderList.single { it.displayName == "Invoices" }
        assertTrue(File(created.getFullPath(app)).isDirectory)
        assertEquals(listOf("Invoices"), runBlocking(Dispatchers.IO) { repo.folderDao.getAll() }.map { it.displayName })
        assertEquals(listOf("Invoices"), rows(home))
    }

    @Test
    fun sortsTheListByNameFromTheSortSheet() {
        val root = FileDataRepo.getInstance(app).rootFolder
        for (name in listOf("beta", "Alpha", "gamma")) DocStore.document(app, root, name)
        val home = home()
        assertEquals(listOf("gamma", "Alpha", "beta"), rows(home))

        home.requireView().findViewById<View>(R.id.iv_home_sort).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        for (id in intArrayOf(R.id.sort_row_c_backgroundView, R.id.order_row_a_backgroundView, R.id.done_button)) sheet.findViewById<View>(id).performClick()
        idle()

        assertEquals(listOf("Alpha", "beta", "gamma"), rows(home))
        assertEquals(SortField.FILE_NAME, AppSettings.getInstance(app).getSortField())
    }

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
        assertEquals(listOf(1 to null, 3 to "Receipts 2025", 2 to null, 4 to "Taxi RECEIPT"),
            adapter.items.map { it!!.itemType to (it.aiFolder?.displayName ?: it.aiDocument?.displayName) })
        search.searchTextET.setText("invoice")
        idle()
        assertEquals(View.VISIBLE, search.notFoundLayout.visibility)
    }
}
