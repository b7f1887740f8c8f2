package app.billing

import app.iap.PurchaseUtils
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope

/**
 * Reads the store's product details (when none are held yet, or always with [reload]) and the
 * owned purchases into the helper's IapRepo, and stores the plan that the owned purchases give:
 * -1 when nothing is owned. A failed query is thrown to the caller and changes nothing.
 */
class BillingInfoQueryCoroutine(
    val helper: BillingHelper,
    val reload: Boolean
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = helper.listener
        if (reload || repo.productDetailsList.isEmpty()) {
            val ids = arrayListOf<Any?>(PurchaseUtils.typeCode(1), PurchaseUtils.typeCode(2), PurchaseUtils.typeCode(3))
            val details = BillingHelper.querySkuDetails(helper, ids) as List<ProductDetails>
            synchronized(repo.productDetailsList) {
                repo.productDetailsList.clear()
                repo.productDetailsList.addAll(details)
            }
        }
        val purchases = BillingHelper.queryPurchases(helper) as List<Purchase>
        synchronized(repo.purchaseList) {
            repo.purchaseList.clear()
            repo.purchaseList.addAll(purchases)
        }
        val type = PurchaseUtils.mergePurchaseTypes(purchases.flatMap { it.products }.map(PurchaseUtils::typeOf))
        repo.purchaseType = type
        repo.setPurchaseType(type)
        repo.connected = true
    }
}
