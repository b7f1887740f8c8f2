package app.task

import androidx.media3.exoplayer.analytics.AnalyticsCollector

/**
 * The media player's list of sources, as far as the tasks see it: the events of its sources
 * are handed on to [eventListener].
 */
class PageBinder(val eventListener: AnalyticsCollector) {

    /** Forwards the load and DRM events of one source to its [owner]'s listener. */
    inner class PageBinderHolder {
        val owner: PageBinder get() = this@PageBinder
    }
}
