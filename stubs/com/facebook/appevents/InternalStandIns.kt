// A stand-in for internal classes of the Facebook SDK's app events (their obfuscated names in the
// app's build), because the SDK is not part of this build: no event is recorded.
package com.facebook.appevents

/** An SDK object the app only passes around. */
open class a_2

/** An SDK object the app only passes around. */
open class c_2

/**
 * A task of the SDK that the app posts to a handler or view, for a target and a step kind. The
 * SDK is not part of this build, so running it does nothing.
 */
open class f_2(@Suppress("UNUSED_PARAMETER") target: Any?, @Suppress("UNUSED_PARAMETER") kind: Int) : Runnable {
    constructor() : this(null, 0)

    override fun run() {}
}

/** An SDK object the app only passes around. */
open class v_2
