/*
 * Routes list actions from a folder and document list host to screens, dialogs and repository
 * writes. Each interface default forwards to the nested defaults object, which reaches the
 * activity through getBaseActivity(). Menu listeners built there call back into the host's
 * defaults, so a menu tap goes host, defaults, listener, host, and defaults again. Folder deletes
 * run as coroutines on the activity, write through FileDataRepo, then call
 * AppConfig.refreshAiData() and openDocument to redraw. Request code 94 links importDocuments to
 * onRequestPermissionsResult, which resumes the import once storage permission is granted.
 */
package app.ai.rename

import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ai.AppConfig
import app.ai.dialog.RenameAiDocumentDialog
import app.ai.dialog.RenameAiFolderDialog
import app.ai.dialog.SelectedItemsDialog
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.dialog2.BaseActivity
import app.compat.PermissionUtils
import app.dialog.DeleteConfirmDialog
import app.dialog3.RenameDialog
import app.dialog8.GalleryPromptDialog
import app.dialog8.ScanPromptDialog
import app.enums.DocumentType
import app.filedata.AppSettings
import app.filedata.DocumentCounter
import app.filedata.FileDataRepo
import app.filedata.deleteAiFolder
import app.fileutil.PermissionUtil
import app.home.AiFolderAdapter
import paywall.BannerAdHelper
import app.premium.PaywallLauncher
import app.share.SharePDFHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.CopyDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast

/**
 * The defaults object holds shared bodies that take the view as their first argument. Most of them
 * do nothing when getBaseActivity() returns null.
 */
interface AiFolderListViewInterface : AiListActions, SelectedItemsDialog.SelectionActionListener {
    /**
     * Never deletes directly: it opens the confirm dialog, and only
     * DeleteDocumentConfirmListener.onConfirm removes the document.
     */
    fun deleteDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.confirmDeleteDocument(this, aiDocument)

    /**
     * An empty folder is deleted at once with no dialog. A folder with content goes through the
     * confirm dialog first.
     */
    fun deleteFolder(aiFolder: AiFolder) = AiFolderListViewDefaults.deleteFolderAction(this, aiFolder)

    /**
     * A single copy takes the same CopyDocActivity path as a multi-selection, using a one-element
     * list.
     */
    fun duplicateDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.copyDocuments(this, listOf(aiDocument))

    /**
     * The defaults that take the host read this first and skip their work when it is null.
     */
    fun getBaseActivity(): BaseActivity?

    fun getCurrentFolder(context: Context): AiFolder

    /**
     * exportDocument, importDocuments and openSelectedFiles silently do nothing when this is null.
     */
    fun getFileActions(): SharePDFHelper?

    fun getListState(): AiListState

    /**
     * showDocumentOptions and openCreateDocument need this to be non-null. showUpgradeDialog
     * passes it on as is, even when it is null.
     */
    fun getParentFolder(): AiFolder?

    fun getRequestCode(): Int

    /**
     * Only a folder without children can be moved. Otherwise the user gets a toast and an
     * analytics event is logged.
     */
    fun moveFolder(aiFolder: AiFolder) = AiFolderListViewDefaults.moveFolderAction(this, aiFolder)

    /**
     * The selection dialog's primary action saves the documents' files to the gallery. It asks for
     * storage permission first when that is missing.
     */
    override fun onItemsPrimary(list: List<AiDocument>) = AiFolderListViewDefaults.importDocuments(this, list)

    override fun onItemsSecondary(items: List<AiDocument>) = AiFolderListViewDefaults.copyDocuments(this, items)

    /**
     * The deletes and folder creation call this with only the context, to reload the list after
     * the data changes.
     */
    fun openDocument(context: Context, scrollToTop: Boolean = false, aiDocument: AiDocument? = null)

    fun selectFolder(aiFolder: AiFolder)

    fun setLoading(selectMode: Boolean, scrollToTop: Boolean)

    /**
     * Starts a single-document share tagged "homefile".
     */
    fun shareDocument(aiDocument: AiDocument) = AiFolderListViewDefaults.exportDocument(this, aiDocument)

    /**
     * With the defaults, opens the camera in create-new mode without scan-only. It needs a parent
     * folder.
     */
    fun startCreate(documentType: DocumentType = DocumentType.TYPE_CREATE_NEW, allowScanOnly: Boolean = false) =
        AiFolderListViewDefaults.openCreateDocument(this, documentType, allowScanOnly)

    /** The document menu's confirm entry: the rename sheet. */
    fun toggleFavorite(aiDocument: AiDocument) = AiFolderListViewDefaults.showDocumentOptions(this, aiDocument)

    /** The folder menu's confirm entry: the folder rename sheet. */
    fun toggleFolderFavorite(aiFolder: AiFolder, favorite: Boolean) = AiFolderListViewDefaults.showMoveFolderDialog(this, aiFolder)

