/*
 * Base screen for paywall pages. It shows offers, starts subscription purchases through IapRepo,
 * and turns billing callbacks into toasts, analytics events and an activity result. Subclasses
 * supply the entry point and tracking modules, and the entry point names most events. onCreate
 * registers the inner listener with IapRepo and onDestroy removes it, so callbacks reach the page
 * only while it lives. The purchase in flight is saved with the instance state, and after the
 * process is recreated it is used to reconnect a billing listener.
 */
package paywall

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import playbilling.BillingClientManager
import billingclient.BillingSetup
import billingwrapper.BillingListenerAdapter
import app.pack.MonotonicClock
import common.SubscriptionResultTracker
import app.compat.ViewUtils
import dialog.DiscountDialog
import dialog.OfferDialog
import ui.dialog3.ScanAnimationDialog
import ui.dialog3.SimpleBottomSheetDialog
import app.bridge2.ErrorLogger
import app.iap.IapRepo
import iap.OfferTagUtils
import iap.PurchaseResultHandler
import app.billing2.PurchaseListener
import iap.serverlog.CodedException
import iaplog.IapLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lang.DeviceType
import logging.Logger
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.statusBarHeight
import app.fileutil.LanguageUtil
import app.fileutil.PrefsManager
import purchase.PurchaseRestoreCallback
import app.filedata.AppSettings
import app.analytics2.IapRatioTracker
import app.analytics2.UsageTracker
import app.ui.feedback.ToastHelper

abstract class BasePaywallActivity : BaseAppActivity() {

    companion object {
        /**
         * Process-wide value that is -1 in each new process, so onCreate can tell a restore after
         * process death from a recreation in the same process by comparing it with
         * Process.myPid().
         */
        var lastProcessId = -1

        /** The request code under which a paywall is started for a result; its dismiss listener reads it. */
        @JvmField
        var requestCode = 0

        /**
         * Builds the offer text. When the yearlyfreetrial offer exists, it fills a trial template
         * with the day count and the yearly price and appends a closing line. Otherwise, or if
         * building the template throws, it returns only the price text.
         */
        fun buildOfferDescription(
            context: BasePaywallActivity,
            offerKey: String = "yearlyfreetrial",
            showExtraColon: Boolean = false,
        ): String {
            // The key picks the trial length shown, e.g. "yearlyfreetrial7d" gives "7", and any
            // unknown key falls back to "3".
            val trialDays = when (offerKey) {
                "yearlyfreetrial" -> "3"
                "yearlyfreetrial7d" -> "7"
                "yearlyfreetrial30d" -> "30"
                else -> "3"
            }
            val h = IapRepo.get(context)
            if (h.hasPremiumOffer("yearlyfreetrial")) {
                try {
                    val templateRes = if (LanguageUtil.getLanguage(context) == DeviceType.AR && trialDays == "30") {
                        R.string.xander
                    } else {
                        R.string.summer
                    }
                    // With showExtraColon false, R.string.sad is used for every language. With it
                    // true, the Arabic variant is picked only when the trial is 30 days.
                    val template = if (!showExtraColon) context.getString(R.string.sad) else context.getString(templateRes)
                    val priceLabel = h.getPriceLabel(1, "yearlybasic")
                    // Placeholders are replaced by hand, not formatted: with days "7" and price
                    // label "$9.99", %1$s becomes 7 and %2$s becomes $9.99.
                    val formatted = template.replace("%2\$s", priceLabel).replace("%1\$s", trialDays)
                    return formatted + "\n" + context.getString(R.string.concluded)
                } catch (e: Exception) {
                    ErrorLogger.log("bsagbyp", e)
                }
            }
            val priceLabel = h.getPriceLabel(1, "yearlybasic")
            return context.getString(R.string.bundle, priceLabel)
        }

        /**
         * Forwards to startPurchaseFlow with isUpgrade false. By default it uses the page's
         * default offer and purchase mode 1.
         */
        fun startPurchase(
            activity: BasePaywallActivity,
            offerType: String = activity.getDefaultOfferTag(),
            purchaseMode: Int = 1,
        ) {
            activity.startPurchaseFlow(offerType, purchaseMode, false)
        }
    }

