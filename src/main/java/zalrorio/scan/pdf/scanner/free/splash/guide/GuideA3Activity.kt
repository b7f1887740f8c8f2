package zalrorio.scan.pdf.scanner.free.splash.guide

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.action.ActionClickListenerP
import app.action.ClickHandler
import app.compat.ViewUtils
import app.guide.BaseGuideActivity
import guidepages.GuidePage
import zalrorio.scan.pdf.scanner.free.R

/**
 * The paged guide on one screen: the pager and a next button for wide screens and one for narrow
 * ones (BaseGuideActivity shows the right one). Subclasses choose the pages; by default the five of
 * BaseGuideActivity.buildGuideList.
 */
open class GuideA3Activity : BaseGuideActivity() {
    override val viewPager: ViewPager2 by lazy { findViewById(R.id.guide_view_pager) }
    override val ltrNavView: View by lazy { findViewById(R.id.guide_next_wide) }
    override val rtlNavView: View by lazy { findViewById(R.id.guide_next) }
    override val guidePages: ArrayList<GuidePage> by lazy { ArrayList(getItems()) }

    override fun getLayoutId(): Int = R.layout.activity_guide_a3

    override fun initViews() {
        super.initViews()
        ViewUtils.setClickListener(ltrNavView, 600L, ClickHandler(this, 17))
        ViewUtils.setClickListener(rtlNavView, 600L, ActionClickListenerP(this, 22))
    }

    open fun getItems(): List<GuidePage> = buildItems()

    open fun buildItems(): ArrayList<GuidePage> = buildGuideList()

    fun onNextClick() = onNextClicked()
}
