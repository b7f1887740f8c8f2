// A stand-in for an internal class of the Google Mobile Ads SDK (its obfuscated name in the app's
// build), because that SDK is not part of this build: the SDK's log lines go to the Android log.
package com.google.android.gms.ads.internal.util.client

import android.util.Log

/** The SDK's logger. */
object zzo {
    @JvmStatic fun b(message: String) {
        Log.d("Ads", message)
    }

    @JvmStatic fun e(message: String, e: Throwable?) {
        Log.e("Ads", message, e)
    }
}
