package app.tasks2

import android.content.Context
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

/** The import screen's file-click steps that it calls by name. */
object OnPdfFileClickCoroutine {

    /**
     * A listed file (filePath) was found gone: the stored files are reported again, which drops
     * the missing entries from the database and the lists.
     */
    suspend fun notifyWPSModifiedOnNewVersion(context: Context, filePath: String) {
        FileOperations.scanSelected(FileSelectionManager.getInstance(), context)
    }
}
