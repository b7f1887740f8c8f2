package bridge

import android.util.Log

/** The messages of the host bridge: the query [Mode] and the answer sent for an error. */
object Messages {
    /** What a query asks for. */
    enum class Mode { ALL, CURRENT }

    /** The answer for a failed call: the error's class, message and details. */
    @JvmStatic
    fun wrapError(exception: Throwable): List<Any?> =
        listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}")
}
