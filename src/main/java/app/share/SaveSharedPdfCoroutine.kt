/*
 * Copies each given PDF into a fixed subfolder of the public Documents directory through
 * InsertFileTask, choosing a display name that avoids clashes first, then asks the media scanner
 * to index every path that was written. The shared state it touches is the share counter at the
 * start and the clearHome flag at the end.
 */
package app.share

import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import app.compat.MediaNameResolver
import app.compat.PermissionUtils
import app.ai.AppConfig
import files.AiFileHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import share.InsertFileTask
import java.io.File

suspend fun SharePDFHelper.saveSharedPDFToPublicDirectory(files: List<File>) {
    updateShareCounter(countSelected(null, false))
    // Without storage permission nothing is copied and clearHome stays untouched, though the
    // counter above has already been updated.
    if (!PermissionUtils.hasStoragePermission(activity)) return

    val context = activity.applicationContext
    val type = Environment.DIRECTORY_DOCUMENTS
    val folder = "ACE Scanner"
    val results = ArrayList<String>(files.size)

    for (temp in files) {
        val originalFileName = temp.name
        val additionalRelativeDirectoryPath = type + File.separator + folder

        // Below Android Q the name is made unique against the folder on disk; from Q on,
        // MediaNameResolver picks it within the relative path Documents/folder.
        val displayName = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val scanDir = "${Environment.getExternalStoragePublicDirectory(type)}${File.separator}$folder"
            AiFileHelper.uniqueFileName(scanDir, originalFileName)
        } else {
            MediaNameResolver.resolveDisplayName(context, additionalRelativeDirectoryPath, originalFileName)
        }

        val path = withContext(Dispatchers.IO) {
            InsertFileTask(context, temp, displayName, "application/pdf", type, folder).run()
        }
        // A null or empty path marks a failed insert; that file is skipped and the loop goes on.
        if (path.isNullOrEmpty()) {
            continue
        }
        results.add(path)
    }

    if (results.isNotEmpty()) {
        // Let the media scanner index the newly saved files
        MediaScannerConnection.scanFile(context, results.toTypedArray(), null, null)
    }

    // Set whenever the permission check passes, even if no file was saved.
    AppConfig.getInstance().clearHome = true
}
