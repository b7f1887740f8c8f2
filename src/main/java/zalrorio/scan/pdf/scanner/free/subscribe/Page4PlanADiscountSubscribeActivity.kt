/*
 * Shows a single-plan discount paywall whose reminder switch starts on. setupViews binds the views
 * and keeps the reminder label and description in step with the switch. It subscribes to the
 * seven-day trial plan and makes the close button visible after the configured delay.
 * getPlanSuffix also records a tracking event and a debug screen log on each call.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import analytics.Analytics
import paywall.SubscribeOptionActivity
import paywall.SubscribeDelayConfig
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugTools
import app.compat.setDebouncedClickListener as attachDebouncedClick
import ui.attachNoDelay

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat

class Page4PlanADiscountSubscribeActivity : SubscribeOptionActivity() {

    lateinit var descriptionText: AppCompatTextView
    lateinit var enableText: AppCompatTextView
    lateinit var closeButton: View
    lateinit var toggleSwitch: SwitchCompat
    lateinit var freeTipView: View

    override fun getLayoutId(): Int = R.layout.activity_discount_subscribe_page4_plan_a

    override fun setupViews() {
        closeButton = findViewById(R.id.closeButton)
        descriptionText = findViewById(R.id.descriptionText)
        toggleSwitch = findViewById(R.id.toggleSwitch)
        enableText = findViewById(R.id.enableText)

        freeTipView = findViewById(R.id.freeTipView)
        // freeTipView is forced visible, whatever visibility the layout declares.
        freeTipView.visibility = View.VISIBLE

        toggleSwitch.isChecked = true  // Start with toggle ON
        // The listener is attached after isChecked is set to true, so it does not fire for the
        // initial state; the statements after it fill both texts for that state.
        toggleSwitch.setOnCheckedChangeListener { _, isChecked ->
            // Update UI based on toggle state
            enableText.text = getString(
                if (isChecked) R.string.remind_me_before_trial_ends
                else R.string.reminder_suggestion
            )
            // The description is rebuilt from the switch state on each toggle, with isChecked
            // passed as freeTrialEnabled.
            descriptionText.text = buildDescription(freeTrialEnabled = isChecked)
        }

        enableText.text = getString(
            if (toggleSwitch.isChecked) R.string.remind_me_before_trial_ends
            else R.string.reminder_suggestion
        )
        descriptionText.text = buildDescription(freeTrialEnabled = toggleSwitch.isChecked)

        // Close is debounced by 600 ms, while subscribe uses attachNoDelay and always buys the
        // seven-day trial plan with index 0.
        closeButton.attachDebouncedClick(600L) {
            onDismiss()
        }

        findViewById<View>(R.id.subscribeButton).attachNoDelay {
            onPlanSelected(0, "yearlyfreetrial7d")
        }

        // Delayed task using the configured subscribe delay
        Handler(Looper.getMainLooper()).postDelayed(
            { closeButton.visibility = View.VISIBLE },
            SubscribeDelayConfig.getDelay(this)
        )
    }

    override fun getPlanSuffix(): String {
        // These run on every call, so each caller of getPlanSuffix adds one tracking event and one
        // screen log.
        Analytics.track()
        DebugTools.logScreen(this)
        return "_a"
    }

    companion object {
        // Default tab index
        const val DEFAULT_TAB_INDEX = 0
    }
}
