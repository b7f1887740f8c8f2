/*
 * Handles the rename dialog's result. It saves the new name through the file data repository,
 * shows it in the activity's rename field, refreshes the app config and logs the confirmation.
 * Cancelling does nothing.
 */
package pdfpreview

import ai.folder.AiDocument
import app.ai.AppConfig
import app.ai.dialog.RenameAiDocumentDialog.RenameListener
import app.analytics.AnalyticsTracker
import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity

class RenameCallback(private val activity: PDFPreviewActivity) : RenameListener {
    override fun onRenamed(document: AiDocument, name: String) {
        FileDataRepo
            .getInstance(activity)
            .renameAiDocument(document, name)

        with(activity) {
            // name goes to the field as is.
            renameLayoutView.value.setText(name)
            AppConfig.getInstance().refreshConfig()
        }
        AnalyticsTracker.logAction("file_detail", "file_detail_rename_ok")
    }

    override fun onCancelled() = Unit
}
