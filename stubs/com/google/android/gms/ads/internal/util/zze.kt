// A stand-in for an internal class of the Google Mobile Ads SDK (its obfuscated name in the app's
// build), because that SDK is not part of this build.
package com.google.android.gms.ads.internal.util

/** The SDK's logging switch, read before the SDK logs. */
open class zze {
    companion object {
        @JvmField val b: Boolean = true
    }
}
