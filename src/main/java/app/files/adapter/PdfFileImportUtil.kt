/*
 * Holds the shared state of one import and starts it. importFile uses a readable file path
 * directly when storage permission allows. Otherwise it launches CreateTempImportFile on IO, which
 * writes filePath, fileType and isCopying and notifies callback. Each call first resets the
 * previous job, callback and path.
 */
package app.files.adapter

import android.content.Context
import android.net.Uri
import app.compat.AnalyticsTracker
import app.compat.FileAccessChecker
import app.compat.PermissionUtils
import app.compat.UriResolver
import app.bridge2.ErrorLogger
import app.listener.ImportCallback
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

object PdfFileImportUtil {
    var callback: ImportCallback? = null
    var job: Job? = null
    var fileType: Int? = null
    var filePath = ""
    var usePathFromUri = false
    var isCopying = false
    fun importFile(context: Context, fileUri: Uri) {
        usePathFromUri = false
        job?.cancel()
        // The callback is cleared here and again before the launch, so callers must set it after
        // calling importFile.
        callback = null
        filePath = ""
        var tempFilePath: String? = null
        // Try to resolve real path if permission is available
        if (PermissionUtils.hasStoragePermission(context)) {
            try {
                val file = UriResolver.getFile(context, fileUri)
                // The direct path is used only if the resolved file exists, is readable and is not
                // restricted by FileAccessChecker; any exception falls back to copying.
                if (file != null && 
                    !FileAccessChecker.isRestricted(context, file) && 
                    file.exists() && 
                    file.canRead()) {
                    tempFilePath = file.absolutePath
                } else {
                    tempFilePath = null
                }
            } catch (e: Exception) {
                ErrorLogger.log("pfiupfigip", e)
                tempFilePath = null
            }
        }
        if (tempFilePath.isNullOrEmpty()) {
            isCopying = true
            callback = null
            val applicationScope = GlobalScope
            val defaultDispatcher = Dispatchers.IO
            val scannerJob = applicationScope.launch(defaultDispatcher) {
                CreateTempImportFile(context, fileUri).invoke()
            }
            job = scannerJob
            // launch already starts the coroutine by default, so this call has no further effect.
            scannerJob.start()
        } else {
            // In the direct case filePath is set synchronously and no callback is invoked.
            filePath = tempFilePath
            fileType = MediaFileModel.Factory.detectFileType(File(filePath))
            AnalyticsTracker.recordImport(context)
        }
    }
}
