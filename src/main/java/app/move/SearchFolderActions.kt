/*
 * Handles one folder's actions from the search screen through RenameDialog's listener. Go by what
 * each method does, not its name: onConfirmed opens RenameAiFolderDialog, onRename starts
 * MoveFolderActivity, and onDismissed deletes the folder through CleanupJob. Deletion skips
 * confirmation only for an empty folder.
 */
package app.move

import android.content.Intent
import app.analytics.AnalyticsTracker
import app.ai.dialog.RenameAiFolderDialog
import app.dialog.DeleteConfirmDialog
import app.dialog3.RenameDialog
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ai.folder.AiFolder
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast

class SearchFolderActions(
    private val activity: SearchActivity,
    private val folder: AiFolder
) : RenameDialog.RenameDialogListener {

    override fun onConfirmed(isScan: Boolean) {
        // Focus is cleared from the search field before the rename dialog opens over it.
        activity.searchTextET.clearFocus()
        val folderRepo = FileDataRepo.getInstance(activity)
        // The parent is looked up by the folder's dirPath. When no folder matches, the root folder
        // is used, so a top-level folder gets root as its parent.
        val parentFolder = folderRepo.findAiFolderByPath(folder.dirPath)
            ?: folderRepo.rootFolder
        RenameAiFolderDialog(activity, parentFolder, folder, RenameFolderListener(activity)).show()
    }

    override fun onRename() {
        // Folders that still contain sub folders cannot be moved
        if (folder.aiFolderList.isNotEmpty()) {
            showToast(activity, activity.getString(R.string.move_error_containlevel2))
            AnalyticsTracker.logAction("move", "moveto_error_containlevel2")
            return
        }
        val intent = Intent(activity, MoveFolderActivity::class.java)
        // The folder id is passed under the extra key "a", and MoveFolderActivity must read it
        // under that same key.
        intent.putExtra("a", folder.id)
        activity.startActivity(intent)
    }

    override fun onCancel() {}

    override fun onDismissed() {
        // An empty folder is deleted at once. Any other folder first needs the user to confirm in
        // DeleteConfirmDialog.
        if (folder.isEmpty) {
            // Cleanup runs in the activity's own coroutine scope on the main dispatcher, not in
            // GlobalScope.
            activity.launch(Dispatchers.Main) {
                performCleanup()
            }
        } else {
            DeleteConfirmDialog.Factory.showDefault(
                activity,
                object : DeleteConfirmDialog.ConfirmListener {
                    // Only confirming deletes the folder. Closing the dialog any other way leaves
                    // it as it is.
                    override fun onConfirm() {
                        activity.launch(Dispatchers.Main) {
                            performCleanup()
                        }
                    }
                }
            ).show()
        }
    }

    private suspend fun performCleanup() {
        CleanupJob(activity, folder).run()
    }
}
