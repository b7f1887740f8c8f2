/*
 * Holds the state of one PDF load: a cancelled flag, the result callback and any open password
 * sheet. notifyResult reports a failure, and cancel ends the session.
 */
package pdf.image

import app.analytics.AnalyticsTracker
import app.dialog2.BaseActivity
import app.dialogs.PasswordSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf2img.load.CheckPdfFileCoroutine.CheckPdfFileCallback
import pdf2img.load.OnPdfLoadCheckError
import app.tasks2.DispatchRunnable

class PdfLoadSession(
    val activity: BaseActivity,
    var callback: CheckPdfFileCallback?
) {
    var cancelled = false
    var passwordDialog: PasswordSheet? = null

    /**
     * Does nothing for a null callback, which is what callers pass after cancel. Otherwise it
     * shows the error on the main dispatcher, logs unless skipFailLog is set, cancels the
     * activity's session and posts DispatchRunnable after 500 ms.
     */
    fun notifyResult(callback: CheckPdfFileCallback?) {
        if (callback != null) {
            callback.activity.launch(Dispatchers.Main, block = OnPdfLoadCheckError(callback.activity))

            val ctx = callback.activity
            if (!ctx.skipFailLog) {
                AnalyticsTracker.logAction("tools_pass", "tools_result_pdf2img_fail")
            }

            val session = ctx.pdfLoadSession
            if (session != null) {
                session.cancel()
            }

            val handler = ctx.handler
            handler.postDelayed(DispatchRunnable(ctx, 19), 500L)
        }
    }

    /**
     * Later checks see cancelled and stop; with the callback cleared, no result is delivered.
     */
    fun cancel() {
        cancelled = true
        callback = null
        passwordDialog?.dismiss()
        passwordDialog = null
    }
}
