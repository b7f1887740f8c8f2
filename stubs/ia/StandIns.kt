// Stand-ins for obfuscated classes of the myTarget ad SDK, because that SDK is not part of this
// build: no ad is loaded, so errors are only described and nothing is sent to its server.
package ia

import android.content.Context

/** An ad error: name, type, message, slot, address, banner id and data; app name and version. */
class Q0_2(
    @JvmField val a: String?,
    @JvmField val b: String?,
    @JvmField val c: String?,
    @JvmField val d: Int,
    @JvmField val e: String?,
    @JvmField val f: String?,
    @JvmField val g: String?,
) {
    companion object {
        @JvmField
        var h: String? = null

        @JvmField
        var i: String? = null
    }
}

/** The SDK's request sender; nothing is sent here. */
class n0_2(private val kind: Int) {
    fun c(context: Context?, url: String, body: String?, headers: Map<String, String>?) {}
}

/** A value the SDK hands to its observers: an ad event. */
typealias g1_2 = tracking.AdEvent

/** A value of the kind [ja.a_2] observers take. */
open class c1(name: String) : tracking.AdEvent(name)

/** The state an observed value comes with: the error that stopped it, if any. */
typealias q0_2 = tracking.AdErrorCode

/** The SDK's shared step of a value between two ends: (end - start) * fraction + base. */
object m_2 {
    @JvmStatic
    fun d(end: Float, start: Float, fraction: Float, base: Float): Float = (end - start) * fraction + base
}
