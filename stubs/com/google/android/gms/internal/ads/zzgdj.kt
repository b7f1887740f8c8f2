// A stand-in for an internal callback type of the Google Mobile Ads SDK (its obfuscated name in the
// app's build), because that SDK is not part of this build: nothing here ever completes one.
package com.google.android.gms.internal.ads

/** Hears how an SDK future ended: [zza] with its failure, [zzb] with its value. */
interface zzgdj<T> {
    fun zza(e: Throwable)
    fun zzb(o: T)
}
