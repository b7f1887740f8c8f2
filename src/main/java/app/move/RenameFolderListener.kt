/*
 * Applies a folder rename from RenameAiFolderDialog. It stores the new name in FileDataRepo,
 * signals the folder change through AppConfig, and then refreshes the search list.
 */
package app.move

import app.ai.AppConfig
import app.ai.dialog.RenameAiFolderDialog
import app.filedata.FileDataRepo
import ai.folder.AiFolder
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity

class RenameFolderListener(private val activity: SearchActivity) :
    RenameAiFolderDialog.RenameFolderListener {

    override fun onFolderRenamed(name: String, folder: AiFolder) {
        FileDataRepo.getInstance(activity).renameAiFolder(name, folder)
        AppConfig.instance.onFolderChanged()
        activity.refreshList(false)
    }
}
