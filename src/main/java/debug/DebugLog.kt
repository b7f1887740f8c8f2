package debug

import android.util.Log

/**
 * Debug lines for developers, written to the log under the tag "DebugLog".
 */
object DebugLog {
    private const val TAG = "DebugLog"

    @JvmStatic
    fun getInstance(): DebugLog = this

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun print(message: String) = log(message)

    @JvmStatic
    fun d(message: String) = log(message)
}