    /**
     * Set by the first 3037 exception, so a second 3037 cancels and finishes the page.
     */
    var pendingCancelOnError = false
    val handler = Handler()
    var progressDialog: ScanAnimationDialog? = null
    /**
     * Guard that lets dismissLoading do its work at most once per 500 ms.
     */
    var loadingDismissed = false
    /**
     * Starts true and is set again by any exception; the close and restore callbacks clear it. If
     * it is still true in onDestroy, a failed subscription result is logged.
     */
    var supportTikTokError = true
    /**
     * Set once a purchase success is handled, so onDestroy logs a successful result instead.
     */
    var pendingTikTokPostback = false
    /**
     * Picks which toast onClosed shows and is reset there after each use.
     */
    var showRepeatToast = false

    open fun getEventBaseKey(): String {
        return getEntryPoint()
    }

    /**
     * Returns "_Y" when the yearlyfreetrial offer exists and "_N" otherwise; it is added to
     * success event names.
     */
    open fun getSubscriptionSuffix(): String {
        return if (IapRepo.get(
                this
            ).hasPremiumOffer("yearlyfreetrial")
        ) "_Y" else "_N"
    }

    abstract fun getEntryPoint(): String

    abstract fun getPrimaryProvider(): IapRatioTracker.Module

    abstract fun getSecondaryProvider(): IapRatioTracker.SubModule

    /**
     * Falls back to "yearlybasic" when the free-trial offer is not available.
     */
    open fun getDefaultOfferTag(): String {
        val h = IapRepo.get(
            this
        )
        return if (!h.hasPremiumOffer("yearlyfreetrial")) "yearlybasic" else "yearlyfreetrial"
    }

    final override fun isGuideScreen(): Boolean {
        return true
    }

    // Devices whose smallest width is at least 600dp count as tablets
    fun isTablet(): Boolean {
        return resources.configuration.smallestScreenWidthDp >= 600
    }

    /**
     * Set by showOfferDialog for the dialog it shows. While either flag is set, startPurchaseFlow
     * skips onPurchaseStarted, and success events get a _recall or _recall_discount suffix instead
     * of the subscription suffix.
     */
    var isRecall = false
    var isRecallDiscount = false
    /**
     * Shows the 30-day trial dialog when that offer exists, and otherwise a discount dialog priced
     * from mode 3 of "yearlybase". The page itself is the dialog callback. Always returns true.
     */
    open fun showOfferDialog(): Boolean {
        val hObj = IapRepo.get(this)
        when (if (hObj.hasPremiumOffer("yearlyfreetrial30d")) PopupStateMachine.NEW else PopupStateMachine.OLD) {
            PopupStateMachine.NEW -> {
                isRecall = true
                val offerDesc = buildOfferDescription(this, "yearlyfreetrial30d")
                val trackStr = buildAnalyticsString()
                OfferDialog().apply {
                    callback = this@BasePaywallActivity
                    description = offerDesc
                    analyticsString = trackStr
                }.show(supportFragmentManager)
            }

            PopupStateMachine.OLD -> {
                isRecallDiscount = true
                val discountTitle = getString(
                    R.string.bundle,
                    hObj.getPriceLabel(3, "yearlybase")
                )
                val offerDesc = buildAnalyticsString()
                DiscountDialog().apply {
                    callback = this@BasePaywallActivity
                    title = discountTitle
                    analyticsString = offerDesc
                }.show(supportFragmentManager)
            }
        }
        return true
    }

    /**
     * Adds the "ef_ds" extra to the entry point, except for welcome, subnotify and exceed. For
     * example, entry "home" with ef_ds "cam" gives "home_cam", and an empty extra gives just
     * "home".
     */
    fun buildAnalyticsString(): String {
        val ds = intent.getStringExtra("ef_ds") ?: ""
        val trackStr = if (ds.isNotEmpty()) "_$ds" else ""
        val dimension = when (getEntryPoint()) {
            "welcome" -> getEntryPoint()
            "subnotify" -> getEntryPoint()
            "exceed" -> getEntryPoint()
            else -> getEntryPoint() + trackStr
        }
        return dimension
    }

