package errors

import camerabase.CameraCallback

/**
 * Reports a capture whose picture data never came as a failed picture.
 */
object TakePicErrorHandler {
    fun handle(callback: CameraCallback, hasSelection: Boolean, cropList: List<String>) {
        callback.onPictureResult(hasSelection, null, null, null, cropList, false)
    }
}
