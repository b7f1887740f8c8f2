/*
 * Copies finished files from app storage into the public Documents folder, under the app's own
 * subfolder, and returns the paths that were written. Each save method first checks storage
 * permission and returns an empty list without it. For each source file it then picks a display
 * name that does not clash, copies the file on the IO dispatcher through an insert or save task,
 * and keeps any non-empty result path. Finally it asks the media scanner to index the saved paths.
 * The compressed-file flow queries existing names again for every file, not once per call.
 */
package app.wps.preview

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import app.ai.AppConfig
import app.ai.file.uniqueFileName
import app.bridge2.ErrorLogger
import app.compat.MediaNameResolver
import app.compat.PermissionUtils
import files.media.MediaFileModel
import files.scan.DocumentsMediaRepo
import files.scan.FileOperations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.removeExtension
import share.InsertFileTask
import java.io.File

object LocalPdfExporter {

    /**
     * Reads the "_data" column of the first row the resolver returns for uri. It returns null when
     * there is no row or no such column, and an empty string when the query yields no cursor at
     * all, so callers see two different "no path" values.
     */
    @JvmStatic
    fun getDataPath(context: Context, uri: Uri): String? {
        val projection = arrayOf("_data")
        val cursor = context.contentResolver.query(uri, projection, null, null, null)
        return if (cursor != null) {
            cursor.use {
                if (!it.moveToFirst()) return@use null
                val columnIndex = it.getColumnIndex(projection[0])
                if (columnIndex < 0) null else it.getString(columnIndex)
            }
        } else {
            ""
        }
    }

    /**
     * Collects the names of all document media entries that contain "compress" in any case once
     * their last four characters are dropped; e.g. "Scan_Compress.pdf" gives "Scan_Compress".
     * Names of four characters or fewer are skipped, which keeps the substring end from going
     * negative.
     */
    suspend fun listCompressedNames(context: Context): ArrayList<String> {
        val allFiles: List<MediaFileModel> =
            FileOperations.getAllFiles(DocumentsMediaRepo.getInstance(context), context)
        val arrayList = ArrayList<String>()
        for (mediaFileModel in ArrayList(allFiles)) {
            if (mediaFileModel.fileName.length > 4) {
                val fileName = mediaFileModel.fileName
                val real = fileName.substring(0, fileName.length - 4)
                if (real.contains("compress", true)) {
                    arrayList.add(real)
                }
            }
        }
        return arrayList
    }

    /**
     * displayNames is read by the same index as files, so it needs at least as many entries as
     * there are files.
     */
    suspend fun saveCompressedPdfs(
        context: Context,
        files: ArrayList<File>,
        displayNames: ArrayList<String>
    ): ArrayList<String> {
        if (!PermissionUtils.hasStoragePermission(context)) {
            return ArrayList()
        }

        val relativePath = Environment.DIRECTORY_DOCUMENTS
        val subPath = "ACE Scanner${File.separator}Compress"
        val results = ArrayList<String>(files.size)

        for ((index, file) in files.withIndex()) {
            var baseName = displayNames[index]
            if (!baseName.endsWith("_compress", false)) {
                // Strip an existing "_compress(n)" suffix before appending "_compress"
                val findMatchResult = Regex("^(.*?)(_compress\\((\\d+)\\))$").find(baseName)
                // For "report_compress(2)", group 1 is "report", which replaces the name before
                // the suffix is added, giving "report_compress". A plain "report" just gets the
                // suffix.
                val group = if (findMatchResult != null) findMatchResult.groupValues[1] else null
                val prefix = group?.trim()
                // A blank or missing prefix keeps the whole name, e.g. "_compress(3)" becomes
                // "_compress(3)_compress".
                if (prefix != null && prefix.isNotEmpty()) {
                    baseName = prefix
                }
                baseName += "_compress"
            }

            var uniqueBaseName = baseName
            var duplicateIndex = 0
            // These names carry no extension, matching uniqueBaseName, which only gets ".pdf"
            // after the loop.
            val existingNames = listCompressedNames(context)
            // Append a counter until the name is not taken yet
            while (
                existingNames.contains(uniqueBaseName) ||
                (baseName.startsWith(".", false) && existingNames.contains("_$uniqueBaseName"))
            ) {
                // E.g. with "report_compress" and "report_compress(1)" both taken, the counter
                // stops at 2, giving "report_compress(2)". A base name starting with a dot also
                // counts as taken when the same name prefixed with an underscore exists.
                duplicateIndex += 1
                uniqueBaseName = "$baseName($duplicateIndex)"
            }

            val displayName = "$uniqueBaseName.pdf"
            val savedPath = withContext(Dispatchers.IO) {
                InsertFileTask(
                    context = context,
                    sourceFile = file,
                    targetDisplayName = displayName,
                    mimeType = "application/pdf",
                    relativePath = relativePath,
                    subPath = subPath
                ).call()
            }

            // Inserts that return null or empty are left out, so the result can be shorter than
            // files.
            if (!savedPath.isNullOrEmpty()) {
                results.add(savedPath)
            }
        }

        if (results.isNotEmpty()) {
            // Only the paths actually written are passed to the media scanner, with no MIME types
            // and no callback.
            MediaScannerConnection.scanFile(context, results.toTypedArray(), null, null)
        }
        return results
    }

