// A stand-in for an internal class of the Google Mobile Ads SDK (its obfuscated name in the app's
// build), because that SDK is not part of this build: the SDK's own exception report goes nowhere.
package com.google.android.gms.ads.internal

/** The SDK's service holder; [h] is where the SDK reports its own exceptions. */
open class zzv {
    @JvmField val h = Reporter()

    /** Reports an SDK exception; no report is sent here, it is only logged. */
    open class Reporter {
        open fun zzw(e: Throwable, where: String) {
            android.util.Log.w("Ads", where, e)
        }
    }

    companion object {
        @JvmField val D = zzv()
    }
}
