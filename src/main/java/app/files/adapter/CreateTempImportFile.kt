/*
 * Finds a local path for a file given by a content URI and reports the result through
 * PdfFileImportUtil's shared fields and callback. It first compares the URI's byte count with the
 * lengths of candidate files found on storage, and uses a match in place without copying it.
 * Otherwise it copies the stream into a fixed temporary file in the internal directory. That file
 * is then renamed to a name built from the resolved path or display name, with an extension set by
 * the detected type. On any exception filePath ends up empty, except for a FileNotFoundException
 * on API 23, which falls back to the URI's own path.
 */
package app.files.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.bridge2.ErrorLogger
import app.compat.AnalyticsTracker
import app.compat.PermissionUtils
import app.compat.UriResolver
import app.fileutil.FileUtil
import files.media.FileExtensions
import files.media.MediaFileModel
import files.scan.FileSelectionManager
import files.scan.ImportStorageTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.utils.getExtension
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * PdfFileImportUtil.importFile launches this on Dispatchers.IO, and invoke switches to Main only
 * to reach the callback.
 */
internal class CreateTempImportFile(
    private val context: Context,
    private val fileUri: Uri
) {

    suspend operator fun invoke() {
        // Checks the callback on the main thread before the import starts
        withContext(Dispatchers.Main) {
            PdfFileImportUtil.callback?.let { }
        }
        try {
            try {
                // A failure here is only logged and the import goes on.
                context.grantUriPermission(
                    context.packageName,
                    fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (e: Exception) {
                ErrorLogger.log("ctipfgup", e)
            }

            // Check if we can get the original path first
            var originalPath = UriResolver.getPath(context, fileUri) ?: UriResolver.getDisplayName(context, fileUri) ?: ""
            PdfFileImportUtil.fileType = MediaFileModel.Factory.detectFileType(File(originalPath))

            // Try to find the original file on storage by its size
            var inputStream = context.contentResolver.openInputStream(fileUri)
            // Stays empty unless a storage file of matching length is found, and that decides
            // between using the file in place and copying it.
            var foundOriginal = String()
            val fileStorage = FileSelectionManager.getInstance()
            try {
                // The storage search needs both a name to search by and storage permission;
                // without either, the code goes straight to copying.
                if (originalPath.isNotEmpty() && PermissionUtils.hasStoragePermission(context)) {
                    val paths = mutableListOf<MediaFileModel>()
                    paths.addAll(
                        withContext(Dispatchers.IO) {
                            ImportStorageTask(
                                context,
                                originalPath,
                                MediaFileModel.Factory.detectFileType(File(originalPath))
                            ).invoke()
                        }
                    )
                    if (paths.isNotEmpty()) {
                        for (path in paths) {
                            // available() is read on the still unconsumed stream; a null stream
                            // gives 0, which matches any candidate whose length() is 0.
                            val size = inputStream?.available()?.toLong() ?: 0L
                            if (size == File(path.filePath).length()) {
                                foundOriginal = path.filePath
                                break
                            }
                        }
                        // In the second pass the stream is read to its end to count every byte,
                        // e.g. a 10,000-byte stream reads as 4096 + 4096 + 1808 = 10000, and that
                        // total is compared with each candidate.
                        if (foundOriginal.isEmpty() && inputStream != null) {
                            val data = ByteArray(4096)
                            var count: Int
                            var totalBytes: Long = 0
                            while (inputStream.read(data).also { count = it } > 0) {
                                totalBytes += count.toLong()
                            }
                            for (path in paths) {
                                if (totalBytes == File(path.filePath).length()) {
                                    foundOriginal = path.filePath
                                    break
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.log("ofiuctif", e)
            } catch (e: Error) {
                // Errors as well as Exceptions are caught, so a failed search falls through to
                // copying instead of ending the import.
                ErrorLogger.log("oficutif", e)
            } finally {
                // The probe stream is closed here because the copy below opens a fresh stream from
                // the start of the URI.
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                    ErrorLogger.log("ofiuctif2", e)
                }
            }

            // A matched original is used in place: filePath points at it, the callback gets it on
            // Main, and the method returns before the copy and the shared completion steps.
            if (foundOriginal.isNotBlank()) {
                PdfFileImportUtil.filePath = foundOriginal
                PdfFileImportUtil.isCopying = false
                PdfFileImportUtil.fileType = MediaFileModel.Factory.detectFileType(
                    File(PdfFileImportUtil.filePath)
                )
                withContext(Dispatchers.Main) {
                    PdfFileImportUtil.callback?.onImported(PdfFileImportUtil.filePath)
                }
                AnalyticsTracker.recordImport(context)
                return
            }

            // Determine file name based on type
            if (originalPath.isNotEmpty()) {
                PdfFileImportUtil.fileType = MediaFileModel.Factory.detectFileType(File(originalPath))
            }
            // Forces an extension that fits the type, e.g. type 1 with no name gives
            // "<millis>.pdf", and type 2 with "report" becomes "report.docx"; any other type keeps
            // the name unchanged.
            when (PdfFileImportUtil.fileType) {
                1 -> {
                    if (originalPath.isEmpty()) {
                        originalPath = System.currentTimeMillis().toString() + ".pdf"
                    }
                    if (!originalPath.endsWith(".pdf")) {
                        originalPath += ".pdf"
                    }
                }
                2 -> {
                    if (originalPath.isEmpty()) {
                        originalPath = System.currentTimeMillis().toString() + ".docx"
                    }
                    if (!FileExtensions.wordExtensions.contains(originalPath.getExtension())) {
                        originalPath += ".docx"
                    }
                }
                3 -> {
                    if (originalPath.isEmpty()) {
                        originalPath = System.currentTimeMillis().toString() + ".xlsx"
                    }
                    if (!FileExtensions.spreadsheetExtensions.contains(originalPath.getExtension())) {
                        originalPath += ".xlsx"
                    }
                }
                4 -> {
                    if (originalPath.isEmpty()) {
                        originalPath = System.currentTimeMillis().toString() + ".pptx"
                    }
                    if (!FileExtensions.presentationExtensions.contains(originalPath.getExtension())) {
                        originalPath += ".pptx"
                    }
                }
            }

            // Copy to temp directory
            val tempDir = fileStorage.getInternalDir(context)
            // This one fixed path is deleted and recreated before each copy, so no earlier content
            // remains in it.
            val tempFilePath = tempDir.absolutePath + "/" + "fpiliutkjflajfnhg"
            var tempFile = File(tempFilePath)
            FileUtil.deleteRecursively(tempFile)
            FileUtil.createFile(tempFilePath)
            inputStream = context.contentResolver.openInputStream(fileUri)
            val outputStream = FileOutputStream(tempFile)
            try {
                if (inputStream != null) {
                    val buffer = ByteArray(4096)
                    var length: Int
                    // Copies in 4096-byte chunks until read returns -1 or 0; a null stream leaves
                    // the temp file empty.
                    while (inputStream.read(buffer).also { length = it } > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                }
            } finally {
                try {
                    inputStream?.close()
                    outputStream.flush()
                    outputStream.close()
                } catch (e: Exception) {
                    // Failures while closing the streams are ignored
                }
            }

            // Move from temp to final location
            var finalPath = tempDir.absolutePath + "/" + originalPath
            // After canonicalisation the destination must lie strictly under tempDir, e.g.
            // "../x.pdf" falls back to tempDir/x.pdf. If even the last name segment escapes, the
            // IOException is handled by the catch below.
            if (!isInsideDirectory(tempDir, finalPath)) {
                finalPath = tempDir.absolutePath + "/" + File(originalPath).name
                if (!isInsideDirectory(tempDir, finalPath)) {
                    throw IOException("Invalid file name: $originalPath")
                }
            }
            val finalFile = File(finalPath)
            // Any existing file or directory at the destination is removed and recreated before
            // the temp file is renamed onto it.
            FileUtil.deleteRecursively(finalFile)
            FileUtil.createFile(finalPath)
            tempFile.renameTo(finalFile)
            PdfFileImportUtil.filePath = finalPath
        } catch (e: Exception) {
            ErrorLogger.log("ctpceffa", e)
            // On Android 6 (API 23) fall back to the URI's own path
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && e is FileNotFoundException) {
                PdfFileImportUtil.filePath = fileUri.path ?: fileUri.toString()
                PdfFileImportUtil.usePathFromUri = true
            } else {
                PdfFileImportUtil.filePath = ""
            }
        }

        // This completion step is shared by the copy and failure paths. It clears isCopying,
        // records the import and derives fileType from the final path, then passes that path,
        // possibly empty, to the callback on Main.
        PdfFileImportUtil.isCopying = false
        AnalyticsTracker.recordImport(context)
        PdfFileImportUtil.fileType = MediaFileModel.Factory.detectFileType(File(PdfFileImportUtil.filePath))
        withContext(Dispatchers.Main) {
            PdfFileImportUtil.callback?.onImported(PdfFileImportUtil.filePath)
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the appended separator stops a sibling such
     * as "/data/tmpX" from counting as inside "/data/tmp".
     */
    private fun isInsideDirectory(base: File, path: String): Boolean {
        val basePath = base.canonicalPath
        val targetPath = File(path).canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }
}
