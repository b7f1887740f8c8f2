/*
 * Shows a three-plan discount paywall with yearly, six-month and promotional monthly options.
 * setupViews binds the option views and selects yearly through updateSelection. It then reads
 * store prices to fill the price, per-month and label texts, and wires click handlers that pass
 * plan index 0, -1 or 1 with a product id to onPlanSelected. updateSelection uses the same indices
 * to toggle selected states and rebuild the description. onCreate makes the window draw edge to
 * edge behind a transparent status bar. Failures in optional text setup are logged and skipped.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import app.iap.IapRepo as PurchaseStore
import fonts.FontLoader
import logging.ErrorLogger
import paywall.SubscribeOptionActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice
import spans.CustomTypefaceSpan
import app.compat.setDebouncedClickListener as attachDebouncedClick

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale
import java.util.regex.Pattern

/**
 * The class is open, so subclasses can swap the layout and suffix. onCreate is final, so the
 * window setup below is the same for every subclass.
 */
open class Page2PlanH1DiscountSubscribeActivity : SubscribeOptionActivity() {

    /**
     * These are nullable because findViewById can return null, and every use in this class goes
     * through the ?. operator. The index mapping used throughout is 0 for yearly, -1 for six-month
     * and 1 for monthly.
     */
    var yearlyOption: View? = null
    var sixMonthOption: View? = null
    var monthlyOption: View? = null
    var yearlyPriceText: AppCompatTextView? = null
    var sixMonthPriceText: AppCompatTextView? = null
    var monthlyPriceText: AppCompatTextView? = null
    /**
     * Bound to the subscribeButton view: it shows the plan description and also works as a yearly
     * purchase button.
     */
    var descriptionText: AppCompatTextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_discount_subscribe_page2_plan_h1
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        super.setupViews()

        yearlyOption = findViewById(R.id.yearlyOption)
        sixMonthOption = findViewById(R.id.sixMonthOption)
        monthlyOption = findViewById(R.id.monthlyOption)
        yearlyPriceText = findViewById(R.id.tv_yearly_price)
        sixMonthPriceText = findViewById(R.id.tv_six_month_price)
        monthlyPriceText = findViewById(R.id.tv_monthly_price)
        descriptionText = findViewById(R.id.subscribeButton)

        // Discount label (40% off text)
        monthlyPriceText?.text = getString(R.string.subscribe_discount_percentage, "40%")

        // Set default selection
        val defaultIndex = DEFAULT_TAB_INDEX
        // This must run after the fields above are bound; otherwise every ?. call is skipped and
        // nothing is selected. Index 0 selects yearly and builds the two-line trial description.
        updateSelection(defaultIndex)

        // The yearly label is optional. If its view is missing, the non-null assignment throws,
        // and the error is logged instead of stopping setup.
        try {
            val yearlyDiscount = findViewById<AppCompatTextView>(R.id.tv_yearly_label)
            // The Char '3' is passed as the format argument, and the result is upper-cased with
            // the device locale.
            val freeTrial = getString(R.string.subscribe_three_day_free_trial, '3')
            yearlyDiscount.text = freeTrial.uppercase(Locale.getDefault())
        } catch (e: Exception) {
            ErrorLogger.log("facttdul", e)
        }

        // Set up yearly option (regular pricing)
        val yearlyPrice = PurchaseStore.create(this@Page2PlanH1DiscountSubscribeActivity).getPrice(1, "yearlybasic")
        val priceText = findViewById<AppCompatTextView>(R.id.tv_yearly_original_price)
        val priceWithText = getString(R.string.subscribe_price_text, yearlyPrice)
        priceText.text = priceWithText
        // Calculate per month pricing (amounts are in micros)
        val yearlyPriceMicros = PurchaseStore.create(this@Page2PlanH1DiscountSubscribeActivity).getPriceAmount(1, "yearlybasic") ?: 49990000L
        val yearlyMicrosPerMonth = 1.2E7f // 12 months
        val yearlyMonthlyPrice = yearlyPriceMicros / yearlyMicrosPerMonth
        val formattedYearlyMonthly = formatPrice(yearlyMonthlyPrice)
        val yearlyPerMonthText = findViewById<AppCompatTextView>(R.id.tv_yearly_per_week)
        // Extract currency symbol from formatted price and prepend it to the monthly price
        val currency1 = Pattern.compile("[.,0-9]")
        // This removes every digit, dot and comma, so whatever else remains becomes the prefix,
        // e.g. "$49.99" gives "$", placed before the computed monthly figure.
        val currencySymbol1 = currency1.matcher(yearlyPrice).replaceAll("")
        val monthlyPriceDisplay = currencySymbol1 + formattedYearlyMonthly
        yearlyPerMonthText.text = getString(R.string.per_week, monthlyPriceDisplay)

