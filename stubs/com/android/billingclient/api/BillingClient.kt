// A stand-in for Google Play Billing's BillingClient, because the Play Store service it binds to
// is not on this machine. It connects at once and answers unpaid: the store has no products, no
// purchase is owned and a purchase flow ends with BILLING_UNAVAILABLE. Only a test's own call to
// setTestPurchases makes it report owned purchases.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting

/** The connection to the store's billing service. */
class BillingClient private constructor(@Suppress("unused") private val listener: PurchasesUpdatedListener?) {

    /** The response codes of BillingResult. */
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
    }

    /** The kinds of product. */
    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build(): BillingClient = BillingClient(listener)
    }

    private var connected = false
    private val main = Handler(Looper.getMainLooper())

    val isReady: Boolean
        get() = connected

    fun startConnection(stateListener: BillingClientStateListener) {
        connected = true
        main.post { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, "")) }
    }

    fun endConnection() {
        connected = false
    }

    /** The store holds no products here: always an empty list. */
    fun queryProductDetailsAsync(productIds: List<String>, productType: String, l: ProductDetailsResponseListener) {
        main.post { l.onProductDetailsResponse(result(), emptyList()) }
    }

    /** The purchases owned: none, unless a test set some. */
    fun queryPurchasesAsync(productType: String, l: PurchasesResponseListener) {
        val owned = testPurchases.filter { productType == ProductType.SUBS }
        main.post { l.onQueryPurchasesResponse(result(), owned) }
    }

    /** The purchase history: the owned purchases, as nothing else was ever bought here. */
    fun queryPurchaseHistoryAsync(productType: String, l: PurchasesResponseListener) {
        queryPurchasesAsync(productType, l)
    }

    /** No purchase can be made here. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!connected) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.")
        return BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.")
    }

    private fun result(): BillingResult =
        if (connected) BillingResult(BillingResponseCode.OK, "")
        else BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.")

    companion object {
        private var testPurchases: List<Purchase> = emptyList()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder(context)

        /** For tests only: the subscriptions the store reports as owned from now on. */
        @VisibleForTesting
        @JvmStatic
        fun setTestPurchases(purchases: List<Purchase>) {
            testPurchases = purchases.toList()
        }
    }
}

/** The result of a billing call: a BillingResponseCode and a message. */
class BillingResult(val responseCode: Int, val debugMessage: String)

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)

    fun onBillingServiceDisconnected() {}
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>)
}
