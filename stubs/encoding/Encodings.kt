// A stand-in for a bundled library's list of encodings (package "encoding" in the app's build),
// because its obfuscated internals are in no served jar: each encoding carries the key that
// orders it.
package encoding

object Encodings {
    /** One encoding, ordered by [sortKey]. */
    class Encoding(@JvmField val name: String, private val key: Int) {
        fun sortKey(): Int = key
    }
}
