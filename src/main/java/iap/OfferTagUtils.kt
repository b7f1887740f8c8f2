package iap

/** Names purchased offers in analytics events. */
object OfferTagUtils {
    /** The event suffix for a purchased offer: its id after an underscore ("_yearlybasic"). */
    @JvmStatic
    fun toAnalyticsTag(productId: String): String = "_$productId"
}
