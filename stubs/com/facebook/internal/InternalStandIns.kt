// A stand-in for internal classes of the Facebook SDK (their obfuscated names in the app's build),
// because the SDK is not part of this build: the steps the app calls do nothing.
package com.facebook.internal

/** An SDK object the app only passes around. */
open class f_2

/** An SDK object the app only passes around. */
open class h_2
