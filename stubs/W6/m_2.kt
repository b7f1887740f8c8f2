// A stand-in for an obfuscated component of Play Asset Delivery (the app's build bundled it under
// this name), because that library is not on Maven Central.
package W6

import android.content.Context

/** A component built on the application context ([context]). */
open class m_2(@JvmField val context: Context)
