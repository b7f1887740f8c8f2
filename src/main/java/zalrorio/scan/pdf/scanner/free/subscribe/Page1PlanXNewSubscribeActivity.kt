/*
 * Builds a subscription screen offering three plans, with the twelve-month tile selected at start.
 * onCreate lets content draw behind a transparent status bar. initData looks up the views, fills
 * titles and prices from IapRepo, wires throttled click handlers, and moves the close icon and a
 * spacer down by the status bar height. selectPlan keeps the three plan views' selected state and
 * the plan title in step. choosePlan and the iv1MonthBg and iv6MonthsBg getters expose the same
 * state under other names.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import app.action.ClickHandler
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.bridge2.ErrorLogger
import app.tools.click.ViewActionHandler
import app.tools.click.ViewActionHandler2
import paywall.LayoutCache as f_2
import app.dispatch6.DeferredAction as ViewPostTask
import app.compat.ViewUtils
import app.context.FontTypefaceSpan
import app.fileutil.LanguageUtil
import app.filter.ViewClickHandler
import fonts.FontUtils
import app.iap.IapRepo
import office.layout.LayoutHelper
import paywall.HandwritingTaskCoroutine
import paywall.PaywallUtils
import paywall.ScrollChangeListener
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice
import app.window.WindowUtils
import java.util.regex.Pattern

/**
 * Position that selectPlan treats as the twelve-month plan. -1 and 1 pick the six-month and
 * one-month plans, and any other value leaves every tile unselected.
 */
private const val DEFAULT_PLAN = 0

class Page1PlanXNewSubscribeActivity : SubscribeBaseActivity() {

    /**
     * Nullable view references that initData fills. Each stays null before initData runs or when
     * the layout has no view with that id, and every use below checks for null first.
     */
    var closeIcon: View? = null
    var twelveMonthsView: View? = null
    var sixMonthsView: View? = null
    var oneMonthView: View? = null

