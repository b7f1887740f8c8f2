package app.ocr2

import app.ocr2.OcrNetTask.OcrResult
import logging.Logger2
import app.upload.B_2
import app.upload.e_2
import app.upload.f_2
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class S3UploadCallback(

    private val serverUrl: String,
    private val continuation: Continuation<OcrResult>
) : f_2 {

    /**
     * Every HTTP response, whatever its code, resumes with success and an empty uri. Only the code
     * and message are logged.
     */
    override fun c(call: e_2, response: B_2) {
        val msg = response.d
        val code = response.e
        Logger2.log("s3ServerUrl $serverUrl onResponse code:$code $msg")
        val result2 =""
        val success = OcrNetTask.OcrResult.SuccessOcrResult(result2)
        continuation.resume(success)
    }

    /**
     * An IOException resumes with a failed result that carries the exception.
     */
    override fun f(call: e_2, e: IOException) {
        Logger2.log("OcrNetTask onResponse onFailure e:" + e.message)
        val cont = continuation
        val failure = OcrResult.FailedOcrResult(e)
        cont.resume(failure)
    }


}
