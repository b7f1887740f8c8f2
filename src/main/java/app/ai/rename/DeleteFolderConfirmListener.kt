/*
 * Deletes a confirmed folder through FileDataRepo in a Main-dispatcher coroutine on the host's
 * activity, then refreshes shared AI data and reloads the list.
 */
package app.ai.rename

import ai.folder.AiFolder
import app.ai.AppConfig
import app.dialog.DeleteConfirmDialog
import app.filedata.FileDataRepo
import app.filedata.deleteAiFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteFolderConfirmListener(
    val view: AiFolderListViewInterface,
    val folder: AiFolder
) : DeleteConfirmDialog.ConfirmListener {
    override fun onConfirm() {
        view.getBaseActivity()?.launch(Dispatchers.Main) {
            // Re-read inside the coroutine. A null activity skips both the delete and the reload.
            val activity = view.getBaseActivity()
            if (activity != null) {
                val existing = FileDataRepo.getInstance(activity).findAiFolderByPath(folder.dirPath)
                // When no folder exists at folder.dirPath, nothing is deleted and nothing is
                // refreshed, but the list still reloads.
                if (existing != null) {
                    FileDataRepo.getInstance(activity).deleteAiFolder(activity, existing, folder)
                    AppConfig.getInstance().refreshAiData()
                }
                view.openDocument(activity)
            }
        }
    }
}
