package result

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * A page taken from the camera preview: the cropped picture, the corners it was cut along (x, y
 * fractions of the frame) and, for the capture animation, where the preview and the batch
 * thumbnail stand on screen.
 */
class CaptureResult(
    val rotation: Float?,
    val corners: MutableList<Float>,
    val bitmap: Bitmap,
    val debugInfo: String?
) {
    var previewRect: Rect? = null
    var previewPos: Rect? = null
}
