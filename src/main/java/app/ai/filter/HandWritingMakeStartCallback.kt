/*
 * Parses the handwriting make-start response and copies five strings from its data object into the
 * caller's shared TaskParams, then resumes the waiting coroutine with an empty Success. Parse and
 * request errors are logged and resumed as Failed.
 */
package app.ai.filter

import app.bridge2.ErrorLogger
import org.json.JSONObject
import kotlin.coroutines.Continuation

class HandWritingMakeStartCallback(
    private val uploadParams: TransferTask.TaskParams,
    private val continuation: Continuation<HandWritingRequestTask.NetRequestResult>
) : HandWritingRequestTask.ResultListener {

    override fun onSuccess(content: String) = try {
        // Each assignment happens before the next key is read, so a key missing midway leaves the
        // earlier TaskParams fields overwritten when Failed is resumed.
        JSONObject(content).getJSONObject("data").let {
            uploadParams.sourceUrl = it.getString("buck")
            uploadParams.path = it.getString("pack")
            uploadParams.mimeType = it.getString("area")
            uploadParams.name = it.getString("add")
            uploadParams.destination = it.getString("oth")
            continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Success("")))
        }
    } catch (t: Throwable) {
        ErrorLogger.logException("postMakeStartToS3", t)
        continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(t)))
    }

    override fun onFailure(e: Throwable) {
        ErrorLogger.logException("postMakeStartToS3", e)
        continuation.resumeWith(Result.success(HandWritingRequestTask.NetRequestResult.Failed(e)))
    }

}
