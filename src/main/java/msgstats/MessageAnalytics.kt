package msgstats

import android.util.Log

/** Logs that a push message arrived. */
object MessageAnalytics {
    @JvmStatic
    fun logReceived(message: Any?) {
        Log.d("MessageAnalytics", "message received")
    }
}
