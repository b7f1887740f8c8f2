/*
 * Moves the activity's current folder into the folder on top of its folder stack, showing a
 * progress dialog while the move runs on IO. It then refreshes the shared data, logs the depth and
 * finishes. The wrapper class turns that call into a suspend lambda that coroutine builders can
 * take.
 */
package app.move

import app.analytics.AnalyticsTracker
import data.DataProvider
import app.filedata.FileDataRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.dialog.TransparentDialog
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity
import zalrorio.scan.pdf.scanner.free.utils.setUiState

suspend fun moveToThisFolder(activity: MoveFolderActivity) = activity.run {
    // When the stack is empty or no folder is being moved, the function returns early and shows no
    // dialog.
    val parentFolder = if (folderStack.isEmpty()) null else folderStack.peek()
    val sourceFolder = currentFolder
    if (parentFolder == null || sourceFolder == null) {
        return@run
    }

    if (progressDialog == null) {
        progressDialog = TransparentDialog.show(this@run)
    }
    progressDialog?.show()

    FileDataRepo.getInstance(this@run).run {
        withContext(Dispatchers.IO) {
            moveAiFolder(activity, parentFolder, sourceFolder)
        }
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

/** [moveToThisFolder] as a coroutine body to launch; the second argument is not used. */
class MoveFolderToThisFolderTask(private val activity: MoveFolderActivity, private val unused: Any?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored, and the move runs in whichever coroutine invokes this.
     */
    override suspend fun invoke(scope: CoroutineScope) = moveToThisFolder(activity)
}
