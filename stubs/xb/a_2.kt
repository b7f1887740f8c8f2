// A stand-in for an obfuscated provider interface of Google's data transport runtime, because that
// library is not part of this build.
package xb

/** Gives one value when asked. */
fun interface a_2 {
    fun get(): Any?
}
