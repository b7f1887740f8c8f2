// A stand-in for the myTarget ad SDK's metrics message (its obfuscated name in the app's build),
// because that SDK is not part of this build.
package com.my.target

/** The metrics to send: the message's fields ([a]) and its events by type ([b]). */
open class H_2 {
    @JvmField val a: MutableMap<Any?, Any?> = LinkedHashMap()
    @JvmField val b: MutableMap<Any?, Any?> = LinkedHashMap()

    /** Told when the message's ad-context load is done; never called here, as nothing loads. */
    interface a_2
}
