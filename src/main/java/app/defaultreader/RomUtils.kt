package app.defaultreader

import android.os.Build
import java.util.Locale

/**
 * What the device's system lets the user do about default apps. Stock-like systems offer
 * "Always" in the app chooser, so the default is set from there; some vendors' systems only
 * change it in the app's settings page (open); Xiaomi's clears it from its own screen.
 */
object RomUtils {

    val manufacturer: String get() = Build.MANUFACTURER ?: ""

    val brand: String get() = Build.BRAND ?: ""

    private val chooserVendors = setOf("google", "samsung", "motorola", "nokia", "hmd global", "sony", "oneplus", "asus", "lenovo")

    private val settingsVendors = setOf("huawei", "honor", "oppo", "vivo", "realme")

    private fun vendor(): String = manufacturer.lowercase(Locale.ROOT)

    /** The app chooser offers "Always", so the default reader is chosen there. */
    fun isDefaultSettingPossible(): Boolean = vendor() in chooserVendors

    /** The default reader changes only in the app settings page. */
    fun isOpenSettingsNeeded(): Boolean = vendor() in settingsVendors
}
