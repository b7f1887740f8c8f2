/*
 * Turns the server's presigned-URL reply or a request error into an OcrResult and resumes the
 * stored continuation with it.
 */
package app.ocr2

import app.bridge2.ErrorLogger
import app.ocr2.OcrNetTask.OcrResult
import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class UploadUrlCallback(private val continuation: Continuation<OcrResult>)
{
     fun onFailure(e: Throwable) {
        ErrorLogger.logError("postGetS3UploadUrl", e)
         val result = OcrResult.FailedOcrResult(e)
        continuation.resume(result)
    }

     fun onResponse(body: String) {
        val cont = continuation
        try {
            val data = JSONObject(body)
            // Expects {"data":{"upload_url":...}}, and the URL is percent-decoded, so %2F becomes
            // a slash. A missing key or bad JSON goes to the catch below and fails.
            val uploadUrl = data.getJSONObject("data").getString("upload_url")
            val result =  URLDecoder.decode(uploadUrl, "UTF-8")!!
            val success = OcrResult.SuccessOcrResult(result)
            cont.resume(success)
        } catch (e: Throwable) {
            ErrorLogger.logError("postGetS3UploadUrl", e)
            val result = OcrResult.FailedOcrResult(e)
            cont.resume(result)
        }
    }
}
