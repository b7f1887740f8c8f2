package app.action

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formats the file sizes that the compress results show: bytes in steps of 1024 with at most two
 * decimals, so 2097152 reads "2 MB" and 1536 reads "1.5 KB". A negative size (a file that grew)
 * keeps its sign.
 */
object CompressResultHelper {
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    fun formatFileSize(bytes: Long): String {
        var value = Math.abs(bytes).toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.lastIndex) {
            value /= 1024
            unit++
        }
        val format = DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))
        val sign = if (bytes < 0) "-" else ""
        return "$sign${format.format(value)} ${units[unit]}"
    }

    /** The same text as [formatFileSize]. */
    fun formatSize(bytes: Long): String = formatFileSize(bytes)
}
