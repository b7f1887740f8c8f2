/*
 * Handles a tap on one PDF: it is checked through FileOperations, and only when that check returns
 * true is the config flagged for refresh and processing started on the main thread.
 */
package app.tasks2

import app.ai.AppConfig
import files.media.MediaFileModel
import files.scan.FileOperations
import files.scan.FileSelectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity

public suspend fun pdfFileClick(activity: ImportFilesActivity, file: MediaFileModel) {
    FileSelectionManager.getInstance()
    val listOf: ArrayList<MediaFileModel> = arrayListOf(file)
    // The check runs on the caller's dispatcher, before switching to Main.
    val shouldExit: Boolean = FileOperations.checkFiles(activity, listOf)
    withContext(Dispatchers.Main) {
        if (shouldExit) {
            AppConfig.getInstance().needRefresh = true
            val manager = FileSelectionManager.getInstance()
            FileOperations.startProcessing(manager, activity)
        }
    }
}
