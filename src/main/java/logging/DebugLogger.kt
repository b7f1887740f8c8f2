package logging

import debug.DebugLog

/**
 * Developer trace lines of the drawing screens, written through [DebugLog].
 */
object DebugLogger {
    @JvmStatic
    val instance: DebugLogger
        get() = this

    fun log(message: String) = DebugLog.log(message)
}
