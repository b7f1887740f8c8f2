/*
 * Turns the upload-URL JSON reply into a list of decoded URLs and resumes the waiting coroutine
 * with it, or with an exception. The reply needs code 200 and a data object with five string
 * fields. A statuscode, when present, must also be 200. Each path resumes once and then returns.
 */
package app.ui.dispatch

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.ArrayList

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import org.json.JSONArray
import org.json.JSONObject

class UploadUrlParser internal constructor(val continuation: Continuation<List<String>>,
                                           placeholder: FeedbackLogUpload.UploadUrlRequest) {

    fun parseUploadUrls(s: String) {
        try {
            val json = JSONObject(s)
            // A missing code becomes -1 and so fails the check.
            val code = json.optInt("code", -1)
            if (code != 200) {
                continuation.resumeWithException(IllegalStateException("get_url code=$code"))
                return
            }
            // A missing data object becomes empty, so the getString calls below throw and are
            // caught at the end.
            val data = json.optJSONObject("data") ?: JSONObject()
            // These fields are required; getString throws if one is missing
            data.getString("buck")
            data.getString("pack")
            data.getString("area")
            data.getString("add")
            data.getString("oth")

            // An absent statuscode defaults to 200 and passes.
            val statusCode = data.optInt("statuscode", 200)
            if (statusCode != 200) {
                val msg = data.optString("message")
                continuation.resumeWithException(IllegalStateException("get_url statuscode=$statusCode msg=$msg"))
                return
            }

            val uploadUrls = data.optJSONArray("upload_urls") ?: JSONArray()
            val list = ArrayList<String>(uploadUrls.length())
            for (i in 0 until uploadUrls.length()) {
                val enc = uploadUrls.optString(i)
                // Empty entries stay as empty strings, so the result lines up with upload_urls.
                if (enc.isNotEmpty()) {
                    // Entries are URL-encoded, so %3A decodes to a colon and + to a space.
                    list.add(URLDecoder.decode(enc, StandardCharsets.UTF_8.name()))
                } else {
                    list.add("")
                }
            }

            continuation.resume(list)
        } catch (t: Throwable) {
            // JSON errors, missing fields and bad encodings all end here as an exception.
            continuation.resumeWithException(t)
        }
    }
}
