/*
 * Runs one automatic capture as a suspend sequence: state 0 is set on the helper and panel, a
 * frame is grabbed on the IO dispatcher, animated and posted to the preview, the helper's frame
 * data is cleared, and after 1500 ms state 1 is restored.
 */
package app.capture.cut

import android.graphics.Rect
import app.compat.CropRatioDegree
import app.detect2.CaptureBitmapCoroutine
import app.pack.MonotonicClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity

// Auto capture: grabs the current frame, plays the capture animation, shows the frame in the
// batch preview and resumes detection after a short pause.
suspend fun autoCaptureRun(activity: CaptureCutAddActivity, strokeElements: Rect?, previewRotate: Float?) {
    activity.detectHelper?.setStateTimed(0)
    activity.setPanelState(0)
    activity.resetCaptureUi()

    val helper = activity.detectHelper
    // Without a helper no capture happens; captureResult is then null and both the animation and
    // the preview post are skipped.
    val captureResult = if (helper == null) null else withContext(Dispatchers.IO) { CaptureBitmapCoroutine(helper)(this) }

    if (captureResult != null) {
        captureResult.previewRect = activity.getPreviewView().previewRect
        captureResult.previewPos = activity.panelView.getPreviewIVPos()
        activity.cameraAnimView.play(captureResult)
    }

    val panelView = activity.panelView
    panelView.setAiFileList(activity.getAiFileList())
    val rotation = previewRotate ?: 0.0f
    var ratioDegree: CropRatioDegree? = null
    val rect = strokeElements
    // The crop ratio is computed only when a stroke rect exists; otherwise applyCropRatio receives
    // null.
    if (rect != null) {
        ratioDegree = MonotonicClock.toCropRatio(rect, rotation, panelView.getOrientationAngle())
    }

    panelView.applyCropRatio(ratioDegree, true)
    val bitmap = captureResult?.bitmap
    if (bitmap != null) {
        val delay = DispatchRunnable(0, activity, panelView, bitmap, Integer.valueOf(panelView.getOrientationAngle()))
        panelView.batchPreviewPreIV.postDelayed(delay, 1000L)
    }

    val detectHelper = activity.detectHelper
    detectHelper?.previewData = null
    detectHelper?.captureSize = null
    detectHelper?.previewSize = null
    detectHelper?.captureResult = null

    // The preview post was queued 1000 ms ahead of this 1500 ms wait, so it runs roughly 500 ms
    // before the panel is reset.
    delay(1500L)
    panelView.resetPanel()
    activity.detectHelper?.setStateTimed(1)
    activity.setPanelState(1)
}
