/*
 * Each test seeds the store through DocStore, opens the home screen, drives row menus and sheets
 * by view id, and then checks both the list rows and stored(). In stored(), first holds folder
 * names and second holds document names. The menu ids don't match their labels: rename_tv_save_pdf
 * reads "Copy" on a document and "Move" on a folder, and rename_tv_save_jpg reads "Delete".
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
import java.io.File
import java.time.Duration


/** The actions on the home list's documents and folders: rename, delete, move and copy. */
@RunWith(RobolectricTestRunner::class)
class HomeDocumentActionsTest : HomeScreen() {
    @Test
    fun renamesADocumentAndAFolderFromTheirMenus() {
        val root = FileDataRepo.getInstance(app).rootFolder
        DocStore.folder(app, root, "Work")
        DocStore.document(app, root, "Receipt")
        val home = home()

        // A document is renamed in a dialog using edt_folder_name and btn_done; a valid name
        // closes it.
        menu(home, "Receipt", R.id.detail_tv_rename)
        assertTrue(!dialogDone(R.id.edt_folder_name, R.id.btn_done, "Taxi receipt").isShowing)
        // A folder is renamed in a different sheet, which uses et_name and done_button.
        menu(home, "Work", R.id.detail_tv_rename)
        // an empty name is refused with its reason, and the sheet stays open
        val sheet = dialogDone(R.id.et_name, R.id.done_button, "")
        // The refusal reason appears in tv_hint as the ai_folder_path_invalid string.
        assertEquals(app.getString(R.string.ai_folder_path_invalid), sheet.findViewById<android.widget.TextView>(R.id.tv_hint).text)
        assertTrue(sheet.isShowing)
        assertTrue(!dialogDone(R.id.et_name, R.id.done_button, "Office").isShowing)

        assertEquals(listOf("Office", "Taxi receipt"), rows(home))
        // The store must agree with the list, not just the rows on screen.
        assertEquals(listOf("Office") to listOf("Taxi receipt"), stored())
    }

    @Test
    fun theDocumentMenuRowsSayWhatTheyRun() {
        DocStore.document(app, FileDataRepo.getInstance(app).rootFolder, "Receipt")
        val home = home()
        // A document's sheet opens from btn_menu.
        row(home, "Receipt").findViewById<View>(R.id.btn_menu).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        val labels = listOf(R.id.detail_tv_rename, R.id.rename_tv_save_pdf, R.id.rename_tv_save_jpg, R.id.rename_tv_share, R.id.dialog_iv_close)
            .map { sheet.findViewById<android.widget.TextView>(it).text.toString() }
        assertEquals(listOf("Rename", "Copy", "Delete", "Share", "Close"), labels)

        // Clearing first makes the next started activity the one this click launches.
        shadowOf(app).clearNextStartedActivities()
        sheet.findViewById<View>(R.id.rename_tv_save_pdf).performClick()
        assertEquals(zalrorio.scan.pdf.scanner.free.logic.operate.CopyDocActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theFolderMenuRowsSayWhatTheyRunAndOfferNoEmptyOne() {
        DocStore.folder(app, FileDataRepo.getInstance(app).rootFolder, "Work")
        val home = home()
        // A folder's sheet opens from btn_select rather than btn_menu.
        row(home, "Work").findViewById<View>(R.id.btn_select).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        // Hidden rows are filtered out; the Share row is not shown for a folder, which leaves four
        // labels.
        val shown = listOf(R.id.detail_tv_rename, R.id.rename_tv_save_pdf, R.id.rename_tv_save_jpg, R.id.rename_tv_share, R.id.dialog_iv_close)
            .map { sheet.findViewById<android.widget.TextView>(it) }.filter { it.isShown }.map { it.text.toString() }
        assertEquals(listOf("Rename", "Move", "Delete", "Close"), shown)

        shadowOf(app).clearNextStartedActivities()
        sheet.findViewById<View>(R.id.rename_tv_save_pdf).performClick()
        assertEquals(zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun deletesADocumentAfterConfirmingAndAnEmptyFolderAtOnce() {
        val root = FileDataRepo.getInstance(app).rootFolder
        DocStore.folder(app, root, "Empty")
        // The page directory is resolved before deletion so its absence can be checked afterwards.
        val doc = DocStore.document(app, root, "Receipt", pages = 2)
        val dir = File(doc.getFullPath(app))
        val home = home()

        menu(home, "Receipt", R.id.rename_tv_save_jpg)
        // A document is only deleted after its confirmation dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_confirm).performClick()
        idle()
        // An empty folder is deleted with no confirmation click.
        menu(home, "Empty", R.id.rename_tv_save_jpg)

        assertTrue(!dir.exists())
        assertEquals(emptyList<String>(), rows(home))
        assertEquals(emptyList<String>() to emptyList<String>(), stored())
    }

    @Test
    fun movesADocumentAndAFolderIntoAnotherFolder() {
        val repo = FileDataRepo.getInstance(app)
        DocStore.folder(app, repo.rootFolder, "Work")
        DocStore.folder(app, repo.rootFolder, "Old")
        DocStore.document(app, repo.rootFolder, "Receipt", pages = 2)
        val home = home()

        // A long click selects the row, and tv_home_move then moves the selection.
        row(home, "Receipt").findViewById<View>(R.id.row_touch_area).performLongClick()
        home.requireView().findViewById<View>(R.id.tv_home_move).performClick()
        // Choosing the destination finishes the picker.
        assertTrue(pick("Work").isFinishing)
        menu(home, "Old", R.id.rename_tv_save_pdf)
        pick("Work")

        // Reloading re-reads the store, so the checks below see what was persisted.
        DocStore.reload(app)
        val work = repo.rootFolder.aiFolderList.single()
        assertEquals("Work", work.displayName)
        assertEquals(listOf("Old"), work.aiFolderList.map { it.displayName })
        val moved = work.aiDocumentList.single()
        assertEquals("Receipt", moved.displayName)
        // Both page files must exist on disk under the moved document.
        assertEquals(2, moved.fileList.count { File(it.getRawPath(app)).exists() })
    }

    @Test
    fun copiesADocumentIntoAFolderKeepingTheOriginal() {
        val root = FileDataRepo.getInstance(app).rootFolder
        DocStore.folder(app, root, "Work")
        DocStore.document(app, root, "Receipt", pages = 3)
        // as after a restart: the pages are read in the order the folder lists them
        DocStore.reload(app)
        val home = home()

        menu(home, "Receipt", R.id.rename_tv_save_pdf)
        pick("Work")

        // Reloaded again so that both the original and the copy are read back from the store.
        val repo = DocStore.reload(app)
        // The original document stays at the root.
        assertEquals(listOf("Receipt"), repo.rootFolder.aiDocumentList.map { it.displayName })
        val copy = repo.rootFolder.aiFolderList.single().aiDocumentList.single()
        assertEquals("Receipt", copy.displayName)
        assertEquals(3, copy.fileList.count { File(it.getRawPath(app)).exists() })
        // The copy's pages keep their order and names, Receipt-1 to Receipt-3.
        assertEquals(listOf("Receipt-1", "Receipt-2", "Receipt-3"), copy.getFileListSorted().map { it.displayName })
    }
}
