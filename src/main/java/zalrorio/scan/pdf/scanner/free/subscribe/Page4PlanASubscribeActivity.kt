/*
 * Shows a three-plan paywall that lists yearly, six-month and promotional monthly prices with
 * per-month figures, and makes its close button visible after a configured delay. setupViews binds
 * the views, sets the header and title, and selects yearly. It then fetches each price from the
 * purchase store, derives per-month amounts from micros, and wires click handlers that call
 * onPlanSelected with a plan index and product id. selectOption toggles the selected states and
 * recolors the yearly price. onCreate sets the status bar color after the parent's onCreate.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.iap.IapRepo as PurchaseStore
import paywall.SubscribeOptionActivity
import paywall.SubscribeDelayConfig
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.formatPrice
import app.compat.setDebouncedClickListener as attachDebouncedClick
import ui.attachNoDelay
import java.util.regex.Pattern

/**
 * Three-plan paywall. selectOption takes 0 for yearly, -1 for sixMonthOption and 1 for
 * monthlyOption, and the click handlers pass the same values.
 */
class Page4PlanASubscribeActivity : SubscribeOptionActivity() {

    /**
     * Every use of these fields below goes through the ?. operator, so a layout without one of
     * these ids simply skips it.
     */
    var closeButton: View? = null
    var yearlyOption: View? = null
    var monthlyOption: View? = null
    var sixMonthOption: View? = null
    var priceText: AppCompatTextView? = null
    var titleText: AppCompatTextView? = null

    override fun getLayoutId(): Int = R.layout.activity_subscribe_page4_plan_a

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        // Set up description immediately with the correct content
        findViewById<AppCompatTextView>(R.id.headerText)?.text = buildDescription(getDescriptionKey())

        closeButton = findViewById(R.id.closeButton)
        yearlyOption = findViewById(R.id.yearlyOption)
        monthlyOption = findViewById(R.id.monthlyOption)
        sixMonthOption = findViewById(R.id.sixMonthOption)
        priceText = findViewById(R.id.tv_yearly_price)
        titleText = findViewById(R.id.titleText)

        // This replaces the buildDescription text set at the start of setupViews, so headerText
        // ends up showing this string.
        findViewById<AppCompatTextView>(R.id.headerText)?.text = getString(R.string.upgrade_to_pro_today)
        titleText?.text = getString(R.string.start_your_pro_journey_with_a_free_trial_today)
        // All-caps is turned off so the title shows the string's own casing.
        titleText?.isAllCaps = false

        // Set default selection
        val defaultIndex = DEFAULT_TAB_INDEX
        // This runs after the option views and priceText are bound; called earlier, its ?. calls
        // would change nothing.
        selectOption(defaultIndex)

        val factory = PurchaseStore

        // Set up yearly option (regular pricing)
        val yearlyPriceString = factory.create(this@Page4PlanASubscribeActivity).getPrice(1, "yearlybasic")
        // This lookup has no ?. operator, so the layout must contain this id or setup throws.
        findViewById<AppCompatTextView>(R.id.tv_yearly_original_price).text = yearlyPriceString

        // Calculate yearly per-month price (amounts are in micros)
        val yearlyPriceMicros = factory.create(this@Page4PlanASubscribeActivity).getPriceAmount(1, "yearlybasic") ?: 49990000L
        val yearlyMicrosPerMonth = 1.2E7f // 12 months
        val yearlyMonthlyPrice = yearlyPriceMicros / yearlyMicrosPerMonth
        val formattedYearlyMonthly = formatPrice(yearlyMonthlyPrice)

        val yearlyPerMonthText = findViewById<AppCompatTextView>(R.id.tv_yearly_per_week)
        // Extract currency symbol from formatted price and prepend it to the monthly price
        val currencySymbolYearly = Pattern.compile("[.,0-9]")
        // Stripping digits, dots and commas leaves the currency part, e.g. "€49,99" gives "€",
        // which is placed before the monthly figure.
        val currencyMonthly = currencySymbolYearly.matcher(yearlyPriceString).replaceAll("")
        val formattedYearlyMonthly2 = currencyMonthly + formattedYearlyMonthly
        yearlyPerMonthText.text = getString(R.string.per_week, formattedYearlyMonthly2)

        // Set up six month option (regular pricing)
        val sixMonthPriceString = factory.create(this@Page4PlanASubscribeActivity).getPrice(1, "halfyearbasic")
        findViewById<AppCompatTextView>(R.id.tv_six_month_original_price).text = sixMonthPriceString

