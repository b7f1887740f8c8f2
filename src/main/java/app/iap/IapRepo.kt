/*
 * Keeps one process-wide billing repository that holds the store's product details and purchases,
 * caches many preference-backed values, and answers price and entitlement questions from them.
 * Each cached getter reads its preference into a nullable field on the first call and returns that
 * field after that. The matching setter updates the field and the preference together, so a getter
 * that has already cached a value does not see later writes made to the preference by other code.
 * Price lookups scan productDetailsList for the product whose id equals
 * PurchaseUtils.typeCode(planType), filter its offers by tag and pick the cheapest pricing phase,
 * with fixed labels as the fallback. Purchases and refreshes run as GlobalScope coroutines on the
 * IO dispatcher, listener callbacks are posted to the main dispatcher, and many public methods are
 * aliases of shouldShowPurchase or getPriceLabel.
 */
package app.iap

import android.app.Activity
import android.content.Context
import app.billing.BillingHelper
import app.billing.BillingInfoQueryCoroutine
import app.billing.SubscriptionStatus
import app.billing2.EraseStateCallback
import app.billing2.PurchaseEventListener
import app.billing2.PurchaseListener
import app.bridge2.AppBridge
import app.bridge2.ErrorLogger
import app.context.CheckAllPdfsContinuation
import app.fileutil.PrefsManager
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.facebook.appevents.l_2
import iap.serverlog.CodedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import paywall.MainThreadActivityPoster
import java.util.ArrayList
import java.util.Collections

/**
 * Built only through Factory.getInstance, which passes in the application context, so the single
 * instance never holds on to an Activity context.
 */
class IapRepo private constructor(internal val context: Context) {

    /** The app's analytics instance id, once known; it is also kept under "iap_ps_ga_id". */
    @Volatile
    var appInstanceId: String? = null

    // Factory
    class Factory {
        /**
         * Uses double-checked locking. The first read of the volatile instance skips the lock once
         * the object exists. The second read inside synchronized stops two threads that race on
         * first use from each building a repository. Only the first caller's context is used;
         * contexts passed later are ignored.
         */
        fun getInstance(context: Context): IapRepo {
            var current = instance
            if (current == null) {
                synchronized(this) {
                    current = instance
                    if (current == null) {
                        current = IapRepo(context.applicationContext)
                        instance = current
                    }
                }
            }
            // current is non-null here on both paths, because it is set either by the first read
            // or inside the lock.
            return current!!
        }

        /**
         * Same as getInstance.
         */
        fun get(context: Context): IapRepo = getInstance(context)
    }

    /**
     * Property initializers run in declaration order. The helper is therefore handed this
     * repository while the lists, listeners and caches declared below it are still unset.
     */
    internal val billingWrapper: BillingHelper = BillingHelper(context, this)
    var initialized: Boolean = true
    var connected: Boolean = true
    /**
     * The synchronized wrapper locks single calls such as add or get, but not iteration. A loop
     * over it needs the list's own lock or a copy, like the ArrayList copies made by
     * hasPremiumOffer, products and getPriceMicros.
     */
    internal val productDetailsList: MutableList<ProductDetails> = Collections.synchronizedList(
        java.util.ArrayList()
    )
    internal val purchaseList: MutableList<Purchase> = Collections.synchronizedList(
        java.util.ArrayList()
    )
    /**
     * Set once by init from "iap_pi_ipt". shouldShowPurchase treats 1, 2 and 3 as a plan and
     * anything else, including the -1 default, as none.
     */
    internal var purchaseType = -1
    /**
     * These listener lists are plain ArrayLists, not synchronized. The add methods skip
     * duplicates, and notifications iterate the live list on the main dispatcher.
     */
    private val purchaseListeners: ArrayList<PurchaseEventListener> = ArrayList()
    private val purchaseTypeListeners: ArrayList<EraseStateCallback> = ArrayList()
    val purchaseErrorListeners: ArrayList<PurchaseListener> = ArrayList()
    /**
     * Each nullable cache field below means "not read yet" while null. After its getter's first
     * call it holds the loaded value until a setter replaces it.
     */
    private var cachedFlagD: Boolean? = null
    private var cachedFlagE: Boolean? = null
    private var cachedFlagG: Boolean? = null
    internal var cachedTag: String? = null
    private var firstSetupAttempts: Int? = null
    private var s1Iie: String? = null
    private var s2Nlusf: String? = null
    private var s2IohLimit: Int? = null
    private var loginPending: Boolean? = null
    private var subscriptionTabState: Boolean? = null
    private var subscriptionIssued: Boolean? = null
    private var newUser: Boolean? = null
    private var addDate: Long? = null
    private var purchaseDialogType: Int? = null
    private var strAcp: String? = null
    private var gsState: String? = null
    private var cossState: String? = null
    private var spaState: String? = null
    private var s3Pd: String? = null
    private var s4Pd: String? = null
    internal var cachedState: String? = null
    private var onDemand: Boolean? = null
    private var offlineSetting: Int? = null
    private var observer: CheckAllPdfsContinuation.Observer? = null
    private var firstVersion: Int? = null
    private var firstTimePd: String? = null
    private var savedPurchaseData: String? = null
    internal var srfPurchaseData: String? = null
    internal var srfPurchaseToken: String? = null
    private var subscriptionGraceState: Boolean? = null
    private var subscriptionEnded: Boolean? = null
    private var cachedCount: Int? = null
    private var cachedFlagS: Boolean? = null
    private var cachedFlagT: Boolean? = null
    private var planActive: Boolean? = null
    private var setupCount: Int? = null
    private var setupFailCount: Int? = null
    private var purchaseCount: Int? = null
    private var cachedFlagU: Boolean? = null
    var lastAddDate: Long? = null
    private var cachedFlagH: Boolean? = null
    private var cachedFlagE0: Boolean? = null
    private var cachedFlagW: Boolean? = null
    private var cachedFlagX: Boolean = false
    private var cachedValueI: String? = null
    private var subscriptionInApp: Boolean? = null
    /**
     * Reads the saved purchase type once, at construction. No later call in this class reloads it
     * into the field.
     */
    init {
        purchaseType = PrefsManager.getInstance(this.context).preferences.getInt("iap_pi_ipt", -1)
    }