    /**
     * Works from the context alone: nothing opens unless the context is an Activity.
     */
    override fun openSearch(context: Context) = AiFolderListViewDefaults.openSearchPage(context)

    /**
     * Does nothing unless the context is a BaseAppActivity.
     */
    override fun showBanner(context: Context) = AiFolderListViewDefaults.openBannerAd(context)

    /**
     * Opens the same RenameAiDocumentDialog as toggleFavorite.
     */
    override fun showDocumentActions(aiDocument: AiDocument) = AiFolderListViewDefaults.showDocumentOptions(this, aiDocument)

    /**
     * The cast throws ClassCastException when the menu is anchored on any view other than an
     * AppCompatImageView.
     */
    override fun showDocumentMenu(aiDocument: AiDocument, view: View) =
        AiFolderListViewDefaults.showDocumentPopup(this, aiDocument, view as AppCompatImageView)

    override fun showFolderMenu(aiFolder: AiFolder, appCompatImageView: AppCompatImageView) =
        AiFolderListViewDefaults.showFolderPopup(this, aiFolder, appCompatImageView)

    /**
     * Passes true, so ViewDocActivity opens with preview = false.
     */
    override fun onFileClick(aiDocument: AiDocument) = AiFolderListViewDefaults.viewDocument(this, aiDocument, true)

    /**
     * Passes false, so ViewDocActivity opens with preview = true.
     */
    override fun onFilePreview(aiDocument: AiDocument) = AiFolderListViewDefaults.viewDocument(this, aiDocument, false)

    override fun onOpenPremiumPage() = AiFolderListViewDefaults.showUpgradeDialog(this)

    override fun onShowTrialInfor() = AiFolderListViewDefaults.showTrialInfo(this)

    /**
     * Keeps no state. Each function reads what it needs from the host or from singletons such as
     * FileDataRepo and AppSettings when it is called.
     */
    object AiFolderListViewDefaults {
        // Starts CopyDocActivity for a result, so the result comes back to the activity under
        // getRequestCode().
        fun copyDocuments(c: AiFolderListViewInterface, docs: List<AiDocument>) {
            c.getBaseActivity()?.run {
                val requestCode = c.getRequestCode()
                val intent = Intent(this, CopyDocActivity::class.java)
                // Wrapping the ids in ArrayList selects putExtra's Serializable overload, which a
                // plain List would not match.
                intent.putExtra("b", ArrayList(docs.map { it.documentId }))
                startActivityForResult(intent, requestCode)
            }
        }

        // Opens the merge tool with this one document's id as its seed.
        fun mergeDocument(c: AiFolderListViewInterface, document: AiDocument) {
            c.getBaseActivity()?.run {
                ToolsMergeFilesActivity.Launcher.launch(
                    this,
                    false,
                    ToolsMergeFilesActivity.Source.SCAN,
                    longArrayOf(document.documentId)
                )
            }
        }

        fun exportDocument(c: AiFolderListViewInterface, document: AiDocument) {
            if (c.getBaseActivity() == null) return
            c.getFileActions()?.startSingleShare(document, "homefile")
        }

        // Hands MoveDocActivity a one-element list.
        fun moveDocument(c: AiFolderListViewInterface, document: AiDocument) {
            c.getBaseActivity()?.run {
                MoveDocActivity.launch(this, arrayListOf(document))
            }
        }

        fun deleteFolderAction(c: AiFolderListViewInterface, folder: AiFolder) {
            // This branch skips confirmation entirely.
            if (folder.isEmpty) {
                c.getBaseActivity()?.run {
                    launch(Dispatchers.Main) {
                        // Re-read inside the coroutine instead of reusing the outer receiver. A
                        // null here skips both the delete and the reload.
                        val activity = c.getBaseActivity()
                        if (activity != null) {
                            // If no folder is found at folder.dirPath, nothing is deleted and
                            // nothing is refreshed, but the list still reloads below.
                            val parent = FileDataRepo.getInstance(activity).findAiFolderByPath(folder.dirPath)
                            if (parent != null) {
                                FileDataRepo.getInstance(activity).deleteAiFolder(activity, parent, folder)
                                AppConfig.getInstance().refreshAiData()
                            }
                            c.openDocument(activity)
                        }
                    }
                }
            } else {
                c.getBaseActivity()?.run {
                    DeleteConfirmDialog.showDefault(this, DeleteFolderConfirmListener(c, folder))
                }
            }
        }

