package app.move

import app.analytics.AnalyticsTracker
import app.dialogs.ActionBottomSheet
import app.dialogs.ConfirmSheet
import app.dialogs.FileSearchHost
import files.media.MediaFileModel
import files.process.ProcessFileUtil
import files.scan.FileOperations
import filetype.getFileTypeName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.utils.showError

/**
 * The actions of a device file's sheet in the search results: share, rename, delete and merge,
 * each ending with the results searched again. The conversions of the files tab are not offered
 * here, so their rows do nothing.
 */
class MoreMenuCallback(private val activity: SearchActivity, private val file: MediaFileModel) : ActionBottomSheet.Actions {

    override fun onShare() {
        ProcessFileUtil.shareMultiFiles(activity, arrayListOf(file))
    }

    override fun onDelete() = onDeleteViewClick()

    override fun onRename() {}

    override fun onEditNameViewClick(isPageName: Boolean) {
        FileSearchHost.create(activity, file, FileSearchHost.Listener { name ->
            activity.launch {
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

    override fun onMove() {}

    override fun onDismiss() {}

    override fun setShareVisible(visible: Boolean) = onEditNameViewClick(visible)

    override fun setDeleteVisible(visible: Boolean) {}
}
