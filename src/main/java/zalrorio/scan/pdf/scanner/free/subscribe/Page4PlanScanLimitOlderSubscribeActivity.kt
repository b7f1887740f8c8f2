/*
 * Sets up a second layout of the three-plan paywall, with 12-, 6- and 1-month tiles priced from
 * IapRepo and per-month figures worked out for the two longer plans. onCreate makes the window
 * edge-to-edge with a transparent status bar, and initViews moves the close button and root layout
 * down by the status-bar height to match. Unlike the newer screen, its view fields are lateinit
 * and updateTabSelection only toggles tile selection, never the bottom button text. The tiles and
 * the close button get 600 ms debounced handlers, while the bottom title gets a plain click
 * listener.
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
import androidx.appcompat.widget.AppCompatTextView
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.iap.IapRepo
import app.tasks2.DispatchRunnable
import app.tools.click.ViewActionHandler
import paywall.AppState
import paywall.CleanupJob
import paywall.DismissClickHandler
import paywall.HandwritingTaskCoroutine
import paywall.PaywallActivity
import paywall.PaywallUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice
import office.layout.LayoutHelper
import app.window.WindowUtils

class Page4PlanScanLimitOlderSubscribeActivity : PaywallActivity() {
    // UI
    lateinit var ivClose: View
    /**
     * Reading any of these before initViews assigns them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var iv12MonthsBg: View
    lateinit var iv6MonthsBg: View
    lateinit var iv1MonthBg: View

    override fun getLayoutResId(): Int = R.layout.activity_subscribe_v2

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initViews() {
        super.initViews()

        ivClose = findViewById(R.id.ivClose)
        iv12MonthsBg = findViewById(R.id.iv12MonthsBg)
        iv6MonthsBg = findViewById(R.id.iv6MonthsBg)
        iv1MonthBg = findViewById(R.id.iv1MonthBg)

        val lblPlanTitle = findViewById<AppCompatTextView>(R.id.lblPlanTitle)
        // This has to follow the four assignments above, because updateTabSelection reads the
        // lateinit tiles.
        updateTabSelection(DEFAULT_TAB)

        // Here the 12-month small label shows the raw price label, not a per-year string.
        val priceLabelYear12 = IapRepo.factory.getInstance(this).getPriceLabel(1, "yearlybasic")
        findViewById<AppCompatTextView>(R.id.lbl12MonthsSmall).text = priceLabelYear12
        // With no repository price, 49_990_000 divided by 12_000_000 gives about 4.166 per month.
        val priceMicros12 =
            IapRepo.factory.getInstance(this).getPremiumPrice("yearlybasic") ?: 49_990_000L
        val month = priceMicros12 / 12_000_000f // 12 months

        findViewById<AppCompatTextView>(R.id.lbl12MonthsBottom).text =
            getString(R.string.price_per_month, priceLabelYear12.replace("[,.0-9]".toRegex(), "") + formatPrice(month))

        val priceLabelYear6 = IapRepo.factory.getInstance(this).getPriceLabel(1, "halfyearbasic")
        findViewById<AppCompatTextView>(R.id.lbl6MonthsSmall).text = priceLabelYear6
        // The 6-month fallback of 39_990_000 divided by 6_000_000 gives 6.665 per month.
        val priceMicros6 =
            IapRepo.factory.getInstance(this).getPremiumPrice("halfyearbasic") ?: 39_990_000L
        val month6 = priceMicros6 / 6_000_000f // 6 months

        findViewById<AppCompatTextView>(R.id.lbl6MonthsBottom).text =
            getString(R.string.price_per_month, priceLabelYear6.replace("[,.0-9]".toRegex(), "") + formatPrice(month6))

        val priceLabel1 = IapRepo.factory.getInstance(this).getPriceLabel(2, "promonthlybase")
        findViewById<AppCompatTextView>(R.id.lbl1MonthSmall).text = priceLabel1
        findViewById<AppCompatTextView>(R.id.lbl1MonthBottom).text =
            getString(R.string.price_per_month, priceLabel1)

        // This badge reads 60%, where the newer screen shows 40%.
        findViewById<AppCompatTextView>(R.id.tvDiscountBadge).text =
            getString(R.string.save_percent, "60%")

        findViewById<AppCompatTextView>(R.id.lbl1Months).text =
            "1\n" + getString(R.string.month)
        findViewById<AppCompatTextView>(R.id.lbl6Months).text =
            "6\n" + getString(R.string.months)

        // The 12-month title is a plain two-line count, with no trial-day text.
        findViewById<AppCompatTextView>(R.id.lbl12MonthsTitle).text =
            "12\n" + getString(R.string.months)

        ViewUtils.setDebouncedClickListener(
            ivClose,
            600,
            DismissClickHandler(this, 2)
        )

        ViewUtils.setDebouncedClickListener(
            iv12MonthsBg,
            600,
            HandwritingTaskCoroutine(
                this,
                4
            )
        )

        ViewUtils.setDebouncedClickListener(iv1MonthBg, 600, AppState(this, 0))

        ViewUtils.setDebouncedClickListener(
            iv6MonthsBg,
            600,
            ViewActionHandler(this, 29)
        )

        // Only this view uses setClickListener, without the 600 ms debounce.
        ViewUtils.setClickListener(
            findViewById<View>(R.id.tvBottomTitle),
            CleanupJob(
                this,
                1
            )
        )

        // The runnable runs on the main looper once the paywall animation duration has passed.
        Handler(Looper.getMainLooper()).postDelayed(
            DispatchRunnable(this, 26),
            PaywallUtils.getAnimationDuration(this)
        )

        // Because the window draws behind the status bar, the close button moves down by its
        // height; assigning layoutParams again applies the margin.
        val params = ivClose.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = LayoutHelper.getStatusBarHeight(this)
        ivClose.layoutParams = params

        findViewById<View>(R.id.layoutRoot)?.let { root ->
            (root.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
                params.topMargin = LayoutHelper.getStatusBarHeight(this)
                root.layoutParams = params
            }
        }

        // On large screens decorRight and totalCenter use 1.4444444 as the last argument, where
        // the newer screen uses 1.5555556; the small-screen values match.
        if (!isSmallScreen) {
            styleDecor(
                findViewById(R.id.decorLeft),
                0.35f, resources.getDimension(R.dimen.dp_32), 1.2f
            )

            styleDecor(
                findViewById(R.id.decorRight),
                0.24f, resources.getDimension(R.dimen.dp_42), 1.4444444f
            )

            styleDecor(
                findViewById(R.id.totalCenter),
                0.24f, resources.getDimension(R.dimen.dp_42), 1.4444444f
            )
        } else {
            styleDecor(
                findViewById(R.id.decorLeft),
                0.31f, resources.getDimension(R.dimen.dp_26), 0.7619048f
            )

            styleDecor(
                findViewById(R.id.totalCenter),
                0.23f, resources.getDimension(R.dimen.dp_21), 0.875f
            )

            styleDecor(
                findViewById(R.id.decorRight),
                0.23f, resources.getDimension(R.dimen.dp_21), 0.875f
            )
        }
    }

    /**
     * "_N" sets this variant apart from the newer screen's "_Y".
     */
    override fun getPlanSuffix(): String = "_N"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If any step throws, it is logged and the rest of the window styling is skipped, so
        // onCreate still finishes.
        try {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                statusBarColor = Color.TRANSPARENT
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowUtils.applyLayoutInDisplayCutout(window.attributes)
            }

            setStatusBarTint(Color.parseColor("#020235"))
        } catch (e: Exception) {
            ErrorLogger.log("p1pbdsca", e)
        }
    }

    /**
     * 0 selects the 12-month tile, -1 the 6-month tile and 1 the 1-month tile; any other value
     * clears all three.
     */
    fun updateTabSelection(tabIndex: Int) {
        iv12MonthsBg.isSelected = tabIndex == 0
        iv6MonthsBg.isSelected = tabIndex == -1
        iv1MonthBg.isSelected = tabIndex == 1
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
