/*
 * Refreshes the media-file database, then publishes the current file list. A local scan always
 * runs first on the IO dispatcher. With storage permission, a one-time MediaStore query inserts
 * files whose MIME types match the repository's types. Without permission, on Android 10 and
 * later, only the repository's own scan folder is scanned. The repository is then queried, the
 * count goes to onProgress, and listeners get the list on the main thread.
 */
package files.scan

import app.bridge2.ErrorLogger
import app.compat.FileAccessChecker
import app.compat.PermissionUtils
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import files.media.MediaFileModel
import files.media.FileExtensions
import files.media.MimeTypeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import java.io.File

/**
 * Scans MediaStore for media files of the repository's types, stores them,
 * then reports the queried files to the progress callback and the repository listeners.
 */

suspend fun quickScanMediaFiles(
    baseMediaRepo: BaseMediaRepo,
    context: android.content.Context,
    types: List<Int>,
    onProgress: (Int) -> Unit,
) {
    withContext(Dispatchers.IO) {
        LocalScanAction(baseMediaRepo, context).invoke()
    }

    if (PermissionUtils.hasStoragePermission(context)) {
        val prefs = AppSettings.getInstance(context)
        // The MediaStore import runs only while this flag is unset, and the flag is set in both
        // stores before querying, so an import that fails partway is not retried on a later call.
        if (!prefs.isMfShown()) {
            prefs.mfShownFlag = true
            PrefsManager.factory.getInstance(prefs.context).putBoolean("pb_ismf", true)

            // Type codes 1 to 4 add PDF, Word, spreadsheet and presentation MIME types; any other
            // code adds none.
            val repoTypes = baseMediaRepo.types
            val mimeTypes = ArrayList<String>()
            for (type in repoTypes) {
                val exts = ArrayList<String>()
                when (type) {
                    1 -> MimeTypeHelper.addMimeTypes(exts, FileExtensions.pdfExtensions)
                    2 -> MimeTypeHelper.addMimeTypes(exts, FileExtensions.wordExtensions)
                    3 -> MimeTypeHelper.addMimeTypes(exts, FileExtensions.spreadsheetExtensions)
                    4 -> MimeTypeHelper.addMimeTypes(exts, FileExtensions.presentationExtensions)
                }
                mimeTypes.addAll(exts)
            }

            // Each MIME type is quoted and inlined, e.g. two types give mime_type IN ('a','b') AND
            // _size > 0.
            val selection = "mime_type IN " +
                mimeTypes.joinToString(prefix = "(", postfix = ")") { "'$it'" } +
                " AND _size > 0"

            val mediaFiles = arrayListOf<MediaFileModel>()
            // Queries the first two entries of the helper's storage volumes; a failure on one
            // volume is logged and the loop moves to the next.
            for (i in 0 until 2) {
                val uri = android.provider.MediaStore.Files.getContentUri(MimeTypeHelper.storageVolumes[i])
                try {
                    val projection = arrayOf(
                        android.provider.MediaStore.Images.Media.DATA,
                        android.provider.MediaStore.Images.Media.DATE_MODIFIED,
                        android.provider.MediaStore.Images.Media.SIZE,
                        android.provider.MediaStore.Images.Media.DATE_ADDED
                    )
                    val sortOrder = android.provider.MediaStore.Images.Media.DATE_MODIFIED + " DESC"
                    val cursor = context.contentResolver.query(uri, projection, selection, null, sortOrder)
                    cursor?.use { c ->
                        while (c.moveToNext()) {
                            try {
                                val pathIdx = c.getColumnIndex(android.provider.MediaStore.Images.Media.DATA)
                                val dateModIdx = c.getColumnIndex(android.provider.MediaStore.Images.Media.DATE_MODIFIED)
                                val sizeIdx = c.getColumnIndex(android.provider.MediaStore.Images.Media.SIZE)
                                val dateAddIdx = c.getColumnIndex(android.provider.MediaStore.Images.Media.DATE_ADDED)
                                // A missing DATA column or null value gives an empty path and a
                                // missing size gives 0, so such rows fail the check below.
                                val path = if (pathIdx > -1) c.getString(pathIdx) ?: "" else ""
                                val size = if (sizeIdx > -1) c.getLong(sizeIdx) else 0L
                                if (path.isNotEmpty() && size > 0) {
                                    // Rows whose path starts with any returned folder are left
                                    // out; the folder list is fetched again for every row.
                                    val accessible = FileAccessChecker.getAccessibleFolders(context)
                                    if (accessible.none { path.startsWith(it) }) {
                                        // Dates are scaled from seconds to milliseconds and
                                        // modified is raised to at least added, e.g. modified 100
                                        // s, added 150 s give 150000 ms for both.
                                        var modified = c.getLong(dateModIdx) * 1000
                                        val added = c.getLong(dateAddIdx) * 1000
                                        if (modified < added) modified = added
                                        // The row is kept only if the type detected from the path
                                        // is one of the repository's types.
                                        val fileType = MediaFileModel.Factory.detectFileType(File(path))
                                        if (repoTypes.contains(fileType)) {
                                            mediaFiles.add(
                                                MediaFileModel.Factory.create(
                                                    fileType,
                                                    MimeTypeHelper.getFileNameOrDefault(fileType, path),
                                                    path, modified, added, size
                                                )
                                            )
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                ErrorLogger.log("msuccqim", e)
                                continue
                            }
                        }
                    }
                } catch (e: Throwable) {
                    ErrorLogger.log("msusmskfm", e)
                    continue
                }
            }
            // Rows from both volumes are inserted in one call, even when none matched.
            MediaFileDatabase.getInstance(context).mediaFileDao().insertSuspend(mediaFiles)
        }
    } else {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            withContext(Dispatchers.IO) {
                scanExternalSelfMediaFiles(baseMediaRepo, context)
            }
        }
    }

    // Reads back with the caller's types, not the repository's, so the reported list need not
    // match what was just scanned.
    val files = baseMediaRepo.queryMediaFiles(context, types)
    onProgress(files.size)

    withContext(Dispatchers.Main) {
        val listeners = baseMediaRepo.listeners
        for (listener in listeners) {
            DebugChecks.instance.check(context)
            listener.onFilesScanned(files, false)
        }
    }
}
