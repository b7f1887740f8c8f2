package zalrorio.scan.pdf.scanner.free.logic.removebg

import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The start_process reply of background removal: copies the five context values into params for
 * get_result, then resumes with the source and mask names the reply echoes (empty when it names
 * none). A missing context value fails the step.
 */
class S3ClientProvider(
    private val params: RemoveBgProcessor.RequestParams,
    private val continuation: Continuation<Pair<String, String>>,
) : RemoveBgProcessor.ResultCallback {

    override fun onSuccess(result: String) {
        try {
            val data = JSONObject(result).getJSONObject("data")
            params.bucket = data.getString("buck")
            params.packId = data.getString("pack")
            params.area = data.getString("area")
            params.addInfo = data.getString("add")
            params.otherInfo = data.getString("oth")
            continuation.resume(Pair(data.optString("unique_source_name"), data.optString("unique_mask_name")))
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
