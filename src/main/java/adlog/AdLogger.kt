package adlog

import android.content.Context
import android.util.Log

/** The ad engine's debug log: lines go to the log under the tag "AdLogger" unless a tag is given. */
object AdLogger {
    private const val TAG = "AdLogger"

    /** Also told each ad log line where the app hands them on (a debug screen); none by default. */
    @JvmField
    var logListener: @JvmSuppressWildcards ((Context, String) -> Unit)? = null

    @JvmStatic
    fun log(tag: String?, message: String) {
        Log.d(tag ?: TAG, message)
    }
}
