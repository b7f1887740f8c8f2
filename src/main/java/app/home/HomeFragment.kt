package app.home

import ai.folder.AiDocument
import ai.folder.AiFolder
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ai.rename.AiFolderListViewInterface
import app.ai.rename.AiFolderListViewInterface.AiFolderListViewDefaults
import app.ai.rename.AiListState
import app.base2.BaseAppActivity
import app.anim.TaggedClickListener
import app.compat.ViewUtils
import app.pack.AppUtils
import app.tools.ToolsFeatureRepository
import app.dratetro.LoadingAnimationController
import paywall.SubscribeBaseActivity
import app.dialog2.BaseActivity
import app.dialog2.BaseFragment
import app.enums.DocumentType
import app.filedata.FileDataRepo
import app.share.BaseSubscriptionFragment
import app.share.SharePDFHelper
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFolderActivity

/**
 * The home tab of the main screen: the current folder's folders and scanned documents
 * (AiFolderAdapter), the menu buttons and, in select mode, the bar that acts on the selection. The
 * list's actions are the AiFolderListViewInterface defaults; the buttons run this package's click
 * actions.
 */
class HomeFragment : BaseFragment(), AiFolderListViewInterface {
    lateinit var adapter: AiFolderAdapter

    /** Whether documents are being picked rather than opened. */
    var selectMode = false
    val isSelectMode: Boolean get() = selectMode

    val listRCV: RecyclerView get() = RecyclerLookup(0, this).invoke() as RecyclerView

    /** The badge on the settings button that tells of an update. */
    val upgradeBadgeView: View? get() = view?.findViewById(R.id.iv_home_setting_badge)
    val upgradeBadgeOverlay: View? get() = upgradeBadgeView

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initViews(context: FragmentActivity) {
        adapter = AiFolderAdapter(context, this, true)
        listRCV.layoutManager = LinearLayoutManager(context)
        listRCV.adapter = adapter
        click(R.id.iv_home_search, HomeSearchCameraMoveAction(0, this))
        click(R.id.iv_home_camera, HomeSearchCameraMoveAction(1, this))
        click(R.id.tv_home_move, HomeSearchCameraMoveAction(2, this))
        click(R.id.iv_home_select, HomeImportMergeAction(0, this))
        click(R.id.iv_home_import, HomeImportMergeAction(1, this))
        click(R.id.tv_home_merge, HomeImportMergeAction(2, this))
        click(R.id.iv_home_select_close, HomeSelectMoreAction(0, this))
        click(R.id.tv_home_more, HomeSelectMoreAction(1, this))
        click(R.id.tv_home_delete, HomeSettingDeleteAction(1, this))
        click(R.id.iv_home_setting, HomeSettingShareAction(0, this))
        click(R.id.tv_home_share, HomeSettingShareAction(1, this))
        click(R.id.iv_home_sort, HomeSortSubAction(0, this))
        click(R.id.iv_home_sub, HomeSortSubAction(1, this))
        click(R.id.iv_home_create_folder, HomeButtonAction(0, this))
        // The tool row: the chosen tools (the guide's or the defaults) and the link to all tools.
        val tools = RowBinder({ ToolActionDispatcher(0, this, context).invoke(it) }, { ToolsLookup(1, this).invoke() })
        val allTools = AppUtils.getToolItems()
        ToolsFeatureRepository.loadFeatures(context).mapNotNullTo(tools.features) { type -> allTools.firstOrNull { it.featureType == type } }
        val toolRow = rootView.findViewById<RecyclerView>(R.id.rcv_home_tools)
        toolRow.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        toolRow.adapter = tools
        ViewUtils.setClickListener(rootView.findViewById(R.id.tv_home_tools_more), TaggedClickListener(tools, 7)::onClick)
    }

    // initViews runs before the fragment's view is set, so the buttons are looked up in the inflated root.
    private fun click(id: Int, action: (View) -> Any?) = ViewUtils.setClickListener(rootView.findViewById(id), action)

    override fun initData(context: Context) = openDocument(context)

