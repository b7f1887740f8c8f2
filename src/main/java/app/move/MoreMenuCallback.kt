/*
 * Every action works on the one file given at construction and runs its work in the activity's
 * coroutine scope. Rename and delete show the missing-file message on failure; on success they log
 * the action with the file's type name and refresh the list. The conversions go through offerThen.
 * It either starts the job at once, or sets a result callback on the activity and opens the
 * subscription page, so the job starts only when that page returns.
 */
package app.move

import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.dialogs.ActionBottomSheet
import app.dialogs.ConfirmSheet
import app.dialogs.FileSearchHost
import app.dratetro.DynamicLoadRegistry
import app.files.adapter.CompressPdfFileJob
import app.files.adapter.WordToPdfTask
import app.files.adapter.pdf2ImgConverting
import files.media.MediaFileModel
import files.process.ProcessFileUtil
import files.scan.FileOperations
import filetype.getFileTypeName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.utils.showError

/**
 * The actions of a device file's sheet in the search results: share, rename, delete and merge,
 * each ending with the results searched again, and the files tab's conversions: Word to PDF and
 * compress behind the same offer page as there, PDF to images.
 */
class MoreMenuCallback(private val activity: SearchActivity, private val file: MediaFileModel) : ActionBottomSheet.Actions {

    override fun onShare() {
        ProcessFileUtil.shareMultiFiles(activity, arrayListOf(file))
    }

    override fun onDelete() = onDeleteViewClick()

    /**
     * Starts the Word to PDF task. The offer page (source 12, "word2pdf") comes first only when
     * DynamicLoadRegistry.isAvailable is true.
     */
    override fun onRename() = offerThen(DynamicLoadRegistry.isAvailable(activity), 12, "word2pdf") { WordToPdfTask(activity, file, activity).run() }

    override fun onEditNameViewClick(isPageName: Boolean) {
        FileSearchHost.create(activity, file, FileSearchHost.Listener { name ->
            activity.launch {
                // A null result means the file was not renamed, so the user sees the missing-file
                // message and the list is left as it is.
                val renamed = FileOperations.renameFile(activity, file, name)
                if (renamed == null) {
                    activity.showError(activity.getString(R.string.scan_not_exist_scan_tip))
                } else {
                    AnalyticsTracker.logAction("files_search", "search_item_more_rename_ok_" + getFileTypeName(file))
                    activity.refreshList(true)
                }
            }
        }).show()
    }

    override fun onDeleteViewClick() {
        ConfirmSheet.create(activity, object : ConfirmSheet.ConfirmListener {
            override fun onConfirm() {
                activity.launch {
                    // The call runs on the IO dispatcher, and only its true or false answer comes
                    // back to decide between the error message and a refresh.
                    val deleted = withContext(Dispatchers.IO) { FileOperations.canDeleteFiles(activity, arrayListOf(file)) }
                    if (!deleted) {
                        activity.showError(activity.getString(R.string.scan_not_exist_scan_tip))
                    } else {
                        AnalyticsTracker.logAction("files_search", "search_item_more_delete_ok_" + getFileTypeName(file))
                        activity.refreshList(true)
                    }
                }
            }
        }).show()
    }

    override fun onPDFMergeClick() {
        ToolsMergeFilesActivity.start(activity, false, ToolsMergeFilesActivity.Type.PDF, files = arrayListOf(file))
    }

    /**
     * Compresses the file, with the offer page (source 102, "compress") first when
     * CompressUtil.shouldShowFeedback is true.
     */
    override fun onMove() = offerThen(CompressUtil.shouldShowFeedback(activity), 102, "compress") { CompressPdfFileJob(file, activity, activity).run() }

    override fun onDismiss() {
        // Dismissing the sheet starts the PDF to images conversion of the file.
        activity.launch { pdf2ImgConverting(activity, file, activity) }
    }

    /** Runs [job]; when [offer], after the subscription page returns, as the files tab's sheet does. */
    private fun offerThen(offer: Boolean, from: Int, name: String, job: suspend () -> Unit) {
        if (!offer) {
            activity.launch { job() }
            return
        }
        // The callback is set before the page is launched because the job runs only from it; the
        // assignment replaces any callback set earlier on the activity.
        activity.resultCallback = BaseAppActivity.ActivityResultCallback { activity.launch { job() } }
        activity.resultLauncher.launch(SubscribeBaseActivity.createIntent(activity, from, name))
    }

    /**
     * Opens the rename dialog whatever visible is.
     */
    override fun setShareVisible(visible: Boolean) = onEditNameViewClick(visible)

    override fun setDeleteVisible(visible: Boolean) {}
}
