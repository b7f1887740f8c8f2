// A stand-in for an obfuscated provider interface of a dependency-injection library the app's build
// bundled, because that library is not part of this build.
package z5

/** Provides one value ([get]). */
interface b<T> {
    fun get(): T
}
