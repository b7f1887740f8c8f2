package paywall

import app.iap.AttachActivityWorkCoroutine
import app.iap.IapRepo
import kotlinx.coroutines.CoroutineScope

/**
 * The paywall's "restore purchase": asks the store again for the account's products and
 * purchases, tells the purchase type listeners, and then lets [paywall] drop its loading view.
 */
class RestorePurchaseTask(val paywall: BasePaywallActivity) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        AttachActivityWorkCoroutine(IapRepo.getInstance(paywall), true, MainThreadActivityPoster(paywall)).invoke(scope)
        return Unit
    }
}
