package share

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.share.ShareAppInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Lists the email apps on the device (the ones that handle a mailto: address), for sharing a PDF
 * by email.
 */
class ShareAppsBlock(private val context: Context) : suspend (CoroutineScope) -> List<ShareAppInfo> {
    override suspend fun invoke(scope: CoroutineScope): List<ShareAppInfo> {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .map { ShareAppInfo.fromResolveInfo(packageManager, it) }
    }
}
