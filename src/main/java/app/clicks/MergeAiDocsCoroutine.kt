/*
 * Merges several documents into one new document in the given folder, then swaps the merge screen
 * for a viewer of the result. run joins each document's pages in their sorted order and sizes a
 * counting progress dialog to that page total. The repository then builds the new document and
 * reports progress as it goes. Unless settings keep old merges, the source documents are deleted,
 * and the app config is refreshed before the viewer opens.
 */
package app.clicks

import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import app.ai.AppConfig
import app.compat.AnalyticsTracker
import app.dialog.ProgressCounterDialog
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeActivity
import callback.ProgressListener

class MergeAiDocsCoroutine(
    private val docs: ArrayList<AiDocument>,
    private val activity: ToolsEditMergeActivity,
    private val options: AiFolder,
    private val title: String
) {

    suspend fun run(scope: CoroutineScope) {
        // Pages are appended doc by doc, so the merged order follows the order of docs and then
        // each document's own sorted order; docs of 3 and 2 pages give a list of 5.
        val allFiles = ArrayList<AiFile>()
        for (doc in docs) {
            allFiles.addAll(doc.getFileListSorted())
        }

        val progressDialog = ProgressCounterDialog.showDefault(
            activity,
            allFiles.size,
            R.string.merge_pdf
        )
        progressDialog.show()

        val repo = FileDataRepo.getInstance(activity)
        val mergedDoc = repo.createAiDocument(
            activity,
            options,
            allFiles,
            title,
            ProgressListener { total, processed ->
                // Progress updates are posted to the main thread in the activity's scope
                activity.launch(Dispatchers.Main) {
                    progressDialog.updateCount(total, processed)
                }
            }
        )

        val appSettings = AppSettings.get(activity)
        // Deletion runs only after createAiDocument has returned, so the source files still exist
        // while the merge reads them.
        if (!appSettings.isKeepOldMerge()) {
            val delRepo = FileDataRepo.getInstance(activity)
            delRepo.deleteAiDocuments(activity, options, docs)
        }

        AppConfig.getInstance().refresh()

        scope.launch(Dispatchers.Main) {
            progressDialog.completeProgress()
        }

        ViewDocActivity.open(
            activity,
            mergedDoc.documentId,
            false,
            0,
            false,
            false
        )
        activity.finish()
		
        AnalyticsTracker.trackSaved(
            activity
        )
    }

}
