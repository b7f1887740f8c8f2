/*
 * Handles the upload-URL reply by decoding data.upload_url as UTF-8, copying the five routing
 * fields into the shared UploadParams and resuming with the decoded URL. A missing upload_url
 * leaves params untouched because it is read first. A later missing key leaves the fields set
 * before it changed, and both cases resume with the exception.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class UploadUrlCallback(
    private val param: WatermarkRemover.UploadParams,
    private val cont: Continuation<String>
) : WatermarkRemover.ResultCallback {

    override fun onSuccess(data: String) {
        with(cont) {
            resumeWith(runCatching {
                val json = JSONObject(data).getJSONObject("data")
                val uploadData = URLDecoder.decode(json.getString("upload_url"), "UTF-8")
                param.bucket = json.getString("buck")
                param.pack = json.getString("pack")
                param.area = json.getString("area")
                param.addition = json.getString("add")
                param.other = json.getString("oth")
                uploadData
            }.onFailure { it.printStackTrace() })
        }
    }

    override fun onError(e: Throwable) = with(cont) {
        e.printStackTrace()
        resumeWithException(e)
    }
}
