/*
 * Turns one callback-style request into a resumed Boolean continuation: onSuccess copies five
 * strings from the JSON body's "data" object into the shared RequestParams and resumes with true,
 * while a parse error or onFailure resumes it with the exception.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

class RemoveBgConfigCallback(
  private val config: RemoveBgProcessor.RequestParams,
  private val continuation: Continuation<Boolean>,
) : RemoveBgProcessor.ResultCallback {

  override fun onSuccess(body: String) {
    try {
      // A missing key makes getString throw, so config keeps any fields already set before that
      // key.
      JSONObject(body).getJSONObject("data").run {
        config.bucket = getString("buck")
        config.packId = getString("pack")
        config.area = getString("area")
        config.addInfo = getString("add")
        config.otherInfo = getString("oth")
      }
      continuation.resume(true)
    } catch (e: Throwable) {
      e.printStackTrace()
      continuation.resumeWithException(e)
    }
  }

  override fun onFailure(e: Throwable) {
    e.printStackTrace()
    continuation.resumeWithException(e)
  }
}