        // Calculate six-month per-month price
        val sixMonthPriceMicros = factory.create(this@Page4PlanASubscribeActivity).getPriceAmount(1, "halfyearbasic") ?: 39990000L
        val sixMonthMicrosPerMonth = 6E6f // 6 months
        val sixMonthMonthlyPrice = sixMonthPriceMicros / sixMonthMicrosPerMonth
        val formattedSixMonthMonthly = formatPrice(sixMonthMonthlyPrice)

        val sixMonthPerMonthText = findViewById<AppCompatTextView>(R.id.tv_six_month_per_week)
        // Extract currency symbol from six-month price and prepend it to the monthly price
        val currencySymbolSixMonth = Pattern.compile("[.,0-9]")
        // The prefix is taken from the six-month price string itself.
        val currencyMonthlySixMonth = currencySymbolSixMonth.matcher(sixMonthPriceString).replaceAll("")
        val formattedSixMonthMonthly2 = currencyMonthlySixMonth + formattedSixMonthMonthly
        sixMonthPerMonthText.text = getString(R.string.per_week, formattedSixMonthMonthly2)

        // Set up one month option (promo pricing)
        val discountMonthly = factory.create(this@Page4PlanASubscribeActivity).getPrice(2, "promonthlybase")

        // The promo monthly price needs no division; it fills both its price view and the per_week
        // template.
        findViewById<AppCompatTextView>(R.id.tv_promo_monthly_price).text = discountMonthly
        findViewById<AppCompatTextView>(R.id.tv_monthly_original_price).text =
            getString(R.string.per_week, discountMonthly)

        // "60%" is fixed label text and is not computed from the prices.
        findViewById<AppCompatTextView>(R.id.tv_discount_value).text =
            getString(R.string.subscribe_discount_percentage, "60%")

        // Each label is a count, a newline and a localized word, and no size span is applied here.
        findViewById<AppCompatTextView>(R.id.tv_one_month_text).text = "1\n" + getString(R.string.subscribe_oneMonth)
        findViewById<AppCompatTextView>(R.id.tv_six_month_text).text = "6\n" + getString(R.string.subscribe_sixMonth)
        findViewById<AppCompatTextView>(R.id.tv_yearly_label).text = "12\n" + getString(R.string.subscribe_sixMonth)

        // Apply debounced click listeners
        closeButton?.attachDebouncedClick(600L) {
            onDismiss()
        }

        // These indices match selectOption, but the handlers call only onPlanSelected and never
        // selectOption.
        yearlyOption?.attachDebouncedClick(600L) {
            onPlanSelected(0, "yearlybasic")
        }

        sixMonthOption?.attachDebouncedClick(600L) {
            onPlanSelected(-1, "halfyearbasic")
        }

        monthlyOption?.attachDebouncedClick(600L) {
            onPlanSelected(1, "promonthlybase")
        }

        // The main button is not debounced and always buys the yearly plan, whichever option is
        // highlighted.
        findViewById<View>(R.id.subscribeButton).attachNoDelay {
            onPlanSelected(0, "yearlybasic")
        }

        // Delayed task using the configured subscribe delay
        Handler(Looper.getMainLooper()).postDelayed(
            { closeButton?.visibility = View.VISIBLE },
            SubscribeDelayConfig.getDelay(this)
        )
    }

    override fun getPlanSuffix(): String = "_d"

    /**
     * Colors the status bar only after super.onCreate has finished; this method has no exception
     * handling.
     */
    @SuppressLint("UseKtx")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val color = Color.parseColor("#020235")

        // Apply status bar color after edge-to-edge handling
        applyStatusBarColor(color)

    }

    /**
     * Selects the option for index (0 yearly, 1 monthly, -1 six-month) and clears the rest.
     * priceText turns white only for index 0; any other index, such as 2, selects nothing and
     * colors it blue.
     */
    fun selectOption(index: Int) {
        yearlyOption?.isSelected = index == 0
        monthlyOption?.isSelected = index == 1
        sixMonthOption?.isSelected = index == -1

        // Update priceText color based on selection
        priceText?.setTextColor(
            if (index == 0) Color.WHITE else Color.parseColor("#003EFF")
        )
    }

    /**
     * An index of 0 selects yearly first.
     */
    companion object {
        // Default tab index
        const val DEFAULT_TAB_INDEX = 0
    }
}
