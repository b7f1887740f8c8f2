// A stand-in for an obfuscated component of Play Asset Delivery (the app's build bundled it under
// this name), because that library is not on Maven Central.
package Y6

/** A component that reaches its dependency lazily through [source]. */
open class O_2(@JvmField val source: Z6.k_2)
