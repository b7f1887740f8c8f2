package camera

import android.hardware.Camera
import kotlin.math.roundToInt

/**
 * Sets the camera's exposure compensation from a brightness slider value between -1 (darkest the
 * camera allows) and 1 (brightest); compensation scales how much of that range the slider uses.
 */
@Suppress("DEPRECATION")
class ExposureController {
    var compensation: Float = 1f

    fun updateFromStored(camera: Camera, value: Float) {
        val parameters = camera.parameters
        val min = parameters.minExposureCompensation
        val max = parameters.maxExposureCompensation
        if (min == 0 && max == 0) return
        val v = (value * compensation).coerceIn(-1f, 1f)
        val index = if (v >= 0) (v * max).roundToInt() else (-v * min).roundToInt()
        parameters.exposureCompensation = index.coerceIn(min, max)
        camera.parameters = parameters
    }
}
