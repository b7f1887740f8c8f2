package app.media2

import android.content.Intent
import android.net.Uri
import android.os.Build
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import app.compat.AnalyticsTracker
import app.compat.PermissionUtils
import app.compat.UriResolver
import app.fileutil.FileUtil
import files.media.FileExtensions
import files.scan.ImageMediaRepo
import files.scan.ImportStorageTask
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.utils.getExtension
import zalrorio.scan.pdf.scanner.free.utils.hasExtension

/**
 * Copies the content behind uri into the app cache, or reuses an already stored file with the same
 * name and size, then publishes the path through MediaImportManager.
 */
class TempImportPdfTask(private val context: BaseAppActivity, private val uri: Uri) {

    suspend fun createTempImportPdf() {
        var filePath = ""
        var fileName = ""
        var inputStream: InputStream? = null

        var fileSize: Long = 0

        withContext(Dispatchers.Main) { MediaImportManager.callback?.let { } }
        try {
            try {
                // A failed grant is only logged; the import still tries to open the stream.
                context.grantUriPermission(
                    context.packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (ex: Exception) {
                ErrorLogger.logError("ctipfgup", ex)
            }

            // Use the UriResolver utility to get the actual file name
            fileName = UriResolver.getDisplayName(
                context,
                uri
            ) ?: ""
            // This stream is used only to measure size and is closed in the finally below, so the
            // copy step has to open a new one.
            inputStream = context.contentResolver.openInputStream(uri)

            try {
                // First try to find the name of the file and then check if it is already present
                if (fileName.isNotEmpty() && PermissionUtils.hasPermission(context)) {

                    // Media type passed to the storage lookup
                    val reposExtension =
                        ImageMediaRepo.factory.create().types.first()

                    // Look up matching files on the IO dispatcher
                    val storagePdfs = withContext(
                        Dispatchers.IO,
                        ImportStorageTask(context, fileName, reposExtension)
                    )

                    if (storagePdfs.isNotEmpty()) {

                        // A file was found with the same name. Lets check if the size is the same
                        for (storagePdf in storagePdfs) {
                            // available() only estimates the bytes readable without blocking, so a
                            // match here is a shortcut, and a mismatch falls through to a full
                            // count.
                            fileSize = inputStream?.available()?.toLong() ?: 0L
                            val storagePdfFile = File(storagePdf.filePath)
                            val storagePdfLength = storagePdfFile.length()
                            if (fileSize == storagePdfLength) {

                                // Already imported once. So set the same file path
                                filePath = storagePdf.filePath
                                break
                            }
                        }

                        // available() did not match; count the bytes of the stream instead
                        if (filePath.isEmpty() && inputStream != null) {

                            // Get the stream size by reading it through
                            var length = 0L
                            var readBytes = 0
                            val bytes = ByteArray(4096)
                            // read() returns -1 at end of stream, which ends the loop. This pass
                            // consumes the stream.
                            while ((inputStream.read(bytes).also { readBytes = it }) > 0) {
                                length += readBytes
                            }
                            fileSize = length
                            for (storagePdf in storagePdfs) {
                                val existingFile = File(storagePdf.filePath)
                                if (fileSize == existingFile.length()) {
                                    filePath = storagePdf.filePath
                                    break
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                ErrorLogger.logError("ofiuctif", ex)
            } catch (er: Error) {
                ErrorLogger.logError("oficutif", er)
            } finally {
                try {
                    inputStream?.close()
                } catch (ex: Exception) {
                    ErrorLogger.logError("ofiuctif2", ex)
                }
            }

            // Without a stored match, the content is copied into the cache instead.
            if (filePath.isBlank()) {
                val docExtensions = FileExtensions.wordExtensions

                // Keep only the last name component of the display name
                fileName = File(fileName).name
                // "." or ".." as a name would point at the cache directory or its parent, so they
                // are treated as no name.
                if (fileName == "." || fileName == "..") {
                    fileName = ""
                }

                // Some URIs have no display name. Creating a temp file anyway
                if (fileName.isEmpty()) {
                    // The name becomes the current milliseconds followed by the first doc
                    // extension.
                    fileName = System.currentTimeMillis()
                        .toString() + docExtensions[0]
                }

                // First check if match found for doc extensions list in file name
                val extensionFound = hasExtension(
                    getExtension(fileName.lowercase()),
                    docExtensions
                )
                // A name whose lowercased extension is not in the list gets the first extension
                // appended, so "report" becomes "report" plus docExtensions[0].
                if (!extensionFound) {
                    fileName += docExtensions[0]
                }
                val pathPrefix = context.cacheDir.absolutePath

                // Copy the content into a temporary file of this import's own in the cache
                val tempDirectoryName = "fpilmedjflajfnhg"
                val tempPath = File.createTempFile(tempDirectoryName, null, context.cacheDir).absolutePath
                val importFile = File(tempPath)
                // Starts from an empty file at this path before writing.
                FileUtil.deleteRecursively(importFile)
                FileUtil.createFile(tempPath)
                inputStream = context.contentResolver.openInputStream(
                    uri
                )
                val outputStream = FileOutputStream(importFile)
                try {
                    if (inputStream != null) {
                        var readBytes = 0
                        val bytes = ByteArray(4096)
                        while ((inputStream.read(bytes).also { readBytes = it }) > 0) {
                            // A newer import cancelled this one: the copy stops here.
                            coroutineContext.ensureActive()
                            outputStream.write(bytes, 0, readBytes)
                        }
                    }
                } catch (ex: CancellationException) {
                    importFile.delete()
                    throw ex
                } finally {
                    // Close and flush errors are ignored; the copied file is still used.
                    try {
                        inputStream?.close()
                        outputStream.flush()
                    } catch (ignored: Exception) {
                    }
                    try {
                        outputStream.close()
                    } catch (ignored: Exception) {
                    }
                }

                // Rename the temp file to the target name
                val filePathNew = "$pathPrefix/$fileName"
                val newFile = File(filePathNew)
                // Any existing file with the target name is deleted before the rename.
                FileUtil.deleteRecursively(newFile)
                FileUtil.createFile(filePathNew)
                importFile.renameTo(newFile)

                // A cancelled import leaves the result to the newer one.
                coroutineContext.ensureActive()
                // No return here, so the listener is notified by the shared code at the end of the
                // method.
                MediaImportManager.resultPath = filePathNew
            } else {
                coroutineContext.ensureActive()
                MediaImportManager.resultPath = filePath
                MediaImportManager.importing = false

                // Notify the callback on the main thread
                withContext(
                    Dispatchers.Main
                ) { MediaImportManager.callback?.onFileReady(MediaImportManager.resultPath) }
                AnalyticsTracker.trackEvent(context)
                // Returns early so the listener is not notified a second time below.
                return
            }
        } catch (ex: Exception) {
            // A cancelled import ends here and leaves the shared state to the newer one.
            if (ex is CancellationException) throw ex
            // resultPath keeps its earlier value unless the fallback below replaces it. The
            // listener is still notified.
            ErrorLogger.logError("ctpceffa", ex)

            // Android 6.0 devices with a FileNotFoundException
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && ex is FileNotFoundException) {

                // Fall back to the raw URI path
                MediaImportManager.resultPath =
                    if (uri.path != null) uri.path.toString() else uri.toString()
                // Tells callers that resultPath holds a URI path rather than a copied file.
                MediaImportManager.fallbackUsed = true
            }
        }

        // Mark import actions as completed before notifying listener
        MediaImportManager.importing = false
        // Runs after success, error and fallback, except for the early return above.
        AnalyticsTracker.trackEvent(context)
        withContext(Dispatchers.Main) { MediaImportManager.callback?.onFileReady(MediaImportManager.resultPath) }
    }
}