    override fun onFragmentReady(context: FragmentActivity) = refresh()

    override fun getBaseActivity(): BaseActivity? = activity as? BaseActivity

    /** The share helper of the main screen that hosts this tab. */
    override fun getFileActions(): SharePDFHelper? = (activity as? BaseSubscriptionFragment)?.getFileActions()

    /** The number of documents in the list, as the tool clicks log it. */
    fun getDocCountTag(): String = adapter.items.count { it.position == 2 }.toString()

    /** Enters or leaves select mode; with scrollToTop the list goes back to its first row. */
    override fun setLoading(selectMode: Boolean, scrollToTop: Boolean) {
        this.selectMode = selectMode
        adapter.setSelectionMode(selectMode)
        view?.findViewById<View>(R.id.ll_home_select_bar)?.visibility = if (selectMode) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.ll_home_menu)?.visibility = if (selectMode) View.GONE else View.VISIBLE
        listRCV.post(DeferredViewTask(this, scrollToTop, 0))
    }

    override fun setSelectionMode(selectMode: Boolean) = setLoading(selectMode, false)

    /** The main screen's name for setLoading, used when Back leaves select mode. */
    fun exitSelectMode(selecting: Boolean, scrollToTop: Boolean) = setLoading(selecting, scrollToTop)

    /** Enables the select bar's actions while at least one row is selected. */
    fun updateSelectionToolbar(count: Int, allSelected: Boolean) {
        for (id in intArrayOf(R.id.tv_home_merge, R.id.tv_home_move, R.id.tv_home_share, R.id.tv_home_delete, R.id.tv_home_more)) {
            view?.findViewById<View>(id)?.isEnabled = count > 0
        }
    }

    override fun onSelectionCountChanged(count: Int) = updateSelectionToolbar(count, adapter.areAllFilesSelected())

    /** The list is already in select mode with its row checked: only the bars change. */
    override fun onSelectionModeEntered() {
        selectMode = true
        view?.findViewById<View>(R.id.ll_home_select_bar)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.ll_home_menu)?.visibility = View.GONE
        onSelectionCountChanged(adapter.getSelectedCount())
    }

    fun setListScrollable(scrollable: Boolean) {
        listRCV.isNestedScrollingEnabled = scrollable
    }

    override fun setDocumentSelected(aiDocument: AiDocument, selected: Boolean) {
        adapter.getItems().filter { it.document?.documentId == aiDocument.documentId }.forEach { it.selected = selected }
        adapter.updateHeaderItem()
    }

    /** Reloads the current folder, marking aiDocument when given. */
    override fun openDocument(context: Context, scrollToTop: Boolean, aiDocument: AiDocument?) {
        adapter.submitFolder(getCurrentFolder(context), aiDocument)
        if (scrollToTop && adapter.items.size > 0) listRCV.scrollToPosition(0)
    }

    override fun refresh() {
        val context = context ?: return
        openDocument(context)
    }

    /**
     * A merge of the selected documents came back: leaves select mode when [exitSelect] is set,
     * then runs [onDone] (the main screen refreshes the list there).
     */
    fun handleImportResult(activity: FragmentActivity, data: Intent?, exitSelect: Boolean, onDone: () -> Unit) {
        if (exitSelect && selectMode) setLoading(false, false)
        onDone()
    }

    /**
     * A tool or capture was just started from home: the select bar (delete, move, share) is not
     * left open behind it.
     */
    fun checkDeletePrompt() {
        if (selectMode) setLoading(false, false)
    }

    fun refreshList() = refresh()
    fun onRenameResult() = refresh()
    fun onMoveResult() = refresh()

    /** Home shows the root folder of the scanned documents. */
    override fun getCurrentFolder(context: Context): AiFolder = FileDataRepo.getInstance(context).rootFolder

    override fun getParentFolder(): AiFolder? = context?.let { getCurrentFolder(it) }

    override fun getListState(): AiListState = adapter

    override fun getRequestCode(): Int = 1376

    override fun startCreate(documentType: DocumentType, allowScanOnly: Boolean) =
        AiFolderListViewDefaults.openCreateDocument(this, documentType, allowScanOnly)

    /** startCreate with allowScanOnly at its default; mode is the callers' defaults mask (2: allowScanOnly). */
    fun startCreateDocument(documentType: DocumentType, mode: Int) = startCreate(documentType)

    /** Starts a capture whose pages go to text recognition; the OCR tool starts the same. */
    fun startOcrCreate() = startCreate(DocumentType.TYPE_CREATE_NEW_OCR, false)
    fun onOcrToolClicked() = startOcrCreate()

    /** The PDF to Word tool's converter load check, as the tools screen has it (home shows no loading views). */
    val ocrConverter: LoadingAnimationController? by lazy { (activity as? BaseAppActivity)?.let { LoadingAnimationController(it) } }

    /** Opens the offer page for the tool [from] first; [callback] hears it close (it opens the tool). */
    fun launchPicker(requestCode: Int, from: String, callback: BaseAppActivity.ActivityResultCallback) {
        val host = activity as? BaseAppActivity ?: return
        host.resultCallback = callback
        host.resultLauncher.launch(SubscribeBaseActivity.Launcher.createIntentWithDefaults(host, requestCode, from, 24))
    }

    fun showUpgradeDialog() = AiFolderListViewDefaults.showUpgradeDialog(this)
    fun onCameraResult() = AiFolderListViewDefaults.onCameraResult(this)
    fun openSelectedFiles() = AiFolderListViewDefaults.openSelectedFiles(this)
    fun showDocumentPicker() = AiFolderListViewDefaults.showSelectionDialog(this)

    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean =
        AiFolderListViewDefaults.onRequestPermissionsResult(this, requestCode, arrayOf(*permissions), grantResults)

    override fun deleteDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.confirmDeleteDocument(this, aiDocument)
    override fun deleteFolder(aiFolder: AiFolder) = AiFolderListViewDefaults.deleteFolderAction(this, aiFolder)
    /** Duplicates the document through the copy screen. */
    override fun duplicateDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.copyDocuments(this, listOf(aiDocument))

    /** The document menu's confirm entry: the rename sheet (the erase tool's same menu renames there). */
    override fun toggleFavorite(aiDocument: AiDocument) = AiFolderListViewDefaults.showDocumentOptions(this, aiDocument)

    /** The folder menu's confirm entry: the folder rename sheet. */
    override fun toggleFolderFavorite(aiFolder: AiFolder, favorite: Boolean) = AiFolderListViewDefaults.showMoveFolderDialog(this, aiFolder)

    /** Opens the folder in its own screen; its Back comes back to home. */
    override fun openFolder(aiFolder: AiFolder) {
        activity?.let { ViewFolderActivity.start(it, aiFolder) }
    }

    /** Rebinds the rows of a renamed folder. */
    override fun selectFolder(aiFolder: AiFolder) = adapter.refreshFolder(aiFolder)

    override fun moveFolder(aiFolder: AiFolder) = AiFolderListViewDefaults.moveFolderAction(this, aiFolder)
    override fun shareDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.exportDocument(this, aiDocument)
    override fun showDocumentActions(aiDocument: AiDocument) = AiFolderListViewDefaults.showDocumentOptions(this, aiDocument)
    override fun showDocumentMenu(aiDocument: AiDocument, view: View) =
        AiFolderListViewDefaults.showDocumentPopup(this, aiDocument, view as AppCompatImageView)
    override fun showFolderMenu(aiFolder: AiFolder, appCompatImageView: AppCompatImageView) =
        AiFolderListViewDefaults.showFolderPopup(this, aiFolder, appCompatImageView)
    override fun openSearch(context: Context) = AiFolderListViewDefaults.openSearchPage(context)
    override fun showBanner(context: Context) = AiFolderListViewDefaults.openBannerAd(context)
    override fun onItemsPrimary(list: List<AiDocument>) = AiFolderListViewDefaults.importDocuments(this, list)
    override fun onItemsSecondary(items: List<AiDocument>) = AiFolderListViewDefaults.copyDocuments(this, items)
}
