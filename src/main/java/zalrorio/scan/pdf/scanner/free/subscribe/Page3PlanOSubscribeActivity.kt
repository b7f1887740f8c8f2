/*
 * Shows a free-trial paywall with a reminder switch that starts off. setupViews binds the views
 * and fills the seven-day description, reminder text and title. It wires a debounced close and an
 * undelayed subscribe, then makes the close button visible after the delay from
 * SubscribeDelayConfig. isFreeTrialChecked reads the switch directly, so it depends on setupViews
 * having run first.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import paywall.SubscribeDelayConfig
import paywall.SubscribeToggleActivity
import zalrorio.scan.pdf.scanner.free.R
import app.compat.setDebouncedClickListener as attachDebouncedClick
import ui.attachNoDelay

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat

class Page3PlanOSubscribeActivity : SubscribeToggleActivity() {

    /**
     * Reading any of these lateinit fields before setupViews assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var descriptionText: AppCompatTextView
    lateinit var enableText: AppCompatTextView
    lateinit var closeButton: View
    lateinit var toggleSwitch: SwitchCompat

    override fun getLayoutId(): Int = R.layout.activity_subscribe_page3_plan_o

    override fun onEmptyHook() {
        // No-op for variant O
    }

    override fun setupViews() {
        super.setupViews()

        closeButton = findViewById(R.id.closeButton)
        descriptionText = findViewById(R.id.descriptionText)
        toggleSwitch = findViewById(R.id.toggleSwitch)
        enableText = findViewById(R.id.enableText)

        // No change listener is attached in this class, so the description and reminder text stay
        // as set below whatever the switch shows.
        toggleSwitch.isChecked = false // Initial state is disabled

        descriptionText.text = buildDescription("yearlyfreetrial7d")
        enableText.text = getString(R.string.reminder_before_trial_end)
        findViewById<TextView>(R.id.daysTitleText).text =
            getString(R.string.try_days_free, "7")

        closeButton.attachDebouncedClick(600L) {
            onDismiss()
        }

        // The subscribe button is not debounced, while the close button waits 600 ms between taps.
        findViewById<View>(R.id.subscribeButton).attachNoDelay {
            onPlanSelected(1, "yearlybasic")
        }

        // Delayed task using the configured subscribe delay
        Handler(Looper.getMainLooper()).postDelayed(
            { closeButton.visibility = View.VISIBLE },
            SubscribeDelayConfig.getDelay(this)
        )
    }

    override fun getPlanSuffix(): String {
        return "_o"
    }

    override fun isFreeTrialChecked(): Boolean {
        return toggleSwitch.isChecked
    }

    companion object {
        // Default tab index
        const val DEFAULT_TAB_INDEX = 0
    }
}
