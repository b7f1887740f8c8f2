/*
 * Shows one folder's subfolders and documents through AiFolderAdapter, which is also the
 * AiListState that the click handlers and the shared defaults read. refresh reads the folder id
 * from the intent, falling back to the root, loads the folder from FileDataRepo and hands it to
 * the adapter. It runs on initData, after a result for REQUEST_CODE, when a loading pass ends with
 * a reload, after a document pin toggle and when openDocument gets no document. The adapter holds
 * select mode, while setSelectionMode and updateSelectState keep the bars, the count and the
 * select-all mark in step with it. Most list actions pass straight to AiFolderListViewDefaults
 * with this screen as host.
 */
package zalrorio.scan.pdf.scanner.free.logic.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ai.folder.AiDocument
import ai.folder.AiFolder
import app.adapter.FolderActionListener
import app.ai.rename.AiFolderListViewInterface
import app.ai.rename.AiFolderListViewInterface.AiFolderListViewDefaults
import app.ai.rename.AiListState
import app.anim.TaggedClickListener
import app.compat.setOnClick
import app.dialog2.BaseActivity
import app.enums.DocumentType
import app.filedata.FileDataRepo
import app.home.AiFolderAdapter
import app.share.BaseSubscriptionFragment
import app.share.DispatchRunnable
import app.ui.click.ClickActionHandler
import app.ui.click.ViewClickHandler
import app.ui.dispatch.ClickDispatcher
import zalrorio.scan.pdf.scanner.free.R

/**
 * One folder of scanned documents: its subfolders, then its documents ([AiFolderAdapter]). A long
 * press switches to select mode, where the bottom bar shares, merges or moves the selected
 * documents. The folder actions (rename, move, delete, create) are the shared ones of
 * [AiFolderListViewDefaults].
 */
class ViewFolderActivity : BaseSubscriptionFragment(), AiFolderListViewInterface {

    /** The folder shown; the root folder until the extra names another one. */
    var folder: AiFolder? = null

    /**
     * Built on first use. getListAdapter and getListState both return this one instance, so the
     * handlers and the defaults share the same selection state.
     */
    val adapter: AiFolderAdapter by lazy { AiFolderAdapter(this, this, true) }

    lateinit var recyclerView: RecyclerView

    override fun getLayoutResId(): Int = R.layout.activity_view_folder

    override fun initViews() {
        recyclerView = findViewById(R.id.rv_folder_items)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        findViewById<View>(R.id.iv_folder_back).setOnClickListener { onBackPressed() }
        // Each listener gets this screen and a number. Which action a number runs is decided
        // inside those listener classes.
        findViewById<View>(R.id.iv_folder_select_close).setOnClickListener(FolderActionListener(this, 0))
        findViewById<View>(R.id.iv_folder_select_all).setOnClickListener(FolderActionListener(this, 1))
        findViewById<View>(R.id.tv_folder_share).setOnClickListener(FolderActionListener(this, 2))
        findViewById<View>(R.id.tv_folder_merge).setOnClickListener(ClickDispatcher(this, 10))
        findViewById<View>(R.id.tv_folder_move).setOnClickListener(TaggedClickListener(this, 21))
        findViewById<View>(R.id.iv_folder_more).setOnClickListener { DispatchRunnable(this, 18).run() }
        findViewById<View>(R.id.iv_folder_camera).setOnClick(listener = ViewClickHandler(this, 20))
        findViewById<View>(R.id.iv_folder_upgrade).setOnClick(listener = ClickActionHandler(this, 19))
    }

    override fun initData() {
        refresh()
    }

    /** The list, under the name the click handlers read it by. */
    fun getListAdapter(): AiListState = adapter

    /** Leaves select mode and clears the selection. */
    fun exitSelectMode() = setSelectionMode(false)

    /** Shows the selected count and marks select-all when every document is selected. */
    fun updateSelectState(selectedCount: Int, allSelected: Boolean) {
        // The count goes into the string resource as text.
        findViewById<TextView>(R.id.tv_folder_selected_count).text =
            getString(R.string.view_doc_selected_count, selectedCount.toString())
        findViewById<View>(R.id.iv_folder_select_all).isSelected = allSelected
    }

    // AiListActions

    override fun setDocumentSelected(aiDocument: AiDocument, selected: Boolean) {
        // Both arguments are ignored. The count and the all-selected state are read back from the
        // adapter.
        updateSelectState(adapter.getSelectedCount(), adapter.areAllFilesSelected())
    }

    override fun openFolder(aiFolder: AiFolder) = start(this, aiFolder)

    override fun openSearch(context: Context) = AiFolderListViewDefaults.openSearchPage(context)

    /** Reads the folder again and shows it; a folder that no longer exists closes the screen. */
    override fun refresh() {
        val repo = FileDataRepo.getInstance(this)
        // With no extra, the default is the root's id, so the next line takes the root branch. An
        // intent built by start carries the chosen folder's id.
        val id = intent.getLongExtra(EXTRA_FOLDER_ID, repo.rootFolder.id)
        // The root comes straight from the repo, and any other id is looked up.
        val current = if (id == repo.rootFolder.id) repo.rootFolder else repo.findAiFolderById(id)
        folder = current
        // A missing folder leaves folder null before finishing, so getCurrentFolder falls back to
        // the root meanwhile.
        if (current == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_folder_title).text = current.displayName
        adapter.submitFolder(current, null)
    }

