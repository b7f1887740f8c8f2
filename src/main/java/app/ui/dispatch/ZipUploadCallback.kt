package app.ui.dispatch

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Resumes the suspended upload of a feedback log zip: true when the server answered with a 2xx
 * status, false for any other status, and the failure itself when the call could not be made.
 * [kind] 0 is the zip upload, the only kind there is.
 */
class ZipUploadCallback(
    private val continuation: Continuation<Boolean>,
    val kind: Int
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is not read, so the response is closed here to release the connection.
        response.use { continuation.resume(it.isSuccessful) }
    }
}
