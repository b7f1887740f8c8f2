/*
 * Runs a subscription recall screen that offers a discounted yearly plan next to a countdown and
 * leaves for the main screen when the user closes it, buys, or the time runs out. initViews binds
 * the views, builds the price texts from the billing products and wires the close and continue
 * buttons. The first onResume queues ResumeRunnable, or onRestoreInstanceState queues
 * ShowAnimRunnable; either runs once from onResume and starts the countdown. Continue runs
 * StartPlanAction, directly or through a confirm dialog. Every exit goes through goToMainPage and
 * finish, and countdown progress, showAnim and countEnded survive a saved state.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import analytics.EventLogger as AppContext
import debug.DebugLog as AppLog
import al.BaseActivity
import billing.CountDownHelper
import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import dialog.SubscribeConfirmDialog as PurchaseDialog
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import d7.PurchaseCallback
import dl.PriceFormat
import app.compat.setDebouncedClickListener as setDebouncedClick
import appconfig.AnalyticsConfig as Flags
import app.iap.IapRepo as BillingHelper
import app.iap.PurchaseUtils as ProductIds
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig as RecallConfig
import app.analytics.AnalyticsTracker as Tracker
import logfile.FileLogger
import tracking.EventTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import norrelia.AdProviderDefault as AdCache
import norrelia.CountryAdConfigProvider as DataCache
import xh.SubscribeCallback

class SubscribeRecallActivity : BaseActivity(),SubscribeCallback {
    private var hintLayout: View?=null
    private var title1View: View?=null
    private var titleDesText: AppCompatTextView?=null
    private var envelopeView: View?=null
    private var bubbleView: View?=null
    private var workerView: View?=null
    private var close1View: View?=null
    private var anim1Layout: View?=null
    private var animEndLayout: View?=null
    private var anim2TitleLayout: View?=null
    private var tapOpenView: View?=null

    private var envelopeTipView: View?=null
    private var lottieBox: LottieAnimationView?=null
    private var anim2View: LottieAnimationView?=null
    private var closeView: View?=null
    private var recallOffView: View?=null
    private var continueView: View?=null
    private var countLayout: View?=null
    private var priceText: AppCompatTextView?=null
    private var priceDesText: AppCompatTextView?=null
    /**
     * Set once the countdown callback fires, and restored from saved state. It switches later
     * behaviour from resuming the timer to closing the screen.
     */
    private var countEnded = false
    /**
     * Holds at most one deferred screen-state action, which the next onResume runs and then
     * clears.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * Main-thread handler for the delayed navigation and foreground checks, so those actions touch
     * views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    @SuppressLint("")
    override fun initViews() {
        //动画1
        val moneyText = getString(R.string.ace_scanner)
        // The title is built from a formatted string with its bold tags removed and its newlines
        // turned into spaces. The inserted product name is then cut out before display.
        val fullSnippet = getString(R.string.enjoy_with_x_gpt, moneyText)
        val recallTitleText = fullSnippet.replace("<b>","").replace("</b>", "").replace("\n", " ")

        // The stripped text picks which of the two title views is used. The chosen view then gets
        // the text with moneyText removed.
        titleDesText = if (recallTitleText.contains(moneyText)) {
            findViewById(R.id.tv_anim1_title_des1)
        } else {
            findViewById(R.id.tv_anim1_title_des)
        }

        val removeKeyWord = recallTitleText.replace(moneyText, "")

        hintLayout =  findViewById(R.id.ll_anim1_hint)
        title1View = findViewById(R.id.tv_anim1_title)
        bubbleView = findViewById(R.id.iv_anim_bubble)
        workerView = findViewById(R.id.iv_worker)
        close1View =  findViewById(R.id.iv_close1)
        titleDesText?.let {
            it.setTypeface(it.typeface, android.graphics.Typeface.BOLD_ITALIC)
        }
        titleDesText?.text = removeKeyWord
        titleDesText?.visibility = View.VISIBLE

        anim1Layout = findViewById(R.id.cl_anime1)
        animEndLayout = findViewById(R.id.cl_anim_end)
        anim2TitleLayout = findViewById(R.id.ll_anim2_title)
        tapOpenView = findViewById(R.id.tv_tap_open)
        lottieBox = findViewById(R.id.lottie_anim_box)
        //动画1 end

        val tvDes = findViewById<AppCompatTextView>(R.id.tv_tittle_des)
        tvDes?.let {
            it.setTypeface(it.typeface, android.graphics.Typeface.BOLD_ITALIC)
        }

        val screenHeight = resources.displayMetrics.heightPixels

        //动画2
        envelopeView = findViewById(R.id.fl_envelope)
        envelopeTipView = findViewById(R.id.iv_envelope_tip)
        anim2View = findViewById(R.id.fl_anim2)
        closeView = findViewById(R.id.iv_close)
        closeView?.let {
           it.setDebouncedClick { _ ->
                AppLog.log("gdsub recall close press finish")
              onBackPressed()
           }
        }
        countLayout = findViewById(R.id.layout_count)
        // This callback runs when the countdown ends. While a purchase is running it only records
        // countEnded, and onPurchaseFinished or the failure callback closes the screen later.
        countDownHelper = CountDownHelper(this, countLayout!!) {
            countEnded = true
            if (!purchasing && !isFinishing) {
                AppLog.log("gdsub  recall  close press finish")
                onBackPressed()
            }
        }

        recallOffView = findViewById(R.id.iv_recall_off)
        // The config value is in seconds. For example, 180 gives 180000 ms, the same as the field
        // default.
        countDownMillis = RecallConfig.config().countDownSeconds(this) * 1000L

        // With no countdown configured, the timer layout is hidden and moved down, and the recall
        // image is pushed higher with a vertical bias of 0.3.
        if (countDownMillis == 0L) {
            countLayout?.visibility = View.INVISIBLE
            countLayout?.let {
                val countLp = it.layoutParams as ConstraintLayout.LayoutParams
                countLp.topMargin = resources.getDimension(R.dimen.cm_dp_85).toInt()
                it.layoutParams = countLp
            }
            recallOffView?.let {
                val lp = it.layoutParams as ConstraintLayout.LayoutParams
                lp.verticalBias = 0.3f
                it.layoutParams = lp
            }
        }

        priceText = findViewById(R.id.tv_price)
        priceDesText = findViewById(R.id.tv_price_des)

        val billingHelper = BillingHelper.getInstance(this)
        var priceMicros: Long? = null
        // Scans the loaded products for the one matching product code 1 and takes the lowest
        // price, in micros, among its "yearlyhalfprice" offers. The loop stops at the first
        // product that yields a price.
        for (product in billingHelper.products) {
            if (product.productId != ProductIds.productCode(1)) {
                continue
            }

            val discountOffers = product.subscriptionOfferDetails?.let {
                billingHelper.findOffers(it, "yearlyhalfprice")
            }

            priceMicros = discountOffers?.let {
                billingHelper.lowestPrice(it)?.second
            }

            if (priceMicros != null) {
                break
            }
        }

        // Falls back to 24990000 micros when no offer price was found.
        val mPriceMicros = priceMicros ?: 24990000L
        val discountPrice =
            billingHelper.getFormattedPrice(1, "yearlyhalfprice")
        val basePrice =
            billingHelper.getBasePrice(1, "yearlybasic")

        // Converts micros to a daily amount. For example, 24990000 / 1000000 / 365 is about
        // 0.068465 before PriceFormat rounds it to 2 places.
        val limitPrice = mPriceMicros / 1000000f / 365f

        priceText?.text = getString(R.string.price_week, discountPrice.replace(
            Regex(""), "") + PriceFormat.format(limitPrice, 2))

        // The placeholders are replaced as literal text rather than passed as format arguments,
        // giving the discounted price first and the base yearly price second.
        priceDesText?.text = getString(R.string.x_for_first_year_then_x_year)
            .replace("%1\$s", discountPrice).replace("%2\$s", basePrice)

        continueView = findViewById(R.id.tv_continue)
        continueView?.let {
            // Logs a "recall_click_" event, or in debug builds writes it to the file log instead.
            // It then sets purchasing before any purchase starts, so that a countdown ending
            // meanwhile does not close the screen.
            it.setDebouncedClick { _ ->
                var tag = getAnalyticsString()
                tag = "recall_click_$tag"
                val app = AppContext.application
                if (app != null) {
                    if (Flags.isDebug) {
                        val content = "Analytics_Event = sub_recall $tag"
                        GlobalScope.launch(Dispatchers.IO) {
                            FileLogger.write(app, content)
                        }
                        AppLog.log("NO EVENT = sub_recall $tag")
                    } else {
                        EventTracker.logEvent(app, "sub_recall", "action", tag)
                    }
                }
                val startPlan = StartPlanAction(this)
                purchasing = true
                AppLog.log("recall startAnimPlan " + getVariantSuffix())
                // For the "_B" variant, a non-premium user first sees a confirm dialog with
                // request code 101, and startPlan is handed to its callback. A premium user, or
                // any other variant, goes straight to startPlan.
                if (getVariantSuffix() == "_B") {
                    if (BillingHelper.getInstance(this).isPremium(true)) {
                        startPlan.invoke()
                    } else {
                        purchaseDialog = null
                        val callback = PurchaseCallback(this, startPlan)
                        val dialog = PurchaseDialog(callback)
                        dialog.setRequestCode(101)
                        purchaseDialog = dialog
                        dialog.showDialog(supportFragmentManager)
                    }
                } else {
                    startPlan.invoke()
                }
            }
        }
        // Continue starts disabled. pauseCountDown and onAppForeground do nothing until the
        // purchase failure callback enables it again.
        continueView?.isEnabled = false

    }


    /**
     * Acts only while continue is enabled and the helper reports running. It cancels the current
     * timer and calls start again with the helper's remaining time.
     */
    override fun pauseCountDown() {
        if (continueView?.isEnabled != true) {
            return
        }

        countDownHelper?.let {
            if (it.running) {
                it.timer?.cancel()
                it.running = false
                it.start(it.remainingMillis)
            }
        }

    }

    override fun isRecallEnabled(): Boolean {
        return RECALL_ENABLED
    }

    override fun getProductKey(): String {
        return "yearlyhalfprice"
    }

    /**
     * Builds a tag from the analytics string without the variant index, followed by "_recall" and
     * the code for the bought product. For example, "home" becomes "sub_success_home_recall" plus
     * that code.
     */
    override fun trackSuccess(productCode: String) {
        val analyticsStr = getAnalyticsString(false)
        val tag = "sub_success_" + analyticsStr + "_recall" + ProductIds.codeFrom(productCode)
        val app = AppContext.application
        if (app != null) {
            if (Flags.isDebug) {
                val content = "Analytics_Event = sub_success $tag"
                GlobalScope.launch(Dispatchers.IO) {
                    FileLogger.write(app, content)
                }
                AppLog.log("NO EVENT = sub_success $tag")
            } else {
                EventTracker.logEvent(app, "sub_success", "action", tag)
            }
        }
    }

    override fun onFinishFlow() {
        super.onFinishFlow()
        goToMainPage()
    }

    /**
     * Leaves for the main screen whether or not the purchase succeeded.
     */
    override fun onPurchaseResult(success: Boolean) {
        goToMainPage()
    }

    /**
     * If the countdown already ended during the purchase, both buttons are disabled to stop
     * further taps. Navigation then happens after one second.
     */
    override fun onPurchaseFinished() {
        super.onPurchaseFinished()
        if (countEnded) {
            AppLog.log("gdsub recall purchase end finish")
            closeView?.isEnabled = false
            continueView?.isEnabled = false
            handler.postDelayed(GoToMainRunnable(this), 1000)
        }
    }

    /**
     * Every path that closes the activity passes through here, goToMainPage included, so the close
     * event is logged on each exit. The countdown is also stopped so its callback cannot fire
     * after the screen is gone.
     */
    override fun finish() {
        val analyticsStr = getAnalyticsString()
        val tag = "recall_close_$analyticsStr"
        val app = AppContext.application
        if (app != null) {
            if (Flags.isDebug) {
                val content = "Analytics_Event = sub_recall $tag"
                GlobalScope.launch(Dispatchers.IO) {
                    FileLogger.write(app, content)
                }
                AppLog.log("NO EVENT = sub_recall $tag")
            } else {
                EventTracker.logEvent(app, "sub_recall", "action", tag)
            }
        }
        countDownHelper?.let {
            it.running = false
            it.timer?.cancel()
        }
        super.finish()
    }

    /**
     * Appends the remote variant index only when the intent value is non-empty and requireConfig
     * is true. For example, "home" with index 2 gives "home_2", while an empty or missing extra
     * gives "".
     */
    fun getAnalyticsString(requireConfig: Boolean = true): String {
        val rawValue = intent.getStringExtra("analyticsString") ?: ""
        return if (rawValue.isNotEmpty() && requireConfig) {
            rawValue +
                    "_" +
                    RecallConfig.config().variantIndex(this)
        } else rawValue
    }

    /**
     * Maps the plan code to "L" or "N" and returns "_" plus the configured plan suffix unless the
     * mapped code is "X". The continue click compares the result with "_B".
     */
    fun getVariantSuffix(): String {
        val key = RecallConfig.config().planCode(this)
        val resolved = if (key == "L") key else "N"

        return if (resolved == "X") "" else ("_" + RecallConfig.config().planSuffix(this))
    }

    /**
     * Releases both ad caches and opens MainActivity with NEW_TASK and CLEAR_TOP, passing tab
     * index 2 in "ri_st". It then sets RESULT_OK and finishes, which logs the close event.
     */
    fun goToMainPage() {
        AppLog.log("gdsub  recall  goto main page")
        Tracker.log("", "")
        AdCache.getInstance(this).release()

            DataCache.getInstance(this).release()
            val finalIndex = 2
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("ri_st", finalIndex)
            intent.putExtra("rb_isfi", false)
            intent.putExtra("", false)
            startActivity(intent)

        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Back is ignored unless the close button is visible, so the user cannot leave during states
     * that hide it.
     */
    override fun onBackPressed() {
        if (closeView?.visibility == View.VISIBLE) {
            goToMainPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar(false)
    }

    /**
     * Android calls this before onResume, so a ShowAnimRunnable queued here runs in the following
     * onResume with the restored remaining time and countEnded.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        AppLog.log("recallsub recall onRestoreInstanceState")

        countDownMillis = savedInstanceState.getLong("countDownRecord")
        showAnim = savedInstanceState.getBoolean("isShowAnim")
        countEnded = savedInstanceState.getBoolean("isCountEnd")
        if (showAnim) {
            pendingRunnable = ShowAnimRunnable(this)
        }
    }

    /**
     * Makes sure the initial-state runnable is queued only on the first resume of this instance,
     * not on every return from the background.
     */
    private var resumeHandled = false
    override fun onResume() {
        super.onResume()
        // A restored animation state takes priority. When showAnim is true, the pending
        // ShowAnimRunnable from onRestoreInstanceState is the one that runs.
        if (!showAnim && !resumeHandled) {
            resumeHandled = true
            pendingRunnable = ResumeRunnable(this)
        }
        AppLog.log("recallsub recall onAppResume")
        pendingRunnable?.run()
        pendingRunnable = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLog.log("recallsub recall onSaveInstanceState")
        // Saves the helper's remaining time when a helper exists, or else the configured start
        // value.
        outState.putLong("countDownRecord", countDownHelper?.remainingMillis ?: countDownMillis)
        outState.putBoolean("isShowAnim", showAnim)
        outState.putBoolean("isCountEnd", countEnded)
    }

    override fun getLayoutRes(): Int = R.layout.activity_recall_anima

    override fun getPlacement(): String = "sub_recall"

    /**
     * Default of 3 minutes. initViews replaces it with the configured value, and
     * onRestoreInstanceState replaces it with the saved remaining time.
     */
    private var countDownMillis = 3 * 60 * 1000L
    private var countDownHelper: CountDownHelper? = null
    private var showAnim = false

    /**
     * Only while continue is enabled, a focus check is scheduled 300 ms later instead of being
     * done right away.
     */
    override fun onAppForeground() {
        AppLog.log("recallsub recall onAppForeground")
        if (continueView?.isEnabled != true) {
            return
        }
        handler.postDelayed(ForegroundRunnable(this), 300L)
    }

    /**
     * Restores the animation state: shows the first animation layout and its close button and
     * hides every other section. The box animation plays once and then loops. The countdown
     * restarts from countDownMillis, which holds the restored remaining time.
     */
    private class ShowAnimRunnable(
        private val activity: SubscribeRecallActivity,
    ) : Runnable {
        override fun run() {
            activity.hintLayout?.visibility = View.GONE
            activity.title1View?.visibility = View.GONE
            activity.titleDesText?.visibility = View.INVISIBLE
            activity.tapOpenView?.visibility = View.GONE
            activity.anim1Layout?.visibility = View.VISIBLE
            activity.animEndLayout?.visibility = View.GONE
            activity.close1View?.visibility = View.VISIBLE
            activity.anim2TitleLayout?.visibility = View.GONE
            activity.envelopeView?.visibility = View.GONE
            activity.closeView?.visibility = View.GONE
            activity.recallOffView?.visibility = View.GONE
            activity.continueView?.visibility = View.GONE
            val fi = 1f
            activity.closeView?.alpha = fi
            activity.lottieBox?.let { box ->
                box.cancelAnimation()
                box.setAnimation("data_anim/box_anim_front.json")
                box.setImageAssetsFolder("images/")
                box.clearAnimation()
                // A repeat count of 1 plays the clip twice before the listener below switches it
                // to an endless loop.
                box.repeatCount = 1
                box.playAnimation()

                // The listener is added after playback starts. Each run of this runnable adds
                // another listener to the same view.
                box.addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        box.cancelAnimation()
                        box.setAnimation("data_anim/box_anim_front.json")
                        box.setImageAssetsFolder("images/")
                        box.clearAnimation()
                        box.repeatCount = LottieDrawable.INFINITE
                        box.playAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
            activity.countDownHelper?.start(activity.countDownMillis)
            activity.countLayout?.setBackgroundResource(R.drawable.bg_count)
        }
    }

    private class GoToMainRunnable(
        private val activity: SubscribeRecallActivity,
    ) : Runnable {
        override fun run() {
            activity.goToMainPage()
        }
    }

    /**
     * Sets the screen for a first resume. If the countdown already ended, it shows the end layout,
     * moves the box off screen by one screen height and stops the timer. Otherwise it shows the
     * opening hint with the recall image and starts the countdown from countDownMillis.
     */
    private class ResumeRunnable(
        private val activity: SubscribeRecallActivity,
    ) : Runnable {
        override fun run() {
            if (activity.countEnded) {
                activity.hintLayout?.visibility = View.GONE
                activity.title1View?.visibility = View.GONE
                activity.titleDesText?.visibility = View.VISIBLE
                activity.tapOpenView?.visibility = View.VISIBLE
                activity.anim1Layout?.visibility = View.GONE
                activity.animEndLayout?.visibility = View.VISIBLE
                activity.anim2TitleLayout?.visibility = View.GONE
                activity.close1View?.visibility = View.GONE
                activity.envelopeView?.visibility = View.GONE
                activity.closeView?.visibility = View.GONE
                activity.recallOffView?.visibility = View.GONE
                activity.countLayout?.visibility = View.INVISIBLE
                activity.continueView?.visibility = View.GONE

                val translationY = (activity.resources.displayMetrics.heightPixels)
                activity.lottieBox?.translationY = translationY.toFloat()

                activity.countDownHelper?.timer?.cancel()
                activity.countDownHelper?.running = false
            } else {
                activity.hintLayout?.visibility = View.VISIBLE
                activity.title1View?.visibility = View.VISIBLE
                activity.titleDesText?.visibility = View.INVISIBLE
                activity.tapOpenView?.visibility = View.GONE
                activity.anim1Layout?.visibility = View.GONE
                activity.animEndLayout?.visibility = View.GONE
                activity.anim2TitleLayout?.visibility = View.GONE
                activity.lottieBox?.visibility = View.INVISIBLE
                activity.envelopeView?.visibility = View.GONE
                activity.closeView?.visibility = View.GONE
                activity.recallOffView?.visibility = View.VISIBLE
                activity.countLayout?.visibility = View.GONE
                activity.continueView?.visibility = View.GONE

                activity.countDownHelper?.start(activity.countDownMillis)
            }
        }
    }

    /**
     * Starts the purchase: it pauses the countdown, disables continue, registers the success and
     * failure handlers, shows a loading dialog for 2000 ms and asks the billing helper to buy the
     * "yearlyhalfprice" offer with "yearlybasic" as the base plan.
     */
    private class StartPlanAction(
        private val activity: SubscribeRecallActivity,
    ) : () -> Unit {
        override fun invoke() {
            purchasePlan()
        }

        private fun purchasePlan() {
            val config = activity.getProductKey()
            activity.pauseCountDown()
            activity.continueView?.isEnabled = false
            // On success the flow is marked complete. One second later the loading dialog is
            // dismissed and an InterstitialAdRunnable is run with the hash of the callback
            // argument.
            activity.setSuccessResult{
                activity.purchaseFlowCompleted = true
                activity.handler.postDelayed({
                    activity.dismissLoadingDialog()
                    InterstitialAdRunnable(activity, it.hashCode()).run()
                }, 1000L)
            }
            // On failure continue is enabled again. If the countdown ended during the purchase,
            // the screen closes after one second; otherwise the timer is marked running and
            // restarted from its remaining time.
            activity.setFailedResult {
                activity.continueView?.isEnabled = true
                activity.dismissLoadingDialog()
                if (activity.countEnded && !activity.isFinishing) {
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        activity.finish()
                    }, 1000)
                } else {
                    activity.countDownHelper?.running = true
                    activity.countDownHelper?.let { helper -> helper.start(helper.remainingMillis) }
                }

            }
            activity.showLoadingDialog(2000L)
            BillingHelper.getInstance(activity)
                .makePurchase(activity, config, "yearlybasic", "")
        }
    }

    private companion object {
        private const val RECALL_ENABLED = true
    }

    /**
     * Pauses the countdown only if continue is enabled, the countdown has not ended, and either
     * continue has focus or a purchase is in progress.
     */
    private class ForegroundRunnable(
        private val activity: SubscribeRecallActivity,
    ) : Runnable {
        override fun run() {
            activity.continueView?.let {
                val focused = it.isFocused
                AppLog.log("rec_focus: " + focused)
                if (
                    it.isEnabled &&
                    !activity.countEnded &&
                    (focused || activity.purchasing)
                ) {
                    activity.pauseCountDown()
                }
            }
        }
    }
}
