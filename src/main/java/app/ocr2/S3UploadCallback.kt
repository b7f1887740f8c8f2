package app.ocr2

import app.ocr2.OcrNetTask.OcrResult
import app.logging.Logger2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class S3UploadCallback(

    private val serverUrl: String,
    private val continuation: Continuation<OcrResult>
) : Callback {

    /**
     * A successful HTTP response resumes with success and an empty uri; any other code resumes with
     * a failed result. Only the code and message are logged.
     */
    override fun onResponse(call: Call, response: Response) {
        response.close()
        val msg = response.message
        val code = response.code
        Logger2.log("s3ServerUrl $serverUrl onResponse code:$code $msg")
        if (!response.isSuccessful) {
            continuation.resume(OcrResult.FailedOcrResult(IOException("Upload failed code:$code $msg")))
            return
        }
        val success = OcrNetTask.OcrResult.SuccessOcrResult("")
        continuation.resume(success)
    }

    /**
     * An IOException resumes with a failed result that carries the exception.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger2.log("OcrNetTask onResponse onFailure e:" + e.message)
        val cont = continuation
        val failure = OcrResult.FailedOcrResult(e)
        cont.resume(failure)
    }


}
