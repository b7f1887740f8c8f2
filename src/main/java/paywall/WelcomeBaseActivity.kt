/*
 * Base for the welcome paywall of the app's guide, logged under Guide and Welcome with funnel and
 * A/B events. The finished, cancelled and error exits and finishGuide all go through
 * goToMainAndFinish, which releases AdProviderDefault and CountryAdConfigProvider, opens
 * MainActivity and finishes with result 0; back only shows the offer dialog.
 */
package paywall

import android.os.Bundle
import android.view.View
import norrelia.AdProviderDefault
import norrelia.CountryAdConfigProvider
import app.analytics.AnalyticsTracker
import app.analytics2.IapRatioTracker.Module
import app.analytics2.IapRatioTracker.SubModule
import office.layout.LayoutHelper
import app.bridge2.ErrorLogger
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.utils.logFunnelEvent

abstract class WelcomeBaseActivity : BasePaywallActivity() {

    final override fun getPrimaryProvider(): Module = Module.Guide
    final override fun getSecondaryProvider(): SubModule = SubModule.Welcome

    /**
     * The header is padded on every welcome page; a missing fl_header throws inside the try and is
     * only reported.
     */
    override fun initData() {
        AnalyticsTracker.logAction("sub_welcome", "sub_welcome_show_welcome")
        logFunnelEvent(this, "", "new_sub_sub_show")
        logAb("ab_sub_show" + getAbSuffix())
        try {
            val header = findViewById<View>(R.id.fl_header)
            val statusBarHeight = LayoutHelper.getStatusBarHeight(this)
            header.setPadding(header.paddingLeft, statusBarHeight, header.paddingRight, header.paddingBottom)
        } catch (e: Exception) {
            ErrorLogger.reportError("gsa1cgg", e)
        }
    }

    final override fun getEventBaseKey() = "welcome"

    final override fun getEntryPoint() = "welcome"

    /**
     * The purchase outcome is not passed on, and the page always moves to the main screen.
     */
    override fun finishWithResult() {
        AnalyticsTracker.logFirstLevelEvent("sub_home_oncreate_ok")
        logFunnelEvent(this, "", "new_sub_sub_ok")
        goToMainAndFinish()
    }

    final override fun onPurchaseSuccess(purchaseToken: String) {
        logAb("ab_sub_ok" + getAbSuffix() + purchaseToken)
    }

    final override fun cancelAndFinish() {
        logFunnelEvent(this, "", "new_sub_sub_close")
        goToMainAndFinish()
    }

    final override fun onContinuePressed() {
        logAb("ab_sub_continue" + getAbSuffix())
    }

    final override fun cancelAndFinishOnError() {
        logFunnelEvent(this, "", "new_sub_sub_close")
        goToMainAndFinish()
    }

    /**
     * Back never closes the page itself; the close event is logged after the dialog is shown.
     */
    final override fun onBackPressed() {
        showOfferDialog()
        AnalyticsTracker.logAction("sub_welcome", "sub_welcome_close_welcome")
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyImmersiveMode()
    }

    final override fun finish() {
        // Every finish, from any path, sets result 0 first.
        setResult(DEFAULT_RESULT)
        super.finish()
    }

    fun goToMainAndFinish() {
        // Both ad providers are released before MainActivity starts with 2, then this page closes.
        AdProviderDefault.getInstance(this).release()
        CountryAdConfigProvider.getInstance(this).release()
        MainActivity.start(this, 2)
        finish()
    }

    companion object {
        private const val DEFAULT_RESULT = 0

        /**
         * Returns "_b" when RemoteConfig supports subscription and "_n" otherwise, so the show
         * event becomes "ab_sub_show_b" or "ab_sub_show_n".
         */
        @JvmStatic
        fun getAbSuffix(): String {
            return if (RemoteConfig.get().hasSupportSubscription()) "_b" else "_n"
        }

        /** The guide's paywall step is over: the page closes and the app goes on to the main screen. */
        @JvmStatic
        fun finishGuide(activity: WelcomeBaseActivity) {
            activity.goToMainAndFinish()
        }

        @JvmStatic
        fun onContinueClick(activity: WelcomeBaseActivity) {
            // Buys the page's offerTag as plan type 1, with false as the flow's third argument.
            activity.startPurchaseFlow(activity.offerTag, 1, false)
            AnalyticsTracker.logAction("sub_welcome", "sub_welcome_click_welcome")
            logAb("ab_sub_continue" + getAbSuffix())
        }

        // A/B test log hook: only the message is built, nothing is written.
        private fun logAb(log: String) {}
    }
}
