/*
 * Lists the apps that can receive plain text through ACTION_SEND, drops the excluded components,
 * and returns the rest ordered as priority apps, then other apps, then packages starting with
 * com.android. Priority apps are matched by package name and sorted by their place in priorityApps
 * through SharePriorityComparator.
 */
package app.share

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import kotlinx.coroutines.CoroutineScope
import app.share.ShareAppInfo

class ShareTxtAppInfoCoroutine(
    private val context: Context,
    private val priorityApps: ArrayList<ShareAppInfo>,
    private val excludedComponents: ArrayList<ComponentName>
) : suspend (CoroutineScope) -> ArrayList<ShareAppInfo> {
    override suspend fun invoke(scope: CoroutineScope): ArrayList<ShareAppInfo> {
        val packageManager = context.applicationContext.packageManager
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
        }
        val allApps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // Removal goes through the iterator so the list can shrink while it is walked. A component
        // is dropped only when both its package and activity name match an excluded entry.
        allApps.iterator().also {
                while (it.hasNext()) {
                    val appName = it.next()
                    if (excludedComponents.contains(
                            ComponentName(
                                appName.activityInfo.packageName,
                                appName.activityInfo.name
                            )
                        ))
                        it.remove()
                }
            }

        val prioritizedApps = mutableListOf<ShareAppInfo>()
        val systemApps = mutableListOf<ResolveInfo>()
        val otherApps = mutableListOf<ResolveInfo>()

        for (appInfo in allApps) {
            // Matching here is by package only, so every activity of a priority package joins this
            // group. An activity whose class differs from a non-empty className in priorityApps
            // gets index Int.MAX_VALUE and sorts to the end of the group.
            val shareApp = priorityApps.find { it.packageName == appInfo.activityInfo.packageName }
            if (shareApp != null) {
                prioritizedApps.add(ShareAppInfo.fromResolveInfo(packageManager, appInfo))
                continue
            }

            if (appInfo.activityInfo.packageName.startsWith("com.android")) {
                systemApps.add(appInfo)
            } else {
                otherApps.add(appInfo)
            }
        }

        val comparator = SharePriorityComparator(priorityApps, 0)
        // sortWith is stable, so apps with the same index keep the order the query returned.
        prioritizedApps.sortWith { first, second -> comparator.invoke(first, second) as Int }

        val result = ArrayList<ShareAppInfo>()

        for (shareApp in prioritizedApps) {
            if (result.size >= Int.MAX_VALUE) break
            result.add(shareApp)
        }

        if (result.size < Int.MAX_VALUE) {
            for (shareApp in otherApps) {
                if (result.size >= Int.MAX_VALUE) break
                result.add(ShareAppInfo.fromResolveInfo(packageManager, shareApp))
            }
        }

        if (result.size < Int.MAX_VALUE) {
            for (shareApp in systemApps) {
                if (result.size >= Int.MAX_VALUE) break
                result.add(ShareAppInfo.fromResolveInfo(packageManager, shareApp))
            }
        }
        return result
    }
}
