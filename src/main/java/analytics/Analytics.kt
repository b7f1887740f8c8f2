package analytics

import android.util.Log

/** The paywall pages' plain analytics hook: each call notes that a page asked for its suffix. */
object Analytics {

    fun track() {
        Log.d("Analytics", "paywall page tracked")
    }
}