    companion object {
        @Volatile
        private var instance: IapRepo? = null

        /**
         * The single Factory object. Its getInstance locks on this object, so every companion
         * entry point shares one lock.
         */
        val factory = Factory()

        fun getInstance(context: Context): IapRepo = factory.getInstance(context)

        fun get(context: Context): IapRepo = factory.getInstance(context)

        fun create(context: Context): IapRepo = factory.getInstance(context)

        /**
         * Keeps an offer only if its tags are exactly [tag] and it has exactly one pricing phase.
         * For example, an offer tagged only "yearlybasic" with one phase is kept for
         * "yearlybasic". One tagged ["yearlybasic", "x"], or one with a trial phase plus a
         * recurring phase, is dropped. An empty input gives an empty list.
         */
        fun filterOffersByTag(
            tag: String,
            offers: List<ProductDetails.SubscriptionOfferDetails>
        ): ArrayList<ProductDetails.SubscriptionOfferDetails> {
            val result = ArrayList<ProductDetails.SubscriptionOfferDetails>()
            for (offer in offers) {
                if (offer.offerTags.size == 1 &&
                    offer.offerTags.contains(tag) &&
                    offer.pricingPhases.pricingPhaseList.size == 1
                ) {
                    result.add(offer)
                }
            }
            return result
        }

        /**
         * Returns the first product whose id equals typeCode(type), or null when none matches.
         */
        fun findProductDetails(
            type: Int,
            repo: IapRepo,
            productDetails: List<ProductDetails>
        ): ProductDetails? {
            val productId = PurchaseUtils.typeCode(type)
            for (details in productDetails) {
                if (details.productId == productId) {
                    return details
                }
            }
            return null
        }

        /**
         * Looser than filterOffersByTag: an offer is kept when tag is any one of its tags,
         * whatever its other tags and however many phases it has.
         */
        fun filterOffersContainingTag(
            repo: IapRepo,
            offers: List<ProductDetails.SubscriptionOfferDetails>,
            tag: String
        ): ArrayList<ProductDetails.SubscriptionOfferDetails> {
            val result = ArrayList<ProductDetails.SubscriptionOfferDetails>()
            for (offer in offers) {
                if (offer.offerTags.contains(tag)) {
                    result.add(offer)
                }
            }
            return result
        }

        /**
         * Scans every pricing phase of every offer. The strict < keeps the first phase seen when
         * prices tie. Example: offer A with phases [0, 49990000] and offer B with [39990000] give
         * A and A's first formatted price, because the free phase is lowest. An empty list returns
         * (null, "").
         */
        fun findCheapestOffer(
            offers: ArrayList<ProductDetails.SubscriptionOfferDetails>
        ): Pair<ProductDetails.SubscriptionOfferDetails?, String> {
            var cheapest: ProductDetails.SubscriptionOfferDetails? = null
            var cheapestLabel = ""
            var minPrice: Long? = null
            for (offer in offers) {
                for (pricingPhase in offer.pricingPhases.pricingPhaseList) {
                    if (minPrice == null) {
                        minPrice = pricingPhase.priceAmountMicros
                        cheapestLabel = pricingPhase.formattedPrice
                        cheapest = offer
                    } else if (pricingPhase.priceAmountMicros < minPrice) {
                        minPrice = pricingPhase.priceAmountMicros
                        cheapestLabel = pricingPhase.formattedPrice
                        cheapest = offer
                    }
                }
            }
            return Pair(cheapest, cheapestLabel)
        }

        /**
         * Wraps one product with its chosen offer. The purchase flow needs this list form.
         */
        fun buildProductDetailsParams(
            repo: IapRepo,
            productDetails: ProductDetails,
            offerToken: String
        ): ArrayList<BillingFlowParams.ProductDetailsParams> {
            val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            builder.setProductDetails(productDetails)
            // Throws IllegalArgumentException for an empty token
            builder.setOfferToken(offerToken)

            return arrayListOf(
                builder.build()
            )
        }

        /**
         * Among purchases that contain the plan's product id, picks the one with the greatest
         * purchaseTime; the strict > keeps the earlier element on ties. A null list or no match
         * logs nothing. A missing orderId is sent as "". Any exception is logged with its tag and
         * swallowed, so callers never see it.
         */
        fun recordLatestPurchase(
            type: Int,
            repo: IapRepo,
            purchases: List<Purchase>?
        ) {
            try {
                val productId = PurchaseUtils.typeCode(type)
                var latest: Purchase? = null
                purchases?.filter { it.products.contains(productId) }?.forEach { current ->
                    if (latest == null || current.purchaseTime > latest!!.purchaseTime) {
                        latest = current
                    }
                }
                latest?.let { purchase ->
                    val orderId = purchase.orderId ?: ""
                    val purchaseToken = purchase.purchaseToken
                    val purchaseTimeMs = purchase.purchaseTime
                    AppBridge.logTimedEvent(orderId, purchaseToken, purchaseTimeMs)
                }
            } catch (ex: Exception) {
                ErrorLogger.log("irpsiel", ex)
            }
        }

        /**
         * Fire-and-forget: the work runs in GlobalScope, so it is not cancelled with any screen or
         * lifecycle. callback is passed through and may stay null.
         */
        fun refreshState(repo: IapRepo, callback: MainThreadActivityPoster? = null) {
            GlobalScope.launch(
                Dispatchers.IO,
                block = AttachActivityWorkCoroutine(repo, false, callback)
            )
        }
    }

