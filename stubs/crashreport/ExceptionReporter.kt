// A stand-in for the Facebook SDK's exception analyzer, because the Facebook SDK is not part of
// this build: reported exceptions go to the log only.
package crashreport

import android.util.Log

/** Hands exceptions caught by the SDK's crash guard to the SDK. */
object ExceptionReporter {
    @JvmStatic
    fun report(error: Throwable) {
        Log.w("ExceptionReporter", error)
    }
}
