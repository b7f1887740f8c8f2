/*
 * Finds the activities that accept an ACTION_SEND of a PDF and sorts them into three groups:
 * priority packages, "com.android" packages and the rest. Excluded components are dropped first.
 * The priority group is ordered by SharePriorityComparator over priorityApps. The groups are then
 * joined until the limit is reached.
 */
package app.shareapp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.share.ShareAppInfo
import app.share.SharePriorityComparator
import kotlinx.coroutines.CoroutineScope

/**
 * Lists at most [limit] apps that accept a shared PDF, minus the excluded components: apps of
 * [priorityApps] first in that order, then other apps, then packages starting with "com.android".
 */
class ShareAppQuery(
    private val context: Context,
    private val priorityApps: ArrayList<ShareAppInfo>,
    private val limit: Int,
    private val excludedComponents: ArrayList<ComponentName>
) : suspend (CoroutineScope) -> ArrayList<ShareAppInfo> {
    override suspend fun invoke(scope: CoroutineScope): ArrayList<ShareAppInfo> {
        val packageManager = context.applicationContext.packageManager
        val intent = Intent(Intent.ACTION_SEND).apply { type = "application/pdf" }
        val prioritized = ArrayList<ShareAppInfo>()
        val others = ArrayList<ResolveInfo>()
        val system = ArrayList<ResolveInfo>()
        for (info in packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            val component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            if (excludedComponents.contains(component)) continue
            val packageName = info.activityInfo.packageName
            when {
                // A match is by package name alone, so every activity of a priority package lands
                // here, whatever its class name.
                priorityApps.any { it.packageName == packageName } ->
                    prioritized.add(ShareAppInfo.fromResolveInfo(packageManager, info))
                packageName.startsWith("com.android") -> system.add(info)
                else -> others.add(info)
            }
        }
        val comparator = SharePriorityComparator(priorityApps, 0)
        prioritized.sortWith { first, second -> comparator.invoke(first, second) as Int }

        val result = ArrayList<ShareAppInfo>()
        for (app in prioritized) {
            if (result.size >= limit) return result
            result.add(app)
        }
        // With a limit of 3, two prioritized apps and five others, the result is both prioritized
        // apps and then the first other app. A limit of 0 or less gives an empty list. Labels and
        // icons of these two groups are loaded only for the rows that are kept.
        for (info in others + system) {
            if (result.size >= limit) return result
            result.add(ShareAppInfo.fromResolveInfo(packageManager, info))
        }
        return result
    }
}
