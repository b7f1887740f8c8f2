// A stand-in for the Facebook SDK's deferred app link fetch (its obfuscated names in the app's
// build), because the SDK is not part of this build: the fetch finds no deferred link.
package com.facebook.applinks

import android.content.Context
import android.net.Uri

/** A deferred app link: the target it opens ([a]). */
class b private constructor(@JvmField val a: Uri?) {
    /** Told the deferred link once the fetch ends; null when there is none. */
    interface a_2 {
        fun i(appLinkData: b?)
    }
}

/** The fetch of [applicationId]'s deferred link: none is found, and [callback] hears null. */
class a_2(val context: Context, val applicationId: String, val callback: b.a_2) : Runnable {
    override fun run() {
        callback.i(null)
    }
}
