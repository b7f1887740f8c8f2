package app.analytics

import android.os.Bundle

/** Receives an analytics event as its bundle of parameters. */
interface AnalyticsEventLogger {
    fun logEvent(bundle: Bundle?)
}
