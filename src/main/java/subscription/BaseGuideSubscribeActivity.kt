package subscription

import app.analytics2.IapRatioTracker
import paywall.BasePaywallActivity

/**
 * Base of the guide paywalls (plans C, E, K) shown at the end of the first-run guide: the page
 * builds its views in [onInitViews] and its extras in [onSetupExtra]; continue buys the default
 * offer ([startSubscribe]); the events carry the plan code.
 */
abstract class BaseGuideSubscribeActivity : BasePaywallActivity() {

    final override fun getPrimaryProvider(): IapRatioTracker.Module = IapRatioTracker.Module.Guide
    final override fun getSecondaryProvider(): IapRatioTracker.SubModule = IapRatioTracker.SubModule.Welcome
    override fun getEntryPoint(): String = "guide"

    /** The letter of this page's design, added to its events ("_C"). */
    open fun getPlanCode(): String = ""

    override fun getSubscriptionSuffix(): String = "_" + getPlanCode()

    open fun onInitViews() {}

    abstract fun onSetupExtra()

    final override fun initViews() = onInitViews()

    override fun initData() = onSetupExtra()

    /** The offer text; with [priceKeepMonth] the full template that names the price. */
    fun getOfferDescription(priceKeepMonth: Boolean = false): String =
        buildOfferDescription(this, getDefaultOfferTag(), priceKeepMonth)

    fun startSubscribe() = startPurchaseFlow(getDefaultOfferTag(), 1, false)

    /** Told that a purchase is starting. */
    open fun onStartPurchase() {}

    final override fun onPurchaseStarted() = onStartPurchase()

    fun setStatusBarColor(color: Int) = setStatusBarColor2(color, false)
}
