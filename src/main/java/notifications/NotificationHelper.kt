package notifications

import android.app.NotificationManager
import android.os.Build

/** Lets Play services post the app's notifications on its behalf (Android 10 and later). */
object NotificationHelper {
    fun enableDelegate(manager: NotificationManager) {
        if (Build.VERSION.SDK_INT >= 29) manager.notificationDelegate = "com.google.android.gms"
    }
}
