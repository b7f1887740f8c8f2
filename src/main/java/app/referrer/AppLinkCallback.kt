/*
 * Resumes the waiting coroutine with the text of the argument's a, or with null when the argument
 * or its a is null.
 */
package app.referrer

import kotlinx.coroutines.CancellableContinuation

class AppLinkCallback(val continuation: CancellableContinuation<String?>) : com.facebook.applinks.b.a_2 {
    override fun i(appLinkData: com.facebook.applinks.b?) {
        appLinkData?.a?.let {
            continuation.resumeWith(Result.success(it.toString()))
        } ?: run {
            continuation.resumeWith(Result.success(null))
        }
    }
}
