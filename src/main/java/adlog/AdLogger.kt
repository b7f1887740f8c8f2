package adlog

import android.util.Log

/** The ad engine's debug log: lines go to the log under the tag "AdLogger" unless a tag is given. */
object AdLogger {
    private const val TAG = "AdLogger"

    @JvmStatic
    fun log(tag: String?, message: String) {
        Log.d(tag ?: TAG, message)
    }
}
