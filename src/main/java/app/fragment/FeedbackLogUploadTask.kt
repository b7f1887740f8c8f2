package app.fragment

import ai.folder.AiDocument
import android.view.View
import app.ai.dialog.RenameAiDocumentDialog
import app.filedata.FileDataRepo

/**
 * Answer of the rename dialog opened from the share sheet: a new name is saved and shown as the
 * sheet's title. Either way the rename row, hidden while the dialog was open, comes back.
 */
class FeedbackLogUploadTask(
    private val sheet: SharePdfPreviewBottomDialog,
    val document: AiDocument
) : RenameAiDocumentDialog.RenameListener {

    override fun onRenamed(document: AiDocument, name: String) {
        FileDataRepo.getInstance(sheet.activity2).renameAiDocument(document, name)
        sheet.titleText?.text = document.displayName
        sheet.renameContainer?.visibility = View.VISIBLE
    }

    override fun onCancelled() {
        sheet.renameContainer?.visibility = View.VISIBLE
    }
}
