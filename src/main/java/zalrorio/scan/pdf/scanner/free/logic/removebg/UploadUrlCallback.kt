package zalrorio.scan.pdf.scanner.free.logic.removebg

import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * Reads the upload URL and the five context values that later requests send back.
 */
class UploadUrlCallback(
    private val param: WatermarkRemover.UploadParams,
    private val cont: Continuation<String>
) : WatermarkRemover.ResultCallback {

    override fun onSuccess(data: String) {
        with(cont) {
            resumeWith(runCatching {
                val data2 = JSONObject(data).getJSONObject("data")
                val uploadData = URLDecoder.decode(data2.getString("upload_url"), "UTF-8")
                // All five keys are required, and a missing one fails the step. Fields assigned
                // before the missing key keep their new values.
                param.bucket = data2.getString("buck")
                param.pack = data2.getString("pack")
                param.area = data2.getString("area")
                param.addition = data2.getString("add")
                param.other = data2.getString("oth")
                uploadData
            }.onFailure { it.printStackTrace() })
        }
    }

    override fun onError(e: Throwable) = with(cont) {
        e.printStackTrace()
        resumeWithException(e)
    }
}
