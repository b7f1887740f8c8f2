package media.util

import android.util.Log

/** The media code's log. */
object MediaLog {
    @JvmStatic
    fun error(tag: String, message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }
}
