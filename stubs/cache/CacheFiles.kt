// A stand-in for a bundled cache library's file naming (package "cache" in the app's build),
// because its obfuscated internals are in no served jar: a cached file's name starts with its
// key, a 32-character hex digest.
package cache

object CacheFiles {
    /** The length of the key at the start of each cached file's name. */
    @JvmField
    val keyLength: Int = 32
}