        // Set up six month option (regular pricing)
        val sixMonthPriceString = PurchaseStore.create(this@Page2PlanH1DiscountSubscribeActivity).getPrice(1, "halfyearbasic")
        // These results are used without ?. calls, so any layout for this class must contain all
        // of these ids or setup throws.
        val sixMonthOriginalText = findViewById<AppCompatTextView>(R.id.tv_six_month_original_price)
        val sixMonthPerMonthText = findViewById<AppCompatTextView>(R.id.tv_six_month_per_week)
        val monthlyPriceView = findViewById<AppCompatTextView>(R.id.tv_promo_monthly_price)
        val monthlyOriginal = findViewById<AppCompatTextView>(R.id.tv_monthly_original_price)
        val sixMonthLabel = findViewById<AppCompatTextView>(R.id.tv_six_month_text)
        sixMonthOriginalText.text = sixMonthPriceString

        // Calculate per month pricing for six month
        val sixMonthPriceMicros = PurchaseStore.create(this@Page2PlanH1DiscountSubscribeActivity).getPriceAmount(1, "halfyearbasic") ?: 39990000L
        val sixMonthMicrosPerMonth = 6E6f // 6 months
        val sixMonthMonthlyPrice = sixMonthPriceMicros / sixMonthMicrosPerMonth
        val formattedMonthlyPrice = formatPrice(sixMonthMonthlyPrice)

        // Extract currency symbol from formatted price and prepend it to the monthly price
        val currency = Pattern.compile("[.,0-9]")
        // The prefix comes from the six-month price string, so each option carries its own
        // currency text.
        val currencySymbol = currency.matcher(sixMonthPriceString).replaceAll("")
        val formattedMonthly = currencySymbol + formattedMonthlyPrice
        sixMonthPerMonthText.text = getString(R.string.per_week, formattedMonthly)

        // Set up one month option (promo pricing)
        val discountMonthly = PurchaseStore.create(this@Page2PlanH1DiscountSubscribeActivity).getPrice(2, "promonthlybase")
        monthlyPriceView.text = discountMonthly
        monthlyOriginal.text = getString(R.string.per_week, discountMonthly)

        // Each label is built as "<digit>\n<localized word>" so that highlightNumber can enlarge
        // the leading digit.
        val oneMonthLabel = findViewById<AppCompatTextView>(R.id.tv_one_month_text)
        val firstLine = "1\n"
        val secondLine = getString(R.string.subscribe_oneMonth)
        val oneMonthStr = firstLine + secondLine

        val six = "6\n"
        val secondLine1 = getString(R.string.subscribe_sixMonth)
        val sixMonthStr = six + secondLine1

        // indexOf finds the digit at index 0 here, so the size span covers [0, 1).
        highlightNumber(oneMonthStr, oneMonthLabel, "1")
        highlightNumber(sixMonthStr, sixMonthLabel, "6")

