// A stand-in for the ad-manager library's log hooks and its ads start-up listener (their names in
// the app's build: app.session.*), because that library is not part of this build: the hooks the
// app sets are kept, and start-up needs nothing done when the ads SDK reports in.
package app.session

import adevents.AdTracker
import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * The library's log hooks under the name the app sets them by: [comparator] hears (context,
 * message), [eraser] (context, error). They are the hooks of [adevents.AdTracker], which the ad
 * loaders call.
 */
class OmSession {
    var comparator: ((Any?, Any?) -> Any?)? = null
        set(value) {
            field = value
            AdTracker.hooks.onLog = value?.let { hook -> { context: Context, message: String -> hook(context, message); Unit } }
        }

    var eraser: ((Any?, Any?) -> Any?)? = null
        set(value) {
            field = value
            AdTracker.hooks.onError = value?.let { hook -> { context: Context, error: Throwable -> hook(context, error); Unit } }
        }
}

/** The one [OmSession] of the process. */
object OmSessionHolder {
    @JvmField val instance = OmSession()
}

/** Hears that the ads SDK started; nothing waits on it. */
class AdsInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {}
}
