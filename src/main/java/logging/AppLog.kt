package logging

import android.util.Log

/** The app's debug log. */
object AppLog {
    @JvmStatic
    fun debug(message: String) {
        Log.d("AppLog", message)
    }
}
