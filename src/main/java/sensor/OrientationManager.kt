package sensor

import android.content.Context
import android.hardware.Camera

/**
 * How the camera's sensor is mounted: the degrees its picture is turned from the device's natural
 * orientation.
 */
@Suppress("DEPRECATION")
object OrientationManager {
    @JvmStatic
    fun getSensorOrientation(context: Context, cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        return info.orientation
    }
}
