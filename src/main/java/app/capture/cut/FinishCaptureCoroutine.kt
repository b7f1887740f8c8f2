/*
 * Closes the capture screen: detection and flash are turned off, an action runs on a separate
 * thread, and the list is saved only after capture is acquired.
 */
package app.capture.cut

import app.ai.AiDocumentStore
import app.ui.dispatch.ActionInvoker
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity

// Stops detection, finishes the pending capture work and closes the screen.
suspend fun finishCapture(activity: CaptureCutAddActivity) {
    activity.detectHelper?.setStateTimed(0)
    activity.setPanelState(0)
    activity.detectHelper?.setStateTimed(0)
    activity.panelView.setFlashIsOn(false)

    thread { ActionInvoker(activity, 4).invoke() }

    val acquired = activity.tryAcquireCapture(FinishCallbackHolder(activity), true)
    // If acquiring fails, an error is shown and the screen stays open.
    if (!acquired) {
        activity.showCaptureError()
        return
    }

    val store = AiDocumentStore.getInstance(activity)
    val ok = withContext(Dispatchers.IO) { store.saveCutAddListIntoJson(activity) }
    // -1 is Activity.RESULT_OK and is set only when saving succeeded; the screen finishes either
    // way.
    if (ok) activity.setResult(-1)
    activity.finish()
}
