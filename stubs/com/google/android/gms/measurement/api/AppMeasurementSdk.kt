// A stand-in for Google Analytics for Firebase's AppMeasurementSdk (play-services-measurement-api,
// not on Maven Central): only its event-listener type, as no measurement runs here and no event is
// ever raised.
package com.google.android.gms.measurement.api

import android.os.Bundle

/** The measurement SDK's public entry; here only the listener type the app implements. */
class AppMeasurementSdk private constructor() {

    /** Told of each logged event: where it came from, its name, params and time. */
    interface OnEventListener {
        fun onEvent(origin: String?, name: String, params: Bundle, timestampInMillis: Long)
    }
}
