package reporting

import app.analytics.AnalyticsTracker

/**
 * Sends one analytics event: [message] is the event name, [tag] its category.
 */
object Reporter {
    fun report(tag: String?, message: String) {
        AnalyticsTracker.logAction(tag.orEmpty(), message)
    }
}
