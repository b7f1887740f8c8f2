package app.util

import java.io.Closeable

/**
 * Closing streams at the end of a job.
 */
object StreamUtils {
    /** Closes [closeable] if there is one; an error while closing is dropped. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
