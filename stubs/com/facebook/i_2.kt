// A stand-in for an internal callback type of the Facebook SDK, because the SDK is not part of this
// build: nothing ever calls it.
package com.facebook

class i_2 {
    /** Told that a step finished. */
    fun interface b {
        fun b()
    }
}
