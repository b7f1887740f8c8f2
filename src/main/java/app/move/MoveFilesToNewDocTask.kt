/*
 * Creates a new document from the selected files in the given folder, using the name the user
 * entered. It then removes those files from where they came from, opens the new document and
 * finishes with RESULT_OK.
 */
package app.move

import app.analytics.AnalyticsTracker
import android.app.Activity
import data.DataProvider
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.dialog.TransparentDialog
import ai.folder.AiFolder
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFileActivity
import zalrorio.scan.pdf.scanner.free.utils.setUiState

suspend fun moveToNewAiDocument(activity: MoveFileActivity, parent: AiFolder, name: String) = activity.run {
    if (progressDialog == null) {
        progressDialog = TransparentDialog.show(this@run)
    }
    progressDialog?.show()

    val doc = FileDataRepo.getInstance(this@run).createAiDocument(this@run, parent, selectedFiles, name)

    // This is true only when the document holding the first selected file was deleted as a whole,
    // and in that case the per-file removal below is skipped.
    val deleteParent = withContext(Dispatchers.IO) {
        judgeIsNeedDeleteMovedParentDocument(this@run)
    }
    // when the source document was not deleted as a whole, remove the moved files from it
    if (!deleteParent) {
        selectedFiles.forEach {
            // A file whose source document cannot be found by its dirPath is skipped, not treated
            // as an error.
            val sourceDoc = FileDataRepo.getInstance(this@run).findAiDocumentByPath(it.dirPath) ?: return@forEach
            FileDataRepo.getInstance(this@run).deleteAiDocumentFiles(this@run, sourceDoc, arrayListOf(it), false)
        }
    }

    progressDialog?.dismiss()
    DataProvider.getInstance().refresh()
    setUiState(this@run, 3, false)
    ViewDocActivity.open(this@run, doc.documentId)
    setResult(Activity.RESULT_OK)

    // The analytics depth comes from the size of moveSource: 1 gives home, 2 gives folder, and any
    // other size gives subfolder.
    val postfix = when (moveSource.size) {
        1 -> "moveto_copyok_home"
        2 -> "moveto_copyok_folder"
        else -> "moveto_copyok_subfolder"
    }
    AnalyticsTracker.logAction("move", postfix)

    finish()
}
