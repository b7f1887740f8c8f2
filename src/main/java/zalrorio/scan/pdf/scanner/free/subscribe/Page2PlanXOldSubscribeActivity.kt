package zalrorio.scan.pdf.scanner.free.subscribe

import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.task.DispatchTask
import app.tools.click.ViewActionHandler2
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R

/**
 * Second paywall page without the free trial (plan code "_N"), shown while the store offers no
 * trial: the 12-month plan is the basic yearly one, and the title is drawn in the offer gradient.
 */
class Page2PlanXOldSubscribeActivity : Page2PlanXNewSubscribeActivity() {

    override fun getPlanCode(): String = "_N"

    override fun hasFreeTrial(): Boolean = false

    override fun initData() {
        super.initData()
        ViewUtils.setThrottledClickListener(plan6View, 600L, ViewActionHandler2(this, 28))
        val title = findViewById<AppCompatTextView>(R.id.tv_title)
        title?.post(DispatchTask(-1, this, title))
    }

    override fun fillPrices() {
        super.fillPrices()
        findViewById<TextView>(R.id.tv_12m_discount)?.text = getString(R.string.m_subscribe_yearly_plan)
    }
}
