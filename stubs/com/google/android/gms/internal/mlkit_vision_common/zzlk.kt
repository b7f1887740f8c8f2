// A stand-in for ML Kit's internal input-image logger (zzlk), because ML Kit is not served
// here; it logs nothing.
package com.google.android.gms.internal.mlkit_vision_common

object zzlk {
    @JvmStatic
    fun zza(tag: zzli, format: Int, kind: Int, startMs: Long, height: Int, width: Int, bytes: Int, rotation: Int) {
    }
}
