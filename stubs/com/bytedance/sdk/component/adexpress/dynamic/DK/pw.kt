// A stand-in for an obfuscated dynamic-view type of the Pangle ad SDK, because the SDK is not
// part of this build: a view part with a key.
package com.bytedance.sdk.component.adexpress.dynamic.DK

class pw(private val key: String? = null) {
    class Values(private val key: String?) {
        fun fFV(): String? = key
    }

    fun ArD(): Values = Values(key)
}
