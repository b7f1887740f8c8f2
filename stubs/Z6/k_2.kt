// A stand-in for an obfuscated provider interface of a dependency-injection library the app's build
// bundled, because that library is not part of this build.
package Z6

/** Provides one value ([a]). */
interface k_2 {
    fun a(): Any?
}
