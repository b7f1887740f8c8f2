package zalrorio.scan.pdf.scanner.free.logic.filter

import app.analytics.AnalyticsTracker

/**
 * Event log of one filter screen: every event goes to the analytics tracker under the screen's
 * name, with the value as its parameter when one is given.
 */
class FilterEvents(private val screen: String) {

    fun logEvent(name: String, value: String = "") {
        AnalyticsTracker.logAction(screen, if (value.isEmpty()) name else "${name}_$value")
    }

    fun log(name: String) = logEvent(name)

    fun record(name: String, value: String) = logEvent(name, value)
}
