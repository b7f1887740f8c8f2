// A stand-in for the Facebook SDK's Conversions API settings callback (cloud bridge), because the
// SDK is not part of this build: it keeps the settings body of the response, which here has none.
package cloudbridge

import com.facebook.f_2
import org.json.JSONObject

/** Reads the cloud bridge settings out of a graph response; [kind] 0 is the settings request. */
class CallbackInvokeCoroutine(val kind: Int) : f_2.Callback {
    /** The last settings body received, null while none came. */
    var settings: JSONObject? = null

    override fun onCompleted(response: f_2.Response) {
        settings = response.b_4
    }
}
