/*
 * Runs a full rescan for one repo. It first indexes the repo's internal folder. It then indexes
 * external storage when storage permission is granted, or otherwise the app's own media on API 29
 * and up. After that it deletes the repo's pending deletes from the database and rebuilds the list
 * for the given folder ids. The callback gets the list's size, and each listener gets the list on
 * the main thread. The finally block clears isScanning even when a step throws.
 */
package files.scan

import android.content.Context
import android.os.Build
import android.os.Environment
import app.compat.PermissionUtils
import files.media.MediaFileModel
import files.media.MediaFileScanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import java.io.File

internal class FullScanAction(
    private val repo: BaseMediaRepo,
    private val context: Context,
    private val folderIds: List<Int>,
    private val callback: (Int) -> Unit,
) {
    suspend operator fun invoke() {
        // A run already in progress makes this call return at once, so neither the callback nor
        // any listener is called.
        if (repo.isScanning) return
        repo.isScanning = true
        try {
        withContext(Dispatchers.IO) { LocalScanAction(repo, context).invoke() }
        if (PermissionUtils.hasStoragePermission(context)) {
            val types = repo.types
            val filesList = ArrayList<MediaFileModel>()
            val externalStoragePath = Environment.getExternalStorageDirectory().path
            // An empty storage path gives a null root, which the scanner still receives.
            val externalStorageDir = if (!externalStoragePath.isNullOrEmpty()) File(externalStoragePath) else null
            MediaFileScanner.collectMatchingFiles(context, externalStorageDir, types, filesList)
            val db = MediaFileDatabase.getInstance(context)
            db.mediaFileDao().insertSuspend(filesList)
        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                withContext(Dispatchers.IO) { scanExternalSelfMediaFiles(repo, context) }
            }
        }
        if (repo.pendingDeletes.isNotEmpty()) {
            val db = MediaFileDatabase.getInstance(context)
            db.mediaFileDao().deleteAll(repo.pendingDeletes)
        }
        // Runs after the inserts and deletes above, so the rebuilt list reflects this scan's
        // database changes.
        val scannedFiles = repo.scanFiles(context, folderIds)
        callback(scannedFiles.size)
        withContext(Dispatchers.Main) {
            for (listener in repo.listeners) {
                DebugChecks.check(context)
                listener.onFilesScanned(scannedFiles, false)
            }
        }
        } finally {
            repo.isScanning = false
        }
    }
}
