// A stand-in for Google Play Billing's BillingFlowParams, because there is no store here: it only
// carries what the app hands to the stand-in BillingClient.launchBillingFlow.
package com.android.billingclient.api

/** What one purchase flow asks the store for. */
class BillingFlowParams private constructor(
    val productDetailsParamsList: List<ProductDetailsParams>,
    val subscriptionUpdateParams: SubscriptionUpdateParams?,
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?
) {
    class Builder internal constructor() {
        private var list: List<ProductDetailsParams> = emptyList()
        private var update: SubscriptionUpdateParams? = null
        private var accountId: String? = null
        private var profileId: String? = null

        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams) = apply { update = params }
        fun setObfuscatedAccountId(id: String) = apply { accountId = id }
        fun setObfuscatedProfileId(id: String) = apply { profileId = id }

        fun build(): BillingFlowParams {
            require(list.isNotEmpty()) { "Details of the products must be provided." }
            return BillingFlowParams(list, update, accountId, profileId)
        }
    }

    /** One product and the offer of it to buy. */
    class ProductDetailsParams private constructor(
        val productDetails: ProductDetails,
        val offerToken: String
    ) {
        class Builder internal constructor() {
            private var details: ProductDetails? = null
            private var token: String? = null

            fun setProductDetails(details: ProductDetails) = apply { this.details = details }

            fun setOfferToken(token: String) = apply {
                require(token.isNotEmpty()) { "offerToken can not be empty" }
                this.token = token
            }

            /**
             * This build always requires an offer token. In the real library, an offer token is
             * required only for subscription products, and a one-time product without one takes
             * its token from its product details.
             */
            fun build(): ProductDetailsParams {
                val d = requireNotNull(details) { "ProductDetails is required" }
                return ProductDetailsParams(d, requireNotNull(token) { "offerToken is required" })
            }
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    /** Which owned subscription a purchase replaces, and how. */
    class SubscriptionUpdateParams private constructor(
        val oldPurchaseToken: String,
        val subscriptionReplacementMode: Int
    ) {
        class Builder internal constructor() {
            private var token: String? = null
            private var mode: Int = 0

            fun setOldPurchaseToken(token: String) = apply { this.token = token }
            fun setSubscriptionReplacementMode(mode: Int) = apply { this.mode = mode }

            fun build(): SubscriptionUpdateParams =
                SubscriptionUpdateParams(requireNotNull(token) { "Old purchase token is required" }, mode)
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
