/*
 * Shows a single-offer subscription paywall: the continue text depends on the plan type, the
 * description comes from buildOfferDescription, and tapping tv_plan_detail starts the
 * halfyearbasic purchase with argument 1. The close view appears only after a delay from
 * SubscribeDelayConfig.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import zalrorio.scan.pdf.scanner.free.R
import plantype.PlanTypeHelper
import paywall.SubscribeBaseActivity
import subscribebase.SubscribeDelayConfig
import app.compat.setDebouncedClickListener

class Page4PlanODiscountSubscribeActivity : SubscribeBaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_activity_subscribe_page_4po

    companion object {
        const val INITIAL_PLAN_INDEX = 0
    }

    lateinit var ivClose: View
    /**
     * Bound in initViews; closePage reads it, so closePage must not run before initViews or the
     * lateinit access throws.
     */
    lateinit var ivSWFree: SwitchCompat
    lateinit var gpFreeTip: View
    lateinit var tvEnable: AppCompatTextView
    lateinit var tvDes: AppCompatTextView

    override fun initViews() {
        ivClose = findViewById(R.id.iv_close)
        tvDes = findViewById(R.id.tv_des)
        ivSWFree = findViewById(R.id.iv_switch)
        tvEnable = findViewById(R.id.tv_enable)
        gpFreeTip = findViewById(R.id.gp_free_tip)
        gpFreeTip.visibility = View.VISIBLE
        ivSWFree.isChecked = false

        // Plan types with ordinal 5 or 22 get continueCs and every other plan type gets
        // continueEds, both filled with "3".
        val ordinal = PlanTypeHelper.getPlanType(this).ordinal
        val txtContinueCs =
            if (ordinal != 5 && ordinal != 22) {
                getString(
                    R.string.continueEds,
                    "3",
                )
            } else {
                getString(
                    R.string.continueCs,
                    "3",
                )
            }

        findViewById<TextView>(R.id.tv_continue).text =
            txtContinueCs

        tvEnable.text = getString(R.string.basicFree_enable)

        tvDes.text = buildOfferDescription(this, showExtraColon = true)


        ivClose.setDebouncedClickListener(600L) {
            closePage()
        }
        findViewById<View>(R.id.tv_plan_detail).setDebouncedClickListener {
            startPurchase("halfyearbasic", 1)
        }
        // Posted on the main looper, so the visibility change runs on the UI thread once the
        // configured delay has passed.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                ivClose.visibility = View.VISIBLE
            },
            SubscribeDelayConfig.getDelayMillis(this),
        )
    }

    override fun getPlanCode(): String = "_o"

    override fun closePage() {
        // The switch starts unchecked, so this branch runs only after the user turns it on; it
        // then returns result 10981 with the launching intent instead of the base close behavior.
        if (ivSWFree.isChecked) {
            setResult(10981, intent)
            finish()
        } else {
            super.closePage()
        }
    }
}
