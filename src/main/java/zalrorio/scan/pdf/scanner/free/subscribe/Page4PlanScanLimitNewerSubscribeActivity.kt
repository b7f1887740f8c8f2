/*
 * Sets up a subscription paywall with 12-, 6- and 1-month plan tiles, filling price labels from
 * IapRepo and working out per-month figures for the two longer plans. onCreate lets the window
 * draw behind a transparent status bar, and initViews pushes the close button and the root layout
 * down by the status-bar height to match. updateTabSelection keeps the tiles' selected states and
 * the bottom button text in step; initViews calls it once with DEFAULT_TAB, and selectPlan
 * forwards to it. Each tappable view gets a 600 ms debounced handler built from this activity and
 * an integer code, and a runnable is posted to run after the paywall animation duration.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.context.FontTypefaceSpan
import app.fileutil.LanguageUtil
import app.iap.IapRepo
import app.tasks2.DispatchRunnable
import app.tools.click.ViewActionHandler
import app.tools.click.ViewActionHandler2
import app.window.WindowUtils
import fonts.FontUtils
import office.layout.LayoutHelper
import paywall.CleanupJob
import paywall.DismissClickHandler
import paywall.HandwritingTaskCoroutine
import paywall.PaywallActivity
import paywall.PaywallUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice

class Page4PlanScanLimitNewerSubscribeActivity : PaywallActivity() {

    companion object {
        /**
         * Index 0 opens the screen with the 12-month tile selected and the two-line bottom button
         * text.
         */
        const val DEFAULT_TAB = 0
    }

    /**
     * These are filled in initViews, and every use goes through ?. or ?.let, so a view missing
     * from the layout is skipped instead of failing.
     */
    var ivClose: View? = null
    var iv12MonthsBg: View? = null
    var iv6MonthsBg: View? = null
    var iv1MonthBg: View? = null
    var lblPlanTitle: AppCompatTextView? = null
    var tvDiscount: AppCompatTextView? = null
    var tvBottomTitle: AppCompatTextView? = null

    override fun getLayoutResId(): Int = R.layout.activity_subscribe

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initViews() {
        super.initViews()

        ivClose = findViewById(R.id.ivClose)
        iv12MonthsBg = findViewById(R.id.iv12MonthsBg)
        iv6MonthsBg = findViewById(R.id.iv6MonthsBg)
        iv1MonthBg = findViewById(R.id.iv1MonthBg)
        lblPlanTitle = findViewById(R.id.lblPlanTitle)
        val tvDiscountTitle = findViewById<AppCompatTextView>(R.id.tvDiscountTitle)
        tvDiscount = findViewById(R.id.tvDiscount)
        tvBottomTitle = findViewById(R.id.tvBottomTitle)

        // This has to come after the fields above are assigned; called earlier, every ?. target
        // would still be null and nothing would change.
        updateTabSelection(DEFAULT_TAB)

        // English has its own string resource for the 12-month title; both branches pass the Char
        // '3' as the format argument.
        if (LanguageUtil.isEnglish(this)) {
            findViewById<AppCompatTextView>(R.id.lbl12MonthsTitle).text =
                getString(
                    R.string.trial_days_en,
                    '3'
                )
        } else {
            findViewById<AppCompatTextView>(R.id.lbl12MonthsTitle).text =
                getString(
                    R.string.trial_days,
                    '3'
                )
        }
        tvDiscount?.text = getString(R.string.save_percent, "40%")

        val priceLabelYear12 = IapRepo.factory.getInstance(this).getPriceLabel(1, "yearlybasic")
        findViewById<AppCompatTextView>(R.id.lbl12MonthsSmall).text =
            getString(R.string.price_per_year, priceLabelYear12)
        // If the repository has no price, 49_990_000 is used; dividing by 12_000_000 turns
        // millionths into units and spreads them over 12 months, so 49_990_000 gives about 4.166
        // per month.
        val priceMicros12 = IapRepo.factory.getInstance(this).getPremiumPrice("yearlybasic") ?: 49_990_000L
        val month = priceMicros12 / 12_000_000f // 12 months

        // Removing digits, dots and commas leaves only the currency part of the label, e.g.
        // "$49.99" becomes "$", which goes in front of formatPrice(month); any spaces in the label
        // stay in that prefix.
        findViewById<AppCompatTextView>(R.id.lbl12MonthsBottom).text =
            getString(R.string.price_per_month, priceLabelYear12.replace("[.,0-9]".toRegex(), "") + formatPrice(month))

        val priceLabelYear6 = IapRepo.factory.getInstance(this).getPriceLabel(1, "halfyearbasic")
        findViewById<AppCompatTextView>(R.id.lbl6MonthsSmall).text = priceLabelYear6
        // Same steps over 6 months: the fallback 39_990_000 gives 6.665 per month.
        val priceMicros6 = IapRepo.factory.getInstance(this).getPremiumPrice("halfyearbasic") ?: 39_990_000L
        val month6 = priceMicros6 / 6_000_000f // 6 months

        findViewById<AppCompatTextView>(R.id.lbl6MonthsBottom).text =
            getString(R.string.price_per_month, priceLabelYear6.replace("[.,0-9]".toRegex(), "") + formatPrice(month6))

        // The monthly label is fetched with 2 as the first argument, where the longer plans use 1,
        // and is shown without any division.
        val priceLabel1 = IapRepo.factory.getInstance(this).getPriceLabel(2, "promonthlybase")
        findViewById<AppCompatTextView>(R.id.lbl1MonthSmall).text = priceLabel1
        findViewById<AppCompatTextView>(R.id.lbl1MonthBottom).text =
            getString(R.string.price_per_month, priceLabel1)

        findViewById<AppCompatTextView>(R.id.lbl1Months).text =
            "1\n" + getString(R.string.month)
        findViewById<AppCompatTextView>(R.id.lbl6Months).text =
            "6\n" + getString(R.string.months)

        // The handlers get this activity plus an integer code; each view has its own handler type
        // or code.
        ivClose?.let { ViewUtils.setDebouncedClickListener(it, 600, DismissClickHandler(this, 1)) }

        iv12MonthsBg?.let {
            ViewUtils.setDebouncedClickListener(
                it,
                600,
                HandwritingTaskCoroutine(
                    this,
                    3
                )
            )
        }

        iv1MonthBg?.let { ViewUtils.setDebouncedClickListener(it, 600, ViewActionHandler2(this, 29)) }
        iv6MonthsBg?.let { ViewUtils.setDebouncedClickListener(it, 600, ViewActionHandler(this, 28)) }

        tvBottomTitle?.let { ViewUtils.setDebouncedClickListener(it, 600, CleanupJob(this, 0)) }

        // Posting to the main looper delays the runnable by the animation duration instead of
        // running it inside initViews.
        Handler(Looper.getMainLooper()).postDelayed(
            DispatchRunnable(this, 25),
            PaywallUtils.getAnimationDuration(this)
        )

        // The window is laid out under the status bar, so the close button and the root move down
        // by its height; setting layoutParams again applies the new margin.
        ivClose?.let { close ->
            (close.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = LayoutHelper.getStatusBarHeight(this@Page4PlanScanLimitNewerSubscribeActivity)
                close.layoutParams = this
            }
        }

        findViewById<View>(R.id.layoutRoot)?.let { root ->
            (root.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
                params.topMargin = LayoutHelper.getStatusBarHeight(this)
                root.layoutParams = params
            }
        }

        // Large and small screens pass different fractions, dimensions and factors; in both
        // branches decorRight and totalCenter get the same values.
        if (!isSmallScreen) {
            styleDecor(
                findViewById(R.id.decorLeft),
                0.35f, resources.getDimension(R.dimen.dp_32), 1.2f
            )

            styleDecor(
                findViewById(R.id.totalCenter),
                0.24f, resources.getDimension(R.dimen.dp_42), 1.5555556f
            )

            styleDecor(
                findViewById(R.id.decorRight),
                0.24f, resources.getDimension(R.dimen.dp_42), 1.5555556f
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
     * "_Y" sets this screen apart from the older variant, which returns "_N".
     */
    override fun getPlanSuffix(): String = "_Y"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If any step throws, the exception is logged and the remaining window styling is skipped,
        // so onCreate still finishes.
        try {
            window.apply {
                // FLAG_TRANSLUCENT_STATUS is added and then cleared below, so the end state is a
                // transparent status bar drawn by the window, with content laid out beneath it
                // through LAYOUT_FULLSCREEN.
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

                statusBarColor = Color.TRANSPARENT
            }

            // The display-cutout layout attribute exists only from API 28, so older devices skip
            // this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowUtils.applyLayoutInDisplayCutout(window.attributes)
            }

            setStatusBarTint(Color.parseColor("#020235"))
        } catch (e: Exception) {
            ErrorLogger.log(
                "p1pbdsca",
                e
            )
        }
    }

    /**
     * Only 0, -1 and 1 select a tile (12-, 6- and 1-month); any other index clears all three, and
     * only index 0 adds the trial line to the bottom button.
     */
    fun updateTabSelection(tabIndex: Int) {
        iv12MonthsBg?.isSelected = tabIndex == 0
        iv6MonthsBg?.isSelected = tabIndex == -1
        iv1MonthBg?.isSelected = tabIndex == 1

        lblPlanTitle?.setTextColor(Color.WHITE)
        val title: String = getString(R.string.btn_continue)

        if (tabIndex == 0) {
            try {
                val normalTextSize =
                    resources.getDimension(R.dimen.dp_15)
                val largeTextSize =
                    resources.getDimension(R.dimen.dp_13)

                // The trial line always uses R.string.trial_days here, whatever the language check
                // in initViews picked.
                val secondaryText = getString(
                    R.string.trial_days,
                    '3'
                )
                val fullText = "$title\n$secondaryText"

                val spannableString = SpannableString(fullText)

                spannableString.setSpan(
                    AbsoluteSizeSpan(normalTextSize.toInt()),
                    0, title.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // indexOf finds the first match, which sits just after the newline: with an
                // 8-character title it returns 9.
                val startIndex = fullText.indexOf(secondaryText)
                spannableString.setSpan(
                    AbsoluteSizeSpan(largeTextSize.toInt()),
                    startIndex, startIndex + secondaryText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#B30A141B")),
                    startIndex, startIndex + secondaryText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The bold typeface span is added only if the font loads; otherwise the trial line
                // keeps just its size and color spans.
                FontUtils.getTypeface(R.font.jakarta_bold, this)?.let {
                    spannableString.setSpan(
                        FontTypefaceSpan(it, ""),
                        startIndex, startIndex + secondaryText.length, 0
                    )
                }

                tvBottomTitle?.text = spannableString
            } catch (e: Exception) {
                ErrorLogger.log("pbgjsafd", e)
            }
        } else {
            tvBottomTitle?.text = title
        }
    }

    /** The 1-month tile's name for [updateTabSelection]. */
    fun selectPlan(tabIndex: Int) = updateTabSelection(tabIndex)
}
