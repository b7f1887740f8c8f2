package analytics

import android.content.Context
import android.os.Bundle
import app.analytics.AnalyticsTracker
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs analytics events whose parameter value is built from parts, and events with their own
 * parameters. An event not marked repeatable is sent once per install.
 */
object EventLogger {

    private const val PREFS = "event_logger"

    /** The application events go to; null until the analytics are set up. */
    @JvmStatic
    val application get() = AnalyticsTracker.application

    /** Logs [action] under [event]. */
    @JvmStatic
    fun log(event: String, action: String) = AnalyticsTracker.logAction(event, action)

    /** Logs [event] with [key] = [prefix] + [value] + [suffix]; a null [value] adds nothing. */
    @JvmStatic
    fun logConcat3(prefix: String, value: String?, suffix: String, key: String, event: String) =
        log(prefix, value ?: "", suffix, key, event)

    /** Logs [event] with [key] = [prefix] + [value] + [suffix]. */
    @JvmStatic
    fun log(prefix: String, value: String, suffix: String, key: String, event: String) =
        AnalyticsTracker.log(prefix, value + suffix, key, event)

    @JvmStatic
    fun logJoined(prefix: String, value: String, suffix: String, key: String, event: String) =
        log(prefix, value, suffix, key, event)

    /** Logs [event] with [key] = [prefix] + [value]. */
    @JvmStatic
    fun logPrefixed(prefix: String, value: String, key: String, event: String) =
        AnalyticsTracker.log(prefix, value, key, event)

    @JvmStatic
    fun logEvent(prefix: String, value: String, key: String, event: String) =
        AnalyticsTracker.log(prefix, value, key, event)

    /** Sends [event] with [params]; unless [repeatableEvent], only the first time on this install. */
    @JvmStatic
    fun logEvent(application: Context, event: String, params: Bundle, repeatableEvent: Boolean = false) {
        if (!repeatableEvent) {
            val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            if (prefs.getBoolean(event, false)) return
            prefs.edit().putBoolean(event, true).apply()
        }
        FirebaseAnalytics.getInstance(application).logEvent(event, params)
    }

    /** The subscription pages' form: logs [event] under [category]; [params] and [delayMillis] are not used. */
    @JvmStatic
    fun logEvent(logger: EventLogger, category: String, event: String, params: Bundle?, delayMillis: Long, defaults: Int) =
        log(category, event)

    /** Sends [event] once per install (see [logEvent]); nothing before the analytics are set up. */
    @JvmStatic
    fun logSingleEvent(logger: EventLogger, event: String, params: Bundle?, delayMillis: Long, defaults: Int) {
        application?.let { logEvent(it, event, params ?: Bundle()) }
    }
}
