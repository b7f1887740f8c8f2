// A stand-in for the app-settings manager of the Facebook SDK (obfuscated name), because the SDK
// is not part of this build: there are no settings to fetch, so waiting callbacks are dropped.
package com.facebook.internal

import java.util.concurrent.ConcurrentLinkedQueue

object i_2 {
    /** Callbacks waiting for the settings. */
    @JvmField
    val f = ConcurrentLinkedQueue<Any>()

    /** Loads the settings; with no SDK there are none, so the waiting callbacks are dropped. */
    @JvmStatic
    fun d() {
        f.clear()
    }

    /** The settings of [appId] already fetched: none, as nothing is ever fetched here. */
    @JvmStatic
    fun k(appId: String?, force: Boolean): h_2? = null

    /** Told once the settings are loaded. */
    fun interface b {
        fun onSuccess()
    }
}
