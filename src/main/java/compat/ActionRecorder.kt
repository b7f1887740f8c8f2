package compat

import android.content.Context
import app.compat.AnalyticsTracker

/**
 * Records that the user finished a job on a screen (copied recognized text, started a share):
 * one feature-use event named after the screen.
 */
object ActionRecorder {
    @JvmStatic
    fun record(context: Context) {
        AnalyticsTracker.track(context)
    }
}
