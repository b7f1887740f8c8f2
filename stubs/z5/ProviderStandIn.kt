// A stand-in for an obfuscated library provider type (package z5 in the app's build), because it
// exists in no served library.
package z5

/** Hands out one value on each [get]. */
interface b {
    fun get(): Any?
}
