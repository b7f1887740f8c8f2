package app.shareapps

import android.content.Context
import android.content.Intent
import app.share.ShareAppInfo

/** Lists the installed apps that accept a share of the given MIME type. */
object ShareAppLoader {
    fun load(context: Context, mimeType: String): List<ShareAppInfo> {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_SEND).setType(mimeType)
        return packageManager.queryIntentActivities(intent, 0)
            .filter { it.activityInfo.packageName != context.packageName }
            .map { ShareAppInfo.fromResolveInfo(packageManager, it) }
    }
}
