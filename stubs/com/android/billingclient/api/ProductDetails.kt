// A stand-in for Google Play Billing's ProductDetails, because the Play Store that sends product
// details is not on this machine: the stand-in BillingClient delivers none, so the app shows the
// prices it falls back to.
package com.android.billingclient.api

/** One product of the store, with its subscription offers. */
class ProductDetails(
    val productId: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?
) {
    /** One offer of a subscription: its tags, token and pricing phases. */
    class SubscriptionOfferDetails(
        val offerId: String?,
        val offerToken: String,
        val offerTags: List<String>,
        val pricingPhases: PricingPhases
    )

    /** The pricing phases of an offer, in order. */
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    /** One phase of an offer's price. */
    class PricingPhase(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String
    )
}
