package app.edge

import android.view.Window
import androidx.core.view.WindowCompat

/**
 * Keeps a window edge to edge: its content lays out behind the system bars, so that the app's own
 * views (the status bar placeholder, the content's bottom padding) show the bar colours.
 */
object EdgeToEdgeHelper {
    @JvmStatic
    fun update(window: Window?) {
        if (window == null) return
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
