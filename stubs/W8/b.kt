// A stand-in for Firebase Crashlytics' analytics event logger (its obfuscated name in the app's
// build), because Crashlytics is not part of this build.
package W8

import android.os.Bundle

/** Logs an analytics event with its parameters. */
interface b {
    fun f(params: Bundle, name: String?)
}
