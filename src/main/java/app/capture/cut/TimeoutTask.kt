package app.capture.cut

import camera.CameraHelper
import camerabase.CameraCallback

/**
 * Posted when a picture is requested: if the camera has not delivered it by then, the screen is
 * told the capture failed, as when taking the picture throws.
 */
class TimeoutTask(
    private val helper: CameraHelper,
    private val callback: CameraCallback,
    private val hasSelection: Boolean,
    private val cropList: List<String>
) : Runnable {
    override fun run() {
        callback.onPictureResult(hasSelection, null, null, null, cropList, false)
    }
}