    /**
     * Returns at once. StartPurchaseCoroutine does the work on the IO dispatcher and keeps the
     * Activity reference until it finishes.
     */
    fun launchPurchaseFlow(
        activity: Activity,
        planType: Int,
        offerTag: String,
        isLegacy: Boolean,
        eventName: String?,
        autoSave: Boolean
    ) {
        GlobalScope.launch(
            Dispatchers.IO,
            block = StartPurchaseCoroutine(
                this,
                planType,
                offerTag,
                activity,
                autoSave,
                eventName,
                isLegacy
            )
        )
    }

    /**
     * Refreshes billing data on the IO dispatcher and reports the subscription state;
     * UNKNOWN when anything fails.
     */
    suspend fun checkSubscriptionState(): SubscriptionStatus {
        // Suspends until the billing query completes; its return value is discarded. The answer
        // then comes only from shouldShowPurchase(true), which reads the cached purchase type or
        // dialog type.
        try {
            withContext(
                Dispatchers.IO,
                BillingInfoQueryCoroutine(billingWrapper, false)
            )

            return if (shouldShowPurchase(true)) {
                SubscriptionStatus.SUBSCRIBED
            } else {
                SubscriptionStatus.NOT_SUBSCRIBED
            }
        } catch (e: Exception) {
            ErrorLogger.log("irqcsd", e)
            return SubscriptionStatus.UNKNOWN
        }
    }

