package app.compat

import android.Manifest

/** The runtime permission that posting notifications needs from API 33 on. */
object NotificationPermissions {
    @JvmField
    val permissions: Array<String> = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
}
