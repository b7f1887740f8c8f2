// A stand-in for internal classes of Google Play services' API client (their obfuscated names in
// the app's build), because Play services are not part of this build: a callback tied to a
// screen's lifecycle and the holder of that screen's lifecycle state.
package com.google.android.gms.common.api.internal

import android.os.Bundle

/** A callback told the steps of the screen it is tied to; it does nothing here. */
open class zap {
    /** The screen was created with [state]. */
    open fun e(state: Bundle?) {}

    /** The screen started. */
    open fun i() {}

    /** The screen resumed. */
    open fun g() {}

    /** The screen stopped. */
    open fun j() {}

    /** The screen was destroyed. */
    open fun f() {}
}

/**
 * A screen's lifecycle state for its callbacks: [b] how far it has got (0 not created, then
 * created, started, resumed, stopped, destroyed), [c] the state it was created with.
 */
open class zzb {
    @JvmField var b: Int = 0
    @JvmField var c: Bundle? = null
}