    /**
     * The contains check keeps a listener from being registered, and so called, twice.
     */
    fun addPurchaseErrorListener(listener: PurchaseListener) {
        if (!purchaseErrorListeners.contains(listener)) {
            purchaseErrorListeners.add(listener)
        }
    }

    fun removePurchaseErrorListener(listener: PurchaseListener) {
        purchaseErrorListeners.remove(listener)
    }

    /**
     * Posts to the main dispatcher and iterates the live list. A listener that adds or removes
     * listeners inside onException would make the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    fun notifyListenerPurchaseError(error: CodedException) {
        GlobalScope.launch(
            Dispatchers.Main
        ) {
            for (listener in purchaseErrorListeners) {
                listener.onException(error)
            }
        }
    }

    // ── Subscription State Helpers ────────────────────────────────────────────

    fun isPdbIss(): Boolean {
        // Loads on the first call only; later calls return the cached value even if the preference
        // changes.
        if (cachedFlagD == null) {
            cachedFlagD = l_2.c(PrefsManager.factory, context, "pdb_iss", false)
        }
        return cachedFlagD!!
    }

    fun isPdbSgs(): Boolean {
        if (cachedFlagE == null) {
            cachedFlagE = l_2.c(PrefsManager.factory, context, "pdb_sgs", false)
        }
        return cachedFlagE!!
    }

    fun isPdbSst(): Boolean {
        if (cachedFlagG == null) {
            cachedFlagG = l_2.c(PrefsManager.factory, context, "pdb_sst", false)
        }
        return cachedFlagG!!
    }

    /**
     * Defaults to 1 when the key has never been written.
     */
    fun getFsa(): Int {
        if (firstSetupAttempts == null) {
            firstSetupAttempts = PrefsManager.getInstance(context).preferences.getInt("pdi_fsa", 1)
        }
        return firstSetupAttempts!!
    }

    /**
     * Defaults to 15 when the key has never been written.
     */
    fun getS2ioh(): Int {
        if (s2IohLimit == null) {
            s2IohLimit = PrefsManager.getInstance(context).preferences.getInt("pdb_s2ioh", 15)
        }
        return s2IohLimit!!
    }

    fun isPdbLp(): Boolean {
        if (loginPending == null) {
            loginPending = l_2.c(PrefsManager.factory, context, "pdb_lp", false)
        }
        return loginPending!!
    }

    fun isPdbStab(): Boolean {
        if (subscriptionTabState == null) {
            subscriptionTabState = l_2.c(PrefsManager.factory, context, "pdb_stab", false)
        }
        return subscriptionTabState!!
    }

    fun isPdsIspla(): Boolean {
        if (subscriptionIssued == null) {
            subscriptionIssued = l_2.c(PrefsManager.factory, context, "pds_ispla", false)
        }
        return subscriptionIssued!!
    }

    fun isNewUser(): Boolean {
        if (newUser == null) {
            newUser = l_2.c(PrefsManager.factory, context, "pdb_is_nu", false)
        }
        return newUser!!
    }

    /**
     * Defaults to 0L when the key has never been written.
     */
    fun getAddDate(): Long {
        if (addDate == null) {
            addDate = PrefsManager.getInstance(context).preferences.getLong("pdl_sad", 0L)
        }
        return addDate!!
    }

    /**
     * Defaults to -1, which shouldShowPurchase treats as no plan when the app is on demand.
     */
    fun getPurchaseDialogType(): Int {
        if (purchaseDialogType == null) {
            purchaseDialogType = PrefsManager.getInstance(context).preferences.getInt("iap_pi_dpt", -1)
        }
        return purchaseDialogType ?: -1
    }

    /**
     * Defaults to "A"; getCossState, getS3Pd and getS4Pd use the same default.
     */
    fun getStrAcp(): String {
        if (strAcp == null) {
            strAcp = PrefsManager.getInstance(context).getString("pdb_str_acp", "A")
        }
        return strAcp!!
    }

    fun getCossState(): String {
        if (cossState == null) {
            cossState = PrefsManager.getInstance(context).getString("pd_str_coss", "A")
        }
        return cossState!!
    }

    fun getGsState(): String {
        if (gsState == null) {
            gsState = PrefsManager.getInstance(context).getString("pd_str_gs", "")
        }
        return gsState!!
    }

    fun getSpaState(): String {
        if (spaState == null) {
            spaState = PrefsManager.getInstance(context).getString("pds_spa", "N")
        }
        return spaState!!
    }

