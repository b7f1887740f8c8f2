package app.window

import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * Window settings of the full-screen default-reader screens.
 */
object WindowUtils {

    /**
     * Lets the window lay out into a display cutout on the short edges of the screen.
     */
    @RequiresApi(28)
    fun applyShortEdgesCutout(attributes: WindowManager.LayoutParams) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }

    // The paywall pages' names for the same setting.
    @RequiresApi(28)
    fun applyCutoutMode(attributes: WindowManager.LayoutParams) = applyShortEdgesCutout(attributes)

    @RequiresApi(28)
    fun applyLayoutInDisplayCutout(attributes: WindowManager.LayoutParams) = applyShortEdgesCutout(attributes)

    @RequiresApi(28)
    fun setCutoutMode(attributes: WindowManager.LayoutParams) = applyShortEdgesCutout(attributes)
}
