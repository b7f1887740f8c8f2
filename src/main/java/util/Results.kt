package util

import android.util.Log

/**
 * The answers a message handler sends back: a one-item list for a result, and the text of an
 * error.
 */
object Results {
    @JvmStatic
    fun wrap(value: Any?): List<Any?> = arrayListOf(value)

    @JvmStatic
    fun describe(e: Throwable): String = Log.getStackTraceString(e)
}
