package tracking

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends an analytics event with one parameter ("action" unless named) to Firebase Analytics.
 * A source set through [setSource] goes with every later event as "source".
 */
object EventTracker {
    @Volatile
    private var source: String? = null

    @JvmStatic
    fun setSource(source: String?) {
        this.source = source
    }

    @JvmStatic
    fun logEvent(context: Context, event: String, key: String, value: String) {
        val params = Bundle()
        params.putString(key, value)
        source?.let { params.putString("source", it) }
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
    }

    @JvmStatic
    fun logEvent(context: Context, event: String, action: String) = logEvent(context, event, "action", action)

    /** Hears the source the embedded module names, so the events after it go out with it. */
    object Receiver {
        @JvmStatic
        fun onValue(value: String) = setSource(value)
    }
}
