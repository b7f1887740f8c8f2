package paywall

/**
 * Base of the paywall pages with a free-trial switch (Page3PlanO...): with the switch on the
 * plan is bought with its trial, otherwise the plan the button names.
 */
abstract class SubscribeToggleActivity : SubscribeBaseActivity() {

    /** Finds and binds the page's views. */
    open fun setupViews() {}

    /** The page's own step after the base's set-up. */
    abstract fun onEmptyHook()

    /** The page's suffix for its events, e.g. "_o". */
    abstract fun getPlanSuffix(): String

    /** Whether the free-trial switch is on. */
    open fun isFreeTrialChecked(): Boolean = false

    /** Set once [setupViews] has bound the switch. */
    private var viewsBound = false

    override fun initViews() {
        setupViews()
        viewsBound = true
    }

    override fun initData() {
        super.initData()
        onEmptyHook()
    }

    final override fun getPlanCode(): String = getPlanSuffix()

    /** Before the views are bound (the default offer is read in onCreate) the switch is at its initial off. */
    override fun hasFreeTrial(): Boolean = viewsBound && isFreeTrialChecked()

    fun buildDescription(offerTag: String): String = buildOfferDescription(this, offerTag)

    /** The close button: as back (the offer dialog, see [SubscribeBaseActivity.onBackPressed]). */
    fun onDismiss() = onBackPressed()

    /** Buys [offerTag] in [type], or the trial offer while the switch is on. */
    fun onPlanSelected(type: Int, offerTag: String) =
        startSubscription(if (isFreeTrialChecked()) getDefaultOfferTag() else offerTag, type)
}
