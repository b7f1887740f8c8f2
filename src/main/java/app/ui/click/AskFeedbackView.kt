/*
 * Shows an inline satisfaction prompt by inflating a layout, setting its texts and appending it to
 * the given parent, but only while the activity is not finishing. The ask type from
 * FeedbackManager picks a segment label (1 gives "A", 6 gives "B", anything else "C") and the
 * wording shown. The same label is appended to every analytics event and passed to the listener.
 * Yes and no report through FeedbackListener and then remove the view, while close only removes
 * it. Any exception during setup is logged rather than thrown, so a failure leaves the parent
 * without the prompt.
 */
package app.ui.click

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackManager
import zalrorio.scan.pdf.scanner.free.R

class AskFeedbackView(
    val activity: Activity,
    val parentLayout: ViewGroup,
    val listener: FeedbackListener,
    isAlternate: Boolean
) {

    /**
     * Receives the user's answer; the argument is the segment label "A", "B" or "C", not text
     * typed by the user.
     */
    interface FeedbackListener {
        fun onPositiveFeedback(feedback: String)
        fun onNegativeFeedback(feedback: String)
    }

    init {
        try {
            if (!activity.isFinishing) {
                // For example, an ask type of 6 yields "B", and an unexpected value such as 3
                // falls through to "C".
                val userSegment = FeedbackManager.getInstance(activity).getAskType()
                val segmentName = when (userSegment) {
                    1 -> "A"
                    6 -> "B"
                    else -> "C"
                }

                // The show event is logged before inflation, so it is counted even if a later step
                // throws.
                AnalyticsTracker.logEvent("satisfy_ask", "ask_show_$segmentName")

                // The view is inflated without a parent, so its layout params come from the
                // addView call at the end.
                val view = LayoutInflater.from(activity).inflate(2131558875, null, false)

                val questionView = view.findViewById<View>(2131362801)
                val questionContainer = view.findViewById<View>(2131362800)
                val negativeBtn = view.findViewById<View>(2131362456)
                val title = view.findViewById<AppCompatTextView>(R.id.dialog_tv_title)
                val subTitle = view.findViewById<AppCompatTextView>(2131364071)
                val positiveText = view.findViewById<AppCompatTextView>(2131363779)
                val negativeText = view.findViewById<AppCompatTextView>(2131363973)

                // The ask type is read a second time here, so the wording and the label come from
                // two separate reads.
                when (FeedbackManager.getInstance(activity).getAskType()) {
                    1 -> {
                        title?.text = activity.getString(2131887265)
                        subTitle.text = activity.getString(2131887265)
                        negativeText.text = activity.getString(2131886790)
                        positiveText.text = activity.getString(2131886977)
                    }

                    6 -> {
                        // The title holds both "%d" and "%s" placeholders, filled in by plain replacement
                        title?.text = activity.getString(2131886775).replace("%d", "6").replace("%s", activity.getString(R.string.app_display_name))
                        subTitle.text = activity.getString(2131886775).replace("%d", "6").replace("%s", activity.getString(R.string.app_display_name))
                        negativeText.text = activity.getString(2131886789)
                        positiveText.text = activity.getString(2131886975)
                    }

                    else -> {
                        // The app name is passed as a format argument here, unlike the type 6
                        // branch, which substitutes it by text replacement.
                        title?.text = activity.getString(2131886723, activity.getString(R.string.app_display_name))
                        subTitle.text = activity.getString(2131886723, activity.getString(R.string.app_display_name))
                        negativeText.text = activity.getString(2131886789)
                        positiveText.text = activity.getString(2131886975)
                    }
                }

                // This runs after the ask-type branch, so the smart-erase label replaces any
                // segment's title and subtitle. The button texts keep the segment's wording.
                if (isAlternate) {
                    title?.text = activity.getString(2131886723, activity.getString(R.string.tool_label_smart_erase))
                    subTitle?.text = activity.getString(2131886723, activity.getString(R.string.tool_label_smart_erase))
                }

                // Order on a positive answer is log, notify the listener, then detach, so the
                // listener runs while the view is still attached.
                view.findViewById<View>(2131362848).setOnClickListener {
                    AnalyticsTracker.logEvent("satisfy_ask", "ask_yes_$segmentName")
                    this.listener.onPositiveFeedback(segmentName)
                    parentLayout.removeView(view)
                }

                view.findViewById<View>(2131362911).setOnClickListener {
                    AnalyticsTracker.logEvent("satisfy_ask", "ask_no_$segmentName")
                    this.listener.onNegativeFeedback(segmentName)
                    parentLayout.removeView(view)
                }

                // Close logs its own event and removes the view without calling the listener.
                ViewUtils.setClickListener(view.findViewById(R.id.dialog_iv_close)) {
                    AnalyticsTracker.logEvent("satisfy_ask", "ask_close_$segmentName")
                    parentLayout.removeView(view)
                }

                // The negative button hides the question and reveals the container, matching the
                // state used when the flag is false.
                ViewUtils.setClickListener(negativeBtn) {
                    questionContainer.visibility = View.VISIBLE
                    questionView.visibility = View.GONE
                }

                val settings = AppSettings.getInstance(activity)
                // The flag is cached on the settings object after the first read from preferences
                if (settings.pbIsrAc == null) {
                    settings.pbIsrAc = PrefsManager.getInstance(settings.context).getBoolean("pb_isr_ac", false)
                }
                // This is non-null at this point because the branch above fills a missing value
                // from preferences, defaulting to false.
                val enabled = settings.pbIsrAc!!
                // The flag chooses which section appears first. When it is false, the question is
                // skipped and the container shows at once.
                if (enabled) {
                    questionView.visibility = View.VISIBLE
                    questionContainer.visibility = View.GONE
                } else {
                    questionView.visibility = View.GONE
                    questionContainer.visibility = View.VISIBLE
                }

                // The values -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT, so the prompt
                // spans the parent's width, takes its content's height and is added last.
                parentLayout.addView(view, -1, -2)
            }
        } catch (e: Exception) {
            // Any failure while building or attaching the prompt ends up here. No view is left
            // half-attached, since addView is the final step.
            ErrorLogger.logException("xdfagrg", e)
        }
    }
}
