package camerabase

import android.graphics.Rect

/**
 * How the camera helper reports a taken picture back to its screen.
 */
interface CameraCallback {
    /**
     * A picture was taken and saved (cropRect, scale and rotation are null when saving failed);
     * isStorageError tells a full or failing storage from other failures.
     */
    fun onTakePhotoFinished(
        isFront: Boolean,
        cropRect: Rect?,
        scale: Float?,
        rotation: Float?,
        zoomSteps: List<Float>,
        isStorageError: Boolean
    )

    /** The picture could not be taken (success false, no crop values), for the pages in cropList. */
    fun onPictureResult(
        hasSelection: Boolean,
        cropRect: Rect?,
        scale: Float?,
        rotation: Float?,
        cropList: List<String>,
        success: Boolean
    )
}
