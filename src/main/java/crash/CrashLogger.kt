package crash

import app.bridge2.ErrorLogger

/** The settings screen's way of reporting a caught exception under a tag (see [ErrorLogger]). */
class CrashLogger private constructor() {
    fun log(e: Throwable, tag: String) = ErrorLogger.log(tag, e)

    companion object {
        @JvmStatic
        val instance = CrashLogger()
    }
}
