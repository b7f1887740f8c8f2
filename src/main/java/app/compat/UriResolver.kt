package app.compat

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Finds the file behind a Uri another app handed over, where one can be known: a file:// Uri, a
 * document of the device's shared storage, or a media store entry that records its path. Other
 * content (cloud documents, private providers) has no file; callers then copy its content.
 */
object UriResolver {
    private const val EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents"

    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        if (uri.authority == EXTERNAL_STORAGE_AUTHORITY && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids read "primary:Download/a.pdf" for the device's own storage.
            val parts = DocumentsContract.getDocumentId(uri).split(":", limit = 2)
            if (parts.size == 2 && parts[0].equals("primary", ignoreCase = true)) {
                @Suppress("DEPRECATION")
                return File(Environment.getExternalStorageDirectory(), parts[1]).path
            }
            return null
        }
        return try {
            @Suppress("DEPRECATION")
            val column = MediaStore.MediaColumns.DATA
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            // Providers without the column, or that refuse the query, have no known path.
            null
        }
    }

    @JvmStatic
    fun getFile(context: Context, uri: Uri): File? = getPath(context, uri)?.takeIf { it.isNotEmpty() }?.let(::File)

    @JvmStatic
    fun resolveFile(context: Context, uri: Uri): File? = getFile(context, uri)

    /** The name the providing app shows for the content, or the file name of a file:// Uri. */
    @JvmStatic
    fun getDisplayName(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.lastPathSegment
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            } ?: uri.lastPathSegment
        } catch (e: Exception) {
            uri.lastPathSegment
        }
    }
}
