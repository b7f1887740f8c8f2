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

    @JvmStatic
    fun appendAndLog(builder: StringBuilder, value: Long, tag: String) {
        Log.d(tag, builder.append(value).toString())
    }
}
