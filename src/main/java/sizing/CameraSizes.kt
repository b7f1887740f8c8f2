package sizing

import android.content.Context
import android.hardware.Camera
import android.view.Surface
import android.view.WindowManager
import app.geometry.AspectRatio
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Preview and picture sizes of the camera, and how far its picture must be turned to stand upright
 * on the screen.
 */
@Suppress("DEPRECATION")
object CameraSizes {
    /** The picture size used when the camera lists none. */
    @JvmField
    val defaultSize = AspectRatio(1920, 1080)

    /**
     * Degrees (0, 90, 180, 270) to turn the camera's picture clockwise for the display's present
     * rotation; 0 without a camera.
     */
    @JvmStatic
    fun getDisplayOrientation(context: Context, cameraId: Int?): Int {
        if (cameraId == null) return 0
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)
            ?.defaultDisplay?.rotation ?: Surface.ROTATION_0
        val degrees = when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    /**
     * The largest supported preview size whose shape is nearest to the view's (sides compared long
     * to long, so a portrait view matches the landscape sensor); the view size when the camera
     * lists none.
     */
    @JvmStatic
    fun choosePreviewSize(camera: Camera, view: AspectRatio): AspectRatio {
        val sizes = camera.parameters.supportedPreviewSizes
        if (sizes.isNullOrEmpty()) return view
        val target = shape(view.numerator, view.denominator)
        var best: Camera.Size = sizes[0]
        var bestDiff = Float.MAX_VALUE
        for (size in sizes) {
            val diff = abs(shape(size.width, size.height) - target)
            if (diff < bestDiff - 0.01f ||
                (abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)
            ) {
                best = size
                bestDiff = min(diff, bestDiff)
            }
        }
        return AspectRatio(best.width, best.height)
    }

    private fun shape(w: Int, h: Int): Float = max(w, h).toFloat() / max(1, min(w, h))
}
