// A stand-in for an obfuscated helper of the Play Billing library, because that library's internals
// are not part of this build: reads a response code from a result and logs warnings.
package com.google.android.gms.internal.play_billing

import android.content.Intent
import android.util.Log
import com.android.billingclient.api.BillingClient

object zzb {
    /** A response code read from a result; [a] is the code. */
    class Code(@JvmField val a: Int)

    /** The "RESPONSE_CODE" extra of [data], or ERROR when there is no data. */
    @JvmStatic
    fun zze(data: Intent?, tag: String): Code =
        Code(data?.getIntExtra("RESPONSE_CODE", BillingClient.BillingResponseCode.ERROR) ?: BillingClient.BillingResponseCode.ERROR)

    /** Logs a warning under [tag]. */
    @JvmStatic
    fun zzk(tag: String, message: String) {
        Log.w(tag, message)
    }
}
