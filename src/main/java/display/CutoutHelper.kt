package display

import android.os.Build
import android.view.WindowManager

/**
 * Lets the camera screen draw into the display cutout along the short edges (API 28 and up).
 */
object CutoutHelper {
    @JvmStatic
    fun applyStableCutoutMode(attributes: WindowManager.LayoutParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
