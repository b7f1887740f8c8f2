package app.ui.dispatch

import app.upload.B_2
import app.upload.e_2
import app.upload.f_2

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import java.io.IOException

/**
 * type picks the success rule: 0 accepts 200 or 204, any other value only 200.
 */
internal class HttpCallback(
    private val continuation: Continuation<Boolean>,
    private val type: Int
) : f_2 {

    override fun c(call: e_2, response: B_2) {
        when (type) {
            // 0: file upload, where 204 also counts as success
            0 -> {
                try {
                    val code = response.e
                    // The code is read before close, so the response is released before resuming.
                    response.close()
                    if (code == 200 || code == 204) {
                        continuation.resume(true)
                    } else {
                        continuation.resumeWithException(IOException("upload response code $code"))
                    }
                } catch (t: Throwable) {
                    continuation.resumeWithException(t)
                }
            }

            else -> {
                val code = response.e
                try {
                    if (code == 200) {
                        continuation.resume(true)
                    } else {
                        // The failure message carries response.d next to the code.
                        continuation.resumeWithException(
                            IOException("response error code $code ${response.d}")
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
     * Transport failures resume with the same IOException, unwrapped.
     */
    override fun f(call: e_2, e: IOException) {
        continuation.resumeWithException(e)
    }
}
