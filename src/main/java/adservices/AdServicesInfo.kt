package adservices

import android.os.Build
import android.os.ext.SdkExtensions

/** The ad services extension level of the device (0 before Android R). */
object AdServicesInfo {
    @JvmStatic
    fun version(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES) else 0
}
