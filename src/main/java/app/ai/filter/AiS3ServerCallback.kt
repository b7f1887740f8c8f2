/*
 * Connects an OkHttp upload call to a suspended coroutine by resuming it with a TransferTask
 * result once the call completes.
 */
package app.ai.filter

import app.logging.Logger2 as LogUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation

class AiS3ServerCallback(
    private val url: String,
    private val continuation: Continuation<TransferTask.Result>
) : Callback {

    /**
     * A successful HTTP response resumes Success; any other code, like an IOException in
     * onFailure, resumes Failed. The code is only logged.
     */
    override fun onResponse(call: Call, response: Response) {
        LogUtil.log("s3ServerUrl ${url} onResponse code:${response.code} ${response.message}")
        // Closing first frees the connection. The code, message and isSuccessful come from the
        // status line that was already read, so they can still be used after close.
        response.close()
        if (!response.isSuccessful) {
            // isSuccessful covers codes 200 to 299; a 403, for example, becomes Failed with that
            // code and message in the IOException.
            continuation.resumeWith(Result.success(TransferTask.Result.Failed(IOException("Upload failed code:${response.code} ${response.message}"))))
            return
        }
        continuation.resumeWith(Result.success(TransferTask.Result.Success("")))
    }

    override fun onFailure(call: Call, e: IOException) {
        LogUtil.log("NetRequestLog onResponse onFailure e:${e.message}")
        continuation.resumeWith(Result.success(TransferTask.Result.Failed(e)))
    }

}
