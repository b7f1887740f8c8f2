/*
 * Turns an OkHttp callback into a suspended Boolean result. Each response or failure resumes the
 * continuation once, with true on success or an exception otherwise. The type given at
 * construction picks which status codes count as success.
 */
package app.ui.dispatch

import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import java.io.IOException

internal class HttpCallback(
    private val continuation: Continuation<Boolean>,
    private val type: Int
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        when (type) {
            // 0: file upload, where 204 also counts as success
            0 -> {
                try {
                    // The code is read before close, so the response is released whatever the
                    // outcome.
                    val code = response.code
                    response.close()
                    if (code == 200 || code == 204) {
                        continuation.resume(true)
                    } else {
                        continuation.resumeWithException(IOException("upload response code $code"))
                    }
                } catch (t: Throwable) {
                    // An error from closing is passed to the continuation, so the caller does not
                    // stay suspended.
                    continuation.resumeWithException(t)
                }
            }

            else -> {
                // Any type other than 0 accepts only 200, so a 204 fails here.
                val code = response.code
                try {
                    response.close()
                    if (code == 200) {
                        continuation.resume(true)
                    } else {
                        // The failure message carries the response message next to the code.
                        continuation.resumeWithException(
                            IOException("response error code $code ${response.message}")
                        )
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                    continuation.resumeWithException(t)
                }
            }
        }
    }

    /**
     * Network errors, timeouts and cancellation arrive here instead of onResponse, and the
     * exception goes straight to the caller.
     */
    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }
}
