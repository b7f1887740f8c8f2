package app.iap

import app.billing.BillingInfoQueryCoroutine
import app.bridge2.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import paywall.MainThreadActivityPoster

/**
 * The refresh that [IapRepo.refreshState] launches: reads products and purchases, tells the
 * purchase type listeners, and then tells [callback] (a paywall waiting with its loading view)
 * that it is ready, also when the query failed.
 */
class AttachActivityWorkCoroutine(
    val repo: IapRepo,
    val reload: Boolean,
    val callback: MainThreadActivityPoster?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            BillingInfoQueryCoroutine(repo.billingWrapper, reload).invoke(scope)
            repo.notifyListenerPurchaseTypeUpdate()
        } catch (e: Exception) {
            ErrorLogger.log("irrse", e)
        }
        callback?.onReady()
    }
}
