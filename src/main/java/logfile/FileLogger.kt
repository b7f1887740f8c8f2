package logfile

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes debug lines (analytics events in debug mode) to files/analytics.log, one timestamped
 * line each.
 */
object FileLogger {
    @JvmStatic
    @Synchronized
    fun write(context: Context, content: String) {
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        File(context.filesDir, "analytics.log").appendText("$stamp $content\n")
    }
}
