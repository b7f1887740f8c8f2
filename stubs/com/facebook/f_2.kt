// A stand-in for the Facebook SDK's graph request (its obfuscated name in the app's build), because
// the SDK is not part of this build: no request leaves the device, so every response has no body.
package com.facebook

import android.os.Bundle
import graph.RequestMethod
import org.json.JSONObject

/** A graph request to [graphPath]; sending it gives a response without a body. */
class f_2(
    val accessToken: Any?,
    val graphPath: String?,
    val parameters: Bundle?,
    val method: RequestMethod?,
    val callback: Callback?,
) {
    /** Told of the response once the request is done. */
    fun interface Callback {
        fun onCompleted(response: Response)
    }

    /** A graph response; [b_4] is its JSON body, null as nothing was sent, and [c] says why. */
    class Response(@JvmField val request: f_2) {
        @JvmField val b_4: JSONObject? = null
        @JvmField val c: String? = "The request was not sent: the SDK is not part of this build."
    }

    /** Makes requests: [h] a POST of [body] to [graphPath]; the body goes nowhere, as nothing is sent. */
    object c_2 {
        @JvmStatic
        fun h(accessToken: Any?, graphPath: String?, body: JSONObject?, callback: Callback?): f_2 =
            f_2(accessToken, graphPath, null, RequestMethod.POST, callback)
    }

    /** Sends the request and waits for its response. */
    fun c(): Response = Response(this)

    /** Sends the request in the background and hands the response to the callback. */
    fun d() {
        callback?.onCompleted(c())
    }

    override fun toString(): String = "{Request: path: $graphPath, method: $method}"
}
