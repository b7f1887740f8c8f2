/*
 * Reacts to the outcome of SignatureProcessDialog in the PDF preview. onResult with true opens the
 * subscription screen and sets ActivityCallback code 18 to take its result. With false it finishes
 * signing and clears signModified. Both branches report signature stats after that. onDismiss
 * hides the popup, leaves sign mode, clears the modified flag and then runs the SignDoneAction;
 * onConfirm does nothing.
 */
package pdfpreview

import activityresult.ActivityCallback
import analytics.AnalyticsTracker
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog

class SignOptionCallbacks(
    private val activity: PDFPreviewActivity,
    private val callback: SignDoneAction
) : SignatureProcessDialog.SignatureProcessListener {

    override fun onConfirm() {
    }

    override fun onResult(success: Boolean) {
        if (activity.isFromToolsPass()) {
            AnalyticsTracker.logAction("tools_pass", "tools_pass_done_signature")
        }

        if (!activity.signFeatureUsed) {
            activity.signFeatureUsed = true
            AnalyticsTracker.logAction("corefeature_use", "feature_ok_sign")
        }

        if (success) {
            val intent = SubscribeBaseActivity.Launcher.createIntentWithDefaults(
                activity, 4, "signature_" + activity.getSource(), 24
            )
            activity.resultCallback = ActivityCallback(activity, 18)
            activity.resultLauncher.launch(intent)
        } else {
            activity.setBusy(false)
            activity.finishSigning()
            activity.signModified = false
        }

        // Runs after either branch, so stats are sent whether the user went to the paywall or
        // finished directly.
        val signatureViews = activity.pageAdapter?.signatureViews
        if (signatureViews != null) {
            activity.reportSignStats(
                signatureViews.values.flatten().filterNotNull().map { it.getSignaturePathInfo() }
            )
        }
    }

    override fun onDismiss() {
        activity.hideSignPopup()
        activity.exitSignMode(true)
        activity.signModified = false
        // Called last, after the activity has left sign mode and its modified flag is cleared.
        callback.invoke()
    }
}
