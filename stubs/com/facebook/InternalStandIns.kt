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

        /** Starts the SDK: there is nothing to start here. */
        @JvmStatic fun k() {}

        /** Whether the SDK counts as fully set up (the app sets it before a deferred link fetch). */
        @JvmField var q: Boolean = false

        /** The SDK's background executor: runs each task on the calling thread. */
        @JvmStatic fun c(): java.util.concurrent.Executor = java.util.concurrent.Executor { it.run() }

        /** The settings object itself, as the crash guard tracks it. */
        @JvmField val a = e_2()

        /** The tag the SDK logs under. */
        @JvmField val b_4: String = "FacebookSdk"

        /** Whether the user limited event and data usage (kept in the SDK's app-event preferences). */
        @JvmStatic fun e(context: android.content.Context): Boolean =
            context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0).getBoolean("limitEventUsage", false)
    }
}