    open fun onPurchaseStarted() {}
    open fun onPurchaseSuccess(productId: String) {}
    open fun onPurchaseDismissed() {}

    /** Told that continue was pressed, before the purchase starts. */
    open fun onContinuePressed() {}

    /** The offer that continue buys. */
    val offerTag: String get() = getDefaultOfferTag()
    open fun finishWithResult() {
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Used after a repeated 3037 exception and can be overridden apart from cancelAndFinish.
     */
    open fun cancelAndFinishOnError() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * A second call within 500 ms is ignored.
     */
    fun dismissLoading() {
        if (loadingDismissed) return
        loadingDismissed = true
        handler.postDelayed(
            { loadingDismissed = false }, 0x1f4L
        )
        // Clears the in-flight marker so a later state save does not ask for a listener restore.
        wasPurchasing = false
        progressDialog?.dismissSafely()
    }

    open fun cancelAndFinish() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Sizes a view from the screen width. For example, with 1080 px, ratio 0.8 and limit 700, the
     * width is capped at 700, and originalRatio 0.5 gives a height of 350. It throws if the view's
     * layout params are not MarginLayoutParams.
     */
    fun resizeViewToWidthRatio(view: View?, widthRatio: Float, maxLimit: Float, originalRatio: Float) {
        if (view == null) return
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        val widthpixels = resources.displayMetrics.widthPixels
        val targetWidth = (widthpixels * widthRatio).coerceAtMost(maxLimit)
        val scaledHeight = (originalRatio * targetWidth).toInt()
        params.height = scaledHeight
        params.width = targetWidth.toInt()
        view.layoutParams = params
    }

    fun applyLargeTextIfNeeded(tv: TextView) {
        val config = RemoteConfig.getInfra()
        DebugChecks.get(this)
        // Only the remote value "1" switches the text to the larger dimension in pixels.
        if (config.largeTextMode == "1") {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.bleFailed))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val offerKey = getDefaultOfferTag()
        // Refreshes the repository when the default offer is not loaded yet for purchase mode 1.
        if (!IapRepo.get(this).hasOffer(1, offerKey)) {
            IapRepo.get(this).refresh()
        }
        // Saved state is read before super.onCreate so that the purchase fields are set before the
        // base setup runs.
        val instantProcessReCreate = savedInstanceState != null
        if (savedInstanceState != null) {
            wasPurchasing = savedInstanceState.getBoolean("kgps", false)
            lastPurchaseType = savedInstanceState.getInt("klpt", -1)
            lastPurchaseOfferTag = savedInstanceState.getString("klpot", "") ?: ""
        }
        val currentPid = Process.myPid()
        // Compared before lastProcessId is overwritten. A saved state combined with a new PID
        // means the activity was rebuilt in a new process.
        val processIdChanged = lastProcessId != currentPid
        lastProcessId = currentPid
        super.onCreate(savedInstanceState)
        applyImmersiveMode()
        val h = IapRepo.get(this)
        // Keeps the stored timestamp strictly increasing
        val now = System.currentTimeMillis()
        val lastTime = MonotonicClock.lastTime
        val timestamp: Long
        // A clock that stalls or goes back still moves the value forward, e.g. now 1000 with
        // lastTime 1000 stores 1001.
        if (now > lastTime) {
            MonotonicClock.lastTime = now
            timestamp = now
        } else {
            timestamp = lastTime + 1
            MonotonicClock.lastTime = timestamp
        }
        h.lastAddDate = timestamp
        val prefs = PrefsManager.get(
            h.context
        )
        prefs.putLong("pl_sp_t", timestamp)
        // Paired with the removal in onDestroy. The same listener also gets the onClosed calls
        // that startPurchaseFlow sends out.
        IapRepo.get(this).addPurchaseErrorListener(billingListener)
        if (instantProcessReCreate && processIdChanged) {
            // A listener is restored only if a purchase was in flight and its offer tag was saved.
            if (wasPurchasing && lastPurchaseOfferTag.isNotEmpty()) {
                Logger.log("iap recreate after process killed, lastPurchaseType=$lastPurchaseType, lastPurchaseOfferTag=$lastPurchaseOfferTag")
                // Re-attach the billing listener for the purchase that was running when the process died
                val hObj = IapRepo.get(this)
                val purchaseType = lastPurchaseType
                val offerTag = lastPurchaseOfferTag
                val iapContext = hObj.context
                val msg = "restore purchase listener purchaseType=$purchaseType tag=$offerTag"
                Logger.log("IAP $msg")
                val content = "IAP $msg"
                GlobalScope.launch(Dispatchers.IO) {
                    IapLog.write(iapContext, content)
                }
                val billingHelper = hObj.billingHelper
                val restoreCallback = PurchaseRestoreCallback(hObj, purchaseType, 1, offerTag)
                val resultHandler = PurchaseResultHandler(hObj, purchaseType)
                // Marks the helper as restoring, then connects the shared BillingClientManager
                // with an adapter. The adapter routes results to a handler and a restore callback
                // built for the saved type and tag. The connect is synchronized on the manager.
                billingHelper.restoring = true
                val manager = BillingClientManager.getInstance()
                val adapter = BillingListenerAdapter(billingHelper, resultHandler, restoreCallback)
                synchronized(manager) {
                    val appContext = applicationContext
                    BillingClientManager.log(appContext, "setBillingListener")
                    manager.connect(appContext, BillingSetup(manager, adapter))
                }
            }
        }
        IapRepo.get(this).logPageviewFlag = true
        if (IapRepo.get(this)
                .hasPremiumOffer("yearlyfreetrial") && getDefaultOfferTag() == "yearlyfreetrial"
        ) {
            // This event is logged only when the 3-day trial is both available and the page's
            // default offer.
            AnalyticsTracker.logFirstLevelEvent("sub_3day_show")
        }
        val close = findViewById<View>(R.id.tbar)
        if (close != null) {
            // The close view is optional. Taps are throttled to 600 ms, and each one cancels with
            // RESULT_CANCELED.
            ViewUtils.setThrottledClick(close, 600L) { cancelAndFinish() }
        }
    }

