/*
 * Suspending task that first loads files into the shared documents repo, then fetches that repo
 * again and updates its files, in that order.
 */
package app.tools.click

import android.content.Context
import files.scan.DocumentsMediaRepo
import files.scan.FileOperations

class PdfFitDataCoroutine(
    private val context: Context
) {
    suspend fun run() {
        val repo = DocumentsMediaRepo.factory.getInstance(context)
        FileOperations.loadFiles(repo, context)
        val updatedRepo = DocumentsMediaRepo.factory.getInstance(context)
        FileOperations.updateFiles(updatedRepo, context)
    }
}
