// A stand-in for an internal step of the Facebook SDK (named com.facebook.c_2 in the app's build)
// that the app's UI task runs, because the SDK is not part of this build: the step does nothing.
package com.facebook

/** One posted step of the SDK. */
class c_2 {
    /** Runs the step: the SDK is not set up here, so there is nothing to do. */
    fun a() {}
}
