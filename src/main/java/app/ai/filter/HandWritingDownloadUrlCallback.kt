/*
 * Converts the response to a handwriting download-URL request into a NetRequestResult and resumes
 * the waiting coroutine. A missing key, a parse error and a request failure all come back as
 * Failed inside Result.success, never as a thrown exception.
 */
package app.ai.filter

import app.bridge2.ErrorLogger
import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation

class HandWritingDownloadUrlCallback(private val continuation: Continuation<HandWritingRequestTask.NetRequestResult>) : HandWritingRequestTask.ResultListener {
    override fun onSuccess(content: String) = try {
        // This is a case-sensitive text check. A body with the key outside data passes here, then
        // getJSONObject or getString throws and the catch resumes Failed.
        if (content.contains("download_url", false)) {
            val url = URLDecoder.decode(JSONObject(content).getJSONObject("data").getString("download_url"), "UTF-8")
            continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Success(url)))
        } else {
            continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(Throwable("no download_url"))))
        }
    } catch (t: Throwable) {
        ErrorLogger.logException("postGetS3DownloadUrl", t)
        continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(t)))
    }

    override fun onFailure(e: Throwable) {
        e.printStackTrace()
        continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(e)))
    }


}
