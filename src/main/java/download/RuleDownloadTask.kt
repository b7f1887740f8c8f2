package download

import android.util.Log
import java.io.File
import java.net.URL

/**
 * Downloads a rule file from [url] into [file] on a background thread and then hands the file to
 * the [callback]; nothing is handed on when the download fails.
 */
class RuleDownloadTask(private val url: String, private val file: File, private val callback: Callback) {
    fun execute() {
        Thread {
            try {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                callback.loadRules(file)
            } catch (e: Exception) {
                file.delete()
                Log.w("RuleDownloadTask", "download of $url failed", e)
            }
        }.start()
    }

    /** Loads the rules from a downloaded file. */
    fun interface Callback {
        fun loadRules(file: File)
    }
}
