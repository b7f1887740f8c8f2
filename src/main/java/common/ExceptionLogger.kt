package common

import app.bridge2.ErrorLogger

/** The paywall pages' way of reporting a caught exception under a tag (see [ErrorLogger]). */
object ExceptionLogger {
    @JvmStatic
    fun log(e: Throwable, tag: String) = ErrorLogger.log(tag, e)
}
