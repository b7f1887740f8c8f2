/*
 * Builds the no-free-trial variant of the three-plan subscription screen, with the twelve-month
 * tile selected at start. onCreate styles the window the same way as the other page, letting
 * content run under a transparent status bar. initData looks up views, fills prices from IapRepo,
 * labels the tiles, wires throttled clicks and offsets the close icon by the status bar height.
 * The plan views are lateinit, so initData must assign them before selectPlan, a click handler or
 * the offset code touches them.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import app.action.ClickHandler
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import app.bridge2.ErrorLogger
import app.tools.click.ViewActionHandler
import app.clicks.ViewClickHandler as PlanButtonClickHandler
import app.compat.ViewUtils
import app.filter.ViewClickHandler
import app.iap.IapRepo
import office.layout.LayoutHelper
import paywall.CropCounter
import paywall.FeedbackLogUploadTask
import paywall.LayoutCache
import paywall.PageViewFactory
import paywall.PaywallUtils
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice
import app.window.WindowUtils

/**
 * Twelve-month position for selectPlan. -1 and 1 select the six-month and one-month tiles instead.
 */
private const val DEFAULT_PLAN = 0

class Page1PlanXOldSubscribeActivity : SubscribeBaseActivity() {

    /**
     * These fields are assigned at the start of initData. Reading any of them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivClose: View
    lateinit var iv12MonthsBg: View
    lateinit var iv6MonthsBg: View
    lateinit var iv1MonthBg: View

    override fun getLayoutId(): Int {
        return R.layout.activity_s1pos1planx
    }

    override fun initViews() {}

    override fun getPlanCode(): String = "_N"

    /**
     * Reports no free trial to SubscribeBaseActivity, and the twelve-month tile is labelled with
     * its duration instead of trial text.
     */
    override fun hasFreeTrial(): Boolean = false

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initData() {
        super.initData()

        // A: close icon + plan views + text views
        ivClose = findViewById(R.id.iv_close)
        iv12MonthsBg = findViewById(R.id.v_plan12_bg)
        iv6MonthsBg = findViewById(R.id.v_plan6_bg)
        iv1MonthBg = findViewById(R.id.v_plan1_bg)
        val yearlyButton: androidx.appcompat.widget.AppCompatTextView? = findViewById(R.id.tv_yearly_btn)
        val titleView: androidx.appcompat.widget.AppCompatTextView? = findViewById(R.id.tv_title)

        // B: title text + taglines
        if (titleView != null) titleView.text = getTitleText()
        val tvHeaderTagline: android.widget.TextView? = findViewById(R.id.tv_header_tagline)
        if (tvHeaderTagline != null) tvHeaderTagline.text = getString(zalrorio.scan.pdf.scanner.free.R.string.m_subscribe_free_scan_limit)
        // Queued on the title view so it runs after initData returns and once the view is
        // attached, not inline during setup.
        if (titleView != null) titleView.post(FeedbackLogUploadTask(0, this, titleView))
        // PlanX does not display mid_tagline

        // PlanX default to 12-month plan (position 0)
        selectPlan(DEFAULT_PLAN)

        // C: fill prices
        val price12m = IapRepo.getInstance(this).getPriceText(1, "yearlybasic")
        // The selectPlan call above needs the three plan views assigned in section A, or it
        // throws. Here the yearly price shows the raw store text, with no per-year template around
        // it.
        findViewById<AppCompatTextView>(R.id.tv_12m_price).text = price12m
        // The fallback 49990000 divided by 12000000 gives about 4.1658 per month.
        val micros12m = IapRepo.getInstance(this).getPremiumPrice("yearlybasic") ?: 49990000L
        val monthly12m = formatPrice(micros12m / 12000000f)
        // Digits, commas and dots are stripped from the price text to keep its symbol. For
        // example, $49.99 becomes $, which is placed before the computed monthly figure.
        findViewById<AppCompatTextView>(R.id.tv_12m_monthly).text = getString(zalrorio.scan.pdf.scanner.free.R.string.m_subscribe_price_per_month, price12m.replace(java.util.regex.Pattern.compile("[,.0-9]").toRegex(), "") + monthly12m)
        val price6m = IapRepo.getInstance(this).getPriceText(1, "halfyearbasic")
        findViewById<AppCompatTextView>(R.id.tv_6m_price).text = price6m
        // The six-month fallback 39990000 divided by 6000000 gives about 6.665.
        val micros6m = IapRepo.getInstance(this).getPremiumPrice("halfyearbasic") ?: 39990000L
        val monthly6m = formatPrice(micros6m / 6000000f)
        findViewById<AppCompatTextView>(R.id.tv_6m_monthly).text = getString(zalrorio.scan.pdf.scanner.free.R.string.m_subscribe_price_per_month, price6m.replace(java.util.regex.Pattern.compile("[,.0-9]").toRegex(), "") + monthly6m)
        val priceMonthly = IapRepo.getInstance(this).getPriceText(2, "promonthlybase")
        findViewById<AppCompatTextView>(R.id.tv_1m_price).text = priceMonthly
        findViewById<AppCompatTextView>(R.id.tv_1m_monthly).text = getString(zalrorio.scan.pdf.scanner.free.R.string.m_subscribe_price_per_month, priceMonthly)
        // The 60% is fixed text and is not derived from the prices.
        findViewById<AppCompatTextView>(R.id.tv_save_tag).text = getString(zalrorio.scan.pdf.scanner.free.R.string.m_subscribe_save_percent, "60%")
        findViewById<AppCompatTextView>(R.id.tv_weekly_plan).text = "1\n${getString(zalrorio.scan.pdf.scanner.free.R.string.m_subscribe_plan_month)}"
        findViewById<AppCompatTextView>(R.id.tv_weekly_label).text = "6\n${getString(zalrorio.scan.pdf.scanner.free.R.string.m_subscribe_plan_months)}"
        // Instead of trial text, this view shows 12 over the plural months string, on two lines.
        findViewById<AppCompatTextView>(R.id.tv_12m_discount).text = "12\n${getString(zalrorio.scan.pdf.scanner.free.R.string.m_subscribe_plan_months)}"

        // D: clicks
        ViewUtils.setThrottledClick(ivClose, 600L, ViewActionHandler(this, 26))
        // The close icon and each tile get setThrottledClick with a throttle value of 600. The
        // plan title uses setDefaultThrottledClick, which leaves the interval to ViewUtils.
        ViewUtils.setThrottledClick(iv12MonthsBg, 600L, ViewClickHandler(this, 28))
        ViewUtils.setThrottledClick(iv1MonthBg, 600L, ClickHandler(this, 28))
        ViewUtils.setThrottledClick(iv6MonthsBg, 600L, CropCounter(this, 0))
        ViewUtils.setDefaultThrottledClick(findViewById(R.id.tv_plan_title), PlanButtonClickHandler(this, 28))

        // Layout offset: shift the static layout down by status bar height
        val closeIconForOffset = ivClose
        // The close icon's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException. The top margin keeps the icon below the status bar that onCreate
        // lets content draw under.
        val params1 = closeIconForOffset.layoutParams as ViewGroup.MarginLayoutParams
        params1.topMargin = LayoutHelper.getStatusBarHeight(this)
        closeIconForOffset.layoutParams = params1
        val layoutFactorView: View? = findViewById<View>(R.id.view_layout_factor)
        if (layoutFactorView != null) {
            val params2 = layoutFactorView.layoutParams as ViewGroup.MarginLayoutParams
            params2.topMargin = LayoutHelper.getStatusBarHeight(this)
            layoutFactorView.layoutParams = params2
        }

        // E: delayed task
        Handler(Looper.getMainLooper()).postDelayed(
            LayoutCache(this, 0),
            PaywallUtils.getAnimationDuration(this)
        )

        // F: size the decorations for the current screen type
        if (!isTabletNotToutiao()) {
            // The condition is inverted compared with the other page, but each screen type gets
            // the same values. These factors apply to non-tablets, and the 0.3 and 0.25 set
            // applies to tablets.
            adjustViewSize(findViewById(R.id.tv_continue), 0.37f, resources.getDimension(R.dimen.n_dimen_54), 1.2624114f)
            adjustViewSize(findViewById(R.id.iv_glow_1), 0.24f, resources.getDimension(R.dimen.n_dimen_92), 1.5913979f)
            adjustViewSize(findViewById(R.id.iv_glow_2), 0.24f, resources.getDimension(R.dimen.n_dimen_92), 1.5913979f)
        } else {
            adjustViewSize(findViewById(R.id.tv_continue), 0.3f, resources.getDimension(R.dimen.n_dimen_76), 0.8640777f)
            adjustViewSize(findViewById(R.id.iv_glow_1), 0.25f, resources.getDimension(R.dimen.n_dimen_64), 0.9250000f)
            adjustViewSize(findViewById(R.id.iv_glow_2), 0.25f, resources.getDimension(R.dimen.n_dimen_64), 0.9250000f)
        }
        // Scroll listener with a threshold taken from dimens
        val scrollCollapseThreshold = resources.getDimension(R.dimen.n_dimen_42).toInt()
        // The threshold is truncated to an int before use, and no listener is set when the layout
        // has no scroll view.
        val scrollViewCard: android.widget.ScrollView? = findViewById<android.widget.ScrollView>(R.id.scroll_view)
        if (scrollViewCard != null) {
            scrollViewCard.setOnScrollChangeListener(PageViewFactory(this, scrollCollapseThreshold))
        }
    }

    /**
     * Same window setup as the other page: content lays out behind a transparent status bar, the
     * translucent flag is added and then cleared, and errors are logged under the same tag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                WindowUtils.applyCutoutMode(window.attributes)
            }
            setSystemBarColor(Color.parseColor("#020235"))
        } catch (e: Exception) {
            ErrorLogger.log("p1pbdsca", e)
        }
    }

    /**
     * Marks at most one tile as selected: 0 for twelve months, -1 for six and 1 for one month,
     * while any other value clears all three. Unlike the other page, it leaves the plan title
     * alone. It throws if called before initData assigns the views.
     */
    fun selectPlan(position: Int) {
        iv12MonthsBg.isSelected = position == DEFAULT_PLAN
        iv6MonthsBg.isSelected = position == -1
        iv1MonthBg.isSelected = position == 1
    }

    /** The 12-month tile's name for [selectPlan]. */
    fun choosePlan(position: Int) = selectPlan(position)

}
