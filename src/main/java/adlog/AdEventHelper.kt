package adlog

import app.analytics.AnalyticsTracker

/** Ad events: the action names the ad's source, e.g. ("fullad_show_", "splash", "fullad"). */
object AdEventHelper {
    @JvmStatic
    fun logWithSource(prefix: String, source: String, event: String) = AnalyticsTracker.logAction(event, prefix + source)
}
