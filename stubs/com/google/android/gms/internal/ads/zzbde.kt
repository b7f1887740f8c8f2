// A stand-in for an internal class of the Google Mobile Ads SDK (its obfuscated name in the app's
// build), because that SDK is not part of this build: the flags the app reads, with their defaults.
package com.google.android.gms.internal.ads

/** One SDK flag and its default value. */
class zzbde<T>(val defaultValue: T) {
    companion object {
        /** Whether the webview of the signal generator is retried after a failed start (off). */
        @JvmField val zzkf = zzbde(false)

        /** How many times that start is retried. */
        @JvmField val zzkg = zzbde(0)
    }
}
