/*
 * Moves the selected documents into the folder on top of the activity's folder stack, then closes
 * the activity. When the stack or the selection is empty, nothing happens, and not even the
 * progress dialog is shown.
 */
package app.move

import app.analytics.AnalyticsTracker
import data.DataProvider
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.dialog.TransparentDialog
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity
import zalrorio.scan.pdf.scanner.free.utils.setUiState

suspend fun moveToThisFolder(activity: MoveDocActivity) = activity.run {
    val parentFolder = if (folderStack.isEmpty()) null else folderStack.peek()
    if (parentFolder == null || selectedDocs.isEmpty()) {
        return@run
    }

    if (progressDialog == null) {
        progressDialog = TransparentDialog.show(this@run)
    }
    progressDialog?.show()

    val repo = FileDataRepo.getInstance(this@run)

    // Only the repository move runs on the IO dispatcher. The dialog and UI calls around it stay
    // on the caller's context.
    withContext(Dispatchers.IO) {
        repo.moveAiDocuments(this@run, parentFolder, selectedDocs)
    }

    progressDialog?.dismiss()
    DataProvider.getInstance().refresh()
    setUiState(this@run, 3, false)

    val postfix = when (folderStack.size) {
        1 -> "moveto_copyok_home"
        2 -> "moveto_copyok_folder"
        else -> "moveto_copyok_subfolder"
    }
    AnalyticsTracker.logAction("move", postfix)

    finish()
}
