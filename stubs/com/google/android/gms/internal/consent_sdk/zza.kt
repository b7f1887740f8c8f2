// A stand-in for an internal class of Google's consent SDK (User Messaging Platform), because that
// SDK is not part of this build. No consent information is ever requested here, so the status
// read is always 0 (unknown).
package com.google.android.gms.internal.consent_sdk

import android.content.Context

/** The SDK's entry for one app; zzb gives its consent information. */
class zza private constructor() {
    /** The user's consent state as the SDK last knew it. */
    class ConsentInformation {
        val consentStatus: Int = 0
    }

    fun zzb(): ConsentInformation? = ConsentInformation()

    companion object {
        @JvmStatic
        fun zza(context: Context): zza = zza()
    }
}
