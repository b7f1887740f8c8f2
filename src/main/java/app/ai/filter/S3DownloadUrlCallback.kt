/*
 * Turns a response into a decoded download URL for a suspended caller and resumes with Failed on a
 * missing key, a parse error or a reported failure.
 */
package app.ai.filter

import app.ai.filter.RemoveWatermarkRequestTask.NetRequestResult
import app.bridge2.ErrorLogger
import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class S3DownloadUrlCallback(
    private val continuation: Continuation<NetRequestResult>,
) : RemoveWatermarkRequestTask.ResponseListener {

  override fun onSuccess(message: String) {
    try {
      // This is a case-sensitive substring test on the raw text; text that holds the key only
      // elsewhere still makes the parse below throw, and that is caught.
      if (!message.contains("download_url", false)) {
        continuation.resume(NetRequestResult.Failed(Throwable("no download_url")))
        return
      }
      // The value is URL-decoded as UTF-8 and becomes the Success payload.
      val decode = URLDecoder.decode(JSONObject(message).getJSONObject("data").getString("download_url"), "UTF-8")
      continuation.resume(NetRequestResult.Success(decode))
    } catch (th: Throwable) {
      ErrorLogger.log("postGetS3DownloadUrl", th)
      continuation.resume(NetRequestResult.Failed(th))
    }
  }

  override fun onFailure(error: Throwable) {
    // This path prints the stack trace rather than sending it to ErrorLogger.
    error.printStackTrace()
    continuation.resume(NetRequestResult.Failed(error))
  }
}
