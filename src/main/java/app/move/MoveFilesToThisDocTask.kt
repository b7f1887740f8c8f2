/*
 * Moves the selected files into an existing document and deletes their former document when the
 * parent check asks for it. It then opens the target document and finishes with RESULT_OK.
 */
package app.move

import android.app.Activity
import data.DataProvider
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.dialog.TransparentDialog
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFileActivity
import zalrorio.scan.pdf.scanner.free.utils.setUiState

suspend fun moveToThisAiDocument(activity: MoveFileActivity, target: AiDocument) = activity.run {
    if (progressDialog == null) {
        progressDialog = TransparentDialog.show(this@run)
    }
    progressDialog?.show()

    FileDataRepo.getInstance(this@run).run {
        withContext(Dispatchers.IO) {
            moveAiFile(activity, target, selectedFiles)
        }
        // This runs after the IO move has returned, so the target is updated only once the files
        // have been moved.
        updateAiDocument(target)
    }

    // The result is ignored here. Unlike moveToNewAiDocument, no per-file removal follows.
    withContext(Dispatchers.IO) {
        judgeIsNeedDeleteMovedParentDocument(this@run)
    }

    progressDialog?.dismiss()
    DataProvider.getInstance().refresh()
    setUiState(this@run, 3, false)
    ViewDocActivity.open(this@run, target.documentId)
    setResult(Activity.RESULT_OK)
    finish()
}
