package report

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Sends a set of named values as one analytics event (the install's attribution details). */
object EventReporter {
    private const val EVENT = "attribution"

    @JvmStatic
    fun report(context: Context, params: Map<String, String>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        FirebaseAnalytics.getInstance(context).logEvent(EVENT, bundle)
    }
}
