/*
 * Maps a folder popup's RenameDialog callbacks to host actions: confirm opens the folder rename
 * sheet, dismiss deletes, rename moves, and cancel does nothing.
 */
package app.ai.rename

import ai.folder.AiFolder
import app.dialog3.RenameDialog

class AiFolderMenuListener(
    val view: AiFolderListViewInterface,
    val folder: AiFolder
) : RenameDialog.RenameDialogListener {
    override fun onCancel() {
    }

    override fun onConfirmed(favorite: Boolean) {
        view.toggleFolderFavorite(folder, favorite)
    }

    override fun onDismissed() {
        view.deleteFolder(folder)
    }

    override fun onRename() {
        view.moveFolder(folder)
    }
}
