// A stand-in for the upload-answer callback of Google Analytics for Firebase (app measurement; its
// obfuscated name in the app's build), because that SDK is not part of this build.
package d6

import java.io.IOException

/** Hears how one upload ended: the app id, HTTP status, error, body and headers. */
interface v_2 {
    fun a(s: String?, i: Int, e: IOException?, bs: ByteArray?, map: Map<*, *>?)
}
