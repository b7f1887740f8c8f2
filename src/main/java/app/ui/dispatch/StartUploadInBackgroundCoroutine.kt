package app.ui.dispatch

import android.content.Context

import app.logging.Logger2

import app.bridge2.ErrorLogger

/**
 * Runs one feedback log upload; any failure is logged and not rethrown.
 */
suspend fun startUploadInBackgroundCoroutine(context: Context, userEmail: String, feedback: String) {
    // Errors go to both logs, so callers see normal completion even when the upload fails.
    try {
        FeedbackLogUpload.submitFeedback(context, userEmail, feedback)
    } catch (e: Throwable) {
        val msg = "FeedbackLogUpload startUploadInBackground error ${e.message}"
        Logger2.log(msg)
        ErrorLogger.logError("FeedbackLogUpload error_upload_feedback_log ${e.message}", e)
    }
}
