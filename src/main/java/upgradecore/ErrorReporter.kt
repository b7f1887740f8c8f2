package upgradecore

import tracking.ErrorTracker

/** Reports errors of the update and consent prompts to the error log. */
class ErrorReporter private constructor() {
    fun report(error: Throwable) = ErrorTracker.log(error, "upgrade")

    companion object {
        private val instance = ErrorReporter()

        @JvmStatic
        fun getInstance(): ErrorReporter = instance
    }
}
