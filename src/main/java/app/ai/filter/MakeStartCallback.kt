/*
 * Bridges a response listener to a suspended caller. onSuccess copies five string fields of the
 * response's data object into params and resumes with an empty Success, while a parse error or a
 * reported failure resumes with Failed.
 */
package app.ai.filter

import app.ai.filter.RemoveWatermarkRequestTask.NetRequestResult
import app.ai.filter.TransferTask.TaskParams
import app.bridge2.ErrorLogger
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MakeStartCallback(
    private val params: TaskParams,
    private val continuation: Continuation<NetRequestResult>,
) : RemoveWatermarkRequestTask.ResponseListener {

  override fun onSuccess(message: String) {
    try {
      // A missing data object or key throws and is caught below; fields assigned before that key
      // stay written into params.
      val data = JSONObject(message).getJSONObject("data")
      params.sourceUrl = data.getString("buck")
      params.path = data.getString("pack")
      params.destination = data.getString("area")
      params.name = data.getString("add")
      params.mimeType = data.getString("oth")
      continuation.resume(NetRequestResult.Success(""))
    } catch (th: Throwable) {
      ErrorLogger.log("postMakeStartToS3", th)
      continuation.resume(NetRequestResult.Failed(th))
    }
  }

  override fun onFailure(error: Throwable) {
    ErrorLogger.log("postMakeStartToS3", error)
    continuation.resume(NetRequestResult.Failed(error))
  }
}
