/*
 * Handles the rate dialog's two answers on the result screen: "helpful" may open feedback, and
 * "not at all" closes the rating prompt.
 */
package app.dispatch3

import app.dialog3.RateAppDialog
import app.filedata.AppSettings
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackManager
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity

class ResultFeedbackListener(val activity: ResultActivity) : RateAppDialog.RateDialogListener {
    override fun onHelpful() {
        activity.rateClicked = true
        val helper = FeedbackManager
        // Feedback opens if either feedback or the rating has not happened yet, and
        // FeedbackManager.canShow() allows it.
        if (!helper.getInstance(activity).isFeedbackDone() || !AppSettings.getInstance(activity).isRateShown()) {
            helper.getInstance(activity)
            if (FeedbackManager.canShow()) {
                helper.getInstance(activity)
                    .showFeedback(activity, ResultFeedbackCallback(activity))
            }
        }
    }

    override fun onNotAtAll() {
        (this.activity).rateClosed = true
        (this.activity).dismissRate(null)
    }
}
