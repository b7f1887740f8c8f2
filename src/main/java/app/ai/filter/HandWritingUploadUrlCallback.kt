/*
 * Handles the handwriting upload-URL response. It decodes upload_url, copies five strings from
 * data into the shared TaskParams, and resumes the waiting coroutine with the decoded URL as
 * Success. Errors from parsing or from the request are logged and resumed as Failed, not thrown.
 */
package app.ai.filter

import app.bridge2.ErrorLogger
import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation

class HandWritingUploadUrlCallback(
    private val uploadParams: TransferTask.TaskParams,
    private val continuation: Continuation<HandWritingRequestTask.NetRequestResult>
) : HandWritingRequestTask.ResultListener {

    override fun onSuccess(content: String) = try {
        JSONObject(content).getJSONObject("data").let {
            // The URL is decoded first, so a missing upload_url fails before any TaskParams field
            // changes. For example, %3A becomes a colon and + becomes a space.
            val url = URLDecoder.decode(it.getString("upload_url"), "UTF-8")
            uploadParams.sourceUrl = it.getString("buck")
            uploadParams.path = it.getString("pack")
            uploadParams.mimeType = it.getString("area")
            uploadParams.name = it.getString("add")
            uploadParams.destination = it.getString("oth")
            continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Success(url)))
        }
    } catch (t: Throwable) {
        ErrorLogger.logException("postGetS3UploadUrl", t)
        continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(t)))
    }

    override fun onFailure(e: Throwable) {
        ErrorLogger.logException("postGetS3UploadUrl", e)
        continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(e)))
    }

}
