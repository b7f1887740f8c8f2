package app.ai.filter

import app.logging.Logger2 as LogUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation

class HandWritingS3ServerCallback(
    private val url: String,
    private val continuation: Continuation<HandWritingRequestTask.NetRequestResult>
) : Callback {

    /**
     * Resumes Success for a successful response status; any other status, like an IOException in
     * onFailure, yields Failed. The code and message are only logged.
     */
    override fun onResponse(call: Call, response: Response) {
        LogUtil.log("s3ServerUrl ${url} onResponse code:${response.code} ${response.message}")
        response.close()
        if (!response.isSuccessful) {
            continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(IOException("Upload failed code:${response.code} ${response.message}"))))
            return
        }
        continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Success("")))
    }

    override fun onFailure(call: Call, e: IOException) {
        LogUtil.log("HandWritingTask onResponse onFailure e:${e.message}")
        continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(e)))
    }

}
