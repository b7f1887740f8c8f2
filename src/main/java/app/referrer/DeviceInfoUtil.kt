package app.referrer

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.logging.Logger2
import org.json.JSONObject
import java.util.Locale

/**
 * The device details handed to the Flutter side: collected into [infoMap] (device, advertising id,
 * install referrer) and read back as JSON, plus the emulator, SIM and country checks.
 */
object DeviceInfoUtil {

    /** The collected details, by key. */
    @JvmField
    val infoMap: MutableMap<String, String> = LinkedHashMap()

    /** True while someone waits for [onUpdated]. */
    @JvmField
    var isListening: Boolean = false

    /** Told when the advertising id has been added to [infoMap]. */
    @JvmField
    var onUpdated: (() -> Unit)? = null

    /** The callback of the current session, as start-up sets it. */
    @JvmField
    var sessionInfo: ((Any?) -> Unit)? = null

    /** Adds the cached install referrer and its extra parameters to [infoMap]. */
    @JvmStatic
    fun putReferrer(referrer: String, extra: String) {
        infoMap[Logger2.decode("", "")] = referrer
        infoMap[Logger2.decode("", "")] = extra
    }

    /** The screen's size in pixels, as "widthxheight". */
    @JvmStatic
    fun getScreenSize(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    @JvmStatic
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") ||
            Build.PRODUCT.contains("sdk")

    /** The SIM's country (ISO code, upper case); empty when there is none. */
    @JvmStatic
    fun getSimCountry(context: Context): String = try {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        (manager?.simCountryIso ?: "").uppercase(Locale.ROOT)
    } catch (e: Exception) {
        ""
    }

    /**
     * The country the device is in: the network's, else [fallback] (a country given by the
     * caller), else the locale's; upper case.
     */
    @JvmStatic
    fun getCountryCode(context: Context, fallback: String?): String {
        val network = try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            manager?.networkCountryIso ?: ""
        } catch (e: Exception) {
            ""
        }
        val country = when {
            network.isNotEmpty() -> network
            !fallback.isNullOrEmpty() -> fallback
            else -> Locale.getDefault().country ?: ""
        }
        return country.uppercase(Locale.ROOT)
    }

    /** [infoMap] as a JSON object. */
    @JvmStatic
    fun buildInfoJson(): String = JSONObject(infoMap as Map<*, *>).toString()
}
