package paywall

import app.iap.IapRepo
import zalrorio.scan.pdf.scanner.free.R

/**
 * Base of the paywall pages that list several plans (Page2PlanH1...): tapping a plan buys it;
 * index 0 is the yearly plan, -1 six months and 1 the monthly plan (bought as purchase type 2).
 */
abstract class SubscribeOptionActivity : SubscribeBaseActivity() {

    /** Finds and binds the page's views. */
    open fun setupViews() {}

    /** The page's suffix for its events, e.g. "_h1". */
    abstract fun getPlanSuffix(): String

    override fun initViews() = setupViews()

    final override fun getPlanCode(): String = getPlanSuffix()

    fun applyStatusBarColor(color: Int) = setSystemBarColor(color)

    /** The offer whose trial the page's header describes. */
    open fun getDescriptionKey(): String = getDefaultOfferTag()

    fun buildDescription(offerKey: String): String = buildOfferDescription(this, offerKey)

    /** The description with the trial of [getDescriptionKey], or the plain yearly price when the trial is off. */
    fun buildDescription(freeTrialEnabled: Boolean): String =
        if (freeTrialEnabled) buildDescription(getDescriptionKey())
        else getString(R.string.bundle, IapRepo.get(this).getPriceLabel(1, "yearlybasic"))

    /** The close button: as back (the offer dialog, see [SubscribeBaseActivity.onBackPressed]). */
    fun onDismiss() = closePage()

    /** Buys the plan at [index] under [offerTag]. */
    open fun onPlanSelected(index: Int, offerTag: String) =
        startSubscription(offerTag, if (index == 1) 2 else 1)

    companion object {
        /** The plan shown selected when the page opens: the yearly one. */
        const val DEFAULT_TAB_INDEX = 0
    }
}
