/*
 * Pushes one autoDetectAllow value to the cut-add screen's camera view and the auto-detect
 * helper's complexJob, and refreshes the panel with value 0 and the flag.
 */
package app.capture.cut

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity

class CameraAutoDetectCutTask(
    private val activity: CaptureCutAddActivity,
    private val autoDetectAllow: Boolean,
    private val flag: Boolean
) : Runnable {
    override fun run() {
        val cameraView = activity.getCameraView()
        cameraView.setAutoDetectAllow(autoDetectAllow)
        activity.panelView.updateCaptureUi(activity, 0, flag)
        activity.getAutoDetectHelper().complexJob = autoDetectAllow
    }
}
