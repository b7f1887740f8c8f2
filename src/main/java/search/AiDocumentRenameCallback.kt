package search

import ai.folder.AiDocument
import app.ai.dialog.RenameAiDocumentDialog
import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity

/** Answer of the rename dialog opened on a search result: the new name is saved and the results reload. */
class AiDocumentRenameCallback(private val activity: SearchActivity) : RenameAiDocumentDialog.RenameListener {
    override fun onRenamed(document: AiDocument, name: String) {
        FileDataRepo.getInstance(activity).renameAiDocument(document, name)
        activity.refreshList(false)
    }

    override fun onCancelled() {
    }
}