    override fun onDestroy() {
        val ds = intent.getStringExtra("ef_ds")
        // At most one result is logged: success takes precedence. If neither flag is set, nothing
        // is logged.
        if (pendingTikTokPostback) {
            val region = ds ?: ""
            SubscriptionResultTracker.logSubscriptionResult(region, true)
        } else if (supportTikTokError) {
            val region = ds ?: ""
            SubscriptionResultTracker.logSubscriptionResult(region, false)
        }
        val h = IapRepo.get(this)
        h.removePurchaseErrorListener(billingListener)
        super.onDestroy()
    }

    final override fun onResume() {
        super.onResume()
        // Refreshes the offers each time the page returns to the foreground.
        IapRepo.get(
            this
        ).refresh()
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The keys must match those read in onCreate for a recreated page to restore the purchase.
        outState.putBoolean("kgps", wasPurchasing)
        outState.putInt("klpt", lastPurchaseType)
        outState.putString("klpot", lastPurchaseOfferTag)
    }

    // Starts the purchase flow after a purchase button is tapped
    fun startPurchaseFlow(offerType: String, purchaseMode: Int, isUpgrade: Boolean) {
        // Recall dialogs bypass the page's purchase-start hook.
        if (!isRecall && !isRecallDiscount) {
            onPurchaseStarted()
        }
        if (offerType == "yearlyfreetrial") AnalyticsTracker.logFirstLevelEvent("sub_3day_click")
        else if (offerType == "yearlyfreetrial30d") AnalyticsTracker.logFirstLevelEvent("sub_30day_click")
        DebugChecks.get(this)
        val hObj = IapRepo.get(this)
        // In this branch, every registered purchase listener is told onClosed, including this
        // page's own listener. As a result the page dismisses loading, shows a toast and finishes
        // with RESULT_OK without buying.
        if (hObj.shouldShowPurchase(true)) {
            val listeners = hObj.purchaseErrorListeners
            for (aObj in listeners) {
                aObj.onClosed()
            }
            return
        }
        // A purchase begins only if the offer exists for the mode and remote config allows it.
        // Otherwise the failure sheet below is shown.
        if (hObj.hasOffer(purchaseMode, offerType)) {
            if (RemoteConfig.getInfra().shouldAutoClaim(this)) {
                // Recorded so that onSaveInstanceState can save them for a restore after process
                // death.
                wasPurchasing = true
                lastPurchaseType = purchaseMode
                lastPurchaseOfferTag = offerType
                val subStr = RemoteConfig.getInfra().authStatus != "0"
                // A failure here is logged, and the purchase still goes ahead.
                try {
                    com.facebook.e_2.l(subStr)
                } catch (e: Exception) {
                    ErrorLogger.log("isalsme", e)
                }
                val h2 = IapRepo.get(this)
                val settings = AppSettings.get(this)
                // The ad id is read from preferences once and cached in the settings object.
                if (settings.cachedAdId == null) {
                    settings.cachedAdId = PrefsManager.get(settings.context).getString("ps_ajsadid", "")
                }
                val aid = settings.cachedAdId!!
                h2.beginPurchase(this, purchaseMode, offerType, isUpgrade, aid, RemoteConfig.getInfra().usMsdFlag != "0")
                return
            }
        }
        // Failure path: a bottom sheet whose dismissal calls onPurchaseDismissed.
        val simpleBottomSheetDialog = SimpleBottomSheetDialog.Factory.create(this)
        simpleBottomSheetDialog.setOnDismissListener { onPurchaseDismissed() }
        simpleBottomSheetDialog.show()
        AnalyticsTracker.logAction("sub_toast", "sub_fail")
    }

