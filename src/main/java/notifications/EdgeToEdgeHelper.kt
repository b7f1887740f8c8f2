package notifications

import android.app.NotificationManager
import android.os.Build

/** Takes back the notification delegate that [NotificationHelper.enableDelegate] gave away. */
object EdgeToEdgeHelper {
    fun clearDelegate(manager: NotificationManager) {
        if (Build.VERSION.SDK_INT >= 29) manager.notificationDelegate = null
    }
}
