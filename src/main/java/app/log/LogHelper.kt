package app.log

import android.util.Log
import app.analytics.AnalyticsTracker

/**
 * Event and trace helpers: [logEvent] sends an analytics event whose [key] holds prefix + value;
 * [appendAndLog] ends a trace line with a number and writes it to the log under a tag.
 */
object LogHelper {

    @JvmStatic
    fun logEvent(prefix: String, value: String, key: String, event: String) =
        AnalyticsTracker.log(prefix, value, key, event)

    /** Ends [builder] with [value] and [suffix] and writes it to the log under [tag]. */
    @JvmStatic
    fun logWithLong(value: Long, suffix: String, tag: String, builder: StringBuilder) {
        Log.d(tag, builder.append(value).append(suffix).toString())
    }

    @JvmStatic
    fun appendAndLog(builder: StringBuilder, value: Long, tag: String) {
        Log.d(tag, builder.append(value).toString())
    }
}
