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

/** The home tab of the main screen: the root folder's folders and documents and the actions on them. */
@RunWith(RobolectricTestRunner::class)
class HomeDocumentsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun store() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        DocStore.open(app)
    }

    private fun home(): HomeFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main.homeFragment!!
    }

    private fun idle(seconds: Long = 2) {
        repeat(3) {
            Thread.sleep(150)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        }
    }

    private fun rows(home: HomeFragment) = home.adapter.items.map { it.folder?.displayName ?: it.document?.displayName }

    private fun row(home: HomeFragment, name: String): View {
        val index = rows(home).indexOf(name)
        home.listRCV.measure(0, 0); home.listRCV.layout(0, 0, 1000, 4000)
        return home.listRCV.findViewHolderForAdapterPosition(index)!!.itemView
    }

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

    private fun menu(home: HomeFragment, name: String, item: Int) {
        val row = row(home, name)
        row.findViewById<View>(if (home.adapter.items[rows(home).indexOf(name)].folder != null) R.id.btn_select else R.id.btn_menu).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        idle()
    }

    private fun dialogDone(edit: Int, done: Int, text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(edit).setText(text)
        dialog.findViewById<View>(done).performClick()
        idle()
    }

    private fun stored() = runBlocking(Dispatchers.IO) {
        val repo = FileDataRepo.getInstance(app)
        repo.folderDao.getAll().map { it.displayName } to repo.documentDao.getAll().map { it.displayName }
    }

    @Test
    fun renamesADocumentAndAFolderFromTheirMenus() {
        val root = FileDataRepo.getInstance(app).rootFolder
        DocStore.folder(app, root, "Work")
        DocStore.document(app, root, "Receipt")
        val home = home()

        menu(home, "Receipt", R.id.detail_tv_rename)
        dialogDone(R.id.edt_folder_name, R.id.btn_done, "Taxi receipt")
        menu(home, "Work", R.id.detail_tv_rename)
        dialogDone(R.id.et_name, R.id.done_button, "Office")

        assertEquals(listOf("Office", "Taxi receipt"), rows(home))
        assertEquals(listOf("Office") to listOf("Taxi receipt"), stored())
    }

    @Test
    fun deletesADocumentAfterConfirmingAndAnEmptyFolderAtOnce() {
        val root = FileDataRepo.getInstance(app).rootFolder
        DocStore.folder(app, root, "Empty")
        val doc = DocStore.document(app, root, "Receipt", pages = 2)
        val dir = File(doc.getFullPath(app))
        val home = home()

        menu(home, "Receipt", R.id.rename_tv_save_jpg)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_confirm).performClick()
        idle()
        menu(home, "Empty", R.id.rename_tv_save_jpg)

        assertTrue(!dir.exists())
        assertEquals(emptyList<String>(), rows(home))
        assertEquals(emptyList<String>() to emptyList<String>(), stored())
    }

    /** Opens the folder picker that [home] started, taps [folder] in it and confirms. */
    private fun pick(folder: String): android.app.Activity {
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val picker = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        val list = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.folder_pick_list)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.folder_pick_name).text.toString() }
        list.getChildAt(names.indexOf(folder)).performClick()
        picker.findViewById<View>(R.id.folder_pick_confirm).performClick()
        idle()
        return picker
    }

    @Test
    fun movesADocumentAndAFolderIntoAnotherFolder() {
        val repo = FileDataRepo.getInstance(app)
        DocStore.folder(app, repo.rootFolder, "Work")
        DocStore.folder(app, repo.rootFolder, "Old")
        DocStore.document(app, repo.rootFolder, "Receipt", pages = 2)
        val home = home()

        row(home, "Receipt").findViewById<View>(R.id.row_touch_area).performLongClick()
        home.requireView().findViewById<View>(R.id.tv_home_move).performClick()
        assertTrue(pick("Work").isFinishing)
        menu(home, "Old", R.id.rename_tv_save_pdf)
        pick("Work")

        DocStore.reload(app)
        val work = repo.rootFolder.aiFolderList.single()
        assertEquals("Work", work.displayName)
        assertEquals(listOf("Old"), work.aiFolderList.map { it.displayName })
        val moved = work.aiDocumentList.single()
        assertEquals("Receipt", moved.displayName)
        assertEquals(2, moved.fileList.count { File(it.getRawPath(app)).exists() })
    }

    @Test
    fun copiesADocumentIntoAFolderKeepingTheOriginal() {
        val repo = FileDataRepo.getInstance(app)
        DocStore.folder(app, repo.rootFolder, "Work")
        DocStore.document(app, repo.rootFolder, "Receipt", pages = 2)
        val home = home()

        menu(home, "Receipt", R.id.rename_tv_save_pdf)
        pick("Work")

        DocStore.reload(app)
        assertEquals(listOf("Receipt"), repo.rootFolder.aiDocumentList.map { it.displayName })
        val copy = repo.rootFolder.aiFolderList.single().aiDocumentList.single()
        assertEquals("Receipt", copy.displayName)
        assertEquals(2, copy.fileList.count { File(it.getRawPath(app)).exists() })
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
