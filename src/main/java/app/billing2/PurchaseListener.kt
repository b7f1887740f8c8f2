/*
 * Callback contract for purchase flow events in which only offer selection has a default body.
 * That body shares Defaults.validateOffer with OfferChecks.checkOffer, so both paths reach the
 * same handler.
 */
package app.billing2

import iap.serverlog.CodedException

open interface PurchaseListener {
    /**
     * Overriding is optional, because the default forwards all five strings unchanged.
     */
    fun onOfferSelected(offerId: String, productId: String, period: String, offer: String, periodPrice: String) {
        Defaults.validateOffer(offerId, productId, period, offer, periodPrice)
    }

    fun onProductError(productId: String)

    fun onReady()

    fun onException(exception: CodedException)

    fun onRestored()

    fun onClosed()

    class Defaults {

        companion object{
            // Default offer handling does nothing.
            @JvmStatic
            fun validateOffer(
                offerId: String,
                productId: String,
                period: String,
                offer: String,
                periodPrice: String
            ) {
            }
        }

    }
}
