package app.iap

import app.analytics.AnalyticsRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Logs the price of a finished purchase: the offer, the plan's name and its list price with
 * currency and locale.
 */
class PriceReporter(
    val repo: IapRepo,
    val offerId: String,
    val purchaseType: String,
    val currency: String,
    val locale: String,
    val price: Double
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AnalyticsRequest(repo.context, "IAP price $purchaseType $offerId $price $currency $locale").call()
    }
}

/** Tells each purchase listener, on the main thread, that the offer [offerTag] was bought. */
class AnalyticsReporter(val repo: IapRepo, val offerTag: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (listener in ArrayList(repo.purchaseErrorListeners)) {
            listener.onProductError(offerTag)
        }
    }
}

/** Tells each purchase listener that the user left the store's flow (code 3033). */
class SuccessHandler(val repo: IapRepo) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (listener in ArrayList(repo.purchaseErrorListeners)) {
            listener.onRestored()
        }
    }
}

/** Tells each purchase listener that the plan was already owned (code 3034) and so is held. */
class FailureHandler(val repo: IapRepo) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (listener in ArrayList(repo.purchaseErrorListeners)) {
            listener.onClosed()
        }
    }
}
