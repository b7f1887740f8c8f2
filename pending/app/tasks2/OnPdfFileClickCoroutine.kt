package app.tasks2

import files.media.MediaFileModel
import files.scan.FileSelectionManager
import files.scan.FileOperations

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportSearchFileActivity

suspend fun onPdfFileClick(
    activity: ImportSearchFileActivity,
    fi: MediaFileModel
){

    // The check runs on the caller's dispatcher; only the follow-up step switches to the main
    // thread.
    val itemSelected: Boolean = FileOperations.checkFiles(activity, arrayListOf(fi))

    withContext(Dispatchers.Main) {

        onPdfFileClickInner(itemSelected, activity)
    }
}
