package device

import android.app.ActivityManager
import android.content.Context
import android.telephony.TelephonyManager
import java.util.TimeZone

/**
 * What the ad and subscription code asks about the device: low-memory ("restricted") devices get no
 * ads, small screens get the compact splash layout, tablets the wide ad layouts, and a US country
 * code only counts where the device's own SIM/network or clock agree with it.
 */
object DeviceUtils {

    /** A low-RAM device: ads are not requested on it. */
    @JvmStatic
    fun isRestricted(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.isLowRamDevice ?: false
    }

    /** A screen less than 640 dp tall. */
    @JvmStatic
    fun isCompactDevice(context: Context): Boolean =
        context.resources.configuration.screenHeightDp in 1 until 640

    /** A screen at least 600 dp wide in both orientations. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /** Enough memory and at least four cores for the short animations. */
    @JvmStatic
    fun isFastDevice(context: Context): Boolean =
        !isRestricted(context) && Runtime.getRuntime().availableProcessors() >= 4

    /** The device clock is set to a time zone outside the United States. */
    @JvmStatic
    fun isBlocked(): Boolean {
        val region = try {
            android.icu.util.TimeZone.getRegion(TimeZone.getDefault().id)
        } catch (e: IllegalArgumentException) {
            ""
        }
        return region != "US"
    }

    /** The SIM or network country is the US; without either, the clock's time zone decides. */
    @JvmStatic
    fun isAllowed(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = tm?.simCountryIso?.takeIf { it.isNotEmpty() } ?: tm?.networkCountryIso
        return if (country.isNullOrEmpty()) !isBlocked() else country.equals("us", ignoreCase = true)
    }

    @Volatile
    private var newInstall = false

    /** The app still runs the version it was installed with (never updated); [checkInstall] tells. */
    @JvmStatic
    fun isNewInstall(): Boolean = newInstall

    /** Reads the package's install and update times once the app starts. */
    @JvmStatic
    fun checkInstall(context: Context) {
        newInstall = try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            info.firstInstallTime == info.lastUpdateTime
        } catch (e: Exception) {
            false
        }
    }
}
