/*
 * Turns file names into MIME types through Android's MimeTypeMap and pulls a display name from a
 * path, returning fallbacks instead of throwing.
 */
package files.media

import android.provider.MediaStore
import android.webkit.MimeTypeMap

import java.util.ArrayList

import app.bridge2.ErrorLogger

object MimeTypeHelper {

    @JvmField
    val storageVolumes = arrayOf(
        MediaStore.VOLUME_EXTERNAL,
        MediaStore.VOLUME_INTERNAL
    )

    @JvmStatic
    fun addMimeTypes(list: ArrayList<String>, names: Array<String>) {
        val map = MimeTypeMap.getSingleton()
        for (name in names) {
            // substringAfterLast keeps the whole name when there is no dot, so "report.pdf" and
            // "pdf" both look up "pdf"; unknown extensions add nothing.
            val ext = name.substringAfterLast(".", name)
            val mime = map.getMimeTypeFromExtension(ext)
            if (mime != null) list.add(mime)
        }
    }

    fun getFileNameOrDefault(fileType: Int, path: String): String {
        val defaultName = if (fileType == 2) "unknown.doc" else "unknown.pdf"
        return try {
            val parts = path.split("/")
            // The last segment after "/" is the name, so "/a/b.pdf" gives "b.pdf"; a path without
            // "/" gives the default, and a trailing "/" gives an empty name.
            if (parts.size > 1) parts[parts.size - 1] else defaultName
        } catch (e: Exception) {
            ErrorLogger.logError("mmsutigpd", e)
            defaultName
        }
    }
}
