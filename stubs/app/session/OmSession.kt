// A stand-in for the ad-manager library's log hooks and its ads start-up listener (their names in
// the app's build: app.session.*), because that library is not part of this build: the hooks the
// app sets are kept, and start-up needs nothing done when the ads SDK reports in.
package app.session

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** The library's log hooks: [comparator] hears (context, message), [eraser] (context, error). */
class OmSession {
    @JvmField var comparator: ((Any?, Any?) -> Any?)? = null
    @JvmField var eraser: ((Any?, Any?) -> Any?)? = null
}

/** The one [OmSession] of the process. */
object OmSessionHolder {
    @JvmField val instance = OmSession()
}

/** Hears that the ads SDK started; nothing waits on it. */
class AdsInitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {}
}
