// A stand-in for ML Kit's internal logging tag (zzli), because ML Kit's on-device text
// recognition is not served here; it only carries the component name the code gives it.
package com.google.android.gms.internal.mlkit_vision_common

class zzli private constructor(val name: String) {
    companion object {
        @JvmStatic
        fun zzb(name: String): zzli = zzli(name)
    }
}
