package billing

import android.content.Context
import app.billing2.EraseStateCallback
import app.fileutil.PrefsManager
import app.iap.IapRepo
import iaplistener.IapListener
import purchase.PurchaseListener

/**
 * The main screen's and the settings' view of the purchases: whether the user is premium or owns
 * a product (both answered by IapRepo, the one source of purchase state), the subscribe page's
 * show counters and the discount window, and the listeners told when a purchase changes.
 */
class BillingManager private constructor(val context: Context) : EraseStateCallback {

    /** Set while a subscribe page is on screen, so the main screen does not open another. */
    var isSubscribePageShowing = false

    /** How often the subscribe page was shown at launch ("pi_sp_smc"), read once. */
    var subShowCountCache: Int? = null

    /** When the subscribe page was last shown ("pl_sp_t"), read once. */
    var subShowTimeCache: Long? = null

    /** Whether the second launch may still show the subscribe page ("pb_il_shs"), read once. */
    var secondLaunchSubCache: Boolean? = null

    private val purchaseListeners = ArrayList<IapListener>()
    private val changeListeners = ArrayList<PurchaseListener>()

    private val repo: IapRepo
        get() = IapRepo.getInstance(context)

    init {
        repo.addPurchaseTypeListener(this)
    }

    /** The store's purchase state changed: tell every listener. */
    override fun onStateChanged() {
        if (isVip(null)) {
            ArrayList(purchaseListeners).forEach { it.onPurchased(getSubscriptionId() ?: "") }
        }
        ArrayList(changeListeners).forEach { it.onPurchaseChanged() }
    }

    fun addPurchaseListener(listener: IapListener) {
        if (!purchaseListeners.contains(listener)) purchaseListeners.add(listener)
    }

    fun removePurchaseListener(listener: IapListener) {
        purchaseListeners.remove(listener)
    }

    fun bindListener(listener: PurchaseListener) {
        if (!changeListeners.contains(listener)) changeListeners.add(listener)
    }

    fun unbindListener(listener: PurchaseListener) {
        changeListeners.remove(listener)
    }

    /**
     * Whether the user is premium. The remote subscription settings the caller passes do not
     * change the answer: only the store's purchases do.
     */
    fun isVip(subscriptionConfig: Any?): Boolean = repo.shouldShowPurchase(true)

    /** Whether a purchase the store reports holds one of the products. */
    fun isPurchased(productIds: Collection<String>): Boolean =
        ArrayList(repo.purchaseList).any { purchase -> purchase.products.any { it in productIds } }

    /** The product of the latest purchase, or null when there is none. */
    fun getSubscriptionId(): String? = repo.purchaseList.lastOrNull()?.products?.firstOrNull()

    /** The token of the latest purchase, or null when there is none. */
    fun getPurchaseToken(): String? = repo.purchaseList.lastOrNull()?.purchaseToken

    /** Whether the store offers the yearly plan with the given discount offer tag. */
    fun hasDiscountOffer(offerTag: String): Boolean = repo.hasOffer(1, offerTag)

    fun setSubShowCount(count: Int) {
        subShowCountCache = count
        PrefsManager.getInstance(context).putInt("pi_sp_smc", count)
    }

    fun setSecondLaunchSub(enabled: Boolean) {
        secondLaunchSubCache = enabled
        PrefsManager.getInstance(context).putBoolean("pb_il_shs", enabled)
    }

    /** The end of the discount window ("pl_dc_et"); 0 when no discount was given. */
    fun getDiscountEndTime(): Long = PrefsManager.getInstance(context).preferences.getLong("pl_dc_et", 0L)

    /** A discount was given and the store offers it. */
    fun isDiscountAvailable(): Boolean = getDiscountEndTime() > 0L && hasDiscountOffer("discount")

    /** The discount window has not ended yet. */
    fun isDiscountActive(): Boolean = System.currentTimeMillis() < getDiscountEndTime()

    companion object {
        @Volatile
        private var instance: BillingManager? = null

        @JvmStatic
        fun getInstance(context: Context): BillingManager =
            instance ?: synchronized(this) {
                instance ?: BillingManager(context.applicationContext ?: context).also { instance = it }
            }
    }
}
