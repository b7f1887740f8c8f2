package app.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics entry point: every screen logs an event name with the action that happened
 * ("rename", "rename_ok"). Once [application] is known ([init] or [setupChannel]), events go to
 * Firebase Analytics; before that they are written to the log under the tag "Analytics".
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

    /**
     * Logs [event] with the parameter [key] holding [prefix] and [value] joined:
     * ("autocrop_batch_", "3_5", "log", "autocrop") logs "autocrop" with log=autocrop_batch_3_5.
     */
    @JvmStatic
    fun log(prefix: String, value: String, key: String, event: String) {
        val params = Bundle()
        params.putString(key, prefix + value)
        send(event, params)
    }

    @JvmStatic
    fun trackEvent(event: String, action: String) = logAction(event, action)

    /** Logs a top-level event that carries no action. */
    @JvmStatic
    fun logFirstLevelEvent(event: String) = send(event, Bundle())

    private fun send(event: String, params: Bundle) {
        val app = application
        if (app != null) {
            FirebaseAnalytics.getInstance(app).logEvent(event, params)
        } else {
            Log.i(TAG, "$event ${params.keySet().joinToString { "$it=${params.get(it)}" }}")
        }
    }
}
