/*
 * Describes the entries a target list can show: either the single built-in system import entry, or
 * an app target given by display name, optional package and class names, and an icon.
 */
package zalrorio.scan.pdf.scanner.free.logic.importfiles

import android.graphics.drawable.Drawable

sealed class AppShowInfo {

    data object ImportSystemApp : AppShowInfo()

    data class GetIntentAppInfo(
        val appName: String,
        val packageName: String?,
        val className: String?,
        val icon: Drawable?,
    ) : AppShowInfo() {

        // The icon is left out of equality and hashing
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as GetIntentAppInfo
            if (appName != other.appName) return false
            if (packageName != other.packageName) return false
            if (className != other.className) return false
            return true
        }

        override fun hashCode(): Int {
            var result = appName.hashCode()
            // Nullable package and class names hash as 0 when null, so entries that are equal
            // under equals also hash alike.
            result = 31 * result + packageName.hashCode()
            result = 31 * result + className.hashCode()
            return result
        }
    }

}
