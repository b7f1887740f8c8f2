package app.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * The app's analytics entry point: every screen logs an event name with the action that happened
 * ("rename", "rename_ok"). Events are written to the log under the tag "Analytics"; [application]
 * is known once [init] or [setupChannel] has been called.
 */
object AnalyticsTracker {
    private const val TAG = "Analytics"

    /** The application the events belong to; null until one is handed in. */
    @JvmStatic
    var application: Application? = null

    /** Keeps the application of [context] for later events. */
    @JvmStatic
    fun init(context: Context) {
        if (application == null) {
            application = context.applicationContext as? Application
        }
    }

    /** Binds the event channel to [application]. */
    @JvmStatic
    fun setupChannel(application: Application) {
        this.application = application
    }

    /** The attribution network of this install; empty, as no attribution service reports one here. */
    @JvmStatic
    fun getAttributionNetwork(): String = ""

    /** Logs [action] under [event]. */
    @JvmStatic
    fun logAction(event: String, action: String) {
        val params = Bundle()
        params.putString("action", action)
        send(event, params)
    }

    @JvmStatic
    fun logEvent(event: String, action: String) = logAction(event, action)

    @JvmStatic
    fun log(event: String, action: String) = logAction(event, action)

    @JvmStatic
    fun trackEvent(event: String, action: String) = logAction(event, action)

    /** Logs a top-level event that carries no action. */
    @JvmStatic
    fun logFirstLevelEvent(event: String) = send(event, Bundle())

    private fun send(event: String, params: Bundle) {
        Log.i(TAG, "$event ${params.keySet().joinToString { "$it=${params.get(it)}" }}")
    }
}
