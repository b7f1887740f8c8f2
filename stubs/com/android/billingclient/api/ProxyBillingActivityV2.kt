// A stand-in for Google Play Billing's second proxy activity (see BillingClient.kt): the stand-in
// client never starts it, so no store dialog is shown and nothing is bought.
package com.android.billingclient.api

import android.os.ResultReceiver

/** The activity that hosts the store's alternative-billing dialog; [c] gets its result code. */
class ProxyBillingActivityV2 : android.app.Activity() {
    @JvmField
    var c: ResultReceiver? = null
}
