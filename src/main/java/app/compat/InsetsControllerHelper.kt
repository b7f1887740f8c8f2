package app.compat

import android.os.Build
import android.view.WindowInsetsController
import androidx.annotation.RequiresApi

/** System bar appearance through a window's insets controller (API 30 and up). */
object InsetsControllerHelper {
    /** Light status bar icons again, for a dark status bar: clears the light-bars appearance. */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.R)
    fun clearLightStatusBar(controller: WindowInsetsController) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
    }
}
