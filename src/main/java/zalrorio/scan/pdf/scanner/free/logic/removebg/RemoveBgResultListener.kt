/*
 * Turns a get_result reply into the triple that pollResult waits for. A reply whose text lacks
 * "urls" or "rect" fails, with the text as the message. A reply with fewer than three URLs or
 * fewer than four rect numbers resumes with an empty triple, meaning the result is not ready yet.
 * Otherwise it resumes with the URL-decoded urls[1] and urls[2] and the rectangle; any parse error
 * resumes with that error.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import android.graphics.RectF
import org.json.JSONObject
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class RemoveBgResultListener(
    private val continuation: Continuation<Triple<String, String, RectF>>
) : RemoveBgProcessor.ResultCallback {

    override fun onFailure(e: Throwable) {
        e.printStackTrace()
        continuation.resumeWithException(e)
    }

    override fun onSuccess(result: String) {
        val cont = continuation
        try {
            if (!result.contains("urls") || !result.contains("rect")) {
                cont.resumeWithException(IOException(result))
            } else {
                val data = JSONObject(result).getJSONObject("data")
                val urls = data.getJSONArray("urls")
                // Index 0 is never read; the caller keeps urls[1] as the mask URL and urls[2] as
                // the source URL.
                if (urls.length() < 3) {
                    cont.resume(Triple("", "", RectF()))
                } else {
                    val urlM = URLDecoder.decode(
                        urls.getString(1),
                        StandardCharsets.UTF_8.name()
                    )
                    val urlS = URLDecoder.decode(
                        urls.getString(2),
                        StandardCharsets.UTF_8.name()
                    )
                    val rectJ = data.getJSONArray("rect")
                    if (rectJ.length() < 4) {
                        cont.resume(Triple("", "", RectF()))
                    } else {
                        // The values are read as left, top, right and bottom; for example, [10,
                        // 20, 110, 220] gives a 100 by 200 box.
                        val rectF = RectF(
                            rectJ.getDouble(0).toFloat(),
                            rectJ.getDouble(1).toFloat(),
                            rectJ.getDouble(2).toFloat(),
                            rectJ.getDouble(3).toFloat()
                        )
                        cont.resume(Triple(urlM, urlS, rectF))
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            cont.resumeWithException(e)
        }
    }
}
