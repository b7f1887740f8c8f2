package app.log

import app.bridge2.ErrorLogger

/**
 * Reports exceptions that were caught and handled, so they are not lost; they go to the app's
 * error log.
 */
class ExceptionReporter private constructor() {

    fun report(error: Throwable) {
        ErrorLogger.log("ExceptionReporter", error)
    }

    companion object {
        private val instance = ExceptionReporter()

        @JvmStatic
        fun getInstance(): ExceptionReporter = instance
    }
}
