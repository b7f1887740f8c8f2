// Stand-in for an internal helper of the InMobi ad SDK (obfuscated name), because the SDK is not
// served: with no ad ever loaded there is nothing for it to do.
package com.inmobi.media

object F_2 {
    @JvmStatic
    fun a(target: I_2) {
    }
}
