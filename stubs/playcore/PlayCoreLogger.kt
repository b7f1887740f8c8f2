// A stand-in for the internal logger of Google Play Core (its app-update library), because Play
// Core is not served from Maven Central: a logger known by its tag; its lines go to Logcat.
package playcore

import android.util.Log

class PlayCoreLogger(val tag: String) {
    fun error(message: String) {
        Log.e(tag, message)
    }

    fun log(message: String, vararg args: Any?) {
        Log.i(tag, message)
    }
}