        fun moveFolderAction(c: AiFolderListViewInterface, folder: AiFolder) {
            if (folder.children.isEmpty()) {
                c.getBaseActivity()?.run {
                    val intent = Intent(this, MoveFolderActivity::class.java)
                    // The folder's id travels under extra "a". The activity is started without
                    // expecting a result.
                    intent.putExtra("a", folder.documentId)
                    startActivity(intent)
                }
            } else {
                c.getBaseActivity()?.let {
                    showToast(it, it.getString(R.string.scan_move_to_error))
                    AnalyticsTracker.logAction("move", "moveto_error_containlevel2")
                }
            }
        }

        fun showFolderPopup(
            c: AiFolderListViewInterface,
            folder: AiFolder,
            anchorView: AppCompatImageView
        ) {
            c.getBaseActivity()?.let {
                // RenameDialog serves as the folder action menu. The third argument is true only
                // when the folder has no children. For a folder its copy row moves (onRename) and
                // its share row runs nothing (onCancel): the one reads Move, the other is hidden.
                RenameDialog.create(
                    it,
                    folder.displayName,
                    folder.children.isEmpty(),
                    AiFolderMenuListener(c, folder),
                    RenameDialog.DEFAULT_MODE
                ).run {
                    // Both lookups use ?., so a layout missing either row is left unchanged.
                    findViewById<TextView>(R.id.rename_tv_save_pdf)?.setText(R.string.common_move)
                    findViewById<View>(R.id.rename_tv_share)?.visibility = View.GONE
                }
            }
        }

        // Despite the name, opens the folder rename dialog. It receives the repository's root
        // folder together with the target folder.
        fun showMoveFolderDialog(c: AiFolderListViewInterface, folder: AiFolder) {
            c.getBaseActivity()?.let {
                val repository = FileDataRepo.getInstance(it)
                val listener = AiFolderRenameListener(it, c)
                RenameAiFolderDialog(it, repository.rootFolder, folder, listener).show()
            }
        }

        // Shows nothing unless both the activity and the parent folder are present.
        fun showDocumentOptions(c: AiFolderListViewInterface, document: AiDocument) {
            val activity = c.getBaseActivity()
            val parent = c.getParentFolder()
            if (activity != null && parent != null) {
                RenameAiDocumentDialog.create(
                    activity,
                    parent,
                    document,
                    AiDocumentRenameListener(activity, c)
                ).show()
            }
        }

        // Passes true as the third argument for every document. No rows are relabeled, so in
        // AiDocumentMenuListener onRename duplicates and onCancel shares.
        fun showDocumentPopup(
            c: AiFolderListViewInterface,
            document: AiDocument,
            anchorView: AppCompatImageView
        ) {
            c.getBaseActivity()?.let {
                RenameDialog.create(
                    it,
                    document.displayName,
                    true,
                    AiDocumentMenuListener(c, document),
                    RenameDialog.DEFAULT_MODE
                )
            }
        }

        fun viewDocument(
            c: AiFolderListViewInterface,
            document: AiDocument,
            isDoc: Boolean
        ) {
            c.getBaseActivity()?.let {
                // Clicks on the sample document, whose id equals AppSettings.wordPageIndex, are
                // logged separately.
                if (document.documentId == AppSettings.getInstance(it).wordPageIndex) {
                    AnalyticsTracker.logAction("home", "sample_click")
                }
                ViewDocActivity.Launcher.launch(
                    context = it,
                    docId = document.documentId,
                    preview = !isDoc
                )
                // Increments the open counter after the launch by reading it and then writing
                // count + 1.
                val baseCount = DocumentCounter.getInstance(it).count
                DocumentCounter.getInstance(it).count = baseCount + 1
            }
        }

        fun importDocuments(c: AiFolderListViewInterface, docs: List<AiDocument>) {
            c.getBaseActivity()?.let {
                if (PermissionUtils.hasStoragePermission(it)) {
                    // Maps each document to its file list and totals the files. For example,
                    // documents with 3 and 2 files give fileCount 5. A duplicate document in docs
                    // overwrites its entry but is still counted twice.
                    val savedDocs = HashMap<AiDocument, List<AiFile>>()
                    var fileCount = 0
                    for (doc in docs) {
                        savedDocs[doc] = doc.fileList
                        fileCount += doc.fileList.size
                    }
                    val fileActions = c.getFileActions()
                    if (fileActions != null) {
                        fileActions.saveMultiToGallery(savedDocs, fileCount, c.getFileActions()?.callback)
                    }
                } else {
                    AnalyticsTracker.logAction("pms", "pms_gallery")
                    // 94 is the storage permission request code
                    when (PermissionUtils.checkPermission(it, 94, true)) {
                        2 -> ScanPromptDialog.Launcher.show(it, 94).show()
                        3 -> GalleryPromptDialog.Launcher.show(it, 94).show()
                    }
                }
            }
        }

