package subscription

import android.view.View
import app.compat.clickWithDebounce
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * Base of the single-offer paywall pages (Page2PlanC...): the page builds its views in
 * [onInitViews]; continue buys [getProductId]; the close icon, where the page has one, acts as back.
 */
abstract class BasePageSubscribeActivity : SubscribeBaseActivity() {

    /** The page's suffix for its events, e.g. "_C". */
    abstract fun getSuffix(): String

    /** The offer continue buys. */
    open fun getProductId(): String = super.getDefaultOfferTag()

    /** Whether the page closes by itself once the purchase went through (the base always does). */
    open fun shouldAutoFinish(): Boolean = true

    open fun onInitViews() {}

    final override fun initViews() {
        onInitViews()
        findViewById<View>(R.id.tv_continue)?.clickWithDebounce { startSubscription(getProductId(), 1) }
        findViewById<View>(R.id.iv_close)?.clickWithDebounce { onBackPressed() }
    }

    final override fun getPlanCode(): String = getSuffix()

    override fun getDefaultOfferTag(): String = getProductId()
}
