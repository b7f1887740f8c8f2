package app.window

import android.view.WindowManager

/**
 * Window attribute settings for full-screen windows drawn behind the system bars (API 28 and later).
 */
object WindowParamsHelper {
    /** Lets the window extend into the display cutout on the short edges. */
    fun configure(params: WindowManager.LayoutParams) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