        // The 600 ms debounce ignores rapid repeat taps. The indices match updateSelection: yearly
        // 0, monthly 1, six-month -1.
        yearlyOption?.attachDebouncedClick(600L) {
            onPlanSelected(0, "yearlybasic")
        }
        monthlyOption?.attachDebouncedClick(600L) {
            onPlanSelected(1, "promonthlybase")
        }
        sixMonthOption?.attachDebouncedClick(600L) {
            onPlanSelected(-1, "halfyearbasic")
        }
        // Tapping the description view always buys the yearly plan, whichever option is
        // highlighted.
        descriptionText?.attachDebouncedClick(600L) {
            onPlanSelected(0, "yearlybasic")
        }
    }

    override fun getPlanSuffix(): String {
        return "_h1"
    }

    /**
     * super.onCreate runs first. The window is then laid out fullscreen, draws its own bar
     * backgrounds and gets a transparent status bar before applyStatusBarColor is applied.
     */
    @SuppressLint("UseKtx")
    @Suppress("DEPRECATION")
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = Color.TRANSPARENT

                // Display cutout handling on Android 9+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // This runs only on API 28 and up, where this attribute exists; short-edges
                    // mode lets content extend into the cutout area.
                    attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
                val color = Color.parseColor("#020235")

                // Apply status bar color after edge-to-edge handling
                applyStatusBarColor(color)

            }
        } catch (e: Exception) {
            // Any failure while styling the window is logged, and the screen still opens.
            ErrorLogger.log("p1pbdsca", e)
        }
    }

    /**
     * Enlarges the first occurrence of middle in oneMonthStr to the x8 dimension and shows the
     * result in area. If middle is absent, indexOf gives -1, setSpan throws, and the catch shows
     * the plain string instead.
     */
    fun highlightNumber(oneMonthStr: String, area: AppCompatTextView, middle: String) {
        try {
            val spanSize = resources.getDimension(R.dimen.x8).toInt()
            val spannable = SpannableString(oneMonthStr)
            val spanStart = oneMonthStr.indexOf(middle)
            spannable.setSpan(
                AbsoluteSizeSpan(spanSize),
                spanStart,
                spanStart + middle.length,
                0
            )
            area.text = spannable
        } catch (e: Exception) {
            ErrorLogger.log("p1cfsad", e)
            area.text = oneMonthStr
        }
    }

    /**
     * Marks the option and price text for index as selected and clears the others; any index other
     * than 0, 1 or -1 clears all of them. Index 0 shows the base description plus a smaller bold
     * trial line, and any other index shows the base text alone.
     */
    fun updateSelection(index: Int) {
        yearlyOption?.isSelected = index == 0
        sixMonthOption?.isSelected = index == -1
        monthlyOption?.isSelected = index == 1

        // Update selected state for price text views
        yearlyPriceText?.isSelected = index == 0
        sixMonthPriceText?.isSelected = index == -1
        monthlyPriceText?.isSelected = index == 1

        val baseDescription = getString(R.string.write_and_print_pdfs_of_them)
        if (index == 0) {
            try {
                val textSizeBase = resources.getDimension(R.dimen.x11)
                val textSizeHighlight = resources.getDimension(R.dimen.x7)
                val firstPart = baseDescription
                val secondPart = getString(R.string.subscribe_three_day_free_trial, '3')
                // For "<base>\n<trial>", the x11 size covers [0, base length) and the x7 size plus
                // bold cover the trial part; the newline has no span.
                val combined = "$firstPart\n$secondPart"
                val spannableString = SpannableString(combined)
                spannableString.setSpan(
                    AbsoluteSizeSpan(textSizeBase.toInt()),
                    0,
                    firstPart.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // indexOf returns the first match, which falls after the newline unless the trial
                // text also occurs inside the base text.
                val start2 = combined.indexOf(secondPart)
                spannableString.setSpan(
                    AbsoluteSizeSpan(textSizeHighlight.toInt()),
                    start2,
                    start2 + secondPart.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // If the font loads as null, the size spans still apply and the line is shown
                // without bold.
                FontLoader.load(R.font.inter_bold, this)?.let { typeface ->
                    spannableString.setSpan(
                        CustomTypefaceSpan(typeface, ""),
                        start2,
                        start2 + secondPart.length,
                        0
                    )
                }
                descriptionText?.text = spannableString
            } catch (e: Exception) {
                // On failure, the description keeps whatever text it had before.
                ErrorLogger.log("pbgjsafd", e)
            }
        } else {
            descriptionText?.text = baseDescription
        }
    }

    /**
     * An index of 0 means yearly is selected first.
     */
    companion object {
        // Default tab index
        const val DEFAULT_TAB_INDEX = 0
    }
}
