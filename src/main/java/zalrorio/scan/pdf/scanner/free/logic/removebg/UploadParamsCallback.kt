/*
 * Completes the suspended requestUploadUrl. From the reply's data object it URL-decodes upload_url
 * as UTF-8, so %2F becomes / and + becomes a space. It also copies the five fields that
 * startProcess sends next into the shared UploadParams. A missing key or parse error resumes with
 * that exception, as does a failure from post.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import java.net.URLDecoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

class UploadParamsCallback(
    private val params: HandWritingTask.UploadParams,
    private val continuation: Continuation<String>
) : HandWritingTask.TaskCallback {
    override fun onSuccess(data: String) {
        try {
            val jdata = JSONObject(data).getJSONObject("data")
            val uploadUrl = URLDecoder.decode(jdata.getString("upload_url"), "UTF-8")
            params.bucket = jdata.getString("buck")
            params.packId = jdata.getString("pack")
            params.area = jdata.getString("area")
            params.addition = jdata.getString("add")
            params.other = jdata.getString("oth")
            continuation.resume(uploadUrl)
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
