// A stand-in for the myTarget ad SDK's obfuscated debug log, because that SDK is not part of this
// build: messages go to Logcat.
package D4

import android.util.Log

class a_2 {
    companion object {
        @JvmStatic
        fun e(tag: String?, message: String) {
            Log.d(tag ?: "myTarget", message)
        }
    }
}
