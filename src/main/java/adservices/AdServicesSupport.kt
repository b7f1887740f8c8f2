package adservices

import android.os.Build

/**
 * Checks that the device's Ad Services API (the privacy sandbox) can be reached before it is used.
 */
object AdServicesSupport {
    /** Throws when the platform has no Ad Services API (before Android 13). */
    @JvmStatic
    fun ensureAvailable() {
        if (Build.VERSION.SDK_INT < 33) {
            throw IllegalStateException("Ad Services API needs Android 13, this is ${Build.VERSION.SDK_INT}")
        }
    }
}