    /**
     * fileNames, when given, is read by index like files. A null list falls back to each file's
     * name without its extension, and an empty name falls back to a string resource.
     */
    suspend fun savePdfsToStorage(
        context: Context,
        subPath: String,
        mimeType: String,
        files: ArrayList<File>,
        fileNames: ArrayList<String>?
    ): ArrayList<String> {
        if (!PermissionUtils.hasStoragePermission(context)) {
            return ArrayList()
        }

        val relativePath = Environment.DIRECTORY_DOCUMENTS
        val subPathDir = "ACE Scanner${File.separator}$subPath"
        val results = ArrayList<String>(files.size)

        for ((index, file) in files.withIndex()) {
            val displayName = fileNames?.get(index) ?: file.name.removeExtension()
            val finalName = if (displayName.isEmpty()) {
                context.getString(R.string.root_user_null)
            } else {
                displayName
            }

            // On API 29 and up, the resolver picks a free name inside the relative Documents path
            // from the bare name. Below that, an absolute path is built, and uniqueFileName gets
            // the name with an extension chosen from mimeType: "pdf" for application/pdf, "docx"
            // for anything else.
            val targetDisplayName = if (Build.VERSION.SDK_INT >= 29) {
                MediaNameResolver.resolveDisplayName(
                    context = context,
                    relativePath = "$relativePath${File.separator}$subPathDir",
                    displayName = finalName
                )
            } else {
                val storageDir = "${Environment.getExternalStoragePublicDirectory(relativePath)}${File.separator}$subPathDir"
                var candidate = "$finalName.${(if (mimeType == "application/pdf") "pdf" else "docx")}"
                try {
                    candidate = uniqueFileName(storageDir, candidate)
                } catch (e: Exception) {
                    // If the uniqueness check throws, the error is logged and the unadjusted
                    // candidate is used.
                    ErrorLogger.log("bererhehx", e)
                }
                candidate
            }

            val savedPath = withContext(Dispatchers.IO) {
                SaveToPublicDirectoryCoroutine(
                    context = context,
                    file = file,
                    directory = relativePath,
                    subDirectory = subPathDir,
                    displayName = targetDisplayName,
                    mimeType = mimeType
                ).run()
            }

            if (!savedPath.isNullOrEmpty()) {
                results.add(savedPath)
            }
        }

        if (results.isNotEmpty()) {
            MediaScannerConnection.scanFile(context, results.toTypedArray(), null, null)
        }
        // Set after every call that passes the permission check, even when no file was saved.
        AppConfig.getInstance().filesChanged = true
        return results
    }

    /**
     * Keeps each source file's full name, extension included, and saves into the app subfolder, or
     * into subPath beneath it when subPath is non-empty.
     */
    suspend fun savePdfsToDocuments(
        context: Context,
        files: ArrayList<File>,
        subPath: String?
    ): ArrayList<String> {
        if (!PermissionUtils.hasStoragePermission(context)) {
            return ArrayList()
        }

        val relativePath = Environment.DIRECTORY_DOCUMENTS
        val finalPath = "ACE Scanner${
            if (!subPath.isNullOrEmpty()) "${File.separator}$subPath" else ""
        }"
        val results = ArrayList<String>(files.size)

        for (file in files) {
            val sourceName = file.name
            val storageDir = "$relativePath${File.separator}$finalPath"
            // Name deduplication follows the same API 29 split as savePdfsToStorage, but here an
            // exception from uniqueFileName is not caught and reaches the caller.
            val targetName = if (Build.VERSION.SDK_INT >= 29) {
                MediaNameResolver.resolveDisplayName(context, storageDir, sourceName)
            } else {
                val publicDir = "${Environment.getExternalStoragePublicDirectory(relativePath)}${File.separator}$finalPath"
                uniqueFileName(publicDir, sourceName)
            }

            val savedPath = withContext(Dispatchers.IO) {
                InsertFileTask(
                    context = context,
                    sourceFile = file,
                    targetDisplayName = targetName,
                    mimeType = "application/pdf",
                    relativePath = relativePath,
                    subPath = finalPath
                ).call()
            }

            if (!savedPath.isNullOrEmpty()) {
                results.add(savedPath)
            }
        }

        if (results.isNotEmpty()) {
            MediaScannerConnection.scanFile(context, results.toTypedArray(), null, null)
        }
        return results
    }
}
