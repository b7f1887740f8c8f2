// Stand-in for the InMobi ad SDK's entry point, because the SDK is not served. Initialising does
// nothing and reports nothing, so no ad network is ever contacted.
package com.inmobi.sdk

/** Stand-in: the InMobi SDK; its internal initialisation calls do nothing. */
class InMobiSdk {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?, p2: Any?, p3: Any?) {}
        @JvmStatic fun c(p0: Any?, p1: Any?) {}
    }
}

/** Stand-in: the listener InMobi's initialisation reports to; it is never called here. */
interface SdkInitializationListener
