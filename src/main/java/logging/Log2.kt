package logging

import android.util.Log

/** Writes the log lines of the app's ad-video and ad-image loading code to Logcat. */
object Log2 {
    /** Logs [message] as a warning under [tag], or under "Log2" when no tag is given. */
    @JvmStatic
    fun warn(tag: String?, message: String) {
        Log.w(tag ?: "Log2", message)
    }

    /** Logs [message] as a warning under the default tag. */
    @JvmStatic
    fun warn(message: String) {
        Log.w("Log2", message)
    }

    /** Logs [message] at debug level under [tag], or under "Log2" when no tag is given. */
    @JvmStatic
    fun debug(tag: String?, message: String) {
        Log.d(tag ?: "Log2", message)
    }

    /** Logs [message] at info level under [tag], or under "Log2" when no tag is given. */
    @JvmStatic
    fun log(tag: String?, message: String) {
        Log.i(tag ?: "Log2", message)
    }

    /** Logs [message] as an error under the default tag. */
    @JvmStatic
    fun logError(message: String) {
        Log.e("Log2", message)
    }
}
