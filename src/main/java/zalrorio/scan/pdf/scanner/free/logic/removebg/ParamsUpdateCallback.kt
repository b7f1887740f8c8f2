/*
 * Handles the start-process reply by copying data.buck, pack, area, add and oth into the shared
 * UploadParams and then resuming with true. It never resumes with false. Bad JSON or a missing key
 * resumes with the exception, and any fields copied before the missing key stay changed.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/** 参数更新回调 */
class ParamsUpdateCallback(
    private val param: WatermarkRemover.UploadParams,
    private val cont: Continuation<Boolean>
) : WatermarkRemover.ResultCallback {

    override fun onSuccess(data: String) {
        with(cont) {
            resumeWith(runCatching {
                val json = JSONObject(data).getJSONObject("data")
                param.bucket = json.getString("buck")
                param.pack = json.getString("pack")
                param.area = json.getString("area")
                param.addition = json.getString("add")
                param.other = json.getString("oth")
                true
            }.onFailure { it.printStackTrace() })
        }
    }

    override fun onError(e: Throwable) = with(cont) {
        e.printStackTrace()
        resumeWithException(e)
    }
}
