// A stand-in for an obfuscated class of the Facebook SDK, because the SDK is not part of this
// build: it only holds the value the app passes on.
package Eb

/** The source of an attribution event. */
class r_2 {
    companion object {
        @JvmField
        val a = r_2()
    }
}
