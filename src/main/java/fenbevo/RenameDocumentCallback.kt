package fenbevo

import app.ai.AppConfig
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.main.tools.erase.FenbeVoActivity
import app.ai.dialog.RenameAiDocumentDialog
import app.filedata.FileDataRepo

/**
 * Applies a confirmed rename from RenameAiDocumentDialog to the repository, then refreshes the
 * activity's list.
 */
class RenameDocumentCallback(
    private val activity: FenbeVoActivity
) : RenameAiDocumentDialog.RenameListener {

    /**
     * Callback khi người dùng rename xong
     */
    override fun onRenamed(
        document: AiDocument,
        name: String
    ) {

        // ===== update repository =====
        FileDataRepo.StorageRepositoryCompanion
            .getInstance(activity)
            .renameAiDocument(document, name)

        // Runs after every rename, before the reload.
        AppConfig.instance.getSettings().clear()

        // ===== reload UI =====
        activity.reloadDocuments()
    }

    /**
     * Callback khi cancel rename
     */
    override fun onCancelled() {
        // không cần xử lý
    }
}
