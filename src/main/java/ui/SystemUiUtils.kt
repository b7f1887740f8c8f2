package ui

import android.app.Activity

/** Sets how the status and navigation bars show over a screen. */
object SystemUiUtils {
    /**
     * Clears the system UI visibility bits in [mask] on [activity]'s window and sets [flags], for
     * example View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setFlags(activity: Activity, flags: Int, mask: Int) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = (decorView.systemUiVisibility and mask.inv()) or flags
    }
}
