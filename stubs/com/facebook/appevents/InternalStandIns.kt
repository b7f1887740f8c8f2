// A stand-in for internal classes of the Facebook SDK's app events (their obfuscated names in the
// app's build), because the SDK is not part of this build: no event is recorded.
package com.facebook.appevents

/** An SDK object the app only passes around. */
open class a_2

/** An app event; the app reads its name ([e]). */
open class c_2 {
    @JvmField var e: String? = null
}

/**
 * An SDK object the app only passes around, or a step the app hands to a handler or executor with
 * its owner and a step number; as a step it does nothing, since the SDK is not here.
 */
open class f_2() : Runnable {
    var owner: Any? = null
    var step: Int = 0

    constructor(owner: Any?, step: Int) : this() {
        this.owner = owner
        this.step = step
    }

    override fun run() {}
}

/** An SDK object the app only passes around. */
open class v_2

/** The app events' automatic logging stage; loading it does nothing. */
class n {
    companion object {
        @JvmField val a: Any = Any()
    }
}

/** A settings callback of the app events; the SDK is not here, so it is never told. */
class m_2
