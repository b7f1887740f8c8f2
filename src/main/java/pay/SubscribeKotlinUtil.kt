package pay

import iap.OfferTagUtils

/** Subscription helpers of the guide pages. */
object SubscribeKotlinUtil {

    /** The event suffix for a bought product ("_yearlybasic"). */
    fun getPlanTag(productId: String): String = OfferTagUtils.toAnalyticsTag(productId)
}
