// A stand-in for an obfuscated context holder of a dependency-injection library the app's build
// bundled, because that library is not part of this build.
package D2

import android.content.Context

/** Holds the application context ([a]). */
open class b(@JvmField val a: Context)
