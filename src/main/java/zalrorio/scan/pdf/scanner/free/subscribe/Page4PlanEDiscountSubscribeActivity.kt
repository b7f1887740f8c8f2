/*
 * Shows a three-plan discount paywall. initViews binds the views, fills prices from the purchase
 * store with fixed fallbacks, styles the plan descriptions and wires each card to updateSelection.
 * The cards' selected flags are the shared state: updateSelection sets them, and the purchase
 * button reads them to choose the product. So a card must be selected through updateSelection
 * before a purchase reflects it. The view bound from iv_close acts as the close control and is
 * shown after a configured delay.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.iap.IapRepo as PurchaseStore
import app.bridge2.ErrorLogger
import fonts.FontLoader
import java.util.Locale
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice
import paywall.SubscribeBaseActivity
import subscribebase.SubscribeDelayConfig
import spans.CustomTypefaceSpan
import app.compat.setDebouncedClickListener

class Page4PlanEDiscountSubscribeActivity : SubscribeBaseActivity() {

    companion object {
        const val INITIAL_PLAN_INDEX = 0
    }

    override fun getLayoutId(): Int = R.layout.layout_activity_subscribe_page_4pe

    var yearlyPlanCard: View? = null
    var halfYearPlanCard: View? = null
    var monthlyPlanCard: View? = null
    var promoPlanCard: View? = null
    var tvHeadline: AppCompatTextView? = null

    var tvDiscountBadge: AppCompatTextView? = null
    var tvBanner: AppCompatTextView? = null
    var tvPlanDetail: AppCompatTextView? = null

    override fun initViews() {
        // The view with id iv_close is kept in yearlyPlanCard and acts as the close control: its
        // click calls closePage, and it is made visible after the delay posted at the end of
        // initViews.
        yearlyPlanCard = findViewById(R.id.iv_close)
        halfYearPlanCard = findViewById(R.id.half_year_plan_card)
        monthlyPlanCard = findViewById(R.id.monthly_plan_card)
        promoPlanCard = findViewById(R.id.promo_plan_card)
        tvHeadline = findViewById(R.id.tv_order)

        findViewById<AppCompatTextView>(R.id.tv_discount_off)
        tvDiscountBadge = findViewById(R.id.tv_discount_badge)

        tvBanner = findViewById(R.id.tv_banner)
        tvBanner?.text = getString(R.string.string06)

        tvPlanDetail = findViewById(R.id.tv_plan_detail)

        // Set initial selection
        updateSelection(INITIAL_PLAN_INDEX)

        // A failure while filling tv_month_3, such as a missing view or a wrong view type, is
        // logged and the rest of setup continues.
        try {
            val plan2Popular: AppCompatTextView =
                findViewById(R.id.tv_month_3)
            plan2Popular.text =
                getString(R.string.string03, '3').uppercase(Locale.getDefault())
        } catch (e: java.lang.Exception) {
            ErrorLogger.log("facttdul", e)
        }

        val yearlyPriceFromStore = PurchaseStore.getInstance(this).getPriceText(1, "yearlybasic")

        findViewById<AppCompatTextView>(R.id.p2noi_over_price).text =
            getString(
                R.string.string11,
                yearlyPriceFromStore,
            )
        // When the store has no micros value, 49_990_000 is used. Dividing by 12_000_000 turns
        // micros into whole units and spreads them over 12 months, so the fallback gives about
        // 4.166 per month.
        val yearPriceUs =
            PurchaseStore.getInstance(this).getPriceMicros(1, "yearlybasic") ?: 49_990_000L

        val perMonthPriceDouble = yearPriceUs / 12_000_000f
        val txtMonthFromItem2 =
            formatPrice(perMonthPriceDouble)
        // Removing digits, dots and commas leaves only the currency part of the store text. For
        // example "$49.99" becomes "$", which is then put in front of the formatted monthly
        // amount.
        findViewById<AppCompatTextView>(R.id.p2noi_original_price).text =
            getString(
                R.string.string04,
                yearlyPriceFromStore.replace("[.,0-9]".toRegex(), "") + txtMonthFromItem2,
            )


        val halfPriceFromStore = PurchaseStore.getInstance(this).getPriceText(1, "halfyearbasic")


        val tvPlan2Price: TextView = findViewById<AppCompatTextView>(R.id.plan_2_price)
        val tvPlan2OldPrice: TextView = findViewById<AppCompatTextView>(R.id.plan_2_old_price)
        val tvPlan3Price: TextView = findViewById<AppCompatTextView>(R.id.plan_3_price)
        val tvPlan3OldPrice: TextView = findViewById<AppCompatTextView>(R.id.plan_3_old_price)
        val tvDes2: AppCompatTextView = findViewById(R.id.plan_2_description)

        tvPlan2Price.text = halfPriceFromStore
        // The same conversion over 6 months: the 39_990_000 fallback gives about 6.665 per month.
        val halfYearPriceUs =
            PurchaseStore.getInstance(this).getPriceMicros(1, "halfyearbasic") ?: 39_990_000L

        val halfperQtratePerMonthPrice = halfYearPriceUs / 6_000_000f
        val monthDesToHalfItem2 = formatPrice(halfperQtratePerMonthPrice)

        tvPlan2OldPrice.text =
            getString(
                R.string.string04,
                halfPriceFromStore.replace("[.,0-9]".toRegex(), "") + monthDesToHalfItem2,
            )

        val promoPrice =
            PurchaseStore.getInstance(this).getPriceText(2, "promonthlybase")
        tvPlan3Price.text = promoPrice
        tvPlan3OldPrice.text = getString(R.string.string04, promoPrice)

        val tvDes3: AppCompatTextView = findViewById(R.id.plan_3_description)

        // Configure Spans
        val span1 = "1\n" + getString(R.string.string07)
        // Each description starts with the number that setHighlightedText enlarges, so indexOf
        // finds it at index 0.
        val span2 = "6\n" + getString(R.string.string08)

        setHighlightedText(span1, tvDes3, "1")
        setHighlightedText(span2, tvDes2, "6")

        yearlyPlanCard?.setDebouncedClickListener(600L) {
            closePage()
        }

        halfYearPlanCard?.setDebouncedClickListener(600L) {
            updateSelection(0)
        }

        promoPlanCard?.setDebouncedClickListener(600L) {
            updateSelection(1)
        }

        monthlyPlanCard?.setDebouncedClickListener(600L) {
            updateSelection(-1)
        }

        // Monthly card (index -1) buys promonthlybase with 2, promo card (index 1) buys
        // yearlybasic with 1, and the half-year card or no selection buys halfyearbasic with 1.
        tvPlanDetail?.setDebouncedClickListener(600L) {
            // Buys the product of the selected plan card
            when {
                monthlyPlanCard?.isSelected == true -> startPurchase("promonthlybase", 2)
                promoPlanCard?.isSelected == true -> startPurchase("yearlybasic", 1)
                else -> startPurchase("halfyearbasic", 1)
            }
        }

        Handler(Looper.getMainLooper()).postDelayed(
            {
                yearlyPlanCard?.visibility = View.VISIBLE
            },
            SubscribeDelayConfig.getDelayMillis(this),
        )
        tvDiscountBadge?.text = getString(R.string.continueDiscount, "40%")
    }

    /**
     * Enlarges the first occurrence of highlightPart to text_size_xxl. If highlightPart is absent,
     * indexOf returns -1, setSpan throws, and the catch logs the error and shows the plain string
     * instead.
     */
    fun setHighlightedText(
        oneMonthStr: String,
        view: AppCompatTextView,
        highlightPart: String,
    ) {
        try {
            val highlightLength =
                resources.getDimension(R.dimen.text_size_xxl).toInt()
            val span1 = SpannableString(oneMonthStr)
            val startIndex = oneMonthStr.indexOf(highlightPart)
            span1.setSpan(
                AbsoluteSizeSpan(highlightLength),
                startIndex,
                startIndex + highlightPart.length,
                0,
            )
            view.text = span1
        } catch (e: Exception) {
            ErrorLogger.log("p1cfsad", e)
            view.text = oneMonthStr
        }
    }

    /**
     * Indices 0, 1 and -1 each select exactly one card, and any other value clears all three. Only
     * index 0 gets the styled two-line detail text; every other index shows the plain
     * p3pe_old_price string.
     */
    fun updateSelection(planIndex: Int) {
        // Marks the card of the given plan index as selected
        halfYearPlanCard?.isSelected = planIndex == 0
        monthlyPlanCard?.isSelected = planIndex == -1
        promoPlanCard?.isSelected = planIndex == 1

        // 0xFFFFFFFFF is a Long; toInt keeps its low 32 bits, 0xFFFFFFFF, which as an ARGB color
        // is opaque white.
        tvHeadline?.setTextColor(0xFFFFFFFFF.toInt())
        // Update detail text based on selection
        val planDescription = getString(R.string.p3pe_old_price)
        if (planIndex == 0) {
            try {
                val yearlyTextSize = resources.getDimension(R.dimen.text_size_xl)
                val pricePeriodTextSize = resources.getDimension(R.dimen.text_size_lg)

                // Build plan description span for relevant plan
                val pricePeriodText = getString(R.string.string03, '3')
                val fullText = "$planDescription\n" + pricePeriodText
                val spannable = SpannableString(fullText)

                // Style plan description
                spannable.setSpan(
                    AbsoluteSizeSpan(yearlyTextSize.toInt()),
                    0,
                    planDescription.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )

                // Style price period text
                val pricePeriodStart = fullText.indexOf(pricePeriodText)
                spannable.setSpan(
                    AbsoluteSizeSpan(pricePeriodTextSize.toInt()),
                    pricePeriodStart,
                    pricePeriodStart + pricePeriodText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )

                val typeface = FontLoader.load(R.font.font_bold, this@Page4PlanEDiscountSubscribeActivity)
                // The bold typeface span is added only when FontLoader returns a font; the two
                // size spans apply either way.
                if (typeface != null) {
                    spannable.setSpan(
                        CustomTypefaceSpan(typeface, ""),
                        pricePeriodStart,
                        pricePeriodStart + pricePeriodText.length,
                        0,
                    )
                }

                tvPlanDetail?.text = spannable
            } catch (e: java.lang.Exception) {
                ErrorLogger.log("pbgjsafd", e)
            }
        } else {
            tvPlanDetail?.text = planDescription
        }
    }

    override fun getPlanCode(): String = "_e"
}
