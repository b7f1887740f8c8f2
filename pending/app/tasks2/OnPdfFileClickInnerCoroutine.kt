package app.tasks2

import files.scan.FileSelectionManager
import files.scan.openFiles

import app.ai.AppConfig

import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportSearchFileActivity

suspend fun onPdfFileClickInner(
     itemSelected:Boolean,activity: ImportSearchFileActivity
) {

    // Nothing is opened unless the file check passed.
    if (!itemSelected) {

        return
    }

    // The flag is set before openFiles runs.
    AppConfig.getInstance().openRequested = true

    FileSelectionManager.getInstance().openFiles(activity)
}
