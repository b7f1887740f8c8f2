/*
 * Imports one tapped media file. When the import reports a change, it flags files as changed,
 * reloads local files on the IO dispatcher, and refreshes the search list on the main thread.
 */
package app.move

import app.ai.AppConfig
import files.scan.AllMediaRepo
import files.scan.FileOperations
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity

class PdfFileClickJob(
    private val activity: SearchActivity,
    private val item: MediaFileModel
) {
    suspend fun run() {
        AllMediaRepo.factory.prepare()

        val fileList = arrayListOf(item)
        // The result decides whether anything after the import happens. When it is false, the list
        // is left untouched.
        val hasActions = FileOperations.importFiles(activity, fileList)

        withContext(Dispatchers.Main) {
            if (hasActions) {
                AppConfig.instance.fileChanged = true
                // Only the reload moves to IO. Control comes back to Main before refreshList
                // touches the views.
                withContext(Dispatchers.IO) {
                    activity.loadLocalFiles()
                }
                activity.refreshList(false)
            }
        }
    }
}
