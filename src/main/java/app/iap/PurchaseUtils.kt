package app.iap

/**
 * The plans of the store and what the purchase code reads from them. Plan 1 is the premium
 * subscription (offers yearlybasic, halfyearbasic and the free trials), plan 2 the monthly one
 * (promonthlybase), plan 3 the yearly base plan (yearlybase). Only plan 1's product id appears in
 * the code; plans 2 and 3 are named after their offers.
 */
object PurchaseUtils {
    private val FREE_TRIALS = setOf("yearlyfreetrial", "yearlyfreetrial7d", "yearlyfreetrial30d")

    /** The store's product id of a plan, "" for no plan. */
    fun typeCode(type: Int): String = when (type) {
        1 -> "acescanner_premium"
        2 -> "acescanner_promonthly"
        3 -> "acescanner_yearlybase"
        else -> ""
    }

    fun productCode(type: Int): String = typeCode(type)

    /** The events' suffix of a bought product ("_" + its id). */
    fun codeFrom(productId: String): String = iap.OfferTagUtils.toAnalyticsTag(productId)

    /** The plan of a product id, -1 when it names none. */
    fun typeOf(productId: String): Int = (1..3).firstOrNull { typeCode(it) == productId } ?: -1

    /** The name a plan is logged and stored under. */
    fun purchaseTypeName(type: Int): String = typeCode(type)

    /**
     * The plan that the given plans together give: the lowest valid number (1 is the fullest),
     * or -1 when none is a plan.
     */
    fun mergePurchaseTypes(types: List<Int>): Int = types.filter { it in 1..3 }.minOrNull() ?: -1

    /** The list price in US dollars of a plan's offer, as the paywall falls back to it. */
    fun convertedPrice(type: Int, offerTag: String): Double = when (type) {
        1 -> if (offerTag in FREE_TRIALS) 0.0 else if (offerTag == "halfyearbasic") 39.99 else 49.99
        2 -> 9.99
        3 -> if (offerTag == "yearlybase") 24.99 else 9.99
        else -> 49.99
    }

    /** The currency of [convertedPrice]. */
    fun priceCurrencyCode(type: Int, offerTag: String): String = "USD"

    /** The locale the list prices are given in. */
    fun priceLocale(type: Int, offerTag: String): String = "en_US"

    /** The server's name of what was bought: product and offer. */
    fun purchaseMetaData(type: Int, offerTag: String): String = typeCode(type) + ":" + offerTag

    /** "trial" for a free-trial offer, else "subscribe". */
    fun subscriptionType(offerTag: String): String = if (offerTag in FREE_TRIALS) "trial" else "subscribe"

    /** The days of an offer's free trial, 0 for an offer without one. */
    fun periodDays(offerTag: String): Long = when (offerTag) {
        "yearlyfreetrial" -> 3L
        "yearlyfreetrial7d" -> 7L
        "yearlyfreetrial30d" -> 30L
        else -> 0L
    }

    /** The suffix of an analytics event name for an offer: "_" and the tag, "" for none. */
    fun toEventSuffix(offerTag: String?): String = if (offerTag.isNullOrEmpty()) "" else "_$offerTag"
}
