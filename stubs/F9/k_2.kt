// A stand-in for an obfuscated component graph of Play Asset Delivery (the app's build bundled it
// under this name), because that library is not on Maven Central.
package F9

/** The component graph; the app only passes it on. */
open class k_2
