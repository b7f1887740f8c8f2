/*
 * Turns the response to a download-URL request into a TransferTask result and resumes the waiting
 * coroutine with it. A missing key, a parse error and a request failure all come back as Failed
 * inside Result.success, so the suspended caller never gets a thrown exception.
 */
package app.ai.filter

import app.bridge2.ErrorLogger
import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation

class AiDownloadUrlCallback(private val continuation: Continuation<TransferTask.Result>) : AiFilterRequestTask.ResultCallback {
    override fun onSuccess(content: String) = try {
        // This is a case-sensitive text check made before parsing; a body that names the key
        // outside data still passes, and the throw from getJSONObject or getString ends in the
        // catch.
        if (content.contains("download_url", false)) {
            val url = URLDecoder.decode(JSONObject(content).getJSONObject("data").getString("download_url"), "UTF-8")
            continuation.resumeWith(Result.success(TransferTask.Result.Success(url)))
        } else {
            continuation.resumeWith(Result.success(TransferTask.Result.Failed(Throwable("no download_url"))))
        }
    } catch (t: Throwable) {
        ErrorLogger.logException("postGetS3DownloadUrl", t)
        continuation.resumeWith(Result.success(TransferTask.Result.Failed(t)))
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        continuation.resumeWith(Result.success(TransferTask.Result.Failed(e)))
    }

}
