/*
 * Handles the capture screen's quit confirmation dialog. Every result goes to the activity; the
 * positive button only logs a cancel, and the negative button quits, either saving or directly, as
 * the quitAndSave flag decides. Analytics events are sent only for create-new or add-new document
 * types.
 */
package app.capture.cut

import app.analytics.AnalyticsTracker
import app.dialog.ChoiceDialog
import app.scan.ScanHelpers
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

/**
 * Listener for the quit confirmation [ChoiceDialog] of the capture screen.
 * The quitAndSave flag selects which way the activity quits.
 */
class QuitConfirmListener(
    private val quitAndSave: Boolean,
    private val activity: CaptureActivity
) : ChoiceDialog.ChoiceListener {
    override fun onResult(result: Boolean) {
        activity.onQuitDialogResult(result)
    }

    override fun onPositive() {
        //  Quit cancelled
        if (ScanHelpers.isCreateNewOrAddNew(activity.thisLogic.docType)) {
            AnalyticsTracker.logAction(
                "camera_shoot",
                "quit_confirm_click_cancel"
            )
        }
    }

    override fun onNegative() {
        if (quitAndSave) {
            // The quit runs first, so the event below reads the activity's docType only after
            // quitting.
            CaptureActivity.quitAndSave(activity)
        } else {
            activity.quitDirectly()
        }
        if (ScanHelpers.isCreateNewOrAddNew(activity.thisLogic.docType)) {
            AnalyticsTracker.logAction(
                "camera_shoot",
                "quit_confirm_click_quit"
            )
        }
    }
}
