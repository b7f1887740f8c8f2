package app.bridge2

import android.graphics.Matrix
import android.util.Log

/**
 * Records caught errors under a short tag in the log, so that a failure that the caller handles
 * still leaves a trace; and maps EXIF orientations to the matrix that shows a picture upright.
 */
object ErrorLogger {
    private const val LOG_TAG = "ErrorLogger"

    /** Engine channel handler [kind] (app/replies/ReplyHandler stand-in). */
    operator fun invoke(kind: Int): channel.MessageChannel.Handler<Any?> = app.replies.ReplyHandler(kind)

    /** The last error logged since the last [clear], or null. */
    @Volatile
    @JvmStatic
    var lastError: Throwable? = null
        private set

    @JvmStatic
    fun log(tag: String, error: Throwable?) {
        lastError = error
        Log.e(LOG_TAG, tag, error)
    }

    /** Forgets the last error, as a new edit step starts. */
    @JvmStatic
    fun clear() {
        lastError = null
    }

    /** Ends a debug message with the offset and writes it under tag. */
    @JvmStatic
    fun appendOffset(message: StringBuilder, offset: Long, tag: String) {
        Log.w(tag, message.append(offset).toString())
    }

    /** Ends a debug message with suffix and writes it under tag. */
    @JvmStatic
    fun logBuilder(message: StringBuilder, suffix: String, tag: String) {
        Log.w(tag, message.append(suffix).toString())
    }

    /** Ends a debug message with value and writes it under tag. */
    @JvmStatic
    fun logLong(message: StringBuilder, value: Long, tag: String) {
        Log.w(tag, message.append(value).toString())
    }

    /** Ends an error message with value and writes it under tag as an error. */
    @JvmStatic
    fun logError(message: StringBuilder, value: Long, tag: String) {
        Log.e(tag, message.append(value).toString())
    }

    @JvmStatic
    fun logError(tag: String, error: Throwable?) = log(tag, error)

    @JvmStatic
    fun logException(tag: String, error: Throwable?) = log(tag, error)

    @JvmStatic
    fun logE(tag: String, error: Throwable?) = log(tag, error)

    @JvmStatic
    fun l(tag: String, error: Throwable?) = log(tag, error)

    @JvmStatic
    fun report(tag: String, error: Throwable?) = log(tag, error)

    /** [report] with the error first, as the reader's save step calls it. */
    @JvmStatic
    fun report(error: Throwable?, tag: String) = log(tag, error)

    @JvmStatic
    fun reportError(tag: String, error: Throwable?) = log(tag, error)

    /**
     * The transform for an EXIF orientation (2 to 8: flips and rotations); 1 and unknown values
     * give the identity.
     */
    @JvmStatic
    fun getOrientationMatrix(orientation: Int): Matrix {
        val matrix = Matrix()
        when (orientation) {
            2 -> matrix.setScale(-1f, 1f)
            3 -> matrix.setRotate(180f)
            4 -> { matrix.setRotate(180f); matrix.postScale(-1f, 1f) }
            5 -> { matrix.setRotate(90f); matrix.postScale(-1f, 1f) }
            6 -> matrix.setRotate(90f)
            7 -> { matrix.setRotate(-90f); matrix.postScale(-1f, 1f) }
            8 -> matrix.setRotate(-90f)
        }
        return matrix
    }

    /** The named pen colour of an ARGB colour; a colour with no name counts as gray. */
    @JvmStatic
    fun getPenColorType(color: Int): PenColorType =
        PenColorType.entries.firstOrNull { it.argb == color } ?: PenColorType.GRAY

    @JvmStatic
    fun toMatrix(orientation: Int): Matrix = getOrientationMatrix(orientation)
}

/** Logs error under this tag, as ErrorLogger.log does. */
@JvmName("logErrorWithTag")
fun String.logError(error: Throwable?) = ErrorLogger.log(this, error)

/** Logs error under tag, as ErrorLogger.log does. */
fun logError(tag: String, error: Throwable?) = ErrorLogger.log(tag, error)
