package app.messaging

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Sets up whether Play services may post the app's push notifications for it (Android 10 on): on
 * when the manifest's "firebase_messaging_notification_delegation_enabled" meta-data says so,
 * otherwise a delegation to Play services is taken back.
 */
object ProxyNotificationSetup {
    private const val PROXY_PACKAGE = "com.google.android.gms"

    @JvmStatic
    fun initialize(context: Context) {
        if (Build.VERSION.SDK_INT < 29) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val enabled = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getBoolean("firebase_messaging_notification_delegation_enabled", false) ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (enabled) {
            manager.notificationDelegate = PROXY_PACKAGE
        } else if (manager.notificationDelegate == PROXY_PACKAGE) {
            manager.notificationDelegate = null
        }
    }
}
