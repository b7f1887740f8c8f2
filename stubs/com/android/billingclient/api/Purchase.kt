// A stand-in for Google Play Billing's Purchase, because there is no store here. The stand-in
// BillingClient reports no purchase unless a test sets one (BillingClient.setTestPurchases).
package com.android.billingclient.api

import org.json.JSONObject

/** A purchase as the store reports it: its JSON and its signature. */
class Purchase(val originalJson: String, val signature: String) {
    /** The parsed JSON (the callers read "purchaseTime" and "packageName" from it). */
    @JvmField
    val c: JSONObject = JSONObject(originalJson)

    val orderId: String?
        get() = c.optString("orderId").ifEmpty { null }

    val purchaseToken: String
        get() = c.optString("purchaseToken", c.optString("token"))

    val purchaseTime: Long
        get() = c.optLong("purchaseTime")

    val products: List<String>
        get() {
            val ids = c.optJSONArray("productIds") ?: return listOfNotNull(c.optString("productId").ifEmpty { null })
            return (0 until ids.length()).map { ids.getString(it) }
        }
}
