/*
 * Copies an existing file into a public storage folder and returns where the copy went. On API 29
 * and later it inserts a MediaStore row under the directory/subDirectory relative path, using the
 * display name returned by MediaNameResolver, and returns the content URI string. On older
 * versions it writes straight into the public directory and returns the absolute path. Any failure
 * yields null, and a MediaStore row that was inserted but not filled is deleted again.
 */
package app.wps.preview

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.compat.MediaNameResolver
import app.bridge2.ErrorLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

// Copies a file into a public directory (through MediaStore on API 29+); returns the new location or null
internal class SaveToPublicDirectoryCoroutine(
    private val file: File,
    private val directory: String,
    private val subDirectory: String,
    private val context: Context,
    private val displayName: String?,
    private val mimeType: String
) {
    fun run(): String? {
        // A missing source returns null before any row or file is created.
        if (!file.exists()) {
            return null
        }
        
        var resultPath: String? = null
        var outputStream: OutputStream? = null
        var inputStream: FileInputStream? = null
        var insertedUri: Uri? = null
        
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                val relativePath = directory + File.separator + subDirectory
                val name = displayName ?: file.name
                val uniqueName = MediaNameResolver.resolveDisplayName(context, relativePath, name)
                val resolver = context.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, uniqueName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                }
                val uri = resolver.insert(MediaStore.Files.getContentUri("external"), values)
                if (uri != null) {
                    insertedUri = uri
                    outputStream = resolver.openOutputStream(uri)
                    resultPath = uri.toString()
                }
            } else {
                val publicDirStr = Environment.getExternalStoragePublicDirectory(directory).toString() + File.separator + subDirectory
                val publicDir = File(publicDirStr)
                if (!publicDir.exists()) {
                    publicDir.mkdirs()
                }
                // When displayName is given, it replaces the source's name; FileOutputStream
                // truncates any existing file with that name.
                val destFile = if (displayName == null) File(publicDir, file.name) else File(publicDir, displayName)
                outputStream = FileOutputStream(destFile)
                resultPath = destFile.absolutePath
            }
            
            // Reached when insert returned null or no stream could be opened. The early return
            // still runs the finally block, where the null result causes any inserted row to be
            // removed.
            if (outputStream == null) {
                resultPath = null
                return null
            }
            
            inputStream = FileInputStream(file)
            val buffer = ByteArray(1024)
            var bytesRead: Int
            // Copies in 1 KB chunks until read reports the end of the stream.
            while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                outputStream.write(buffer, 0, bytesRead)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.log("bererx", e)
            resultPath = null
        } finally {
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // A null result here means the copy did not finish, so the half-written MediaStore
            // entry is deleted rather than left behind. Before API 29, insertedUri stays null and
            // nothing is removed.
            if (resultPath == null) {
                insertedUri?.let {
                    try {
                        context.contentResolver.delete(it, null, null)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
        
        return resultPath
    }
}
