/*
 * Saves a folder rename through the repository and reloads the shared folder store. It then
 * refreshes the owner either by reopening the whole list or by reselecting the renamed folder,
 * depending on the sort field's ordinal.
 */
package app.ai.rename

import ai.folder.AiFolder
import app.ai.dialog.RenameAiFolderDialog
import app.ai.store.AiFolderStore
import app.dialog2.BaseActivity
import app.filedata.AppSettings
import app.filedata.FileDataRepo

class AiFolderRenameListener(
    val context: BaseActivity,
    val owner: AiFolderListViewInterface,
) : RenameAiFolderDialog.RenameFolderListener {
    override fun onFolderRenamed(
        newName: String,
        folder: AiFolder
    ) {
        FileDataRepo.getInstance(context).renameAiFolder(newName, folder)
        // The store is reloaded after the rename is written and before either refresh branch runs.
        AiFolderStore.getInstance().reload()
        when (AppSettings.getInstance(context).getSortField().ordinal) {
            // Reload the whole list
            0, 2 ->
                owner.openDocument(context)
            // Only update the renamed folder
            1 ->
                owner.selectFolder(folder)
            else -> throw NoWhenBranchMatchedException()
        }
    }

}
