package tracking

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL

/**
 * Calls a stat or click address and returns the server's answer: its status code and body.
 */
class StatClient {
    /** The answer to one call: [responseCode] (-1 when the call failed) and the body text. */
    class Response(@JvmField val responseCode: Int, @JvmField val content: Any?)

    fun request(context: Context?, url: String, headers: Map<String, String>?, body: ByteArray?): Response {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            val text = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }
            Response(code, text)
        } catch (e: Exception) {
            Response(-1, null)
        } finally {
            connection?.disconnect()
        }
    }
}
