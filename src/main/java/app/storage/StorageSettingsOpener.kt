/*
 * Tries a chain of system screens for freeing storage and stops at the first one that resolves and
 * launches. The order is storage management, storage manager settings, internal storage settings,
 * general settings, the document tree picker, then this app's details page. Each attempt goes
 * through tryLaunch, which stores a CameraHolder as the activity's resultCallback before launching
 * through its resultLauncher. If all of these fail, it searches GET_CONTENT handlers for a likely
 * file manager and opens that app's launcher activity. Failing that, it sends the user to the home
 * screen.
 */
package app.storage

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import app.base2.BaseAppActivity
import app.camera.CameraHolder
import app.ui.click.ClickActionHandler
import java.util.HashSet
import java.util.Locale

object StorageSettingsOpener {

    fun openStorageSettings(
        activity: BaseAppActivity,
        onFallback: ClickActionHandler? = null
    ) {
        // Android 8+: Try MANAGE_STORAGE first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manageIntent = Intent("android.os.storage.action.MANAGE_STORAGE")
            if (tryLaunch(activity, manageIntent, onFallback)) return
        }

        // Try STORAGE_MANAGER_SETTINGS
        val storageSettings = Intent("android.settings.STORAGE_MANAGER_SETTINGS")
        if (tryLaunch(activity, storageSettings, onFallback)) return

        // Try INTERNAL_STORAGE_SETTINGS
        val internalSettings = Intent("android.settings.INTERNAL_STORAGE_SETTINGS")
        if (tryLaunch(activity, internalSettings, onFallback)) return

        // Try generic SETTINGS
        val generalSettings = Intent("android.settings.SETTINGS")
        if (tryLaunch(activity, generalSettings, onFallback)) return

        // Try tree picker (OPEN_DOCUMENT_TREE)
        val treePicker = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
        // Read, write and persistable URI grant flags are set on the picker intent before it is
        // tried.
        treePicker.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        )
        if (tryLaunch(activity, treePicker, onFallback)) return

        // Try app details settings
        val packageUri = Uri.fromParts("package", activity.packageName, null)
        val appSettings = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        appSettings.setData(packageUri)
        if (tryLaunch(activity, appSettings, onFallback)) return

        // Try to find a file manager launcher
        var handled = false
        try {
            val pickerIntent = Intent("android.intent.action.GET_CONTENT")
            pickerIntent.setType("*/*")
            pickerIntent.addCategory("android.intent.category.OPENABLE")

            val pm = activity.packageManager
            val candidates = pm.queryIntentActivities(pickerIntent, PackageManager.MATCH_DEFAULT_ONLY)

            // Packages are de-duplicated because one app can register several matching activities.
            // Only the first activity seen for each package is scored.
            val seen = HashSet<String>()
            var bestPackage: String? = null

            // Score candidates: file-related names and system apps rank higher
            for (r in candidates) {
                val info = r.activityInfo ?: continue
                val pkg = info.packageName
                if (TextUtils.isEmpty(pkg) || seen.contains(pkg)) continue
                seen.add(pkg)

                val lowerPkg = pkg.lowercase(Locale.getDefault())
                // A package name containing file adds 10, and an activity class name containing
                // file adds 10. A system app adds 40, and a com.android package loses 1. Reaching
                // 50 therefore needs a system app with at least one file match, or both matches
                // under com.android (40 + 10 + 10 - 1 = 59, while one match gives only 49).
                var score = 0

                if (lowerPkg.contains("file")) score += 10

                val act = info.name
                if (act != null && act.lowercase(Locale.getDefault()).contains("file")) score += 10

                val appInfo = info.applicationInfo
                if (appInfo != null && (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0) score += 40

                if (pkg.startsWith("com.android")) score -= 1

                // The first candidate to reach 50 wins, in the order queryIntentActivities
                // returns. Lower scores are never kept as a runner-up.
                if (score >= 50) {
                    bestPackage = pkg
                    break
                }
            }

            if (!TextUtils.isEmpty(bestPackage)) {
                val mainIntent = Intent("android.intent.action.MAIN")
                mainIntent.addCategory("android.intent.category.LAUNCHER")
                mainIntent.setPackage(bestPackage)
                val activities = pm.queryIntentActivities(mainIntent, 0)

                // Uses the first launcher activity of the chosen package. This path stores a
                // CameraHolder built with 13 instead of the 12 used by tryLaunch.
                activities.firstOrNull()?.activityInfo?.let { info ->
                    mainIntent.setClassName(info.packageName, info.name)
                    activity.resultCallback = CameraHolder(onFallback, 13)
                    activity.resultLauncher.launch(mainIntent)
                    handled = true
                }
            }
        } catch (e: Throwable) {
            // Ignore
        }

        // Last fallback: go home
        if (!handled) {
            // Reached when no package scored high enough or the search or launch threw, because
            // handled is set only after a successful launch call.
            val homeIntent = Intent("android.intent.action.MAIN")
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            homeIntent.addCategory("android.intent.category.HOME")
            // The home launch passes no failure handler and its result is ignored, so if even this
            // fails nothing else is tried.
            tryLaunch(activity, homeIntent, null)
        }
    }

    /**
     * Returns true only when the intent resolves to an activity and launching it does not throw. A
     * false result lets openStorageSettings move on to the next option.
     */
    fun tryLaunch(
        activity: BaseAppActivity,
        intent: Intent,
        onFailure: Function1<*, *>?
    ): Boolean {
        return try {
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.resultCallback = CameraHolder(onFailure, 12)
                activity.resultLauncher.launch(intent)
                true
            } else {
                false
            }
        } catch (e: Throwable) {
            false
        }
    }
}
