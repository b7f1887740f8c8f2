// A stand-in for an obfuscated Firebase platform-info type (a library version reader), because
// Firebase is not part of this build.
package z9

class e_2 {
    /** Reads a library version from the context. */
    interface a_2 {
        fun f(context: android.content.Context): String
    }
}
