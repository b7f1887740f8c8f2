package updater

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import kvstore.KeyValueStore
import updateinfo.UpdateInfo

/**
 * Finds out whether a newer version of the app is out: the latest version code the remote
 * settings gave ("pi_lcac", 0 while none came) against this install's version code.
 */
class UpdateChecker {
    @Volatile
    var isChecking = false

    private var latest = 0
    private var installed = 0

    fun getLatestVersion(): Int = latest

    fun hasUpdate(): Boolean = latest > installed

    fun getUpdateInfo(): UpdateInfo = UpdateInfo(latest, hasUpdate())

    /** Reads the versions; [onUpdate] runs when a newer version is out. */
    fun check(context: Context, onUpdate: () -> Unit) {
        isChecking = true
        try {
            latest = KeyValueStore.getInstance(context).prefs.getInt("pi_lcac", 0)
            installed = installedVersion(context)
        } finally {
            isChecking = false
        }
        if (hasUpdate()) onUpdate()
    }

    companion object {
        @JvmStatic
        fun installedVersion(context: Context): Int = try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
        } catch (e: Exception) {
            0
        }

        /** Opens this app's store page; false when no store can open it. */
        @JvmStatic
        fun openStorePage(activity: Activity): Boolean {
            val pkg = activity.packageName
            for (uri in listOf("market://details?id=$pkg", "https://play.google.com/store/apps/details?id=$pkg")) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                    return true
                } catch (e: ActivityNotFoundException) {
                }
            }
            return false
        }
    }
}
