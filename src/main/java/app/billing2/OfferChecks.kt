/*
 * Static entry points for offer and exception checks, where checkOffer hands its five arguments
 * straight to PurchaseListener.Defaults.validateOffer.
 */
package app.billing2

import iap.serverlog.CodedException

object OfferChecks {
    @JvmStatic
    fun checkOffer(offerId: String, productId: String, period: String, offer: String, periodPrice: String) {
        PurchaseListener.Defaults.validateOffer(offerId, productId, period, offer, periodPrice)
    }

    @JvmStatic
    fun checkException(iapException: CodedException) {

    }


}