    fun getS1Iie(): String {
        if (s1Iie == null) {
            s1Iie = PrefsManager.getInstance(context).getString("pds_s1iie", "")
        }
        return s1Iie!!
    }

    fun getS2Nlusf(): String {
        if (s2Nlusf == null) {
            s2Nlusf = PrefsManager.getInstance(context).getString("pds_s2nlusf", "")
        }
        return s2Nlusf!!
    }

    fun getS3Pd(): String {
        if (s3Pd == null) {
            s3Pd = PrefsManager.getInstance(context).getString("pds_s3p", "A")
        }
        return s3Pd!!
    }

    fun getS4Pd(): String {
        if (s4Pd == null) {
            s4Pd = PrefsManager.getInstance(context).getString("pds_s4p", "A")
        }
        return s4Pd!!
    }

    // The debug screen's setters: each keeps the cache and its preference together. None of these
    // values takes part in the purchase check.

    fun setStrAcp(value: String) { strAcp = value; prefs().putString("pdb_str_acp", value) }
    /**
     * Each setter assigns the field before writing the preference, so a getter called right after
     * sees the new value.
     */
    fun setCossState(value: String) { cossState = value; prefs().putString("pd_str_coss", value) }
    fun setGsState(value: String) { gsState = value; prefs().putString("pd_str_gs", value) }
    fun setSpaState(value: String) { spaState = value; prefs().putString("pds_spa", value) }
    fun setS1Iie(value: String) { s1Iie = value; prefs().putString("pds_s1iie", value) }
    fun setS2Nlusf(value: String) { s2Nlusf = value; prefs().putString("pds_s2nlusf", value) }
    fun setS4Pd(value: String) { s4Pd = value; prefs().putString("pds_s4p", value) }
    /**
     * Writes only the preference: no cache field or getter in this class holds this value.
     */
    fun setSgp(value: String) = prefs().putString("pds_sgp", value)
    fun setPdbLp(value: Boolean) { loginPending = value; prefs().putBoolean("pdb_lp", value) }
    fun setPdbStab(value: Boolean) { subscriptionTabState = value; prefs().putBoolean("pdb_stab", value) }
    fun setPdsIspla(value: Boolean) { subscriptionIssued = value; prefs().putBoolean("pds_ispla", value) }
    fun setNewUser(value: Boolean) { newUser = value; prefs().putBoolean("pdb_is_nu", value) }
    fun setPdbSst(value: Boolean) { cachedFlagG = value; prefs().putBoolean("pdb_sst", value) }
    fun setPdbSgs(value: Boolean) { cachedFlagE = value; prefs().putBoolean("pdb_sgs", value) }

    /** The debug screen's first switch: 1 on, -1 off, 0 before it was touched. */
    var switchState: Int = 0

    /**
     * Fetches the shared PrefsManager on every call instead of storing it.
     */
    private fun prefs(): PrefsManager = PrefsManager.getInstance(context)

    /**
     * Defaults to true, unlike the other boolean flags here, which default to false.
     */
    fun isTrialEnabled(): Boolean {
        if (trialEnabled == null) {
            trialEnabled = l_2.c(PrefsManager.factory, context, "iap_pb_is_trail", true)
        }
        return trialEnabled!!
    }

    fun isOnDemand(): Boolean {
        if (onDemand == null) {
            onDemand = l_2.c(PrefsManager.factory, context, "iap_pb_iod", false)
        }
        // The ?: false fallback only matters if the loaded value is null.
        return onDemand ?: false
    }

    fun getOfflineSetting(): Int {
        if (offlineSetting == null) {
            offlineSetting = PrefsManager.getInstance(context).preferences.getInt("iap_pi_os", 0)
        }
        return offlineSetting!!
    }

    /**
     * Reads the same key and field that setFirstVersion writes, defaulting to 0.
     */
    fun getPurchaseSetupCount(): Int {
        if (firstVersion == null) {
            firstVersion = PrefsManager.getInstance(context).preferences.getInt("iap_pi_fv", 0)
        }
        return firstVersion!!
    }

    fun getSavedPurchaseData(): String {
        if (savedPurchaseData == null) {
            savedPurchaseData = PrefsManager.getInstance(context).getString("iap_ps_sfc_pd", "")
        }
        return savedPurchaseData!!
    }

    fun getSrfPurchaseData(): String {
        if (srfPurchaseData == null) {
            srfPurchaseData = PrefsManager.getInstance(context).getString("ps_srfpd", "")
        }
        return srfPurchaseData!!
    }

