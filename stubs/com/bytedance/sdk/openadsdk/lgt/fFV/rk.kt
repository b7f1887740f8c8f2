// A stand-in for an internal class of the Pangle (ByteDance) ad SDK, because that SDK is not part of
// this build: it only keeps the value it is given.
package com.bytedance.sdk.openadsdk.lgt.fFV

/** An entry holding one string value. */
class rk {
    var value: String? = null
        private set

    fun fFV(s: String?) {
        value = s
    }
}
