// A stand-in for an obfuscated provider interface of a library the app's build bundled (a
// dependency-injection factory), because that library is not part of this build.
package X6

/** Makes the value it provides. */
interface c_2 {
    fun zza_5(): Any?
}
