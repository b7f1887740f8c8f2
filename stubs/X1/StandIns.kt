// A stand-in for obfuscated request types of an image-loading library, because that library is
// not part of this build: a request source that tells its listener about requests.
package X1

open class f_2 {
    /** A pending request; c() marks it done. */
    open class d_2 {
        var done = false
            private set

        fun c() {
            done = true
        }
    }

    /** Told about a request from a source. */
    interface e_2 {
        fun c(request: d_2, source: f_2)
    }
}
