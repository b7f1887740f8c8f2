package billingwrapper

import app.billing.BillingHelper
import com.android.billingclient.api.Purchase
import iap.PurchaseResultHandler
import purchase.PurchaseListener
import purchase.PurchaseRestoreCallback

/**
 * The purchase listener a paywall re-attaches after its process died during a purchase flow. Only
 * the first result while [helper] is restoring counts: it clears the flag and goes to
 * [restoreCallback] (purchases) or [resultHandler] (failures); later ones are dropped.
 */
class BillingListenerAdapter(
    val helper: BillingHelper,
    val resultHandler: PurchaseResultHandler,
    val restoreCallback: PurchaseRestoreCallback
) : PurchaseListener {
    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        if (!helper.restoring) return
        helper.restoring = false
        restoreCallback.onPurchases(purchases)
    }

    override fun onInitFailed(errorMsg: String?) {
        if (!helper.restoring) return
        helper.restoring = false
        resultHandler.onFailed(errorMsg)
    }

    override fun onPurchaseFailed(errorMsg: String?) {
        if (!helper.restoring) return
        helper.restoring = false
        resultHandler.onFailed(errorMsg)
    }
}
