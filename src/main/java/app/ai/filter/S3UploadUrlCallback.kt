/*
 * Resumes a suspended caller with the decoded upload URL and fills params from the same data
 * object. A malformed response or a reported failure resumes with Failed instead.
 */
package app.ai.filter

import app.ai.filter.RemoveWatermarkRequestTask.NetRequestResult
import app.ai.filter.TransferTask.TaskParams
import app.bridge2.ErrorLogger
import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class S3UploadUrlCallback(
    private val params: TaskParams,
    private val continuation: Continuation<NetRequestResult>,
) : RemoveWatermarkRequestTask.ResponseListener {

  override fun onSuccess(message: String) {
    try {
      val data = JSONObject(message).getJSONObject("data")
      // Read before the params fields, so a missing upload_url leaves params untouched, while a
      // key missing later leaves the earlier fields set.
      val decode = URLDecoder.decode(data.getString("upload_url"), "UTF-8")
      params.sourceUrl = data.getString("buck")
      params.path = data.getString("pack")
      params.destination = data.getString("area")
      params.name = data.getString("add")
      params.mimeType = data.getString("oth")
      continuation.resume(NetRequestResult.Success(decode))
    } catch (th: Throwable) {
      ErrorLogger.log("postGetS3UploadUrl", th)
      continuation.resume(NetRequestResult.Failed(th))
    }
  }

  override fun onFailure(error: Throwable) {
    ErrorLogger.log("postGetS3UploadUrl", error)
    continuation.resume(NetRequestResult.Failed(error))
  }
}
