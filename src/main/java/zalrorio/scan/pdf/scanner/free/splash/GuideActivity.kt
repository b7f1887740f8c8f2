package zalrorio.scan.pdf.scanner.free.splash

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.context.GuideAdapter
import app.guide.GuideActionListener
import app.tools.click.ViewActionHandler2
import app.ui.dispatch.UiActionFunction
import app.ui.dispatch.UiTaskDispatcher
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.logGuideEvent

/**
 * The three-page guide after the language selection. Next (or a tap on a page) goes to the
 * following page and, from the last one, on to the tools guide (ViewActionHandler2 kind 19).
 */
class GuideActivity : BaseAppActivity(), GuideActionListener {
    private val viewPagerView = lazy<Any?>(LazyThreadSafetyMode.SYNCHRONIZED, UiTaskDispatcher(this, 18))
    private val nextView = lazy<Any?>(LazyThreadSafetyMode.SYNCHRONIZED, UiActionFunction(target = this, mode = 21)::invoke)
    private lateinit var adapter: GuideAdapter

    /** Pages shown so far, by index. */
    private val viewedPages = HashSet<Int>()

    fun getViewPager(): ViewPager2 = viewPagerView.value as ViewPager2

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun initViews() {
        adapter = GuideAdapter(this, this)
        getViewPager().adapter = adapter
        ViewUtils.setClickListener(nextView.value as View, 600L, ViewActionHandler2(this, adapter))
    }

    override fun initData() {
        logEvents("new_guide_show", "new_sub_guide_show")
    }

    /** Records the page on screen as viewed. */
    fun markPageViewed() {
        viewedPages += getViewPager().currentItem
    }

    fun logEvents(event: String, subEvent: String) {
        logGuideEvent(this, event, subEvent)
    }

    override fun onGuideAction() {
        ViewActionHandler2(this, adapter).invoke(getViewPager())
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideActivity::class.java))
        }
    }
}
