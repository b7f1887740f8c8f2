package app.log

import android.util.Log

/** The ad views' error log: lines go to the log under the tag "AdLog" unless a tag is given. */
object AdLog {
    private const val TAG = "AdLog"

    @JvmStatic
    fun e(tag: String?, message: String) {
        Log.e(tag ?: TAG, message)
    }
}
