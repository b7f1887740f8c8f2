// A stand-in for an internal class of the Google Mobile Ads SDK (its obfuscated name in the app's
// build), because that SDK is not part of this build: every SDK flag reads as its default value.
package com.google.android.gms.ads.internal.client

import com.google.android.gms.internal.ads.zzbde

/** The SDK's client settings; [c] reads the SDK's flags. */
open class zzbd {
    @JvmField val c = Flags()

    /** Reads a flag: with no remote flags here, each flag gives its default value. */
    open class Flags {
        open fun zzb(flag: zzbde<*>): Any? = flag.defaultValue
    }

    companion object {
        @JvmField val d = zzbd()
    }
}
