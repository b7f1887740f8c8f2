/*
 * Resumes a suspended upload with the outcome of an OkHttp call.
 */
package app.ai.filter

import app.ai.filter.RemoveWatermarkRequestTask.NetRequestResult
import app.logging.Logger2
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * A successful HTTP response resumes with Success; error codes and transport failures resume
 * with Failed. The response code is only logged.
 */
class RemoveWatermarkCallback(
    private val s3ServerUrl: String,
    private val continuation: Continuation<NetRequestResult>,
) : Callback {

  override fun onFailure(call: Call, e: IOException) {
    Logger2.log("RemoveWatermark onResponse onFailure e:" + e.message)
    continuation.resume(NetRequestResult.Failed(e))
  }

  override fun onResponse(call: Call, response: Response) {
    Logger2.log("s3ServerUrl " + s3ServerUrl + " onResponse code:" + response.code + " " + response.message)
    // Closed right after logging because no body is read; code and message stay readable
    // afterwards.
    response.close()
    // isSuccessful covers codes 200 to 299; for example, 403 resumes with Failed carrying that
    // code and message.
    if (!response.isSuccessful) {
      continuation.resume(NetRequestResult.Failed(IOException("Upload failed code:" + response.code + " " + response.message)))
      return
    }
    continuation.resume(NetRequestResult.Success(""))
  }
}
