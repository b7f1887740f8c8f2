/*
 * Shows a three-plan subscription paywall (12, 6 and 1 month) on top of PromoCarouselActivity,
 * with prices read from IapRepo. initData looks up the views into nullable fields and calls
 * selectPlan for the default plan. It then writes the price and per-month texts, binds debounced
 * click handlers, schedules a delayed task and sizes the images by screen class. selectPlan shares
 * those fields: it flips isSelected on the three plan backgrounds and, for the yearly plan only,
 * rebuilds the continue text as a two-size spannable. onCreate makes the window draw under a
 * transparent status bar, which is why initData pushes the close button and title area down.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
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
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.action.ClickHandler
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.context.FontTypefaceSpan
import app.dialog5.ClickActionListener
import app.fileutil.LanguageUtil
import app.filter.ViewClickHandler
import app.iap.IapRepo
import app.tools.click.ViewActionHandler
import app.tools.click.ViewActionHandler2
import paywall.LayoutCache as f_2
import fonts.FontUtils
import office.layout.LayoutHelper
import paywall.PaywallUtils
import paywall.PromoCarouselActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice
import app.window.WindowUtils

class Page1PlanFilterDiscountSubscribeActivity : PromoCarouselActivity() {
    companion object {
        // 0.default select 1year; -1 means default select 6 months; 1 means default select 1month.
        const val DEFAULT_PLAN_INDEX = 0
    }

    /**
     * The plan views and texts stay null until initData looks them up. Every use goes through a
     * safe call, so a selectPlan run before then changes nothing on screen.
     */
    var ivClose: View? = null
    private var iv12MonthsBg: View? = null
    var iv6MonthsBg: View? = null
    var iv1MonthBg: View? = null
    private var tvTitle: AppCompatTextView? = null
    private var tvDiscount: AppCompatTextView? = null
    private var tvContinue: AppCompatTextView? = null

    override fun getLayoutId(): Int {
        return R.layout.bottom_page1_plan_filter_discount_subscribe
    }

    /**
     * Left empty because all view setup happens in initData.
     */
    override fun initViews() {

    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initData() {
        super.initData()
        // 初始化视图引用
        ivClose = findViewById(R.id.iv_close)
        iv12MonthsBg = findViewById(R.id.iv_12_months_bg)
        iv6MonthsBg = findViewById(R.id.iv_6_months_bg)
        iv1MonthBg = findViewById(R.id.iv_1_month_bg)
        tvTitle = findViewById(R.id.tv_title)
        findViewById<AppCompatTextView>(R.id.tv_desc)
        tvDiscount = findViewById(R.id.tv_discount)
        tvContinue = findViewById(R.id.tv_continue)

        // Runs after the lookups above because selectPlan reaches the views only through these
        // nullable fields and would silently skip any that were still null.
        selectPlan(DEFAULT_PLAN_INDEX)
        // 设置文案
        if (LanguageUtil.isEnglish(this)) {
            val tvWhatYouGetDesc2 = findViewById<AppCompatTextView>(R.id.tv_what_you_get_desc2)
            tvWhatYouGetDesc2.text = getString(R.string.milestone_price_hint, '3')
        } else {
            val tvWhatYouGetDesc2 = findViewById<AppCompatTextView>(R.id.tv_what_you_get_desc2)
            tvWhatYouGetDesc2.text = getString(R.string.other_start_prise_hint, '3')
        }
        // The discount badge gets "40%" inserted into the promotion_share_ratio format.
        tvDiscount?.text = getString(R.string.promotion_share_ratio, "40%")

        // 一年订阅价格 49.99
        val hikSubYearVal = 1
        val hikSubYearSku = "yearlybasic"
        var hikSubYearPriceValue: Long = 49990000
        // The localized label is shown inside common_yearly_price, while the numeric value fetched
        // below drives only the per-month figure.
        val hikSubYearPrice = IapRepo.getInstance(this).getPriceLabel(hikSubYearVal,hikSubYearSku)
        findViewById<AppCompatTextView>(R.id.tv_yearly_price).text =
            getString(R.string.common_yearly_price, hikSubYearPrice)
        // The raw price falls back to 49990000 when IapRepo returns null, so the per-month text is
        // always filled.
        hikSubYearPriceValue = IapRepo.getInstance(this).getPremiumPrice(hikSubYearSku) ?: hikSubYearPriceValue
        // Dividing by 12 months times one million gives the monthly amount in currency units. For
        // the fallback, 49990000 / 12000000 ≈ 4.166, which is what formatPrice receives.
        val hikSubYearUnitPriceValue = hikSubYearPriceValue / (12.0f * 1000000)
        val hikSubYearUnitPrice = formatPrice(hikSubYearUnitPriceValue)
        // Removing digits, dots and commas from the label keeps only its currency symbol and any
        // other text. For example, "$49.99" leaves "$", which is then put in front of the
        // formatted monthly amount.
        findViewById<TextView>(R.id.tv_2favv).text =
            getString(R.string.monthly_merchandise_price, hikSubYearPrice.replace("[.,0-9]".toRegex(), "") + hikSubYearUnitPrice)

        // 6个月订阅价格 39.99
        val hikSubHalfYearVal = 1
        val hikSubHalfYearSku = "halfyearbasic"
        var hikSubHalfYearPriceValue: Long = 39990000
        val hikSubHalfYearPrice = IapRepo.getInstance(this).getPriceLabel(hikSubHalfYearVal,hikSubHalfYearSku)
        findViewById<TextView>(R.id.tv_hik6xl).text = hikSubHalfYearPrice
        hikSubHalfYearPriceValue = IapRepo.getInstance(this).getPremiumPrice(hikSubHalfYearSku) ?: hikSubHalfYearPriceValue
        // The six-month plan takes the same path: the fallback 39990000 / 6000000 ≈ 6.665 per
        // month.
        val hikSubHalfYearUnitPriceValue = hikSubHalfYearPriceValue / (6.0f * 1000000)
        val hikSubHalfYearUnitPrice = formatPrice(hikSubHalfYearUnitPriceValue)
        findViewById<TextView>(R.id.tv_aba7p).text =
            getString(R.string.monthly_merchandise_price, hikSubHalfYearPrice.replace("[.,0-9]".toRegex(), "") + hikSubHalfYearUnitPrice)

        // 1月订阅价格
        val hikSubLifeVal = 2
        val hikSubLifeSku = "promonthlybase"
        val hikSubLifePrice = IapRepo.getInstance(this).getPriceLabel(hikSubLifeVal,hikSubLifeSku)
        // The monthly plan needs no division, so its label is used unchanged both as the price and
        // inside the per-month text.
        findViewById<AppCompatTextView>(R.id.tv_9l0v5).text = hikSubLifePrice
        findViewById<AppCompatTextView>(R.id.tv_influenced_text).text =
            getString(R.string.monthly_merchandise_price, hikSubLifePrice)

        // The 1 and 6 month tiles get a number and a unit split over two lines.
        findViewById<TextView>(R.id.tv_what_you_get_desc).text =
            "1" + "\n" + getString(R.string.common_month)
        findViewById<TextView>(R.id.tv_what_you_get_desc3).text =
            "6" + "\n" + getString(R.string.common_months)

        // All five tappable views use the same debounce value of 600. Each handler gets this
        // activity and an int code, and what runs on tap lives in those handler classes.
        ivClose?.let { view ->
            ViewUtils.setDebouncedClick(view, 600, ClickActionListener(this, 28))
        }

        iv12MonthsBg?.let {view ->
        ViewUtils.setDebouncedClick(view, 600, ViewActionHandler2(this, 25))
        }

        iv1MonthBg?.let {view ->
            ViewUtils.setDebouncedClick(view, 600, ViewActionHandler(this, 23))
        }
        iv6MonthsBg?.let {view ->
            ViewUtils.setDebouncedClick(view, 600, ViewClickHandler(this, 25))
        }
        tvContinue?.let { view ->
            ViewUtils.setDebouncedClick(view, 600, ClickHandler(this, 25))
        }

        // The task is posted to the main looper and fires after the duration returned by
        // PaywallUtils.getAnimationDuration.
        Handler(Looper.getMainLooper()).postDelayed(f_2(this, 23), PaywallUtils.getAnimationDuration(this))

        // The window lays out behind the status bar (see onCreate), so the close button is moved
        // down by the status bar height. The cast assumes the parent uses margin layout params and
        // throws otherwise. Reassigning layoutParams makes the new margin take effect.
        ivClose?.apply {
            val marginInfo = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = LayoutHelper.getStatusBarHeight(this@Page1PlanFilterDiscountSubscribeActivity)
            }
            layoutParams = marginInfo
        }

        // Applies the same offset to the title area. If findViewById returns null, the block is
        // skipped.
        findViewById<View>(R.id.title_area)?.apply {
            val marginInfo = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = LayoutHelper.getStatusBarHeight(this@Page1PlanFilterDiscountSubscribeActivity)
            }
            layoutParams = marginInfo
        }

        // Compact screens get smaller corner radii, width rates and aspect ratios. In each branch,
        // premium1 and small_giflrpa share one set of values while big_giflrpa has its own.
        if(!isCompactScreen()) {
            val radius = resources.getDimension(R.dimen.common_dp_125)
            val tvBottomWidthRate = 0.35f
            val imageRatio = 1.2f
            applyImageLayout(findViewById<View>(R.id.big_giflrpa), tvBottomWidthRate, radius, imageRatio)

            val radius2 = resources.getDimension(R.dimen.common_dp_55)
            val tvBottomWidthRate2 = 0.24f
            val imageRatio2 = 70f / 45f
            applyImageLayout(findViewById<View>(R.id.premium1), tvBottomWidthRate2, radius2, imageRatio2)

            applyImageLayout(findViewById<View>(R.id.small_giflrpa), tvBottomWidthRate2, radius2, imageRatio2)
        } else {
            val radius = resources.getDimension(R.dimen.common_dp_70)
            val tvBottomWidthRate = 0.31f
            val imageRatio = 80f / 105f
            applyImageLayout(findViewById<View>(R.id.big_giflrpa), tvBottomWidthRate, radius, imageRatio)

            val radius2 = resources.getDimension(R.dimen.common_dp_50)
            val tvBottomWidthRate2 = 0.23f
            val imageRatio2 = 49f / 56f
            applyImageLayout(findViewById<View>(R.id.premium1), tvBottomWidthRate2, radius2, imageRatio2)

            applyImageLayout(findViewById<View>(R.id.small_giflrpa), tvBottomWidthRate2, radius2, imageRatio2)
        }
    }

    /**
     * Supplies "_Y" where the base class asks for a subscription suffix.
     */
    override fun getSubscriptionSuffix(): String {
        return "_Y"
    }

    /**
     * Window styling runs after super.onCreate inside one try block, so any failure is logged
     * under one tag and the remaining steps are left unapplied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT

            // Cutout mode is set only on API 28 and above, where display cutout attributes exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowUtils.setCutoutMode(window.attributes)
            }

            setStatusBarColorCompat(Color.parseColor("#020235"))
        } catch (e: Exception) {
            ErrorLogger.logError("p1pbdsca", e)
        }
    }

    /**
     * Index 0 selects the 12 month background, -1 the 6 month one and 1 the 1 month one; any other
     * value clears all three. Only index 0 gets the styled two-line continue text, and every other
     * index shows the plain start_trial_plan_hint string.
     */
    fun selectPlan(index: Int) {
        // 设置选中状态
        iv12MonthsBg?.isSelected = index == 0
        iv6MonthsBg?.isSelected = index == -1
        iv1MonthBg?.isSelected = index == 1

        tvTitle?.setTextColor(Color.WHITE)

        val defaultContent: String = getString(R.string.start_trial_plan_hint)
        if (index == 0) {
            try {
                val priceInfoSize = resources.getDimension(R.dimen.common_dp_14)
                val priceValueSize = resources.getDimension(R.dimen.common_dp_13)

                val timePriceText = getString(R.string.other_start_prise_hint, '3')
                val continueText = defaultContent + "\n" + timePriceText
                val spannableString = SpannableString(continueText)
                // The first line, the hint, gets the larger size. The price line after the newline
                // gets a smaller size, a color and, when available, the custom font.
                spannableString.setSpan(AbsoluteSizeSpan(priceInfoSize.toInt()), 0, defaultContent.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Set price text style
                val timePriceTextStartIndex = continueText.indexOf(timePriceText)
                spannableString.setSpan(
                    AbsoluteSizeSpan(priceValueSize.toInt()),
                    timePriceTextStartIndex,
                    timePriceTextStartIndex + timePriceText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#B30A141B")),
                    timePriceTextStartIndex,
                    timePriceTextStartIndex + timePriceText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The font span is added only when loadFont returns a typeface; otherwise the
                // price keeps the view's font.
                FontUtils.loadFont(R.font.p_font, this)?.let {
                    spannableString.setSpan(
                        FontTypefaceSpan(
                            it, ""
                        ), timePriceTextStartIndex, timePriceTextStartIndex + timePriceText.length, 0)
                }
                tvContinue?.let {
                    it.text = spannableString
                }
            } catch (e: Exception) {
                // Any failure while building the spans is logged, and the continue text is left as
                // it was.
                ErrorLogger.logError("pbgjsafd", e)
            }
        } else {
            tvContinue?.let {
                it.text = defaultContent
            }
        }
    }
}
