// A stand-in for the Facebook SDK's attribution identifiers (their obfuscated name in the app's
// build), because the SDK is not part of this build: no identifiers are ever read.
package com.facebook.internal

import android.content.Context

/** The device's attribution identifiers; [a] is the attribution id. */
class a_2(private val attributionId: String?) {
    fun a(): String? = attributionId

    /** Reads the identifiers. */
    class a_3 {
        companion object {
            /** None here, as the SDK is not set up. */
            @JvmStatic fun a(context: Context): a_2? = null
        }
    }
}
