/*
 * Turns the decrypted result-query reply into a pair of download URL and mark flag for a suspended
 * caller. When data.download_url is non-empty, it resumes with that URL decoded as UTF-8, plus 1
 * if data.with_mark is true and 0 otherwise. An empty link resumes with ("", 0), which
 * pollFetchResult treats as not ready yet. Parse and transport errors resume with the exception.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import org.json.JSONObject
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** 查询结果回调 */
class DownloadUrlCallback(private val cont: Continuation<Pair<String, Int>>) : WatermarkRemover.ResultCallback {

    override fun onSuccess(data: String) {
        runCatching {
            // This is a plain substring test on the raw text, so a reply without it fails with an
            // IOException whose message is the whole reply.
            if (data.contains("download_url", false)) {
                val obj = JSONObject(data)
                val downLoadUrl = obj.getJSONObject("data").getString("download_url")
                if (!downLoadUrl.isNullOrEmpty()) {
                    val ifShowWaterMark = obj.getJSONObject("data").optBoolean("with_mark", false)
                    val decodedUrl = URLDecoder.decode(downLoadUrl, StandardCharsets.UTF_8.name())
                    cont.resume(Pair(decodedUrl, if (ifShowWaterMark) 1 else 0))
                } else {
                    cont.resume(Pair("", 0))
                }
            } else {
                cont.resumeWithException(IOException(data))
            }
        }.onFailure { error ->
            error.printStackTrace()
            cont.resumeWithException(error)
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        cont.resumeWithException(e)
    }
}
