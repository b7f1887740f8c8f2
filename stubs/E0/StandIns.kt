// A stand-in for obfuscated classes of a library bundled in the app's build (the app's code names
// only these), because that library is not part of this build: they carry no behaviour of their own.
package E0

/** A value the library hands out. */
open class e_2 {
    /** Hands out the value ([i]). */
    fun interface a_2 {
        fun i(): e_2
    }
}

/** The kind of [e_2] the app hands out. */
open class a_2 : e_2()