    fun getSrfPurchaseToken(): String {
        if (srfPurchaseToken == null) {
            srfPurchaseToken = PrefsManager.getInstance(context).getString("ps_srfpt", "")
        }
        return srfPurchaseToken!!
    }

    /**
     * Defaults to 3 when the key has never been written.
     */
    fun getSetupFailCount(): Int {
        if (setupFailCount == null) {
            setupFailCount = PrefsManager.getInstance(context).preferences.getInt("pi_sefc", 3)
        }
        return setupFailCount!!
    }

    /**
     * Shares its field and key with setSetupCount.
     */
    fun getSetupCount(): Int {
        if (setupCount == null) {
            setupCount = PrefsManager.getInstance(context).preferences.getInt("pi_setc", 0)
        }
        return setupCount!!
    }

    /** Keeps the count that the caller has just stored under "pi_noc". */
    fun setPurchaseCount(count: Int) {
        // Updates only the cache; unlike setSetupCount, it writes no preference.
        purchaseCount = count
    }

    fun getPurchaseCount(): Int {
        if (purchaseCount == null) {
            purchaseCount = PrefsManager.getInstance(context).preferences.getInt("pi_noc", 0)
        }
        return purchaseCount!!
    }

    // ── Product Detail Resolution ─────────────────────────────────────────────

    fun getPriceLabel(planType: Int, offerTag: String): String {
        productDetailsList.forEach { details ->
            if (details.productId == PurchaseUtils.typeCode(planType)) {
                val offers = details.subscriptionOfferDetails

                val matchingFilters = if (offers != null) filterOffersByTag(offerTag, offers) else null
                val cheapestResult = matchingFilters?.let { findCheapestOffer(it) }

                if (cheapestResult?.first != null) {
                    return cheapestResult.second
                }
            }
        }

        // Fallback labels when the store has not delivered matching offers
        return when (planType) {
            // Fallback example: plan 1 with "yearlybasic" and no store data gives "US$49.99". Any
            // tag not listed, or any plan other than 1, 2 or 3, gives "".
            1 ->
                when (offerTag) {
                    "yearlyfreetrial", "yearlyfreetrial7d", "yearlyfreetrial30d" -> "US\$0.00"
                    "yearlybasic" -> "US\$49.99"
                    "halfyearbasic" -> "US\$39.99"
                    else -> ""
                }
            2 -> "US\$9.99"
            3 ->
                if (offerTag == "yearlybase") "US\$24.99" else ""
            else -> ""
        }
    }

