/*
 * Completes the suspended startProcess. On success it copies buck, pack, area, add and oth from
 * the reply's data object into the shared UploadParams and resumes with true, so later result
 * queries send these values. A missing key or malformed JSON resumes with that exception instead,
 * as does any failure passed in from post.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

class StartProcessCallback(
    private val params: HandWritingTask.UploadParams,
    private val continuation: Continuation<Boolean>
) : HandWritingTask.TaskCallback {

    override fun onSuccess(data: String) {
        val params = this.params
        try {
            val jdata = JSONObject(data).getJSONObject("data")
            params.bucket = jdata.getString("buck")
            params.packId = jdata.getString("pack")
            params.area = jdata.getString("area")
            params.addition = jdata.getString("add")
            params.other = jdata.getString("oth")
            continuation.resume(true)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            continuation.resumeWithException(throwable)
        }
    }

    override fun onFailure(throwable: Throwable) {
        throwable.printStackTrace()
        continuation.resumeWithException(throwable)
    }
}
