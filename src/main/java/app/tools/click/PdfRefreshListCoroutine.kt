/*
 * Suspending task that refreshes the shared documents repo's files for the activity, with null as
 * the last argument.
 */
package app.tools.click

import app.dialog2.BaseActivity
import files.scan.DocumentsMediaRepo
import files.scan.FileOperations

class PdfRefreshListCoroutine(
    private val activity: BaseActivity
) {
    suspend fun run() {
        val repo = DocumentsMediaRepo.factory.getInstance(activity)
        FileOperations.refreshFiles(repo, activity, null)
    }
}
