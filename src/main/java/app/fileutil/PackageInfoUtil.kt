/*
 * Reads this app's own version code from PackageManager, using longVersionCode from API 28 and the
 * int versionCode before that; any failure is printed and yields 0.
 */
package app.fileutil

import android.content.Context
import android.os.Build

object PackageInfoUtil {

    fun getVersionCode(context: Context): Long {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (err: Throwable) {
            err.printStackTrace()
            0
        }
    }
}
