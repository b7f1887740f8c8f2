package iaplog

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log of purchase steps: one timestamped line a step, appended to files/iap.log; the
 * file is cut back to its newer half once it passes 256 KB.
 */
object IapLog {
    private const val MAX_BYTES = 256 * 1024

    fun file(context: Context): File = File(context.filesDir, "iap.log")

    @Synchronized
    fun write(context: Context, content: String) {
        val file = file(context)
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        file.appendText("$stamp $content\n")
        if (file.length() > MAX_BYTES) {
            val text = file.readText()
            file.writeText(text.substring(text.indexOf('\n', text.length / 2) + 1))
        }
    }
}
