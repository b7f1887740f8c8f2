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

    /** The app's fetched settings, of which the app reads the restrictive-data rules ([k]). */
    class Settings(@JvmField val k: String?)

    /** The settings fetched for [applicationId]: none, as there is no SDK to fetch them. */
    @JvmStatic
    fun k(applicationId: String?, forceRequery: Boolean): Settings? = null
}
