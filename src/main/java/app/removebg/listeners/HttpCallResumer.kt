/*
 * Bridges an OkHttp asynchronous call to a coroutine waiting on a Boolean. A network failure
 * resumes the coroutine with the IOException. A received response resumes it with true only for
 * HTTP 200 and with a failure otherwise. Both mode values take identical paths in each callback.
 */
package app.removebg.listeners

import java.io.IOException
import kotlin.coroutines.Continuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class HttpCallResumer(
    val co: Continuation<Boolean>,
    val mode: Int,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        when (this.mode) {
            0 -> {
                this.co.resumeWith(Result.failure(e));
            }

            else -> {
                this.co.resumeWith(Result.failure(e));
            }
        }
    }

    // Resumes with true on HTTP 200, otherwise with an IOException carrying code and message
    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every branch, including when the catch runs, so the body and
        // connection are released whatever the outcome.
        response.use {
        when (mode) {
            0 -> {
                try {
                    // Only exactly 200 succeeds. Other 2xx codes such as 204 fail with "response
                    // error code 204 " followed by response.message.
                    if (response.code == 200) {
                        this.co.resumeWith(Result.success(true));
                    } else {
                        this.co.resumeWith(Result.failure(
                            IOException("response error code " + response.code + " " + response.message)
                        ));
                    }
                } catch (error: Throwable) {
                    // Any Throwable raised while judging the response is printed and handed to the
                    // coroutine as its failure.
                    error.printStackTrace();
                    this.co.resumeWith(Result.failure(error));
                }
            }

            else -> {
                try {
                    if (response.code == 200) {
                        this.co.resumeWith(Result.success(true));
                    } else {
                        this.co.resumeWith(Result.failure(
                            IOException("response error code " + response.code + " " + response.message)
                        ));
                    }
                } catch (error: Throwable) {
                    error.printStackTrace();
                    this.co.resumeWith(Result.failure(error));
                }
            }
        }
        }
    }
}
