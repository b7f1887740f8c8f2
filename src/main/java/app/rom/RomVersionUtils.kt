/*
 * Reads the MIUI UI version name system property through reflection on the hidden
 * SystemProperties.get, and returns it lowercased. Any failure gives an empty string.
 */
package app.rom

import android.annotation.SuppressLint
import java.util.Locale
import java.util.Properties

object RomVersionUtils {
    @SuppressLint("PrivateApi")
    fun getMiuiVersionName(): String {
        return try {
            val cls = Class.forName("android.os.SystemProperties")
            val getMethod = cls.getDeclaredMethod("get", String::class.java)

            val props = Properties()
            // A new Properties object holds no entries, so the reflective call below supplies the
            // value.
            var value: String? = props.getProperty("ro.miui.ui.version.name")

            if (value == null) {
                try {
                    value = getMethod.invoke(null, "ro.miui.ui.version.name") as String
                } catch (_: Exception) {}
            }

            // If no value is found, the result is an empty string.
            value?.lowercase(Locale.getDefault()) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
