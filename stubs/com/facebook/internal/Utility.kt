// A stand-in for the Facebook SDK's utility that describes the device for app events, because the
// SDK is not part of this build: it describes this device plainly; nothing is sent.
package com.facebook.internal

import android.content.Context
import android.os.Build
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

object Utility {
    /**
     * Puts under "extinfo" the device description as a JSON array text: the app's package,
     * version code and name, the OS version, the device model and the locale.
     */
    @JvmStatic
    fun setAppEventExtendedDeviceInfoParameters(params: JSONObject, context: Context) {
        val info = JSONArray()
        info.put("a2")
        val packageName = context.packageName
        info.put(packageName)
        try {
            val pi = context.packageManager.getPackageInfo(packageName, 0)
            @Suppress("DEPRECATION")
            info.put(pi.versionCode)
            info.put(pi.versionName)
        } catch (e: Exception) {
            info.put(-1)
            info.put("")
        }
        info.put(Build.VERSION.RELEASE)
        info.put(Build.MODEL)
        info.put(Locale.getDefault().toString())
        params.put("extinfo", info.toString())
    }
}
