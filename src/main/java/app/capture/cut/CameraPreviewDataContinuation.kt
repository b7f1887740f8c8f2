/*
 * Suspending wrapper that calls the activity's preview-data handler with all three arguments null
 * and returns whatever it returns.
 */
package app.capture.cut

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

class CameraPreviewDataContinuation(
    private val activity: CaptureActivity
) {
    suspend fun invokeSuspend(): Any? {
        return activity.handleCameraPreviewData(null, null, null)
    }
}
