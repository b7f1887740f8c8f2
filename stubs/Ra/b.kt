// A stand-in for Guava's internal hash smearing that the app's build bundled under an obfuscated
// name (Guava keeps it package-private): it spreads a key's hash code over the bits a hash table
// masks, as Guava's compact hash tables do.
package Ra

object b {
    /** The smeared hash of [o]'s hash code (0 for null). */
    @JvmStatic
    fun u(o: Any?): Int = 0x1b873593 * Integer.rotateLeft((o?.hashCode() ?: 0) * -0x3361d2af, 15)
}
