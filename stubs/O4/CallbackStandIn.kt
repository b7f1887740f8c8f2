// A stand-in for an obfuscated library callback type (package O4 in the app's build), because it
// exists in no served library.
package O4

/** The three steps the library reports. */
interface c_2 {
    fun b()
    fun d()
    fun e()
}
