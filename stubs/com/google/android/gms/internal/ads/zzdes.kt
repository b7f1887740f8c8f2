// A stand-in for an internal signal listener of the Google Mobile Ads SDK (its obfuscated name in the
// app's build), because that SDK is not part of this build: no signals are collected or sent.
package com.google.android.gms.internal.ads

import com.google.android.gms.ads.nonagon.signalgeneration.zzbk

/** Takes the collected signals ([zza]) or the reason they failed ([zzb]); both are dropped here. */
open class zzdes {
    open fun zza(signals: zzbk?) {}
    open fun zzb(message: String?) {}
}
