package files.media

import java.util.Locale

object MediaFileMimeTypes {

    fun getMimeType(item: MediaFileModel): String {
        val formats = DocumentFormat.values()
        val fileName = item.fileName
        val parts = fileName.split(".")
        val extension = (if (parts.size > 1) ".${parts.last()}" else "").lowercase(Locale.ROOT)
        val match = formats.firstOrNull { it.extension == extension }
        return match?.mimeType ?: "*/*"
    }
}
