package share

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import app.share.ShareAppInfo

/**
 * The apps on the device that accept a share of any type, one entry per receiving activity.
 */
fun Activity.scanApps(): List<ShareAppInfo> {
    val intent = Intent(Intent.ACTION_SEND).apply { type = "*/*" }
    return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        .map { ShareAppInfo.fromResolveInfo(packageManager, it) }
}
