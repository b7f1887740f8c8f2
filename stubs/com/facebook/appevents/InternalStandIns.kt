// A stand-in for internal classes of the Facebook SDK's app events (their obfuscated names in the
// app's build), because the SDK is not part of this build: no event is recorded.
package com.facebook.appevents

/** An SDK object the app only passes around. */
open class a_2

/** An SDK object the app only passes around. */
open class c_2

/** An SDK object the app only passes around. */
open class f_2

/** An SDK object the app only passes around. */
open class v_2
