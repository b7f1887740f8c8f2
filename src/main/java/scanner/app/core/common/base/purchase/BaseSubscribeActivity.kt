package scanner.app.core.common.base.purchase

import android.widget.TextView
import app.analytics2.IapRatioTracker
import paywall.BasePaywallActivity

/**
 * Base of the feature and passive subscription pages: the page gives its layout, its views
 * ([initView]) and its name ([getPageName], the prefix of its events); the purchase, its outcome
 * and the offer text are the paywall base's. [onDelayedShow] is told when the page has been shown
 * for a while.
 */
abstract class BaseSubscribeActivity : BasePaywallActivity() {

    abstract fun getPageName(): String

    abstract fun initView()

    override fun initViews() = initView()

    override fun getEntryPoint(): String = getPageName()

    override fun getPrimaryProvider(): IapRatioTracker.Module = IapRatioTracker.Module.Inapp

    /** These pages are opened from the app's screens without a tool of their own. */
    override fun getSecondaryProvider(): IapRatioTracker.SubModule = IapRatioTracker.SubModule.Home

    open fun onDelayedShow() {}

    /** True while a purchase that this page started runs. */
    fun isPurchasing(): Boolean = wasPurchasing

    fun setBarColor(color: Int) = setStatusBarColor2(color, false)

    /** The offer text gets the large size when the remote settings ask for large text. */
    fun setupOfferText(textView: TextView) = applyLargeTextIfNeeded(textView)

    companion object {
        /**
         * The offer description in the form Java callers use: bit 1 of [defaults] takes the
         * default offer, bit 2 the default colon form.
         */
        @JvmStatic
        fun buildOfferText(page: BaseSubscribeActivity, offerKey: String?, showExtraColon: Boolean, defaults: Int, marker: Any?): String =
            buildOfferDescription(
                page,
                if (defaults and 1 != 0 || offerKey == null) "yearlyfreetrial" else offerKey,
                defaults and 2 == 0 && showExtraColon,
            )

        /**
         * Starts the purchase of [offerTag] (bit 1 of [defaults]: the page's default offer), plan
         * [type] (bit 2: the yearly plan, 1) and [isUpgrade] (bit 4: no upgrade).
         */
        @JvmStatic
        fun startPurchase(page: BaseSubscribeActivity, offerTag: String?, type: Int, isUpgrade: Boolean, defaults: Int, marker: Any?) =
            page.startPurchaseFlow(
                if (defaults and 1 != 0 || offerTag == null) page.getDefaultOfferTag() else offerTag,
                if (defaults and 2 != 0) 1 else type,
                defaults and 4 == 0 && isUpgrade,
            )
    }
}
