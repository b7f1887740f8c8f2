/*
 * Shows a long-stay discount subscription offer with a countdown, a discounted yearly price and a
 * continue button that starts the purchase. setupViews logs the show event, reveals the close
 * button after three seconds and builds a CountDownHelper over layout_count whose length comes
 * from remote config. The countdown is not started there; pendingResumeAction starts it in
 * onResume, and onRestoreInstanceState replaces that action so a recreated page resumes from the
 * saved remaining time. When the countdown ends, the page closes unless a plan was started or a
 * purchase is running; a purchase that ends afterwards closes it after one second. Most exits go
 * through goToMainPage, which logs a close, releases two ad caches and reopens MainActivity; back
 * press may instead open the recall page once.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import logfile.FileLogger
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import billing.CountDownHelper
import billing.SubscribeBasicActivity
import norrelia.CountryAdConfigProvider as FileDataCache
import norrelia.AdProviderDefault as PageDataCache
import analytics.EventLogger as AppHolder
import debug.DebugLog as LogUtil
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import appconfig.AnalyticsConfig as DebugConfig
import dialog.SubscribeConfirmDialog
import app.compat.setOnSafeClickListener as setSafeClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listener.SubscribeListener
import app.iap.IapRepo as BillingManager
import pay.SubscribeKotlinUtil
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import prefs.AppPreferences
import trace.PageTracker
import tracking.EventTracker

class GuideLongStaySubscribeActivity : SubscribeBasicActivity(), SubscribeListener {
    private lateinit var ivClose: View
    private var layoutCount: View? = null
    private var tvPriceOff: AppCompatTextView? = null
    private var tvPriceHint: AppCompatTextView? = null
    private var tvPriceDes: AppCompatTextView? = null
    private var tvContinue: View? = null

    override fun getLayoutId(): Int = R.layout.activity_subscribe_long_stay_guide

    override fun getAnalyticsSource(): String = "longstay"
    override fun getAnalyticsExtra(): String = ""
    override val isLongStayEnabled: Boolean = true

    private var countDownHelper: CountDownHelper? = null
    /**
     * Milliseconds of countdown; a remote value of 30 seconds gives 30000.
     */
    private var countDownRecord = 0L
    /**
     * Set by the countdown callback; onPurchaseEnd uses it to close the page once a purchase
     * finishes after expiry.
     */
    private var isCountEnd = false
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Run once and then cleared by onResume, so the countdown is started only on the first resume
     * after setup or restore.
     */
    var pendingResumeAction: Runnable? = null

    @SuppressLint("")
    override fun setupViews() {
        val app = AppHolder.application
        if (app != null) {
            if (DebugConfig.isDebug) {
                GlobalScope.launch(Dispatchers.IO) {
                    FileLogger.write(app, "Analytics_Event = sub_longstay ls_discount_show")
                }
                LogUtil.d("NO EVENT = sub_longstay ls_discount_show")
            } else {
                EventTracker.logEvent(app, "sub_longstay", "action", "ls_discount_show")
            }
        }
        ivClose = findViewById<View>(R.id.iv_close)
        ivClose.setSafeClickListener {
            onBackPressed()
        }
        // The close button stays hidden for the first 3000 ms, so back press is the only early
        // exit.
        handler.postDelayed({ ivClose.visibility = View.VISIBLE }, 3000)
        layoutCount = findViewById<View>(R.id.layout_count)

        countDownRecord =
            RemoteConfig.getInstance().getLongStayCountDownSeconds(this) * 1000L
        layoutCount?.let { countView ->
            countDownHelper = CountDownHelper(
                this, countView
            ) {
                // Recorded even when the page stays open, so a later onPurchaseEnd can still close
                // it.
                isCountEnd = true
                // Once the user has tapped continue, expiry no longer closes the page.
                if (hasStartedPlan) return@CountDownHelper
                if (!isFinishing && !isInPurchase) {
                    LogUtil.d("gdsub longstay count end finish")
                    finish()
                }
            }
            pendingResumeAction = Runnable {
                countDownHelper?.start()
            }
        }


        tvPriceOff = findViewById<AppCompatTextView>(R.id.tv_price_off)
        tvPriceHint = findViewById<AppCompatTextView>(R.id.tv_price_hint)
        tvPriceDes = findViewById<AppCompatTextView>(R.id.tv_price_des)
        // Both prices are read for index 1; the regular price is looked up with the "yearlybasic"
        // key and shown next to the discounted one.
        val longStayPrice = BillingManager.getInstance(this).getDiscountPrice(1, "")
        val normalPrice =
            BillingManager.getInstance(this).getPrice(1, "yearlybasic")
        tvPriceOff?.text = getString(R.string.ps_on_sales, longStayPrice)
        tvPriceHint?.text = getString(R.string.ps_subword_discount_1, normalPrice)
        // The template's positional placeholders are filled by plain string replacement, discount
        // first and regular price second.
        tvPriceDes?.text =
            getString(R.string.x_for_first_year_then_x_year)
                .replace("%1\$s", longStayPrice).replace("%2\$s", normalPrice)
        tvContinue = findViewById<View>(R.id.tv_continue)
        tvContinue?.let { tv ->
            tv.setSafeClickListener {
                val application = AppHolder.application
                if (application != null) {
                    if (DebugConfig.isDebug) {
                        GlobalScope.launch(Dispatchers.IO) {
                            FileLogger.write(application, "Analytics_Event = sub_longstay ls_discount_click")
                        }
                        LogUtil.d("NO EVENT = sub_longstay ls_discount_click")
                    } else {
                        EventTracker.logEvent(application, "sub_longstay", "action", "ls_discount_click")
                    }
                }
                val action: () -> Unit = {
                    startPurchase()
                }
                // Set before the purchase or dialog starts so a countdown expiring meanwhile
                // leaves the page open.
                hasStartedPlan = true
                LogUtil.d("longstay startAnimPlan " + getPlanSuffix())
                // Only the "_B" variant may ask for confirmation, and it skips the dialog once
                // hasConfirmedPlan(true) is true.
                if (getPlanSuffix() == "_B") {
                    if (BillingManager.getInstance(this@GuideLongStaySubscribeActivity).hasConfirmedPlan(true)) {
                        action()
                    } else {
                        // The previous dialog reference is dropped before the new one is stored
                        // and shown.
                        planDialog = null
                        val dialog = SubscribeConfirmDialog { action() }
                        dialog.setFromType(101)
                        planDialog = dialog
                        dialog.showDialog(this@GuideLongStaySubscribeActivity.supportFragmentManager)
                    }
                } else {
                    action()
                }
            }
        }

    }

    /**
     * Cancels the timer but keeps remainingMillis and redraws it, the same value
     * onSaveInstanceState stores.
     */
    override fun pauseCountDown() {
        countDownHelper?.let {
            if (it.isCounting) {
                it.timer?.cancel()
                it.isCounting = false
                it.showRemaining(it.remainingMillis)
            }
        }
    }

    override fun onPlanPageClosed() {
        super.onPlanPageClosed()
        goToMainPage()
    }

    override fun trackSubscribeSuccess(proId: String) {
        // The name joins the source and the plan tag, e.g. "sub_success_longstay" followed by the
        // tag for proId.
        val log = "sub_success_${getAnalyticsSource()}${SubscribeKotlinUtil.getPlanTag(proId)}"
        val app = AppHolder.application
        if (app != null) {
            if (DebugConfig.isDebug) {
                val content = "Analytics_Event = sub_success $log"
                GlobalScope.launch(Dispatchers.IO) {
                    FileLogger.write(app, content)
                }
                LogUtil.d("NO EVENT = sub_success $log")
            } else {
                EventTracker.logEvent(app, "sub_success", "action", log)
            }
        }
    }

    override fun onPurchaseEnd() {
        super.onPurchaseEnd()
        // Only after the countdown has expired; both buttons are disabled so no tap can act during
        // the 1000 ms before closing.
        if (isCountEnd) {
            LogUtil.d("gdsub longstay purchase end finish")
            ivClose.isEnabled = false
            tvContinue?.isEnabled = false
            handler.postDelayed({ finish() }, 1000)
        }
    }

    /**
     * A failed purchase leaves the offer rather than letting the user retry here.
     */
    override fun onPurchaseFailed() {
        goToMainPage()
    }

    /**
     * Restore leads to the main page whether or not a paid plan was found.
     */
    override fun onRestoreDone(hasPaid: Boolean) {
        goToMainPage()
    }

    fun goToMainPage() {

        LogUtil.d("gdsub longstay goto main page")
        val app = AppHolder.application
        if (app != null) {
            if (DebugConfig.isDebug) {
                GlobalScope.launch(Dispatchers.IO) {
                    FileLogger.write(app, "Analytics_Event = sub_longstay ls_discount_close")
                }
                LogUtil.d("NO EVENT = sub_longstay ls_discount_close")
            } else {
                EventTracker.logEvent(app, "sub_longstay", "action", "ls_discount_close")
            }
        }
        // The page record and both ad caches are reset before MainActivity is opened again.
        PageTracker.record("", "")
        PageDataCache.getInstance(this).release()
        FileDataCache.getInstance(this@GuideLongStaySubscribeActivity).release()
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes activities above an existing MainActivity instead of stacking a new
        // one on top.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("ri_st", 2)
        intent.putExtra("rb_isfi", false)
        intent.putExtra("", false)
        startActivity(intent)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onBackPressed() {
        // The recall page opens only while shouldShowRecall allows it and is marked as shown
        // first; a back press during a purchase is ignored; otherwise the main page opens.
        if (shouldShowRecall()) {
            markRecallShown()
            val intent = Intent(this, SubscribeRecallActivity::class.java)
            intent.putExtra(
                "analyticsString",
                getAnalyticsSource()
            )
            startActivity(intent)
            setResult(Activity.RESULT_OK)
            val app = AppHolder.application
            if (app != null) {
                if (DebugConfig.isDebug) {
                    GlobalScope.launch(Dispatchers.IO) {
                        FileLogger.write(app, "Analytics_Event = sub_longstay ls_discount_close")
                    }
                    LogUtil.d("NO EVENT = sub_longstay ls_discount_close")
                } else {
                    EventTracker.logEvent(app, "sub_longstay", "action", "ls_discount_close")
                }
            }
            LogUtil.d("gdsub longstay back press finish")
            finish()
        } else if (isPurchasing()) {
        } else {
            goToMainPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarLight(false)
    }

    override fun finish() {
        super.finish()
        // Cancelling here stops the countdown callback from calling finish on a page that is
        // already closing.
        countDownHelper?.let {
            it.timer?.cancel()
            it.isCounting = false
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Missing keys read as 0 and false.
        countDownRecord = savedInstanceState.getLong("countDownRecord")
        isCountEnd = savedInstanceState.getBoolean("isCountEnd")
        countDownHelper?.remainingMillis = countDownRecord
        // Replaces the action set in setupViews so the helper restarts from the restored remaining
        // time on the next resume.
        pendingResumeAction = Runnable {
            countDownHelper?.start()
        }
    }

    override fun onResume() {
        super.onResume()
        pendingResumeAction?.run()
        pendingResumeAction = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the helper's remaining time, or the full configured length when no helper was
        // built.
        outState.putLong(
            "countDownRecord",
            countDownHelper?.let {
                it.remainingMillis
            } ?: countDownRecord)
        outState.putBoolean(
            "isCountEnd", isCountEnd
        )
    }

    override fun afterViewsInit() {
        // The countdown area appears 300 ms after the views are set up.
        handler.postDelayed({ layoutCount?.visibility = View.VISIBLE }, 300)
    }

    override fun applyReminderSetting() {
        // Only turns the reminder on when the launching intent carries "es_reminder" as true; it
        // never turns it off.
        if (intent.getBooleanExtra("es_reminder", false)) {
            AppPreferences.getInstance(this).setReminderEnabled(true)
        }
    }

    /**
     * Builds the plan suffix as an underscore plus the remote long-stay plan, e.g. plan "B" gives
     * "_B", which the continue button compares against.
     */
    fun getPlanSuffix(): String {
        val countryCode = RemoteConfig.getInstance().getCountryCode(this)
        val fc = if (countryCode == "L") "L" else "N"
        return if (fc == "X") {
            ""
        } else {
            "_" + RemoteConfig.getInstance().getLongStayPlan(this)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
