// A stand-in for an internal callback type of the Google Mobile Ads SDK (its obfuscated name in the
// app's build), because that SDK is not part of this build.
package com.google.android.gms.internal.ads

/** Told how an SDK future ended: [zza] on failure, [zzb] with the result. */
interface zzgdj<T> {
    fun zza(e: Throwable)
    fun zzb(result: T)
}
