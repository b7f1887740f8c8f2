package baseui

import android.os.Bundle
import app.share.BaseSubscriptionFragment
import model.Document

/**
 * Base of the main screen and the reader. It is the app's base activity with the share flow
 * (app.share.BaseSubscriptionFragment, an app.base2.BaseAppActivity,
 * so fragments find it as app.dialog2.BaseActivity); on create it sets the layout, reads the
 * intent's extras, sets up the views, then the data, then the ads.
 */
abstract class BaseActivity : BaseSubscriptionFragment() {

    /** The screen's layout under the name some screens give it. */
    override fun getLayoutResId(): Int = 0

    open fun readIntentExtras() {}

    open fun initView() {}

    final override fun initViews() {
        readIntentExtras()
        initView()
    }

    override fun initData() {}

    open fun initAds() {}

    /** The funnel step the screen reports in its events; empty when it reports none. */
    open fun getFunnelTag(): String = ""

    /** Where the screen was opened from, for its events; empty when unknown. */
    open fun getPageSource(): String = ""

    open fun getNavigationId(): Int = 0

    open fun onOpenDocument(document: Document) {}

    fun setStatusBarColor(color: Int, isLight: Boolean) = setStatusBarColor2(color, isLight)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAds()
    }
}
