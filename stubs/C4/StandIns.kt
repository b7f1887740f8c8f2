// A stand-in for an obfuscated callback type of a library bundled in the app's build (the app's
// code names only this), because that library is not part of this build.
package C4

/** Told the string a finished task gave ([invoke]). */
fun interface c_2 {
    fun invoke(value: String)
}
