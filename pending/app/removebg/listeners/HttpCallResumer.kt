package app.removebg.listeners

import java.io.IOException
import kotlin.coroutines.Continuation
import app.upload.B_2
import app.upload.e_2
import app.upload.f_2

/**
 * Resumes a Boolean continuation from a callback-style HTTP call. Both mode branches behave the
 * same.
 */
class HttpCallResumer(
    val co: Continuation<Boolean>,
    val mode: Int,
) : f_2 {

    /**
     * The IOException is resumed as a failure, so the suspended caller sees it thrown.
     */
    override fun f(call: e_2, e: IOException) {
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
    override fun c(call: e_2, response: B_2) {
        when (mode) {
            0 -> {
                try {
                    // Only exactly 200 succeeds. Other 2xx codes such as 204 fail with "response
                    // error code 204 " followed by response.d.
                    if (response.e == 200) {
                        this.co.resumeWith(Result.success(true));
                    } else {
                        this.co.resumeWith(Result.failure(
                            IOException("response error code " + response.e + " " + response.d)
                        ));
                    }
                } catch (error: Throwable) {
                    error.printStackTrace();
                    this.co.resumeWith(Result.failure(error));
                }
            }

            else -> {
                try {
                    if (response.e == 200) {
                        this.co.resumeWith(Result.success(true));
                    } else {
                        this.co.resumeWith(Result.failure(
                            IOException("response error code " + response.e + " " + response.d)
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
