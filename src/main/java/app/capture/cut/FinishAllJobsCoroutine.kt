package app.capture.cut

import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

class FinishAllJobsCoroutine(
    private val activity: CaptureActivity
) : suspend (CoroutineScope) -> Unit {

    /** Launched as a coroutine block on the main thread: it does [run]. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    /**
     * The background task starts before the timer state changes and before the done callback runs.
     */
    fun run() {
        activity.thisLogic.launchBackgroundTask()
        activity.stateTimer?.setStateTimed(1)
        activity.onAllJobsDone()
    }
}
