package share

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.util.concurrent.Callable

/**
 * Copies a file into the device's public storage, under [relativePath]/[subPath] (for example
 * Documents/ACE Scanner), as [targetDisplayName]. From Android Q on it goes through MediaStore
 * and the result is the content uri as a string; before Q the file is copied on disk and the
 * result is its path. A failed save gives null.
 */
class InsertFileTask(
    private val context: Context,
    private val sourceFile: File,
    private val targetDisplayName: String,
    private val mimeType: String,
    private val relativePath: String,
    private val subPath: String
) : Callable<String?> {

    /** The form the gallery export uses; [owner] is not needed for the copy. */
    constructor(
        owner: Any?,
        activity: Context,
        file: File,
        name: String,
        mimeType: String,
        relativePath: String,
        subPath: String
    ) : this(activity, file, name, mimeType, relativePath, subPath)

    fun run(): String? = call()

    override fun call(): String? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) insertIntoMediaStore() else copyOnDisk()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    private fun insertIntoMediaStore(): String? {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, targetDisplayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath + File.separator + subPath)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = resolver.insert(collectionFor(relativePath), values) ?: return null
        val out = resolver.openOutputStream(uri)
        if (out == null) {
            resolver.delete(uri, null, null)
            return null
        }
        out.use { stream -> sourceFile.inputStream().use { it.copyTo(stream) } }
        values.clear()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        return uri.toString()
    }

    private fun copyOnDisk(): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(relativePath), subPath)
        dir.mkdirs()
        val target = File(dir, targetDisplayName)
        sourceFile.copyTo(target, overwrite = true)
        return target.absolutePath
    }

    private fun collectionFor(relativePath: String): Uri = when (relativePath) {
        Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM ->
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        Environment.DIRECTORY_DOWNLOADS -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
        else -> MediaStore.Files.getContentUri("external")
    }
}
