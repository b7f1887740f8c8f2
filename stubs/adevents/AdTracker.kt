// A stand-in for the ad-manager library's log hooks (its name in the app's build: the adevents
// package), because that library is not part of this build: the app may set hooks; none is set by
// default, so ad log lines and errors go nowhere unless the app asks for them.
package adevents

import android.content.Context

/** Hooks that receive the ad loaders' log lines and errors. */
object AdTracker {
    class Hooks {
        var onLog: ((Context, String) -> Unit)? = null
        var onError: ((Context, Throwable) -> Unit)? = null
    }

    @JvmField
    val hooks = Hooks()
}
