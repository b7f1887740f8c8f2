// A stand-in for an obfuscated value of Play Asset Delivery (the app's build bundled it under this
// name), because that library is not on Maven Central: a kind ([b]) and a set of bits.
package W6

class a_2(@JvmField val b: Int, private val bits: Int) {
    /** True when bit [index] is set. */
    fun a(index: Int): Boolean = bits and (1 shl index) != 0
}
