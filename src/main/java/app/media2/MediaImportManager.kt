package app.media2

import android.net.Uri
import app.base2.BaseAppActivity
import app.compat.AnalyticsTracker
import app.compat.FileAccessChecker
import app.compat.PermissionUtils
import app.compat.UriResolver
import app.bridge2.ErrorLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Process-wide state for one import at a time; a new startImport cancels the running job.
 */
object MediaImportManager {
    
    var importing = false
    var callback: ImportResultCallback? = null

    var importJob: Job? = null
    var resultPath: String = ""

    // Set when the raw URI path is used as a fallback
    var fallbackUsed = false

    /**
     * Resolves uri to a readable file in place when possible. Otherwise it copies the content in
     * the background and reports through callback.
     */
    fun startImport(activity : BaseAppActivity, uri: Uri) {
        // Reset fallback flag
        fallbackUsed = false

        // Cancel any ongoing import jobs
        importJob?.cancel()
        // A cancelled job leaves the flag as it is, so it is cleared here.
        importing = false
        // Cleared so a listener from an earlier import is not called for this one. Callers
        // register after this returns.
        callback = null

        // Reset import result value
        resultPath = ""

        // Let's first check whether it's a file from storage and supports existing
        var targetFilePath: String? = null
        if (PermissionUtils.hasPermission(activity)) {
            try {

                // See if the uri has file present or not
                val targetFile: File? = UriResolver.resolveFile(activity, uri)
                // Only an existing file that is not restricted is used directly.
                if (targetFile != null && !FileAccessChecker.isRestricted(
                        activity,
                        targetFile
                    ) && targetFile.exists()
                ) {
                    targetFilePath = targetFile.absolutePath
                }
            } catch (ex: Exception) {
                ErrorLogger.logError("pfiupfigip", ex)
            }
        }

        // A directly accessible file is used as it is; everything else is copied into the cache first
        if (targetFilePath != null && targetFilePath.isNotEmpty()) {

            // Use the file path directly
            resultPath = targetFilePath
            // In this path resultPath is set synchronously and callback is never invoked.
            AnalyticsTracker.trackEvent(activity)
            return
        }

        // Mark an import instance as in progress
        importing = true
        callback = null

        // Copy the content in a background job
        importJob =
            GlobalScope.launch(Dispatchers.IO) {
                // Runs on IO; the task switches to Main itself before calling the listener.
                TempImportPdfTask(activity, uri).createTempImportPdf()
            }
        // launch already starts the job, so this call has no further effect.
        importJob?.start()
    }
}