    var wasPurchasing = false
    var lastPurchaseType = -1
    var lastPurchaseOfferTag = ""
    /**
     * The listener IapRepo calls back into while this page is alive.
     */
    val billingListener = SubscriptionEventListener()

    inner class SubscriptionEventListener : PurchaseListener {
        override fun onReady() {

        }

        // Ends the page with RESULT_OK. When showRepeatToast is false it shows the plain toast and
        // logs sub_toast_repeat; when it is true it shows the success toast.
        override fun onClosed() {
            val activity = this@BasePaywallActivity
            activity.dismissLoading()
            activity.supportTikTokError = false
            if (!showRepeatToast) {
                ToastHelper.showToast(activity)
                AnalyticsTracker.logAction("sub_toast", "sub_toast_repeat")
            } else {
                ToastHelper.showSuccessToast(activity)
            }
            showRepeatToast = false
            finishWithResult()
        }

        // Handles a completed purchase. It builds a success event name, marks success for
        // onDestroy, logs the trial events, calls onPurchaseSuccess and finishes with RESULT_OK.
        override fun onProductError(productId: String) {
            val activity = this@BasePaywallActivity
            dismissLoading()
            ToastHelper.showThemedToast(activity)
            val ds = intent.getStringExtra("ef_ds")
            // The ef_ds extra becomes "_" plus its value, or nothing when it is null or empty.
            val ds2 = if (ds.isNullOrEmpty()) "" else "_$ds"
            val isRecallStr = if (isRecall) "_recall"
            else if (isRecallDiscount) "_recall_discount"
            else ""
            // The subscription suffix is used only on SubscriptionActivity or SourceNavigator
            // pages and only outside recall dialogs.
            val subSuffix = if ((activity is SubscriptionActivity || activity is SourceNavigator) && isRecallStr.isEmpty()) {
                getSubscriptionSuffix()
            } else ""
            // Example: entry "home", ef_ds "cam", no recall, on a SubscriptionActivity with the
            // trial available gives "sub_success_home_cam_Y" followed by
            // OfferTagUtils.toAnalyticsTag(productId).
            when (getEntryPoint()) {
                "welcome" -> {
                    UsageTracker.reportSubSuccess("sub_success_${getEventBaseKey()}${isRecallStr}${OfferTagUtils.toAnalyticsTag(productId)}")
                }

                "subnotify" -> {
                    UsageTracker.reportSubSuccess("sub_success_${getEntryPoint()}${getSubscriptionSuffix()}${OfferTagUtils.toAnalyticsTag(productId)}")
                }

                "exceed" -> {
                    UsageTracker.reportSubSuccess("sub_success_${getEventBaseKey()}${getSubscriptionSuffix()}${OfferTagUtils.toAnalyticsTag(productId)}")
                }

                else -> {
                    if (isRecallStr.isNotEmpty()) {
                        UsageTracker.reportSubSuccess("sub_success_${getEntryPoint()}${ds2}${isRecallStr}${OfferTagUtils.toAnalyticsTag(productId)}")
                    } else {
                        UsageTracker.reportSubSuccess("sub_success_${getEntryPoint()}${ds2}${subSuffix}${OfferTagUtils.toAnalyticsTag(productId)}")
                    }
                }
            }
            pendingTikTokPostback = true
            AnalyticsTracker.logAction("sub_toast", "sub_toast_success")
            when (productId) {
                "yearlyfreetrial" -> AnalyticsTracker.logFirstLevelEvent("sub_3day_ok")
                "yearlyfreetrial30d" -> AnalyticsTracker.logFirstLevelEvent("sub_30day_ok")
                "yearlyfreetrial7d" -> AnalyticsTracker.logFirstLevelEvent("sub_7day_ok")
            }
            onPurchaseSuccess(OfferTagUtils.toAnalyticsTag(productId))
            finishWithResult()
        }

        // Only hides loading and clears the failure flag; the page stays open.
        override fun onRestored() {
            dismissLoading()
            supportTikTokError = false
        }

        override fun onOfferSelected(productId: String, price: String, currencyCode: String, billingCycle: String, offerId: String) {
            super.onOfferSelected(productId, price, currencyCode, billingCycle, offerId)
            val activity = this@BasePaywallActivity
            // Logs the selected product's price, currency, cycle and offer against the subclass's
            // tracking modules.
            IapRatioTracker.logIapRatio(activity, productId, getPrimaryProvider(), getSecondaryProvider(), price, currencyCode, billingCycle, offerId)
        }

        override fun onException(error: CodedException) {
            val activity = this@BasePaywallActivity
            // Any exception sets the failure flag again, so closing the page afterwards logs a
            // failed result.
            supportTikTokError = true
            when (error.code) {
                // These codes show the same failure sheet as startPurchaseFlow and leave the
                // loading state as it is.
                4001, 3036 -> {
                    val simpleBottomSheetDialog = SimpleBottomSheetDialog.Factory.create(activity)
                    simpleBottomSheetDialog.setOnDismissListener { onPurchaseDismissed() }
                    simpleBottomSheetDialog.show()
                    AnalyticsTracker.logAction("sub_toast", "sub_fail")
                }

                3035 -> {
                    dismissLoading()
                    ToastHelper.showInfoToast(activity)
                    AnalyticsTracker.logAction("sub_toast", "sub_error")
                }

                3037 -> {
                    dismissLoading()
                    ToastHelper.showInfoToast(activity)
                    // The first 3037 only shows a toast; any later 3037 cancels and finishes the
                    // page.
                    if (pendingCancelOnError) cancelAndFinishOnError()
                    pendingCancelOnError = true
                    AnalyticsTracker.logAction("sub_toast", "sub_error")
                }

                else -> {
                    // Any other code shows a custom toast under the status bar and cancels it
                    // after 800 ms.
                    dismissLoading()
                    val view = LayoutInflater.from(activity)
                        .inflate(R.layout.constructor, null)
                    val textView =
                        view.findViewById<TextView>(R.id.resuming)
                    textView.text = resources.getString(R.string.canvasWidth)
                    val toast = Toast(activity)
                    toast.view = view
                    toast.duration = Toast.LENGTH_SHORT
                    toast.setGravity(Gravity.TOP, 0, activity.statusBarHeight)
                    toast.show()
                    Handler(Looper.getMainLooper()).postDelayed({
                        toast.cancel()
                    }, 800L)
                    AnalyticsTracker.logAction("sub_toast", "sub_toast_fail")
                }
            }
        }
    }
}
