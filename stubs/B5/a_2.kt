// A stand-in for an obfuscated logging helper of Google's data transport, because the library is
// not part of this build: it builds the log tag.
package B5

class a_2 {
    companion object {
        /** The log tag for [name]. */
        @JvmStatic
        fun c(name: String): String = "TRuntime.$name"
    }
}
