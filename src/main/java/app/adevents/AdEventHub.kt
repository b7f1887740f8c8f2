package app.adevents

import app.adcallback.AdErrorCallback
import app.adcallback.AdLogCallback

/** Where the app hands its ad log and ad error callbacks to the ad loaders; none until set. */
object AdEventHub {
    @JvmField
    val callbacks = Callbacks()

    class Callbacks {
        @JvmField
        var logCallback: AdLogCallback? = null

        @JvmField
        var errorCallback: AdErrorCallback? = null
    }
}
