package sdklog

import android.util.Log

/** Writes the warnings of the app's ad-video code to Logcat. */
object SdkLogger {
    /** Logs [message] as a warning under [tag], or under "SdkLogger" when no tag is given. */
    @JvmStatic
    fun warn(tag: String?, message: String) {
        Log.w(tag ?: "SdkLogger", message)
    }
}
