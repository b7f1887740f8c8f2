// A stand-in for an obfuscated indexed provider of Play Asset Delivery (the app's build bundled it
// under this name), because that library is not on Maven Central.
package A6

/** Provides the part numbered [index] of [graph]; here that is the graph itself. */
open class a_2(@JvmField val graph: Any?, @JvmField val index: Int) : Z6.k_2 {
    override fun a(): Any? = graph
    open fun get(): Any? = a()
}