    /** The plan views under the names the plan buttons' click handler reads. */
    val iv1MonthBg: View? get() = oneMonthView
    /**
     * Read-only alias, like iv1MonthBg: it returns whatever sixMonthsView holds at the moment of
     * the call, so it is null until initData assigns that field.
     */
    val iv6MonthsBg: View? get() = sixMonthsView
    /**
     * Shows the six-month saving, which initData sets to a fixed 40%.
     */
    var discountText: AppCompatTextView? = null
    /**
     * selectPlan writes the yearly title here, styled for position 0, and initData also makes this
     * view clickable.
     */
    var planTitleView: AppCompatTextView? = null
    /**
     * Despite the id, this holds the free trial text that is set at the end of section C, not a
     * discount figure.
     */
    var savingText: AppCompatTextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_s1pes1planx
    }

    override fun initViews() {}

    override fun getPlanCode(): String = "_Y"

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Base setup runs first, before any view lookup in this method.
        super.initData()

        // A: close icon + plan views + text views
        closeIcon = findViewById(R.id.iv_close)
        twelveMonthsView = findViewById(R.id.v_plan12_bg)
        sixMonthsView = findViewById(R.id.v_plan6_bg)
        oneMonthView = findViewById(R.id.v_plan1_bg)
        val saveLabel: AppCompatTextView? = findViewById(R.id.tv_save_label)
        discountText = findViewById(R.id.tv_6m_discount)
        planTitleView = findViewById(R.id.tv_plan_title)
        savingText = findViewById(R.id.tv_12m_discount)
        val titleView: AppCompatTextView? = findViewById(R.id.tv_title)

        // B: title text + taglines
        val titleForText = titleView
        if (titleForText != null) titleForText.text = getTitleText()
        val tvHeaderTagline: TextView? = findViewById(R.id.tv_header_tagline)
        if (tvHeaderTagline != null) tvHeaderTagline.text = getString(R.string.m_subscribe_free_scan_limit)
        val titleForPost = titleView
        // Posting queues the task on the title view's message queue. It therefore runs after
        // initData returns and the view is attached, rather than inline during setup.
        if (titleForPost != null) titleForPost.post(ViewPostTask(13, this, titleForPost))
        val tvMidTagline: TextView? = findViewById<AppCompatTextView>(R.id.tv_mid_tagline)
        if (tvMidTagline != null) tvMidTagline.text = getString(R.string.m_subscribe_existing_user_discount)

        // PlanX default to 12-month plan (position 0)
        selectPlan(DEFAULT_PLAN)
        // The selectPlan call above works only because section A already assigned the plan views.
        // Its null-safe setters would skip every tile if it ran earlier. These two tiles show a
        // count and a unit on two lines, for example 1 over the singular month string.
        findViewById<AppCompatTextView>(R.id.tv_weekly_plan).text = "1\n${getString(R.string.m_subscribe_plan_month)}"
        findViewById<AppCompatTextView>(R.id.tv_weekly_label).text = "6\n${getString(R.string.m_subscribe_plan_months)}"

        // C: fill prices
        val price12m = IapRepo.getInstance(this).getPriceText(1, "yearlybasic")
        // The yearly and six-month prices pass 1 as the first argument to getPriceText, and the
        // monthly price passes 2. The yearly text is wrapped in a per-year template.
        findViewById<AppCompatTextView>(R.id.tv_12m_price).text = getString(R.string.m_theme_iap_price_per_year_full, price12m)
        // Falls back to 49990000 when IapRepo returns null for yearlybasic.
        val micros12m = IapRepo.getInstance(this).getPremiumPrice("yearlybasic") ?: 49990000L
        // Divides by 12 and by a million in one step, so the fallback 49990000 gives about 4.1658,
        // which formatPrice then renders.
        val monthly12m = formatPrice(micros12m / 12000000f)
        // Stripping commas, dots and digits from the store's price text leaves its currency symbol
        // and any other characters. For example, $49.99 becomes $, which is then put before the
        // computed monthly amount.
        findViewById<AppCompatTextView>(R.id.tv_12m_monthly).text = getString(R.string.m_subscribe_price_per_month, price12m.replace(Pattern.compile("[,.0-9]").toRegex(), "") + monthly12m)
        val price6m = IapRepo.getInstance(this).getPriceText(1, "halfyearbasic")
        findViewById<AppCompatTextView>(R.id.tv_6m_price).text = price6m
        // Same scheme for six months: the fallback 39990000 divided by 6000000 gives about 6.665
        // per month.
        val micros6m = IapRepo.getInstance(this).getPremiumPrice("halfyearbasic") ?: 39990000L
        val monthly6m = formatPrice(micros6m / 6000000f)
        findViewById<AppCompatTextView>(R.id.tv_6m_monthly).text = getString(R.string.m_subscribe_price_per_month, price6m.replace(Pattern.compile("[,.0-9]").toRegex(), "") + monthly6m)
        val discountTextVal = discountText
        // The 40% is fixed text and is not computed from the prices above.
        if (discountTextVal != null) discountTextVal.text = getString(R.string.m_subscribe_save_percent, "40%")
        val priceMonthly = IapRepo.getInstance(this).getPriceText(2, "promonthlybase")
        findViewById<AppCompatTextView>(R.id.tv_1m_price).text = priceMonthly
        // The monthly plan needs no division, so its per-month line reuses the full price text.
        findViewById<AppCompatTextView>(R.id.tv_1m_monthly).text = getString(R.string.m_subscribe_price_per_month, priceMonthly)
        val savingTextValue = savingText
        // LanguageUtil decides between the English and the general trial string, and both are
        // formatted with the character '3'.
        if (savingTextValue != null) savingTextValue.text = getString(if (LanguageUtil.isEnglish(this)) R.string.m_subscribe_free_trial_days_en else R.string.m_subscribe_free_trial_days, '3')

        // D: clicks
        val closeIconValue = closeIcon
        // Every click in this section goes through ViewUtils.setThrottledClick with the same
        // throttle value of 600. Each handler receives this activity and an integer code, and any
        // view that is still null is simply not wired.
        if (closeIconValue != null) ViewUtils.setThrottledClick(closeIconValue, 600L, HandwritingTaskCoroutine(this, 0))
        val twelveMonthsViewValue = twelveMonthsView
        if (twelveMonthsViewValue != null) ViewUtils.setThrottledClick(twelveMonthsViewValue, 600L, ViewActionHandler2(this, 27))
        val oneMonthViewValue = oneMonthView
        if (oneMonthViewValue != null) ViewUtils.setThrottledClick(oneMonthViewValue, 600L, ViewActionHandler(this, 25))
        val sixMonthsViewValue = sixMonthsView
        if (sixMonthsViewValue != null) ViewUtils.setThrottledClick(sixMonthsViewValue, 600L, ViewClickHandler(this, 27))
        val planTitleViewValue = planTitleView
        if (planTitleViewValue != null) ViewUtils.setThrottledClick(planTitleViewValue, 600L, ClickHandler(this, 27))

        // Layout offset: shift the static layout down by status bar height
        val closeIconForOffset = closeIcon
        if (closeIconForOffset != null) {
            val params1 = closeIconForOffset.layoutParams as ViewGroup.MarginLayoutParams
            // onCreate lets the layout run under a transparent status bar. The close icon and the
            // spacer below therefore get a top margin equal to the status bar height so they sit
            // below it.
            params1.topMargin = LayoutHelper.getStatusBarHeight(this)
            closeIconForOffset.layoutParams = params1
        }
        val layoutFactorView: View? = findViewById<View>(R.id.view_layout_factor)
        if (layoutFactorView != null) {
            val params2 = layoutFactorView.layoutParams as ViewGroup.MarginLayoutParams
            params2.topMargin = LayoutHelper.getStatusBarHeight(this)
            layoutFactorView.layoutParams = params2
        }

        // E: delayed task
        Handler(Looper.getMainLooper()).postDelayed(
            f_2(this, 25),
            PaywallUtils.getAnimationDuration(this)
        )

        // F: size the decorations for the current screen type
        if (isTabletNotToutiao()) {
            // Tablets, as isTabletNotToutiao reports them, and other devices get different factors
            // and base dimensions for the continue button and both glow images. Within each branch
            // the two glows use identical values.
            adjustViewSize(findViewById(R.id.tv_continue), 0.3f, resources.getDimension(R.dimen.n_dimen_76), 0.8640777f)
            adjustViewSize(findViewById(R.id.iv_glow_1), 0.25f, resources.getDimension(R.dimen.n_dimen_64), 0.9250000f)
            adjustViewSize(findViewById(R.id.iv_glow_2), 0.25f, resources.getDimension(R.dimen.n_dimen_64), 0.9250000f)
        } else {
            adjustViewSize(findViewById(R.id.tv_continue), 0.37f, resources.getDimension(R.dimen.n_dimen_54), 1.2624114f)
            adjustViewSize(findViewById(R.id.iv_glow_1), 0.24f, resources.getDimension(R.dimen.n_dimen_92), 1.5913979f)
            adjustViewSize(findViewById(R.id.iv_glow_2), 0.24f, resources.getDimension(R.dimen.n_dimen_92), 1.5913979f)
        }
        // Scroll listener with a threshold taken from dimens
        val scrollCollapseThreshold = resources.getDimension(R.dimen.n_dimen_42).toInt()
        // The threshold read just above is truncated to whole pixels by toInt before it is passed
        // to the listener. If the layout has no scroll view, no listener is set.
        val scrollViewCard: ScrollView? = findViewById<ScrollView>(R.id.scroll_view)
        if (scrollViewCard != null) {
            scrollViewCard.setOnScrollChangeListener(ScrollChangeListener(this, scrollCollapseThreshold))
        }
    }

    /**
     * super.onCreate runs first so the window exists, and the flags then make content lay out
     * behind a transparent status bar. FLAG_TRANSLUCENT_STATUS is added and later cleared, so it
     * is not set at the end. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS stays set, and statusBarColor only
     * takes effect while that flag is set.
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
                // Runs only on API 28 and up, where window layout attributes carry a display
                // cutout mode.
                WindowUtils.applyCutoutMode(window.attributes)
            }
            setSystemBarColor(Color.parseColor("#020235"))
        } catch (e: Exception) {
            // Any failure while styling the window is logged, and the screen still opens.
            ErrorLogger.log("p1pbdsca", e)
        }
    }

    /**
     * Marks at most one tile as selected by comparing position to 0, -1 and 1, then rebuilds the
     * plan title. For 0 the title has two lines: the yearly name at n_dimen_24, then the trial
     * text at n_dimen_22, tinted and set in the app font when that font loads. Any other position
     * shows the plain yearly name.
     */
    fun selectPlan(position: Int) {
        twelveMonthsView?.isSelected = position == DEFAULT_PLAN
        sixMonthsView?.isSelected = position == -1
        oneMonthView?.isSelected = position == 1

        val baseTitle = getString(R.string.m_subscribe_yearly_plan)
        if (position == DEFAULT_PLAN) {
            try {
                val baseSize = resources.getDimension(R.dimen.n_dimen_24)
                val subSize = resources.getDimension(R.dimen.n_dimen_22)
                val discountInner = getString(R.string.m_subscribe_free_trial_days, '3')
                val fullText = "$baseTitle\n$discountInner"
                val spannable = SpannableString(fullText)
                spannable.setSpan(AbsoluteSizeSpan(baseSize.toInt()), 0, baseTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The trial text's start is found by searching the joined string, which places it
                // just after the newline. The newline itself gets no span.
                val startIndex = fullText.indexOf(discountInner)
                spannable.setSpan(AbsoluteSizeSpan(subSize.toInt()), startIndex, startIndex + discountInner.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(android.graphics.Color.parseColor("#99020116")), startIndex, startIndex + discountInner.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val appFont = FontUtils.getFont(R.font.m_app_font, this)
                // If the font cannot be loaded, the trial text keeps its size and colour spans but
                // gets no typeface span.
                if (appFont != null) {
                    spannable.setSpan(FontTypefaceSpan(appFont, ""), startIndex, startIndex + discountInner.length, 0)
                }
                planTitleView?.setText(spannable)
            } catch (e: Exception) {
                // On failure the title keeps whatever text it had before.
                ErrorLogger.log("pbgjsafd", e)
            }
        } else {
            planTitleView?.text = baseTitle
        }
    }

    /** The six-month tile's name for [selectPlan]. */
    fun choosePlan(position: Int) = selectPlan(position)

    /** The title text that the gradient is drawn over. */
    fun planLabel(): String = getTitleText()
}
