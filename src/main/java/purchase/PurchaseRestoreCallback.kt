package purchase

import app.analytics.AnalyticsRequest
import app.iap.AnalyticsReporter
import app.iap.IapRepo
import app.iap.PurchaseUtils
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Finishes a purchase whose result arrived after the process was re-created: with a purchase of
 * plan [purchaseType], the plan is merged into the stored type and the listeners hear of the
 * offer [offerTag] as bought; without one nothing changes.
 */
class PurchaseRestoreCallback(
    val repo: IapRepo,
    val purchaseType: Int,
    val attempt: Int,
    val offerTag: String
) {
    fun onPurchases(purchases: List<Purchase>?) {
        val bought = purchases?.filter { it.products.contains(PurchaseUtils.typeCode(purchaseType)) }
        if (bought.isNullOrEmpty()) return
        GlobalScope.launch(Dispatchers.IO) {
            AnalyticsRequest(repo.context, "IAP restored purchase $purchaseType $offerTag $attempt").call()
        }
        IapRepo.recordLatestPurchase(purchaseType, repo, bought)
        repo.purchaseType = PurchaseUtils.mergePurchaseTypes(listOf(purchaseType, repo.purchaseType))
        repo.setPurchaseType(repo.purchaseType)
        GlobalScope.launch(Dispatchers.Main, block = AnalyticsReporter(repo, offerTag))
        repo.notifyListenerPurchaseTypeUpdate()
    }
}
