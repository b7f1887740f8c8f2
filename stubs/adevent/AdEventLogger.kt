// A stand-in for the ad-manager library's full-screen ad log hook (its name in the app's build:
// adevent.AdEventLogger), because that library is not part of this build: the app may set the
// hook; none is set by default.
package adevent

import android.content.Context

object AdEventLogger {
    @JvmField
    var fLog: ((Context, String) -> Unit)? = null
}
