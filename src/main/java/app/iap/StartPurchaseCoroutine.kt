/*
 * Runs one subscription purchase from start to finish. It reads the cached ad and analytics ids,
 * picks the product and an offer's pricing phases, and launches the billing flow, as a replacement
 * when a purchase is already held. It then records the result, merges the purchase type and fires
 * price, analytics and server-log reports. A missing product, offer or pricing phase sends code
 * 4001 to the listener and returns early; thrown CodedExceptions 3033 and 3034 get their own
 * handlers. StartPurchaseCoroutine wraps the function as a suspend block taking a CoroutineScope.
 */
package app.iap

import android.app.Activity
import app.bridge2.ErrorLogger
import app.analytics.AnalyticsRequest
import app.fileutil.PrefsManager
import app.logging.Logger2
import playbilling.BillingClientManager
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import iap.serverlog.CodedException
import iap.serverlog.IapServerLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Everything runs inside one try, so any Throwable, including a thrown CodedException, ends in the
 * catch branches below instead of reaching the caller.
 */
internal suspend fun startPurchaseCoroutine(
    repo: IapRepo,
    purchaseType: Int,
    offerTag: String,
    activity: Activity,
    isOfferBased: Boolean,
    accountId: String,
    useTagLookup: Boolean
) {
    val context = repo.context

    try {
        // Load cached identifiers
        if (repo.cachedState == null)
            // The ids are read from prefs only while the repo fields are null, with "" as the
            // default; later reads in this function reuse the cached fields.
            repo.cachedState = PrefsManager.factory.getInstance(context).getString("iap_ps_ad_id", "")
        val adId = repo.cachedState!!

        if (repo.cachedTag == null)
            repo.cachedTag = PrefsManager.factory.getInstance(context).getString("iap_ps_ga_id", "")
        val gaId = repo.cachedTag!!

        val logMsg = "start purchase $purchaseType $offerTag $adId $gaId"
        Logger2.log("IAP $logMsg")
        val logContent = "IAP $logMsg"
        // Analytics go out on GlobalScope with Dispatchers.IO, so the purchase does not wait for
        // them and they are not cancelled with the caller.
        GlobalScope.launch(Dispatchers.IO, block = AnalyticsRequest(context, logContent))

        // Find product details
        val productDetails = IapRepo.findProductDetails(purchaseType, repo, repo.productDetailsList)
        // Returning here leaves purchaseFlowState untouched, because it is only set just before
        // the billing flow launches.
        if (productDetails == null) {
            repo.notifyListenerPurchaseError(CodedException(4001, NullPointerException("productDetails is empty")))
            return
        }

        // Filter offer details
        val filteredOffers = productDetails.subscriptionOfferDetails?.let { offers ->
            if (useTagLookup) IapRepo.filterOffersByTag(offerTag, offers)
            else IapRepo.filterOffersContainingTag(repo, offers, offerTag)
        }

        // Null results either when the product has no subscriptionOfferDetails or when the chosen
        // filter returns null; useTagLookup selects filterOffersByTag over
        // filterOffersContainingTag.
        if (filteredOffers == null) {
            repo.notifyListenerPurchaseError(CodedException(4001, NullPointerException("offer tag is not contained")))
            return
        }

        // Find cheapest pricing phase
        val cheapest = IapRepo.findCheapestOffer(filteredOffers)
        // The first element of the pair from findCheapestOffer carries the offerToken that goes
        // into the ProductDetailsParams.
        val pricingPhases = cheapest.first
        if (pricingPhases == null) {
            repo.notifyListenerPurchaseError(CodedException(4001, NullPointerException("pricingPhases is empty")))
            return
        }
        val offerToken = pricingPhases.offerToken

        // Build ProductDetailsParams
        val productDetailsParams = IapRepo.buildProductDetailsParams(repo, productDetails, offerToken)

        // Replace the existing subscription when the user already owns one
        val currentAppType = if (repo.isOnDemand()) repo.getPurchaseDialogType() else repo.purchaseType
        val oldPurchaseBuilder: BillingFlowParams.SubscriptionUpdateParams? =
            if (currentAppType == 2 || currentAppType == 3 || currentAppType == 1 || repo.shouldShowPurchase(true)) {
                if (repo.purchaseList.isNotEmpty()) {
                    val topPurchase = repo.purchaseList.first()
                    val oldPurchaseToken = topPurchase.purchaseToken

                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchaseToken)
                        .setSubscriptionReplacementMode(3)
                        .build()
                } else null
            } else null

        // Set purchase flow flag
        BillingClientManager.purchaseFlowState = 1

        // Launch billing flow
        if (repo.cachedTag == null)
            repo.cachedTag = PrefsManager.factory.getInstance(context).getString("iap_ps_ga_id", "")
        val flowGaId = repo.cachedTag!!
        if (repo.cachedState == null)
            repo.cachedState = PrefsManager.factory.getInstance(context).getString("iap_ps_ad_id", "")
        val flowAdId = repo.cachedState!!
        // Suspends on the billing wrapper and casts its result to a nullable purchase list; a null
        // list is allowed in every step that follows.
        val purchases = repo.billingWrapper.launchBillingFlow(
            activity,
            productDetailsParams,
            oldPurchaseBuilder,
            flowGaId,
            flowAdId
        ) as List<Purchase>?

        // Record latest purchase
        IapRepo.recordLatestPurchase(purchaseType, repo, purchases)

        // Remember the free-trial purchase
        val isFreeTrial = offerTag == "yearlyfreetrial" ||
                offerTag == "yearlyfreetrial30d" ||
                offerTag == "yearlyfreetrial7d"
        // Only the three free-trial tags store the purchase type name and the first purchase
        // token, both on the repo and under prefs keys ps_srfpd and ps_srfpt; a null or empty list
        // stores nothing.
        if (isFreeTrial) {
            if (purchases != null) {
                val firstPurchase = purchases.firstOrNull()
                if (firstPurchase != null) {
                    val purchaseData = PurchaseUtils.purchaseTypeName(purchaseType)
                    repo.srfPurchaseData = purchaseData
                    PrefsManager.putString2(
                        PrefsManager.factory.getInstance(context),
                        "ps_srfpd",
                        purchaseData
                    )

                    val token = firstPurchase.purchaseToken
                    repo.srfPurchaseToken = token
                    PrefsManager.putString2(
                        PrefsManager.factory.getInstance(context),
                        "ps_srfpt",
                        token
                    )
                }
            }
        }

        Logger2.log("purchaseList $purchases")

        val successMsg = "purchase success $productDetails"
        Logger2.log("IAP $successMsg")
        val successContent = "IAP $successMsg"
        GlobalScope.launch(Dispatchers.IO, block = AnalyticsRequest(context, successContent))

        // Update purchase type
        repo.purchaseType = PurchaseUtils.mergePurchaseTypes(listOf(purchaseType, repo.purchaseType))
        repo.setPurchaseType(repo.purchaseType)

        // Report price and analytics
        val priceCurrencyCode = PurchaseUtils.priceCurrencyCode(repo.purchaseType, offerTag)
        val priceLocale = PurchaseUtils.priceLocale(repo.purchaseType, offerTag)
        val converted = PurchaseUtils.convertedPrice(repo.purchaseType, offerTag)
        val successPurchaseType = PurchaseUtils.purchaseTypeName(repo.purchaseType)
        // offerId may be null, which falls back to "" for the price report.
        GlobalScope.launch(
            Dispatchers.IO,
            block = PriceReporter(repo, pricingPhases?.offerId ?: "", successPurchaseType, priceCurrencyCode, priceLocale, converted)
        )
        // AnalyticsReporter runs on the main dispatcher, unlike the IO-bound reports above.
        GlobalScope.launch(
            Dispatchers.Main,
            block = AnalyticsReporter(repo, offerTag)
        )

        repo.notifyListenerPurchaseTypeUpdate()

        // Track purchase metadata
        val purchaseMetaData = PurchaseUtils.purchaseMetaData(purchaseType, offerTag)
        // The value sent to the server log comes from this fixed table, not from the offer's
        // pricing phases. For example, type 1 with "halfyearbasic" gives 39.99, which becomes
        // 39_990_000 micros.
        val defaultPrice = when (purchaseType) {
            1 -> if (offerTag == "halfyearbasic") 39.99 else 49.99
            2 -> 9.99
            3 -> if (offerTag == "yearlybase") 24.99 else 9.99
            else -> 49.99
        }
        val amountMicros = (defaultPrice * 1_000_000).toLong()
        val subscriptionType = PurchaseUtils.subscriptionType(offerTag)
        val topPurchase = purchases?.firstOrNull()

        // serverTime is the offer's period in milliseconds; for example, 7 days gives 7 ×
        // 86_400_000 = 604_800_000. isOfferBased is passed as isDebuggable.
        IapServerLogUtil.logPurchaseMetaData(
            activity = activity,
            modeType = 1,
            metaTag = subscriptionType,
            purchase = topPurchase,
            offerDetails = pricingPhases,
            isDebuggable = isOfferBased,
            serverTime = PurchaseUtils.periodDays(offerTag) * 24L * 60L * 60L * 1000L
        )

        val topPurchase2 = purchases?.firstOrNull()
        IapServerLogUtil.sendIapEvent(
            context = context,
            modeType = 1,
            type = purchaseMetaData,
            valueUSD = amountMicros,
            purchase = topPurchase2,
            offerDetails = pricingPhases,
            adid = accountId
        )
    } catch (e: Throwable) {
        // Only the 3033 and 3034 codes skip the error listener; every other failure reaches
        // notifyListenerPurchaseError.
        when (e) {
            is CodedException -> when (e.code) {
                // Code 3033 runs SuccessHandler on the main dispatcher without merging the
                // purchase type.
                3033 -> {
                    GlobalScope.launch(
                        Dispatchers.Main,
                        block = SuccessHandler(repo)
                    )
                }
                // Code 3034 merges and sets the purchase type as the success path does, launches
                // FailureHandler on the main dispatcher, and then notifies the type update.
                3034 -> {
                    repo.purchaseType = PurchaseUtils.mergePurchaseTypes(listOf(purchaseType, repo.purchaseType))
                    repo.setPurchaseType(repo.purchaseType)
                    GlobalScope.launch(
                        Dispatchers.Main,
                        block = FailureHandler(repo)
                    )
                    repo.notifyListenerPurchaseTypeUpdate()
                }
                else -> {
                    // Any other code is passed on unchanged and logged under "irspie".
                    repo.notifyListenerPurchaseError(e)
                    ErrorLogger.logException("irspie", e)
                }
            }

            else -> {
                // A non-coded failure is wrapped in code 4001 and logged under "irspe".
                repo.notifyListenerPurchaseError(CodedException(4001, e))
                ErrorLogger.logException("irspe", e)
            }
        }
    }
}

/** The purchase flow of [startPurchaseCoroutine] as the block IapRepo.launchPurchaseFlow launches. */
internal class StartPurchaseCoroutine(
    val repo: IapRepo,
    val purchaseType: Int,
    val offerTag: String,
    val activity: Activity,
    val isOfferBased: Boolean,
    val accountId: String?,
    val useTagLookup: Boolean
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused, and a null accountId is passed on as "".
     */
    override suspend fun invoke(scope: CoroutineScope) =
        startPurchaseCoroutine(repo, purchaseType, offerTag, activity, isOfferBased, accountId ?: "", useTagLookup)
}
