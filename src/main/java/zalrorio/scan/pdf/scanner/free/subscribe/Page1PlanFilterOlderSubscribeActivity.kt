/*
 * Shows a three-plan subscription paywall (12, 6 and 1 month) over PromoCarouselActivity, reading
 * prices from IapRepo. initData binds the lateinit views, marks the default plan through
 * selectPlan, and fills the price, per-month and duration texts. It also wires the click handlers,
 * schedules a delayed task and sizes the images by screen class. Here selectPlan only toggles
 * isSelected on the three plan backgrounds and leaves the continue text alone. onCreate makes the
 * window draw under a transparent status bar, which initData offsets with top margins.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.action.ClickHandler
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.dialog5.ClickActionListener
import app.iap.IapRepo
import app.tools.click.ViewActionHandler
import app.tools.click.ViewActionHandler2
import app.filter.ViewClickHandler
import paywall.LayoutCache as f_2
import office.layout.LayoutHelper
import paywall.PaywallUtils
import paywall.PromoCarouselActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice
import app.window.WindowUtils

class Page1PlanFilterOlderSubscribeActivity : PromoCarouselActivity() {
    companion object {
        // 0.default select 1year; -1 means default select 6 months; 1 means default select 1month.
        const val DEFAULT_PLAN_INDEX = 0
    }

    /**
     * These lateinit views are set in initData. Touching any of them earlier, including through
     * selectPlan, throws UninitializedPropertyAccessException.
     */
    lateinit var ivClose: View
    private lateinit var iv12MonthsBg: View
    lateinit var iv6MonthsBg: View
    lateinit var iv1MonthBg: View

    override fun getLayoutId(): Int {
        return R.layout.bottom_page1_plan_filter_discount_subscribe_old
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
        iv6MonthsBg = findViewById(R.id.iv_1_month_bg)
        iv1MonthBg = findViewById(R.id.iv_6_months_bg)
        val tvTitle = findViewById<AppCompatTextView>(R.id.tv_title)

        // Must follow the lookups above, since selectPlan reads the lateinit backgrounds.
        selectPlan(DEFAULT_PLAN_INDEX)



        // 一年订阅价格 49.99
        val hikSubYearVal = 1
        val hikSubYearSku = "yearlybasic"
        var hikSubYearPriceValue: Long = 49990000
        val hikSubYearPrice = IapRepo.getInstance(this)
            .getPriceLabel(hikSubYearVal,hikSubYearSku)
        // The yearly label is shown exactly as IapRepo returns it, with no wrapping string
        // resource.
        findViewById<AppCompatTextView>(R.id.tv_yearly_price).text = hikSubYearPrice
        // Falls back to 49990000 when IapRepo has no value. 49990000 / 12000000 ≈ 4.166 is then
        // what formatPrice receives.
        hikSubYearPriceValue = IapRepo.getInstance(this).getPremiumPrice(hikSubYearSku) ?: hikSubYearPriceValue
        val hikSubYearUnitPriceValue = hikSubYearPriceValue / (12.0f * 1000000)
        val hikSubYearUnitPrice = formatPrice(hikSubYearUnitPriceValue)
        // Stripping commas, dots and digits leaves the currency part of the label. For example,
        // "€49,99" leaves "€", which is put in front of the formatted monthly amount.
        findViewById<TextView>(R.id.tv_2favv).text =
            getString(R.string.monthly_merchandise_price, hikSubYearPrice.replace("[,.0-9]".toRegex(), "") + hikSubYearUnitPrice)

        // 6个月订阅价格 39.99
        val hikSubHalfYearVal = 1
        val hikSubHalfYearSku = "halfyearbasic"
        var hikSubHalfYearPriceValue: Long = 39990000
        val hikSubHalfYearPrice = IapRepo.getInstance(this).getPriceLabel(hikSubHalfYearVal,hikSubHalfYearSku)
        findViewById<TextView>(R.id.tv_hik6xl).text = hikSubHalfYearPrice
        // The six-month fallback gives 39990000 / 6000000 ≈ 6.665 per month.
        hikSubHalfYearPriceValue = IapRepo.getInstance(this).getPremiumPrice(hikSubHalfYearSku) ?: hikSubHalfYearPriceValue
        val hikSubHalfYearUnitPriceValue = hikSubHalfYearPriceValue / (6.0f * 1000000)
        val hikSubHalfYearUnitPrice = formatPrice(hikSubHalfYearUnitPriceValue)
        findViewById<TextView>(R.id.tv_aba7p).text =
            getString(R.string.monthly_merchandise_price, hikSubHalfYearPrice.replace("[,.0-9]".toRegex(), "") + hikSubHalfYearUnitPrice)

        // 1月订阅价格
        val hikSubLifeVal = 2
        val hikSubLifeSku = "promonthlybase"
        val hikSubLifePrice = IapRepo.getInstance(this).getPriceLabel(hikSubLifeVal,hikSubLifeSku)
        // The monthly label feeds both the price and the per-month text unchanged.
        findViewById<AppCompatTextView>(R.id.tv_9l0v5).text = hikSubLifePrice
        findViewById<AppCompatTextView>(R.id.tv_influenced_text).text =
            getString(R.string.monthly_merchandise_price, hikSubLifePrice)

        // The badge text is "60%" inserted into promotion_share_ratio.
        findViewById<AppCompatTextView>(R.id.package_off_143kzf).text =
            getString(R.string.promotion_share_ratio, "60%")

        // All three duration tiles are plain number, newline, unit strings.
        findViewById<TextView>(R.id.tv_what_you_get_desc).text =
            "1" + "\n" + getString(R.string.common_month)
        findViewById<TextView>(R.id.tv_what_you_get_desc3).text =
            "6" + "\n" + getString(R.string.common_months)
        findViewById<TextView>(R.id.tv_what_you_get_desc2).text =
            "12" + "\n" + getString(R.string.common_months)

        // The close and plan views share a debounce value of 600. Each handler takes this activity
        // and an int code whose effect lives in the handler class.
        ViewUtils.setDebouncedClick(ivClose, 600, ClickActionListener(this, 29))

        ViewUtils.setDebouncedClick(iv12MonthsBg, 600, ViewActionHandler2(this, 26))

        ViewUtils.setDebouncedClick(iv1MonthBg, 600, ViewActionHandler(this, 24))
        ViewUtils.setDebouncedClick(iv6MonthsBg, 600, ViewClickHandler(this, 26))

        // The continue button uses the helper's default delay instead of the 600 value used above.
        ViewUtils.setClickListenerWithDefaultDelay(findViewById<View>(R.id.tv_continue), ClickHandler(this, 26))

        // Runs the task on the main looper after the duration returned by
        // PaywallUtils.getAnimationDuration.
        Handler(Looper.getMainLooper()).postDelayed(f_2(this, 24), PaywallUtils.getAnimationDuration(this))

        // Moves the close button below the status bar, since the window lays out behind it. The
        // cast throws if the parent's params are not margin params.
        ivClose.apply {
            val marginInfo = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = LayoutHelper.getStatusBarHeight(this@Page1PlanFilterOlderSubscribeActivity)
            }
            layoutParams = marginInfo
        }

        // Applies the same offset to the title area and is skipped if that view is absent.
        findViewById<View>(R.id.title_area)?.apply {
            val marginInfo = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = LayoutHelper.getStatusBarHeight(this@Page1PlanFilterOlderSubscribeActivity)
            }
            layoutParams = marginInfo
        }

        // Image size values depend on isCompactScreen. premium1 and small_giflrpa share one set
        // per branch, and the regular branch uses a 65/45 ratio for them.
        if(!isCompactScreen()) {
            val radius = resources.getDimension(R.dimen.common_dp_125)
            val tvBottomWidthRate = 0.35f
            val imageRatio = 1.2f
            applyImageLayout(findViewById<View>(R.id.big_giflrpa), tvBottomWidthRate, radius, imageRatio)

            val radius2 = resources.getDimension(R.dimen.common_dp_55)
            val tvBottomWidthRate2 = 0.24f
            val imageRatio2 = 65f / 45f
            applyImageLayout(findViewById<View>(R.id.small_giflrpa), tvBottomWidthRate2, radius2, imageRatio2)

            applyImageLayout(findViewById<View>(R.id.premium1), tvBottomWidthRate2, radius2, imageRatio2)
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
     * Supplies "_N" where the base class asks for a subscription suffix.
     */
    override fun getSubscriptionSuffix(): String {
        return "_N"
    }

    /**
     * All window styling sits in one try block after super.onCreate, so a failure is logged and
     * the later steps are skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT

            // Cutout mode is set only from API 28 up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowUtils.setCutoutMode(window.attributes)
            }

            setStatusBarColorCompat(Color.parseColor("#020235"))
        } catch (e: Exception) {
            ErrorLogger.logError("p1pbdsca", e)
        }
    }

    /**
     * Index 0 marks iv12MonthsBg, -1 marks iv6MonthsBg and 1 marks iv1MonthBg; any other value
     * clears all three.
     */
    fun selectPlan(index: Int) {
        // 设置选中状态
        iv12MonthsBg.isSelected = index == 0
        iv6MonthsBg.isSelected = index == -1
        iv1MonthBg.isSelected = index == 1
    }
}
