// A stand-in for internal classes of the Facebook SDK (their obfuscated names in the app's build),
// because the SDK is not part of this build: the steps the app calls do nothing.
package com.facebook

/** An SDK step holder; its steps do nothing here. */
open class e_2 {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
    }
}
