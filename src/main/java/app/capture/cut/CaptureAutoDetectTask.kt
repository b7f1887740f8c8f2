/*
 * Applies an auto-detect setting to the capture screen's camera view, panel and helper, then
 * updates the state timer to match.
 */
package app.capture.cut

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

class CaptureAutoDetectTask(
    private val activity: CaptureActivity,
    private val autoDetectAllow: Boolean,
    private val flag: Boolean
) : Runnable {
    override fun run() {
        val cameraView = activity.getCameraView()
        cameraView.setAutoDetectAllow(autoDetectAllow)
        activity.panelView.updateCaptureUi(activity, 0, flag)
        activity.getAutoDetectHelper().complexJob = autoDetectAllow
        // State 1 is set only when detection is allowed and the logic does not block it; any other
        // case sets 0. A null timer skips both.
        if (autoDetectAllow && !activity.thisLogic.autoDetectBlocked) {
            activity.stateTimer?.setStateTimed(1)
        } else {
            activity.stateTimer?.setStateTimed(0)
        }
    }
}
