/*
 * Handles the rename dialog's result for a document by saving the new name through the repository.
 * It then refreshes the owner's list in a way chosen by the current sort field's ordinal.
 */
package app.ai.rename

import ai.folder.AiDocument
import app.ai.dialog.RenameAiDocumentDialog
import app.dialog2.BaseActivity
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.home.AiFolderAdapter

class AiDocumentRenameListener(
    val context: BaseActivity,
    val owner: AiFolderListViewInterface,
) : RenameAiDocumentDialog.RenameListener {
    override fun onRenamed(document: AiDocument, name: String) {
        // The rename is stored before any refresh, so whichever branch runs next already sees the
        // new name.
        FileDataRepo.getInstance(context).renameAiDocument(document, name)

        // Only ordinals 0 to 2 are handled, and any other ordinal throws after the rename has been
        // saved, so a new sort field needs its own branch here.
        when (AppSettings.getInstance(context).getSortField().ordinal) {
            // Reload the whole list
            0, 2 ->
                owner.openDocument(context)
            // Only update the rows showing the renamed document
            1 -> {
                // The owner's list state must be an AiFolderAdapter, or this cast throws
                // ClassCastException.
                val adapter = owner.getListState() as AiFolderAdapter
                val size = adapter.items.size
                for (i in 0..<size) {
                    val file = adapter.items[i].document
                    // Every row is checked rather than stopping at the first match, and rows
                    // without a document are skipped.
                    if (file != null && file.documentId == document.documentId) {
                        adapter.notifyItemChanged(i)
                    }
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onCancelled() {
    }

}
