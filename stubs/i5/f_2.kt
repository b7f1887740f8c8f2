// A stand-in for an obfuscated class of the Facebook SDK (suggested events), because the SDK is not
// part of this build: no event is predicted or logged.
package i5

class f_2 {
    object a_2 {
        /** Would log a predicted event for a tapped button; nothing is logged here. */
        @JvmStatic
        fun c(eventName: String?, buttonText: String, dense: FloatArray) {}
    }
}
