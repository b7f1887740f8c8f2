// A stand-in for an obfuscated context module of Play Asset Delivery (the app's build bundled it
// under this name), because that library is not on Maven Central.
package Y6

import android.content.Context

/** Holds the application context ([a]). */
open class S0_2(@JvmField val a: Context)
