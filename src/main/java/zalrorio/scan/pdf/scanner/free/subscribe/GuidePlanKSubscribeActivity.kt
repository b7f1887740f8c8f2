/*
 * Builds the plan K guide screen, which adds a free-trial switch and a pulsing free-trial label to
 * the shared guide flow. Views are bound in onInitViews, the switch is reset to off, and the offer
 * text, requested with priceKeepMonth set, is revealed after a three-second delay. When a purchase
 * starts, the base class runs first and the switch state is then written to AppPreferences.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import zalrorio.scan.pdf.scanner.free.R
import prefs.AppPreferences
import subscription.BaseGuideSubscribeActivity
import app.compat.clickWithDebounce
import utils.fitToActivity

class GuidePlanKSubscribeActivity : BaseGuideSubscribeActivity() {

    private lateinit var ivClose: View

    private lateinit var tvDes: AppCompatTextView
    private lateinit var tvEnable: AppCompatTextView
    private lateinit var ivSWFree: SwitchCompat

    override fun onInitViews() {
        super.onInitViews()
        ivClose = findViewById(R.id.iv_close)
        tvDes = findViewById(R.id.tv_base_offer)

        ivSWFree = findViewById(R.id.iv_trail_sw)
        tvEnable = findViewById(R.id.tv_enable)

        // Reset on every init, so unless the user turns it on here, onStartPurchase stores false.
        ivSWFree.isChecked = false
        // The label is looked up as nullable, so nothing animates if it is absent. post waits for
        // layout, then alpha pulses 0.5 to 1 to 0.5 every 600 ms without end.
        findViewById<AppCompatTextView?>(R.id.tv_start_free_trail)?.let {
            it.post {
                ObjectAnimator.ofFloat(it, "alpha", 0.5f, 1f, 0.5f).apply {
                    duration = 600
                    repeatCount = ValueAnimator.INFINITE
                    start()
                }
            }
        }
        tvDes.text = getOfferDescription(priceKeepMonth = true)
        tvEnable.text = getString(R.string.tx_converts_3_free_trial_enable)

        ivClose.clickWithDebounce { onBackPressed() }
        findViewById<View>(R.id.tv_continue).clickWithDebounce {
            startSubscribe()
        }
        val bgView = findViewById<View>(R.id.iv_sub_bg)
        bgView.fitToActivity(this)
        // Unlike plans C and E, the offer text is revealed rather than hidden after 3000 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            tvDes.visibility = View.VISIBLE
        }, 3000)
    }

    override fun onStartPurchase() {
        super.onStartPurchase()
        // Remember whether the user left the free-trial switch on
        AppPreferences.getInstance(this).setTrialSwitchEnabled(ivSWFree.isChecked)
    }

    override fun onSetupExtra() {
    }

    override fun getPlanCode(): String = "K"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(Color.parseColor("#000034"))
    }

    override fun getLayoutId(): Int = R.layout.activity_subscribe_guide_plank
}
