// A stand-in for the stored-settings part of Google Analytics for Firebase (app measurement; its
// obfuscated name in the app's build), because that SDK is not part of this build.
package d6

/** The measurement preferences: the stored campaign referrer and when it came, kept in memory. */
open class y_2 {
    @JvmField val referrer = StringValue()
    @JvmField val referrerTime = LongValue()

    class StringValue {
        private var value: String? = null
        fun a(): String? = value
        fun b(newValue: String?) {
            value = newValue
        }
    }

    class LongValue {
        private var value = 0L
        fun a(): Long = value
        fun b(newValue: Long) {
            value = newValue
        }
    }
}
