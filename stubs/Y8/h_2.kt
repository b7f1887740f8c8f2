// A stand-in for Firebase Crashlytics' common utilities (their obfuscated name in the app's build),
// because Crashlytics is not part of this build: the stream helpers do their plain work.
package Y8

import android.util.Log
import java.io.Closeable
import java.io.IOException
import java.io.InputStream

/** Stream helpers of the crash reporter. */
object h_2 {
    /** Reads the whole stream as UTF-8 text. */
    @JvmStatic
    fun j(stream: InputStream): String = stream.bufferedReader(Charsets.UTF_8).readText()

    /** Closes [closeable] when there is one; a failure is only logged with [message]. */
    @JvmStatic
    fun b(closeable: Closeable?, message: String) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
