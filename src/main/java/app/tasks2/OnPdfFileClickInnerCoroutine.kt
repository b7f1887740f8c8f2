package app.tasks2

import files.scan.FileSelectionManager
import files.scan.FileOperations

import app.ai.AppConfig

import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportSearchFileActivity

suspend fun onPdfFileClickInner(
     itemSelected:Boolean,activity: ImportSearchFileActivity
) {

    // Nothing is opened unless the file check passed.
    if (!itemSelected) {

        return
    }

    // The flag is set before the list is reported again.
    AppConfig.getInstance().openRequested = true

    FileOperations.startProcessing(FileSelectionManager.getInstance(), activity)
}
