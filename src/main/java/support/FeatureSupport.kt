package support

import android.os.Build

/** Whether the device supports the event tracking feature (Android 9 and later). */
object FeatureSupport {
    @JvmStatic
    fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= 28
}