        fun openCreateDocument(
            c: AiFolderListViewInterface,
            documentType: DocumentType,
            isOnlyScan: Boolean
        ) {
            val context = c.getBaseActivity()
            val parent = c.getParentFolder()
            if (context != null && parent != null) {
                // Capture targets the parent folder's documentId and forwards documentType and
                // isOnlyScan unchanged.
                CameraActivityLogic.Launcher.startCapture(
                    context,
                    parent.documentId,
                    documentType,
                    false,
                    isOnlyScan
                )
            }
        }

        fun showUpgradeDialog(c: AiFolderListViewInterface) {
            c.getBaseActivity()?.let {
                // The empty callback ignores whatever the paywall returns.
                PaywallLauncher.launch(it, c.getParentFolder()) { }
            }
        }

        fun showTrialInfo(c: AiFolderListViewInterface) {
            c.getBaseActivity()?.let {
                // Files used against the trial's limit, or that all are used; no limit, no text.
                val limit = AppSettings.getInstance(it).trialFileLimit ?: return
                val used = FileDataRepo.getInstance(it).fileCount
                // For example, with limit 10 and 10 used, the toast shows the run-out text with
                // "10". With 4 used, it shows the used-trial text with "4" and "10". The >=
                // comparison also covers a usage above the limit.
                showToast(it, if (used >= limit) it.getString(R.string.ai_folder_run_out, limit.toString())
                    else it.getString(R.string.ai_folder_used_trial, used.toString(), limit.toString()))
            }
        }

        fun openBannerAd(context: Context) {
            if (context is BaseAppActivity) {
                val intent = BannerAdHelper.setupIntent("banner", context)
                // Replaces any earlier result listener with a no-op before launching, so the
                // banner's result is ignored.
                context.resultListener = BaseAppActivity.ActivityResultCallback { }
                context.permissionLauncher.launch(intent)
            }
        }

        fun openSearchPage(context: Context) {
            // Starting an activity from an Activity context needs no FLAG_ACTIVITY_NEW_TASK.
            if (context is Activity) {
                context.startActivity(Intent(context, SearchActivity::class.java))
            }
        }

        fun showSelectionDialog(c: AiFolderListViewInterface) {
            c.getBaseActivity()?.let {
                // getListState() must be an AiFolderAdapter; any other type throws
                // ClassCastException.
                val selectedFolders = (c.getListState() as AiFolderAdapter).getSelectedFolders()
                if (selectedFolders.isNotEmpty()) {
                    // The host is the dialog's SelectionActionListener, so its buttons return to
                    // onItemsPrimary and onItemsSecondary. setup() runs before show().
                    SelectedItemsDialog(it, selectedFolders, c).apply {
                        setup()
                        show()
                    }
                }
            }
        }

        fun openSelectedFiles(c: AiFolderListViewInterface) {
            if (c.getBaseActivity() == null) return
            val folders = (c.getListState() as AiFolderAdapter).getSelectedFolders()
            if (folders.isNotEmpty()) {
                // Shares the whole selection tagged "homefile_select". An empty selection does
                // nothing.
                c.getFileActions()?.startShare(folders, null, false, false, "homefile_select")
            }
        }

        fun confirmDeleteDocument(c: AiFolderListViewInterface, document: AiDocument) {
            // The list is never empty here, which DeleteDocumentConfirmListener needs because it
            // reads documents.first().
            val docs = arrayListOf(document)
            c.getBaseActivity()?.let {
                DeleteConfirmDialog.showDefault(it, DeleteDocumentConfirmListener(c, docs))
            }
        }

        fun onCameraResult(c: AiFolderListViewInterface) {
            c.getBaseActivity()?.let {
                // Clears the clicked-camera flag only when it is set. Camera creation then starts
                // with default arguments.
                if (AppSettings.getInstance(it).isClickedCamera()) {
                    AppSettings.getInstance(it).setClickedCamera(false)
                }
            }
            if (c.getBaseActivity() != null) {
                c.startCreate()
            }
        }

        fun onRequestPermissionsResult(
            c: AiFolderListViewInterface,
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ): Boolean {
            // Returns false when there is no activity or when the code is not 94, leaving the
            // result to the caller. Returns true once 94 has been handled, whether permission was
            // granted or not.
            val context = c.getBaseActivity() ?: return false
            return if (requestCode != 94) {
                false
            } else {
                if (PermissionUtil.handlePermissionResult(context, permissions, grantResults)) {
                    // On grant, re-runs the gallery import on the current selection. An empty
                    // selection does nothing.
                    val folders = (c.getListState() as AiFolderAdapter).getSelectedFolders()
                    if (folders.isNotEmpty()) {
                        c.onItemsPrimary(folders)
                    }
                } else if (PermissionUtil.shouldShowRationale(context, PermissionUtil.storagePermissions)) {
                    ScanPromptDialog.Launcher.show(context, 94).show()
                }
                true
            }
        }
    }
}
