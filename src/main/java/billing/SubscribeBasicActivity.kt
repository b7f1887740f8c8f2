package billing

import android.os.Bundle
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import app.base2.BaseAppActivity
import app.billing2.PurchaseListener
import app.iap.IapRepo
import iap.serverlog.CodedException
import listener.SubscribeListener

/**
 * Base of the guide's single-offer subscription pages (the long-stay discount page): the page gives
 * its layout, analytics source and views; continue buys the default yearly offer through IapRepo
 * ([startPurchase]). The base tells the page when a purchase starts ([pauseCountDown]), is bought
 * ([trackSubscribeSuccess]) or ends ([onPurchaseEnd]); a page that is a [SubscribeListener] also
 * hears of a failed purchase and a finished restore. An already subscribed user closes the page
 * ([onPlanPageClosed]).
 */
abstract class SubscribeBasicActivity : BaseAppActivity() {

    abstract fun getAnalyticsSource(): String

    open fun getAnalyticsExtra(): String = ""

    /** Whether this is the long-stay offer, which the recall page follows once. */
    open val isLongStayEnabled: Boolean = false

    /** Set once continue has been pressed. */
    var hasStartedPlan = false

    /** True from the start of a purchase until it ends. */
    var isInPurchase = false

    /** The confirm dialog shown before a purchase, if any. */
    var planDialog: DialogFragment? = null

    open fun setupViews() {}

    open fun afterViewsInit() {}

    open fun applyReminderSetting() {}

    override fun initViews() {
        setupViews()
        afterViewsInit()
    }

    override fun initData() = applyReminderSetting()

    /** Stops the page's count-down while a purchase runs. */
    open fun pauseCountDown() {}

    open fun trackSubscribeSuccess(proId: String) {}

    open fun onPurchaseEnd() {
        isInPurchase = false
    }

    open fun onPlanPageClosed() {}

    fun isPurchasing(): Boolean = isInPurchase

    private val purchaseListener = object : PurchaseListener {
        override fun onReady() {}

        // The user already has the subscription.
        override fun onClosed() {
            onPurchaseEnd()
            onPlanPageClosed()
        }

        // The product was bought.
        override fun onProductError(productId: String) {
            trackSubscribeSuccess(productId)
            onPurchaseEnd()
            setResult(RESULT_OK)
            finish()
        }

        override fun onRestored() {
            onPurchaseEnd()
            (this@SubscribeBasicActivity as? SubscribeListener)
                ?.onRestoreDone(IapRepo.get(this@SubscribeBasicActivity).isPremium(true))
        }

        override fun onException(exception: CodedException) = purchaseFailed()
    }

    private fun purchaseFailed() {
        onPurchaseEnd()
        (this as? SubscribeListener)?.onPurchaseFailed()
    }

    /** Buys the default yearly offer; a user who already has it closes the page. */
    fun startPurchase() {
        val repo = IapRepo.get(this)
        if (repo.isPremium(true)) {
            purchaseListener.onClosed()
            return
        }
        val offerTag = if (repo.hasPremiumOffer("yearlyfreetrial")) "yearlyfreetrial" else "yearlybasic"
        if (!repo.hasOffer(1, offerTag)) {
            purchaseFailed()
            return
        }
        isInPurchase = true
        pauseCountDown()
        repo.beginPurchase(this, 1, offerTag, false, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IapRepo.get(this).addPurchaseErrorListener(purchaseListener)
    }

    override fun onDestroy() {
        IapRepo.get(this).removePurchaseErrorListener(purchaseListener)
        super.onDestroy()
    }

    /** The recall page follows a long-stay page once per install. */
    fun shouldShowRecall(): Boolean =
        isLongStayEnabled && !getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_RECALL_SHOWN, false)

    fun markRecallShown() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_RECALL_SHOWN, true).apply()
    }

    /** Dark status-bar icons when [light] is true, light ones otherwise. */
    fun setStatusBarLight(light: Boolean) {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = light
    }

    companion object {
        private const val PREFS = "subscribe_basic"
        private const val KEY_RECALL_SHOWN = "recall_shown"
    }
}
