/*
 * Copies each given image into a fixed subfolder of the public Pictures directory through
 * InsertFileTask, then has the media scanner index the paths that were written.
 */
package app.share

import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import app.compat.PermissionUtils
import files.AiFileHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import share.InsertFileTask
import zalrorio.scan.pdf.scanner.free.utils.removeFileExtension
import java.io.File

suspend fun SharePDFHelper.saveSharedPicToPublicDirectory(files: List<File>) {
    updateShareCounter(countSelected(null, false))
    if (!PermissionUtils.hasStoragePermission(activity)) return

    val context = activity.applicationContext
    val type = Environment.DIRECTORY_PICTURES
    val folder = "ACE Scanner"
    val results = ArrayList<String>(files.size)

    for (temp in files) {
        val originalFileName = temp.name
        // Only below Android Q is the name checked for uniqueness, against the original name on
        // disk; from Q on the original name is passed through unchanged.
        val displayName = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val uniqueFileName = "${Environment.getExternalStoragePublicDirectory(type)}${File.separator}$folder"
            AiFileHelper.uniqueFileName(uniqueFileName, originalFileName)
        } else {
            originalFileName
        }
        // ".jpg" is appended to removeFileExtension's result whatever the source format, matching
        // the image/jpg MIME type below.
        val fullName = removeFileExtension(displayName) + ".jpg"
        val path = withContext(Dispatchers.IO) {
            InsertFileTask(context, temp, fullName, "image/jpg", type, folder).run()
        }
        // A failed insert leaves no path; the file is dropped from the scan list and the loop goes
        // on.
        if (path.isNullOrEmpty()) {
            continue
        }
        results.add(path)
    }

    if (results.isNotEmpty()) {
        // Let the media scanner index the newly saved files
        MediaScannerConnection.scanFile(context, results.toTypedArray(), null, null)
    }
}
