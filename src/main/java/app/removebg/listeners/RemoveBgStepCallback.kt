/*
 * Reacts to a LoadingDialog: dismissing refreshes the activity's subscribe state, and retrying
 * shows the mode tip for stepIndex.
 */
package app.removebg.listeners

import ocr.LoadingDialog
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity

class RemoveBgStepCallback(
    val activity: BaseEraseActivity,
    val stepIndex: Int,
) : LoadingDialog.LoadingDialogListener {

    override fun onDismissed() {
        activity.refreshSubscribeState()
    }

    override fun onRetry() {
        activity.showModeTip(stepIndex)
    }
}
