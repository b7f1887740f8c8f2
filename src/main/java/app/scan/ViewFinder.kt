package app.scan

import android.os.Build

/** Tells whether the app runs on an emulator rather than a device. */
object ViewFinder {
    @JvmStatic
    fun isAvailable(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.PRODUCT.contains("sdk")
}
