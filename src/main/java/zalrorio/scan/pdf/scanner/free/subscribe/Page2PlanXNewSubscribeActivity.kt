package zalrorio.scan.pdf.scanner.free.subscribe

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.action.ClickHandler
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.iap.IapRepo
import app.tasks3.TaskRunnable
import app.ui.dispatch.UiActionFunction
import paywall.PaywallUtils
import paywall.SourceNavigator
import zalrorio.scan.pdf.scanner.free.R

/**
 * Second paywall page with the free trial (plan code "_Y"): the 12-month plan with its trial,
 * 6 months and 1 month, at the store's prices or the fallbacks; continue buys the selected plan
 * through the billing client. A countdown badge appears once the opening animation is over.
 */
open class Page2PlanXNewSubscribeActivity : SourceNavigator() {

    var plan12View: View? = null
    var plan6View: View? = null
    var plan1View: View? = null
    var countdownView: View? = null

    /** The plan picked: 0 the 12-month plan, -1 the 6-month plan, 1 the 1-month plan. */
    var selectedPlan = 0

    override fun getLayoutId(): Int = R.layout.activity_subscribe_page2_plan_x

    override fun initViews() {}

    override fun getPlanCode(): String = "_Y"

    override fun initData() {
        super.initData()
        plan12View = findViewById(R.id.v_plan12_bg)
        plan6View = findViewById(R.id.v_plan6_bg)
        plan1View = findViewById(R.id.v_plan1_bg)
        countdownView = findViewById(R.id.tv_countdown)
        findViewById<TextView>(R.id.tv_title)?.text = getTitleText()
        fillPrices()
        selectPlan(0)

        ViewUtils.setThrottledClickListener(findViewById(R.id.iv_close), 600L) { onBackPressed() }
        ViewUtils.setThrottledClickListener(plan12View, 600L, ClickHandler(this, -1))
        ViewUtils.setThrottledClickListener(plan6View, 600L, ViewClickHandler(this, -1))
        ViewUtils.setThrottledClickListener(plan1View, 600L) { selectPlan(1) }
        ViewUtils.setThrottledClickListener(findViewById(R.id.tv_continue), 600L) { purchaseSelected() }
        Handler(Looper.getMainLooper()).postDelayed(TaskRunnable(this, 28), PaywallUtils.getAnimationDuration(this))
    }

    open fun fillPrices() {
        val repo = IapRepo.getInstance(this)
        val price12m = repo.getPriceText(1, "yearlybasic")
        findViewById<TextView>(R.id.tv_12m_price)?.text = getString(R.string.m_theme_iap_price_per_year_full, price12m)
        findViewById<TextView>(R.id.tv_12m_discount)?.text = getString(R.string.m_subscribe_free_trial_days, "3")
        findViewById<TextView>(R.id.tv_6m_price)?.text = repo.getPriceText(1, "halfyearbasic")
        val priceMonthly = repo.getPriceText(2, "promonthlybase")
        findViewById<TextView>(R.id.tv_1m_price)?.text = getString(R.string.m_subscribe_price_per_month, priceMonthly)
    }

    /** Marks plan [position] selected; any other value than 0, -1 or 1 selects none. */
    fun selectPlan(position: Int) {
        selectedPlan = position
        plan12View?.isSelected = position == 0
        plan6View?.isSelected = position == -1
        plan1View?.isSelected = position == 1
    }

    fun onPlanSelected(position: Int) = selectPlan(position)

    /** Buys the selected plan; the 12-month plan goes through the page's default offer. */
    fun purchaseSelected() {
        when (selectedPlan) {
            1 -> startPurchase("promonthlybase", 2)
            -1 -> startPurchase("halfyearbasic", 1)
            else -> UiActionFunction(this as Any, -1).invoke()
        }
    }
}
