package purchase

import com.android.billingclient.api.Purchase

/**
 * Told how a purchase ended: the purchases the store returned, a connection that could not be set
 * up, a flow that failed, or a change of what is owned. Each has an empty default, so a listener
 * overrides only what it cares about.
 */
interface PurchaseListener {
    fun onPurchasesUpdated(purchases: List<Purchase>?) {}

    fun onInitFailed(errorMsg: String?) {}

    fun onPurchaseFailed(errorMsg: String?) {}

    fun onPurchaseChanged() {}
}
