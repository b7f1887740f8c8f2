/*
 * Answers whether the device runs Android 12 or 15 or later, also counting a preview build of that
 * release on the API level just below it. It reads Build.VERSION.SDK_INT and, on that lower level
 * only, compares the release codename. The first use of the object queries SDK extension versions
 * for several levels.
 */
package app.build

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object BuildVersionUtil {

    /**
     * Runs once, on first access to the object. Each call is guarded by the R check because
     * SdkExtensions only exists from API 30 on.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensionsHelper.loadExtensionVersion(Build.VERSION_CODES.R)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensionsHelper.loadExtensionVersion(Build.VERSION_CODES.S)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensionsHelper.loadExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkExtensionsHelper.loadExtensionVersion(1_000_000)
        }
    }

    /**
     * False for final releases, whose codename is "REL". Otherwise it compares the two names as
     * strings, ignoring case, so codename "Tiramisu" against required "S" gives "TIRAMISU" >= "S",
     * which is true.
     */
    fun isCodenameAtLeast(requiredCodename: String, codename: String): Boolean {
        if ("REL" == codename) {
            return false
        } else {
            val requiredUpper = requiredCodename.uppercase(Locale.ROOT)
            val codenameUpper = codename.uppercase(Locale.ROOT)
            return codenameUpper >= requiredUpper
        }
    }

    fun isAtLeastAndroid12(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                isCodenameAtLeast("S", Build.VERSION.CODENAME)
            } else {
                false
            }
        }
        return true
    }

    fun isAtLeastAndroid15(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                isCodenameAtLeast("VanillaIceCream", Build.VERSION.CODENAME)
            } else {
                false
            }
        }
        return true
    }

    object SdkExtensionsHelper {
        fun loadExtensionVersion(apiLevel: Int) {
            SdkExtensions.getExtensionVersion(apiLevel)
        }
    }
}