    override fun setSelectionMode(selectMode: Boolean) {
        adapter.setSelectionMode(selectMode)
        // Rebinds every row so each one picks up the new mode.
        adapter.notifyDataSetChanged()
        findViewById<ViewGroup>(R.id.ll_folder_top_bar).visibility = if (selectMode) View.GONE else View.VISIBLE
        findViewById<ViewGroup>(R.id.ll_folder_select_bar).visibility = if (selectMode) View.VISIBLE else View.GONE
        findViewById<ViewGroup>(R.id.ll_folder_bottom_bar).visibility = if (selectMode) View.VISIBLE else View.GONE
        // Outside select mode the select-all mark is forced off, whatever the adapter reports.
        updateSelectState(adapter.getSelectedCount(), selectMode && adapter.areAllFilesSelected())
    }

    override fun showBanner(context: Context) = AiFolderListViewDefaults.openBannerAd(context)

    override fun showDocumentActions(aiDocument: AiDocument) = AiFolderListViewDefaults.showDocumentOptions(this, aiDocument)

    override fun showDocumentMenu(aiDocument: AiDocument, view: View) =
        AiFolderListViewDefaults.showDocumentPopup(this, aiDocument, view as AppCompatImageView)

    override fun showFolderMenu(aiFolder: AiFolder, appCompatImageView: AppCompatImageView) =
        AiFolderListViewDefaults.showFolderPopup(this, aiFolder, appCompatImageView)

    // SelectionActionListener

    override fun onItemsPrimary(list: List<AiDocument>) = AiFolderListViewDefaults.importDocuments(this, list)

    override fun onItemsSecondary(items: List<AiDocument>) = AiFolderListViewDefaults.copyDocuments(this, items)

    // AiFolderListViewInterface

    override fun deleteDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.confirmDeleteDocument(this, aiDocument)

    override fun deleteFolder(aiFolder: AiFolder) = AiFolderListViewDefaults.deleteFolderAction(this, aiFolder)

    /**
     * A single document is duplicated through the same copy path as onItemsSecondary, passed as a
     * one-item list.
     */
    override fun duplicateDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.copyDocuments(this, listOf(aiDocument))

    /**
     * Once the screen is finishing or destroyed, the defaults get no host to act on.
     */
    override fun getBaseActivity(): BaseActivity? = if (isFinishing || isDestroyed) null else this

    /**
     * folder is null before the first refresh, or after the id named no folder.
     */
    override fun getCurrentFolder(context: Context): AiFolder = folder ?: FileDataRepo.getInstance(context).rootFolder

    override fun getListState(): AiListState = adapter

    override fun getParentFolder(): AiFolder? = folder

    override fun getRequestCode(): Int = REQUEST_CODE

    override fun moveFolder(aiFolder: AiFolder) = AiFolderListViewDefaults.moveFolderAction(this, aiFolder)

    /** Opens [aiDocument]; without one the list is shown again (after a delete, for example). */
    override fun openDocument(context: Context, isDoc: Boolean, aiDocument: AiDocument?) {
        if (aiDocument != null) AiFolderListViewDefaults.viewDocument(this, aiDocument, isDoc) else refresh()
    }

    /**
     * Selecting a folder opens it, the same as a tap on it.
     */
    override fun selectFolder(aiFolder: AiFolder) = openFolder(aiFolder)

    override fun setLoading(loading: Boolean, reload: Boolean) {
        findViewById<View>(R.id.pb_folder_loading).visibility = if (loading) View.VISIBLE else View.GONE
        // Reloads only when loading ends and the caller asks for it. For example, (true, true)
        // just shows the spinner, and (false, true) hides it and refreshes.
        if (!loading && reload) refresh()
    }

    override fun shareDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.exportDocument(this, aiDocument)

    override fun startCreate(documentType: DocumentType, allowScanOnly: Boolean) =
        AiFolderListViewDefaults.openCreateDocument(this, documentType, allowScanOnly)

    /** Pins the document to the top of the list, or unpins it. */
    override fun toggleFavorite(aiDocument: AiDocument) {
        // pinnedTime doubles as the pin flag: null means unpinned and a timestamp pins. Toggling
        // twice clears it again.
        aiDocument.pinnedTime = if (aiDocument.pinnedTime == null) System.currentTimeMillis() else null
        FileDataRepo.getInstance(this).updateAiDocument(aiDocument)
        // Re-reads the folder so the list order reflects the new pin.
        refresh()
    }

    override fun toggleFolderFavorite(aiFolder: AiFolder, favorite: Boolean) {
        // Here favorite sets the state outright rather than toggling it, and only this folder's
        // row is refreshed, not the whole list.
        aiFolder.pinnedTime = if (favorite) System.currentTimeMillis() else null
        adapter.refreshFolder(aiFolder)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The cast is needed because the defaults take Array<String>, while this override receives
        // Array<out String>.
        @Suppress("UNCHECKED_CAST")
        AiFolderListViewDefaults.onRequestPermissionsResult(this, requestCode, permissions as Array<String>, grantResults)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code reloads, so changes made on a child screen show on return.
        if (requestCode == REQUEST_CODE) refresh()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // In select mode back only leaves that mode. A second press leaves the screen.
        if (adapter.selectionMode) exitSelectMode() else super.onBackPressed()
    }

    companion object {
        /** The request code of the screens this one starts for a result; coming back reloads the folder. */
        const val REQUEST_CODE = 115

        const val EXTRA_FOLDER_ID = "b"

        @JvmStatic
        fun start(activity: Activity, folder: AiFolder) {
            // Started for a result so the opener sees REQUEST_CODE on return. openFolder uses this
            // too, so nested folders stack and each parent reloads when its child closes.
            activity.startActivityForResult(
                Intent(activity, ViewFolderActivity::class.java).putExtra(EXTRA_FOLDER_ID, folder.id),
                REQUEST_CODE
            )
        }
    }
}
