package utils

import android.app.Activity
import android.view.View

/**
 * Sizes a full-screen background to the activity's window, so it covers the page whatever the
 * layout around it measures.
 */
fun View.fitToActivity(activity: Activity) {
    val metrics = activity.resources.displayMetrics
    val params = layoutParams ?: return
    params.width = metrics.widthPixels
    params.height = metrics.heightPixels
    layoutParams = params
}
