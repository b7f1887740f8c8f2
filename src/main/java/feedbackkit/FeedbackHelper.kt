package feedbackkit

import android.app.Activity
import app.ui.dispatch.FeedbackLauncher

/** Opens the feedback screen for a feedback type; its result comes back under the same code. */
object FeedbackHelper {
    @JvmStatic
    fun open(activity: Activity, type: Int) {
        FeedbackLauncher.startFeedbackActivity(activity, type, type)
    }
}
