/*
 * Finds every activity that can answer an ACTION_GET_CONTENT request for each of the activity's
 * MIME types and turns each one into a GetIntentAppInfo carrying its label, package, class and
 * icon. It then keeps one entry per package and puts ImportSystemApp ahead of them. The list goes
 * to two FileListAdapter instances, together with a compact flag taken from the system's smallest
 * screen width. The package queries run on the caller's dispatcher; only the view updates switch
 * to Main.
 */
package zalrorio.scan.pdf.scanner.free.logic.importfiles

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.ArrayMap
import android.view.View
import app.pack.MonotonicClock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.bridge2.ErrorLogger
import zalrorio.scan.pdf.scanner.free.logic.importfiles.AppShowInfo.GetIntentAppInfo
import zalrorio.scan.pdf.scanner.free.logic.importfiles.AppShowInfo.ImportSystemApp

internal class AvailableAppsLoader(
    private val activity: ImportFilesActivity,
) {
    /**
     * Suspends only for the final main-thread block, so the caller picks the dispatcher for the
     * package-manager queries.
     */
    suspend fun load() {
        // 1. Collect available file-picker apps for each MIME type
        val appInfoList = ArrayList<GetIntentAppInfo>()
        for (mimeType in activity.allMimeTypes) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = mimeType
            }
            val packageManager = activity.packageManager
            // MATCH_DEFAULT_ONLY keeps only activities that declare the DEFAULT category, the ones
            // an implicit start would resolve to.
            val resolveInfoSet = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resolveInfoSet) {
                val label = resolveInfo.loadLabel(activity.packageManager).toString()
                val packageName = resolveInfo.activityInfo.packageName
                val activityName = resolveInfo.activityInfo.name

                // This entry has a null icon so the lookup can run before any icon is loaded; a
                // match skips this activity.
                val existingAppInfo = GetIntentAppInfo(
                    appName = label,
                    packageName = packageName,
                    className = activityName,
                    icon = null,
                )
                val contains = appInfoList.contains(existingAppInfo)
                if (contains) {
                    continue
                }
                var icon: Drawable? = null
                // A failing loadIcon is logged, and the entry is still added with a null icon.
                try {
                    icon = resolveInfo.loadIcon(activity.packageManager)
                } catch (e: Exception) {
                    ErrorLogger.logError("lclscon", e)
                }

                val appInfo = GetIntentAppInfo(
                    appName = resolveInfo.loadLabel(activity.packageManager).toString(),
                    packageName = resolveInfo.activityInfo.packageName,
                    className = resolveInfo.activityInfo.name,
                    icon = icon,
                )
                appInfoList.add(appInfo)
            }
        }

        // 2. Deduplicate — one entry per package
        val appInfoMap: MutableMap<String?, GetIntentAppInfo> = ArrayMap()
        for (appInfo in appInfoList) {
            // put overwrites, so when one package offers several activities, the last one in
            // appInfoList is kept, e.g. activities A then B of one package leave only B.
            appInfoMap.put(appInfo.packageName, appInfo)
        }

        // 3. Sort by package name
        if (appInfoList.size > 1) {
            appInfoList.sortWith(LabelComparator())
        }

        // 4. Build final list: System App first, then one entry per package
        val appShowInfos = ArrayList<AppShowInfo>()
        appShowInfos.add(ImportSystemApp)
        // ImportSystemApp always sits at index 0; the deduplicated entries follow, ordered by
        // packageName.
        appShowInfos.addAll(appInfoMap.values.sortedWith(LabelComparator()))

        // 5. Set adapters and handle empty-view visibility
        val config = Resources.getSystem().configuration
        val sw = config.smallestScreenWidthDp
        // Reads the system configuration, not the activity's own, e.g. 320dp gives compact and a
        // threshold of 1, while 411dp gives 2.
        val isCompact = sw < 360

        // Adapters and visibility touch views, so they must run on the main thread.
        withContext(Dispatchers.Main) {
            activity.secondRecyclerView?.adapter =
                FileListAdapter(activity, appShowInfos, false, isCompact, activity)
            activity.thirdRecyclerView?.adapter =
                FileListAdapter(activity, appShowInfos, true, isCompact, activity)

            // Show the view only when more apps were found than the threshold
            val emptyThreshold = if (isCompact) 1 else 2
            // appInfoList still holds one entry per activity, not per package, e.g. three
            // activities from two packages on a non-compact screen give 3 > 2, so VISIBLE.
            if (appInfoList.size > emptyThreshold) {
                activity.emptyView?.visibility = View.VISIBLE
            } else {
                activity.emptyView?.visibility = View.GONE
            }
        }

    }

    /**
     * Compares app entries by their package name.
     */
    private class LabelComparator : Comparator<GetIntentAppInfo> {
        /**
         * Only packageName takes part; appName and className are ignored.
         */
        override fun compare(first: GetIntentAppInfo, second: GetIntentAppInfo): Int {
            return MonotonicClock.compareValues(first.packageName, second.packageName)
        }
    }
}
