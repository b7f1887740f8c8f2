/*
 * Handles a click in the PDF preview, chosen by actionType: 0 finishes signing and any other value
 * opens the watermark panel. The signing path logs analytics, reports signature stats and then
 * saves at once, or opens the subscription screen when signatures exist and the signature option
 * is locked. The watermark path clears the busy state, shows the panel and records the tool entry.
 */
package pdfpreview

import android.view.View
import activityresult.ResultCallback
import analytics.AnalyticsTracker
import app.iap.IapRepo
import paywall.SubscribeBaseActivity
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import app.compat.AnalyticsTracker as UsageRecorder

class PdfPreviewClickAction(
    private val activity: PDFPreviewActivity,
    private val actionType: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (actionType) {
            0 -> {
                AnalyticsTracker.logAction("signature", "signature_done_click")
                if (activity.isFromToolsPass()) {
                    AnalyticsTracker.logAction("tools_pass", "tools_pass_done_signature")
                }
                // signFeatureUsed makes the feature_ok_sign event fire only once for each
                // activity.
                if (!activity.signFeatureUsed) {
                    activity.signFeatureUsed = true
                    AnalyticsTracker.logAction("corefeature_use", "feature_ok_sign")
                }
                activity.setBusy(false)
                // True when any page has a non-empty signature list; a null list counts as empty.
                val hasSignatures = activity.signaturePositions.any { entry -> entry.value?.isNotEmpty() == true }
                val signatureViews = activity.pageAdapter?.signatureViews
                if (signatureViews != null) {
                    activity.reportSignStats(
                        signatureViews.values.flatten().filterNotNull().map { it.getSignaturePathInfo() }
                    )
                }
                // With no signatures placed, signing finishes without the paywall even if the
                // option is locked.
                if (!hasSignatures || IapRepo.getInstance(activity).isUnlocked(RemoteConfig.getInstance().getSignatureOption(activity))) {
                    UsageRecorder.onSignatureSaved(activity)
                    activity.finishSigning()
                } else {
                    val intent = SubscribeBaseActivity.Launcher.createIntentWithDefaults(
                        activity, 4, "signature_" + activity.getSource(), 24
                    )
                    // The callback with code 25 is set before launching so it is ready when the
                    // result comes back.
                    activity.resultCallback = ResultCallback(activity, 25)
                    activity.resultLauncher.launch(intent)
                }
            }
            else -> {
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_wtmk")
                activity.setBusy(false)
                activity.showWatermarkPanel()
                AnalyticsTracker.logAction("pdfpreview", "pdfpreview_watermark_click")
                UsageRecorder.onToolEntry(activity, "wm")
            }
        }
    }
}
