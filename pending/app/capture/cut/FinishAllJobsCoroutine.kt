package app.capture.cut

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

class FinishAllJobsCoroutine(
    private val activity: CaptureActivity
) {
    /**
     * The background task starts before the timer state changes and before the done callback runs.
     */
    fun run() {
        activity.thisLogic.launchBackgroundTask()
        activity.stateTimer?.setStateTimed(1)
        activity.onAllJobsDone()
    }
}
