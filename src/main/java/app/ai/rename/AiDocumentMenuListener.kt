/*
 * Maps the four RenameDialog callbacks of a document's popup to host actions: cancel shares,
 * confirm opens the rename sheet, dismiss asks to delete, and rename duplicates.
 */
package app.ai.rename

import ai.folder.AiDocument
import app.dialog3.RenameDialog

class AiDocumentMenuListener(
    val view: AiFolderListViewInterface,
    val document: AiDocument
) : RenameDialog.RenameDialogListener {
    override fun onCancel() {
        view.shareDocument(document)
    }

    /**
     * The favorite flag is ignored, because the host's toggleFavorite takes only the document.
     */
    override fun onConfirmed(favorite: Boolean) {
        view.toggleFavorite(document)
    }

    override fun onDismissed() {
        view.deleteDocument(document)
    }

    override fun onRename() {
        view.duplicateDocument(document)
    }
}
