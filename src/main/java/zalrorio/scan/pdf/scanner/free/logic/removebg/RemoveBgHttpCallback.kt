/*
 * Adapts an OkHttp call to a RemoveBgProcessor.ResultCallback. Transport errors and non-200 HTTP
 * replies become onFailure. A 200 reply is decoded with ApiCrypto.decode using the processor's
 * appContext, and it reaches onSuccess only when its JSON field "code" is also 200.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.crypto.ResponseDecoder as ApiCrypto
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class RemoveBgHttpCallback(
    private val callback: RemoveBgProcessor.ResultCallback,
    private val processor: RemoveBgProcessor
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onFailure(e)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val bodyStream = response.body
            val code = response.code
            if (bodyStream != null && code == 200) {
                val encrypted = bodyStream.string()
                val string = ApiCrypto.decode(processor.appContext, encrypted)
                // This is a second check, on the decoded JSON; a missing "code" field or
                // unparsable text throws and lands in the catch below.
                val code = JSONObject(string).getInt("code")
                if (code != 200) {
                    callback.onFailure(IOException("Unexpected code $code"))
                    return
                }
                callback.onSuccess(string)
                return
            } else {
                response.close()
                callback.onFailure(IOException("response error $code ${response.message}"))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onFailure(e)
        }
    }
}
