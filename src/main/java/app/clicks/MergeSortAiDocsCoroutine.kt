/*
 * Joins the pages of several documents into one new document in a folder, under a title made
 * unique within that folder, and then opens it in a viewer. run counts pages for a progress dialog
 * and has the repository build the merged document. It deletes the sources unless settings keep
 * old merges, and it refreshes the app config. It records analytics before opening the viewer and
 * finishing the screen.
 */
package app.clicks

import ai.folder.AiDocument
import ai.folder.AiFile
import ai.folder.AiFolder
import app.ai.AppConfig
import app.compat.AnalyticsTracker
import app.dialog.ProgressCounterDialog
import app.filedata.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import app.analytics.AnalyticsTracker as EventLogger
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeSortDocActivity
import callback.ProgressListener

class MergeSortAiDocsCoroutine(
    private val docs: ArrayList<AiDocument>,
    private val activity: ToolsEditMergeSortDocActivity,
    private val title: String,
    private val options: AiFolder

) {

    suspend fun run(scope: CoroutineScope) {
        val allFiles = ArrayList<AiFile>()
        for (doc in docs) {
            allFiles.addAll(doc.getFileListSorted())
        } 
        // The new document is created under the name returned here, so a title that clashes within
        // options yields whatever distinct name makeUniqueName returns.
        val pdfTitle = activity.fileDataRepo.makeUniqueName(title, options)

        val progressDialog = ProgressCounterDialog.showDefault(
            activity,
            allFiles.size,
            R.string.merge_pdf
        )
        progressDialog.show()

        
        val mergedDoc = activity.fileDataRepo.createAiDocument(
            activity,
            options,
            allFiles,
            pdfTitle,
            ProgressListener { total, processed ->
                // Progress updates are posted to the main thread in the merge coroutine's scope
                scope.launch(Dispatchers.Main) {
                    progressDialog.updateCount(total, processed)
                }
            }
        )
        

        val appSettings = AppSettings.get(activity)
        if (!appSettings.isKeepOldMerge()) {
             
            activity.fileDataRepo.deleteAiDocuments(activity, options, docs)
        }

        AppConfig.getInstance().refresh()

        // launch returns at once, so the analytics calls and the viewer launch below go ahead
        // without waiting for the dialog to complete.
        scope.launch(Dispatchers.Main) {
            progressDialog.completeProgress()
        }
        AnalyticsTracker.trackSaved(activity)
        EventLogger.logAction("merge", "merge_done")

        ViewDocActivity.open(
            activity,
            mergedDoc.documentId
        )
        activity.finish()
		
        
    }

}
