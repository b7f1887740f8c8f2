// A stand-in for the Facebook SDK's settings class that this app's crash guard asks (named
// com.facebook.o_2 in the app's build), because the Facebook SDK is not part of this build: the
// SDK is never set up here, so its crash reporting is off.
package com.facebook

/** The Facebook SDK's switches. */
object o_2 {
    /** Whether the SDK's crash reporting is on: never, as the SDK is not set up here. */
    @JvmStatic
    fun c(): Boolean = false
}
