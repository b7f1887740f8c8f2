package report

import android.content.Context
import app.crypto.ResponseDecoder
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Builds the form body of a report to the app's subscription server: the package, the mode (1)
 * and the request's values as JSON in the protocol's encoding, each URL-encoded.
 */
object EventLogger {
    @JvmStatic
    fun encodeRequest(context: Context, request: Map<String, String?>): String {
        val json = JSONObject(request).toString()
        return "pkg=" + URLEncoder.encode(context.packageName, "UTF-8") +
            "&modetype=" + URLEncoder.encode("1", "UTF-8") +
            "&data=" + URLEncoder.encode(ResponseDecoder.encrypt(context, json), "UTF-8")
    }

    /** [encodeRequest] under the name the settings screen uses. */
    @JvmStatic
    fun buildContent(context: Context, request: Map<String, String?>): String = encodeRequest(context, request)
}
