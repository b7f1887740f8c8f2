/*
 * Base class for the home-screen tests. Before each test it opens the DocStore, and after each
 * test it closes it. It also holds the steps the tests share: building the main screen and taking
 * its home fragment, running main-looper work, reading the names the home list shows and finding
 * their row views. Further helpers drive row menus, text sheets and a folder-picker screen, and
 * read folder and document names straight from the DAOs.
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
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import java.io.File
import java.time.Duration


/** The home tab of the main screen with the app's document store, and the steps its tests share. */
abstract class HomeScreen {
    protected val app = RuntimeEnvironment.getApplication()

    @After
    fun forgetSingletons() = DocStore.close()

    @Before
    fun store() {
        DocStore.open(app)
    }

    protected fun home(): HomeFragment {
        // setup() takes the activity through create, start and resume before its home fragment is
        // read.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main.homeFragment!!
    }

    protected fun idle(seconds: Long = 2) {
        // Each of the three rounds sleeps 150 ms of real time so background threads can post
        // results. It then moves the paused main looper on by the given seconds, running whatever
        // falls due. A later round catches work that an earlier round posted.
        repeat(3) {
            Thread.sleep(150)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        }
    }

    /**
     * Each row gives its folder's name, else its document's name, else null.
     */
    protected fun rows(home: HomeFragment) = home.adapter.items.map { it.folder?.displayName ?: it.document?.displayName }

    protected fun row(home: HomeFragment, name: String): View {
        val index = rows(home).indexOf(name)
        // Measuring the list and laying it out at 1000 by 4000 makes it bind its view holders. A
        // name that is not listed gives index -1, so the !! below throws.
        home.listRCV.measure(0, 0); home.listRCV.layout(0, 0, 1000, 4000)
        return home.listRCV.findViewHolderForAdapterPosition(index)!!.itemView
    }

    protected fun menu(home: HomeFragment, name: String, item: Int) {
        val row = row(home, name)
        // A folder row opens its sheet from btn_select, and a document row from btn_menu.
        row.findViewById<View>(if (home.adapter.items[rows(home).indexOf(name)].folder != null) R.id.btn_select else R.id.btn_menu).performClick()
        idle()
        // The item is clicked on the newest dialog, which is taken to be the sheet just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
        idle()
    }

    /** Types [text] into the latest sheet and taps its done button; returns the sheet. */
    protected fun dialogDone(edit: Int, done: Int, text: String): android.app.Dialog {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(edit).setText(text)
        dialog.findViewById<View>(done).performClick()
        idle()
        return dialog
    }

    protected fun stored() = runBlocking(Dispatchers.IO) {
        val repo = FileDataRepo.getInstance(app)
        // Folder names come first in the pair and document names second, each in the order the DAO
        // returns them.
        repo.folderDao.getAll().map { it.displayName } to repo.documentDao.getAll().map { it.displayName }
    }

    /** Opens the folder picker that [home] started, taps [folder] in it and confirms. */
    protected fun pick(folder: String): android.app.Activity {
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val picker = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        val list = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.folder_pick_list)
        // Only the children laid out within the 1000 by 2000 bounds are searched, so a folder
        // outside them gives index -1 and its row is not found.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.folder_pick_name).text.toString() }
        list.getChildAt(names.indexOf(folder)).performClick()
        picker.findViewById<View>(R.id.folder_pick_confirm).performClick()
        idle()
        return picker
    }
}
