/*
 * Starts a conversion of one media file through DynamicLoadRegistry.convertToWord on the IO
 * dispatcher, with task type 2, and handles the outcome through an inline listener. On success it
 * logs two analytics actions and reprocesses the current selection types with
 * FileOperations.process. On an error for task type 2 it shows an unknown-error toast; progress
 * reports are ignored.
 */
package app.files.adapter

import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.dratetro.DynamicLoadRegistry
import files.media.MediaFileModel
import files.scan.FileOperations
import files.scan.FileSelectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.utils.showErrorToast

suspend fun drateTro(activityPdf: BaseAppActivity, listItem: MediaFileModel, fragmentPdfFiles: PDFFilesFragment) {
    val listener = object : DynamicLoadRegistry.Listener {
        override fun onConvertSuccess(taskType: Int, filePath: String) {
            // The success work is launched from the activity rather than run inline in the
            // callback, so it is not bound to the thread or coroutine that delivers the callback.
            activityPdf.launch {
                AnalyticsTracker.logAction("files_home", "pdf_more_dratetro_ok")
                AnalyticsTracker.logAction("corefeature_use", "feature_ok_dratetro")
                FileOperations.process(FileSelectionManager.getInstance(), activityPdf, FileSelectionManager.getInstance().types, 4)
            }
        }

        override fun onProgress(taskType: Int, percent: Long) {}

        override fun onError(taskType: Int) {
            // Only task type 2, the type this function passes to convertToWord, produces a toast;
            // errors for any other type are dropped silently.
            if (taskType == 2) {
                val msg = fragmentPdfFiles.getString(R.string.err_unknown)
                showErrorToast(activityPdf, msg)
            }
        }
    }
    // The caller suspends only until convertToWord returns; whether the listener has already fired
    // by then depends on convertToWord.
    withContext(Dispatchers.IO) {
        DynamicLoadRegistry.convertToWord(listItem, activityPdf, 2, listener)
    }
}
