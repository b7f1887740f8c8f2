// A stand-in for internal classes of the Facebook SDK (their obfuscated names in the app's build),
// because the SDK is not part of this build: the steps the app calls do nothing.
package com.facebook

/** The SDK's settings. */
open class e_2 {
    companion object {
        /** The Facebook app id of this app: none, as the SDK is not set up here. */
        @JvmStatic fun b(): String = ""

        /** The SDK's application context: the SDK is never initialized here, so there is none. */
        @JvmStatic fun a(): android.content.Context =
            throw IllegalStateException("The Facebook SDK has not been initialized")

        /** Whether the SDK may log app events by itself; nothing is logged here either way. */
        @JvmStatic fun l(enabled: Boolean) {}
    }
}
