/*
 * Handles the get_2_up_url_by_uni_name reply. It URL-decodes the source and mask upload URLs,
 * copies the five server fields into the shared RequestParams, and then resumes with (source,
 * mask). A missing key or bad JSON resumes with the exception instead.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import org.json.JSONObject
import java.net.URLDecoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UploadUrlListener(
    private val params: RemoveBgProcessor.RequestParams,
    private val continuation: Continuation<Pair<String, String>>
) : RemoveBgProcessor.ResultCallback {

    override fun onFailure(e: Throwable) {
        e.printStackTrace()
        continuation.resumeWithException(e)
    }

    override fun onSuccess(result: String) {
        val cont = continuation
        try {
            val jData = JSONObject(result).getJSONObject("data")
            val urlS = URLDecoder.decode(jData.getString("upload_source_url"), "UTF-8")
            val urlM = URLDecoder.decode(jData.getString("upload_mask_url"), "UTF-8")
            // These are written before resuming, so startProcess and fetchResult see the values as
            // soon as the upload step continues.
            params.bucket = jData.getString("buck")
            params.packId = jData.getString("pack")
            params.area = jData.getString("area")
            params.addInfo = jData.getString("add")
            params.otherInfo = jData.getString("oth")
            cont.resume(Pair(urlS, urlM))
        } catch (e: Throwable) {
            e.printStackTrace()
            cont.resumeWithException(e)
        }
    }
}
