/*
 * Parses the make-start response and copies five strings from its data object into the caller's
 * shared TaskParams, then resumes the waiting coroutine with an empty Success. Parse and request
 * errors are logged and resumed as Failed rather than thrown.
 */
package app.ai.filter

import app.bridge2.ErrorLogger
import org.json.JSONObject
import kotlin.coroutines.Continuation

class AiMakeStartCallback(
    private val uploadParams: TransferTask.TaskParams,
    private val continuation: Continuation<TransferTask.Result>
) : AiFilterRequestTask.ResultCallback {

    override fun onSuccess(content: String) = try {
        // Fields are set one at a time, so a key missing partway through leaves the earlier fields
        // already overwritten when the catch resumes Failed.
        JSONObject(content).getJSONObject("data").let {
            uploadParams.sourceUrl = it.getString("buck")
            uploadParams.path = it.getString("pack")
            uploadParams.mimeType = it.getString("area")
            uploadParams.name = it.getString("add")
            uploadParams.destination = it.getString("oth")
            continuation.resumeWith(Result.success(TransferTask.Result.Success("")))
        }
    } catch (t: Throwable) {
        ErrorLogger.logException("postMakeStartToS3", t)
        continuation.resumeWith(Result.success(TransferTask.Result.Failed(t)))
    }

    override fun onError(e: Throwable) {
        ErrorLogger.logException("postMakeStartToS3", e)
        continuation.resumeWith(Result.success(TransferTask.Result.Failed(e)))
    }

}
