/*
 * Completes one result query. A reply whose text lacks download_url resumes with an IOException
 * holding the whole reply. An empty download_url resumes with an empty string, which
 * queryDownloadResult treats as not ready. Otherwise it resumes with the URL-decoded value.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

class UrlCallback(
    private val continuation: Continuation<String>
) : HandWritingTask.TaskCallback {

    override fun onSuccess(data: String) {
        try {
            // This substring check runs before parsing, so the key anywhere in the text passes;
            // getJSONObject then throws if data itself is absent.
            if (!data.contains("download_url")) {
                continuation.resumeWithException(IOException(data))
                return
            }
            val jdata = JSONObject(data).getJSONObject("data")
            val result = jdata.getString("download_url")
            if (result.isEmpty()) {
                continuation.resume("")
                return
            }
            val decodedResult = URLDecoder.decode(result, StandardCharsets.UTF_8.name())
            continuation.resume(decodedResult)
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