    /**
     * Looser than getPriceLabel: any offer whose tags include offerTag counts, whatever its other
     * tags or phase count. It iterates the synchronized list directly rather than a copy.
     */
    fun hasOffer(planType: Int, offerTag: String): Boolean {
        productDetailsList.forEach { details ->
            if (details.productId == PurchaseUtils.typeCode(planType)) {
                val offers = details.subscriptionOfferDetails
                if (offers != null && offers.isNotEmpty()) {
                    offers.forEach { offer ->
                        if (offer.offerTags.contains(offerTag)) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * When on demand, the answer is isNewUser() and the store's products are not consulted.
     */
    fun hasPremiumOffer(offerTag: String): Boolean {
        if (isOnDemand()) {
            return isNewUser()
        }

        // The copy is made through the synchronized list's toArray under its lock, so the loop
        // below runs on a stable snapshot.
        val snapshotList = ArrayList(productDetailsList)
        snapshotList.forEach { details ->
            if (details.productId == "acescanner_premium") {
                val offers = details.subscriptionOfferDetails
                if (offers != null && offers.isNotEmpty()) {
                    offers.forEach { offer ->
                        if (offer.offerTags.contains(offerTag)) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Same selection as findCheapestOffer, inlined so the lowest price in micros can be returned
     * too. Example: matching single-phase offers at 49990000 and 39990000 return 39990000. Returns
     * null when the fixed premium product is missing or has no offer passing filterOffersByTag.
     */
    fun getPremiumPrice(offerTag: String): Long? {
        productDetailsList.forEach { details ->
            if (details.productId == "acescanner_premium") {
                val offers = details.subscriptionOfferDetails

                val matchingFilters = if (offers != null) filterOffersByTag(offerTag, offers) else null
                // Cheapest offer, its formatted price and its price in micros
                val cheapestResult = matchingFilters?.let { filtered ->
                    var cheapest: ProductDetails.SubscriptionOfferDetails? = null
                    var cheapestLabel = ""
                    var minPrice: Long? = null
                    for (offer in filtered) {
                        for (pricingPhase in offer.pricingPhases.pricingPhaseList) {
                            if (minPrice == null) {
                                minPrice = pricingPhase.priceAmountMicros
                                cheapestLabel = pricingPhase.formattedPrice
                                cheapest = offer
                            } else if (pricingPhase.priceAmountMicros < minPrice) {
                                minPrice = pricingPhase.priceAmountMicros
                                cheapestLabel = pricingPhase.formattedPrice
                                cheapest = offer
                            }
                        }
                    }
                    Triple(cheapest, cheapestLabel, minPrice)
                }

                // minPrice stays null only when no phase was seen, so a non-null price also means
                // an offer was chosen.
                val price = cheapestResult?.third
                if (price != null) {
                    return price
                }
            }
        }
        return null
    }

    // ── State Updates ─────────────────────────────────────────────────────────

    private var trialEnabled: Boolean? = null

    fun removePurchaseTypeListener(listener: EraseStateCallback) {
        purchaseTypeListeners.remove(listener)
    }

    fun addPurchaseTypeListener(listener: EraseStateCallback) {
        if (!purchaseTypeListeners.contains(listener)) {
            purchaseTypeListeners.add(listener)
        }
    }

    /**
     * Posts to the main dispatcher like notifyListenerPurchaseError, with the same rule against
     * changing the list from inside a callback.
     */
    fun notifyListenerPurchaseTypeUpdate() {
        GlobalScope.launch(
            Dispatchers.Main
        ) {
            for (listener in purchaseTypeListeners) {
                listener.onPurchaseTypeUpdated()
            }
        }
    }

    /**
     * Updates the cache and the key that getSetupCount reads.
     */
    fun setSetupCount(count: Int) {
        setupCount = count
        PrefsManager.getInstance(context).putInt2("pi_setc", count, false)
    }

    fun setFirstVersion(version: Int) {
        firstVersion = version
        PrefsManager.getInstance(context).putInt2("iap_pi_fv", version, false)
    }

    fun isSubscriptionInApp(): Boolean {
        if (subscriptionInApp == null) {
            subscriptionInApp = l_2.c(PrefsManager.factory, context, "pb_issi", false)
        }
        return subscriptionInApp!!
    }

    fun setTrialEnabled(enabled: Boolean) {
        trialEnabled = enabled
        PrefsManager.putBoolean2(PrefsManager.getInstance(context), "iap_pb_is_trail", enabled)
    }

    fun setSavedPurchaseData(data: String) {
        savedPurchaseData = data
        PrefsManager.putString2(PrefsManager.getInstance(context), "iap_ps_sfc_pd", data)
    }

    /**
     * Notifies listeners only after the cache and preference are both updated, so a listener that
     * calls getPurchaseDialogType sees the new type.
     */
    fun setPurchaseDialogType(type: Int) {
        purchaseDialogType = type
        PrefsManager.getInstance(context).putInt2("iap_pi_dpt", type, false)
        notifyListenerPurchaseTypeUpdate()
    }

    fun markSubscriptionInApp() {
        subscriptionInApp = true
        PrefsManager.putBoolean2(PrefsManager.getInstance(context), "pb_issi", true)
    }

    /**
     * Writes only the preference. The purchaseType field keeps the value init read at
     * construction.
     */
    fun setPurchaseType(type: Int) {
        PrefsManager.getInstance(context).putInt2("iap_pi_ipt", type, false)
    }

    /**
     * A null value is stored in the cache and passed to the preference write as is.
     */
    fun setFirstTimePd(data: String?) {
        firstTimePd = data
        PrefsManager.putString2(PrefsManager.getInstance(context), "ps_jftspd", data)
    }

    /**
     * Example: with isoffAd true, not on demand, and purchaseType -1, the result is false; with
     * purchaseType 2 it is true. With isoffAd false it is true before any state is read.
     */
    fun shouldShowPurchase(isoffAd: Boolean): Boolean {
        if (!isoffAd) {
            return true
        }

        // On-demand mode decides by the dialog type; otherwise by the purchase type loaded at
        // construction.
        val type = if (isOnDemand()) getPurchaseDialogType() else purchaseType

        return when (type) {
            1, 2, 3 -> true
            else -> false
        }
    }

    // ── The same checks under the names other callers use ─────────────────────

    /** Set once a paywall page has logged its page view. */
    var logPageviewFlag: Boolean = false

    /**
     * This and the next five methods all return shouldShowPurchase(isoffAd) unchanged.
     */
    fun isPurchased(isoffAd: Boolean): Boolean = shouldShowPurchase(isoffAd)

    fun purchased(isoffAd: Boolean): Boolean = shouldShowPurchase(isoffAd)

    fun isUnlocked(isoffAd: Boolean): Boolean = shouldShowPurchase(isoffAd)

    fun isPremium(isoffAd: Boolean): Boolean = shouldShowPurchase(isoffAd)

    fun applyConfig(isoffAd: Boolean): Boolean = shouldShowPurchase(isoffAd)

    fun hasConfirmedPlan(isoffAd: Boolean): Boolean = shouldShowPurchase(isoffAd)

    /**
     * This and the next two methods all return getPriceLabel unchanged, fallback labels included.
     */
    fun getPriceText(planType: Int, offerTag: String): String = getPriceLabel(planType, offerTag)

    fun getFormattedPrice(planType: Int, offerTag: String): String = getPriceLabel(planType, offerTag)

    fun getBasePrice(planType: Int, offerTag: String): String = getPriceLabel(planType, offerTag)

    /** The store's products as last read. */
    val products: List<ProductDetails> get() = ArrayList(productDetailsList)

    /**
     * Same filter as filterOffersByTag, with the arguments in the other order.
     */
    fun findOffers(offers: List<ProductDetails.SubscriptionOfferDetails>, offerTag: String) = filterOffersByTag(offerTag, offers)

    /** The offer with the lowest phase price of [offers] and that price in micros; null for none. */
    fun lowestPrice(offers: List<ProductDetails.SubscriptionOfferDetails>): Pair<ProductDetails.SubscriptionOfferDetails, Long>? =
        offers.flatMap { offer -> offer.pricingPhases.pricingPhaseList.map { offer to it.priceAmountMicros } }
            .minByOrNull { it.second }

    /** Buys plan 1's [offerTag], or its [baseTag] when the store has no such offer. */
    fun makePurchase(activity: Activity, offerTag: String, baseTag: String, eventName: String?) =
        beginPurchase(activity, 1, if (hasOffer(1, offerTag)) offerTag else baseTag, false, eventName, false)

    /**
     * Also returns getPriceLabel unchanged.
     */
    fun getPrice(planType: Int, offerTag: String): String = getPriceLabel(planType, offerTag)

    fun getDiscountPrice(planType: Int, offerTag: String): String = getPriceLabel(planType, offerTag)

    /**
     * The price in micros of the plan's cheapest offer that getPriceLabel would show, or null
     * when the store has not delivered one (callers then fall back to their list price).
     */
    fun getPriceMicros(planType: Int, offerTag: String): Long? {
        // Iterates a snapshot copy so that writes to productDetailsList during the loop do not
        // affect it.
        for (details in ArrayList(productDetailsList)) {
            if (details.productId != PurchaseUtils.typeCode(planType)) continue
            val offers = details.subscriptionOfferDetails ?: continue
            // filterOffersByTag keeps only single-phase offers, so the cheapest one here has
            // exactly one phase.
            val cheapest = findCheapestOffer(filterOffersByTag(offerTag, offers)).first ?: continue
            // minOf cannot meet an empty list here, because the chosen offer has exactly one
            // phase; the result is that phase's price.
            return cheapest.pricingPhases.pricingPhaseList.minOf { it.priceAmountMicros }
        }
        return null
    }

    /**
     * Same as getPriceMicros.
     */
    fun getPriceAmount(planType: Int, offerTag: String): Long? = getPriceMicros(planType, offerTag)

    /**
     * Exposes the same BillingHelper instance this repository created.
     */
    val billingHelper: BillingHelper
        get() = billingWrapper

    /**
     * Same as launchPurchaseFlow, with the same argument order.
     */
    fun beginPurchase(activity: Activity, planType: Int, offerTag: String, isLegacy: Boolean, eventName: String?, autoSave: Boolean) =
        launchPurchaseFlow(activity, planType, offerTag, isLegacy, eventName, autoSave)

    /**
     * Starts the refresh with no callback.
     */
    fun refresh() = refreshState(this)

    /**
     * Same as setTrialEnabled.
     */
    fun setFreeTrail(enabled: Boolean) = setTrialEnabled(enabled)
}
