package app.ui.dispatch

import android.content.Context
import kotlinx.coroutines.launch

/**
 * Sends the logs of a scan-quality feedback (its issue type and text) in the background through
 * [FeedbackLogUpload]; a failure is only logged.
 */
object FeedbackReporter {

    fun report(context: Context, issueType: String, feedback: String) {
        FeedbackLogUpload.scope.launch { startUploadInBackgroundCoroutine(context, issueType, feedback) }
    }
}
