/*
 * Builds ACTION_SEND or ACTION_SEND_MULTIPLE intents for a set of file URIs and launches them
 * through the system chooser. buildSendIntent and createChooserIntent fill the intent in the same
 * way: the action depends on the URI count, read permission is granted, and text is attached only
 * when hasMatchingApp finds the chosen target among the apps that scanApps returns on the IO
 * dispatcher. createShareIntent passes an empty exclusion list to createChooserIntent.
 * createChooserIntent then picks a chooser strategy based on whether a target is set, whether
 * anything is excluded and the API level, and logs any failure before falling back to a plain
 * chooser.
 */
package share

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.bridge2.ErrorLogger
import app.share.ShareAppInfo
import java.io.File

/**
 * Utility class for creating Android share intents.
 */
object ShareIntents {

    /**
     * Build a ACTION_SEND or ACTION_SEND_MULTIPLE intent for the given files.
     */
    suspend fun buildSendIntent(
        activity: Activity,
        files: ArrayList<File>,
        uris: ArrayList<Uri>,
        text: String?,
        shareApp: ShareAppInfo?,
        mimeType: String?,
    ): Intent {

        val sendIntent = Intent()

        // Exactly one URI gives a single send that uses the caller's mimeType and takes its
        // subject from the first file's name, so files must then be non-empty or first() throws.
        // Zero or several URIs go through the multiple branch.
        if (uris.size == 1) {
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = mimeType
            sendIntent.putExtra(Intent.EXTRA_STREAM, uris.first())
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, files.first().name)
        } else {
            sendIntent.action = Intent.ACTION_SEND_MULTIPLE
            // The caller's mimeType is ignored here, and the wildcard lets any target that accepts
            // some file type match.
            sendIntent.type = "*/*"
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }

        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Text is dropped silently unless it is non-empty and the chosen target is installed, and
        // it is sent with a trailing line separator.
        if (!text.isNullOrEmpty()) {
            if (hasMatchingApp(activity, shareApp)) {
                val delimiter = "\n\n\n\n\n————————————————————\n"
                sendIntent.putExtra(Intent.EXTRA_TEXT, text + delimiter)
            }
        }

        return sendIntent
    }

    /**
     * Whether the chosen share target is among the apps found on the device.
     */
    suspend fun hasMatchingApp(activity: Activity, shareApp: ShareAppInfo?): Boolean {

        // A null target returns false before any app scan runs.
        if (shareApp == null) return false

        val shareApps = withContext(Dispatchers.IO) {
            activity.scanApps()
        }

        // Both the package and the class must match, so an installed package with a different
        // activity class counts as no match.
        return shareApps.any { appInfo ->
            val appMatches = shareApp.packageName == appInfo.packageName
            val componentMatches = shareApp.className == appInfo.className
            appMatches && componentMatches
        }
    }


    /**
     * Create and run a ACTION_SEND or ACTION_SEND_MULTIPLE intent with custom chooser.
     */
    suspend fun createShareIntent(
            activity: Activity,
            files: ArrayList<File>,
            uris: ArrayList<Uri>,
            text: String?,
            shareApp: ShareAppInfo?,
            mimeType: String?,
            requestCode: Int,
    ) {
        createChooserIntent(activity, files, uris, text, shareApp, mimeType, requestCode, arrayListOf())
    }


    suspend fun createChooserIntent(
            activity: Activity,
            files: ArrayList<File>,
            uris: ArrayList<Uri>,
            text: String?,
            shareApp: ShareAppInfo?,
            mimeType: String?,
            requestCode: Int,
            excludedComponents: ArrayList<ComponentName>,
    ) {
        val sendIntent = Intent()

        if (uris.size == 1) {
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = mimeType
            sendIntent.putExtra(Intent.EXTRA_STREAM, uris.first())
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, files.first().name)
        } else {
            sendIntent.action = Intent.ACTION_SEND_MULTIPLE
            sendIntent.type = "*/*"
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }

        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (!text.isNullOrEmpty()) {
            if (hasMatchingApp(activity, shareApp)) {
                val delimiter = "\n\n\n\n\n————————————————————\n"
                sendIntent.putExtra(Intent.EXTRA_TEXT, text + delimiter)
            }
        }

        if (shareApp != null) {
            // The explicit class name pins the intent to that one activity.
            sendIntent.setClassName(shareApp.packageName, shareApp.className)
        }

        var chooser: Intent

        try {

            // When a target is set, or nothing is excluded, no filtering is needed and a plain
            // chooser is used.
            if (shareApp != null || excludedComponents.isEmpty()) {

                chooser = Intent.createChooser(sendIntent, "Share")

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                // Build up all the share intents (with exclusions) so that we can add them as initial intents.
                val initialIntents = ArrayList<LabeledIntent>()
                // Below API 24 EXTRA_EXCLUDE_COMPONENTS is unavailable, so the resolvers are
                // listed here and the excluded ones are skipped by hand.
                val resInfo = activity.packageManager.queryIntentActivities(sendIntent, 0)
                for (ri in resInfo) {
                    val packageName = ri.activityInfo.packageName
                    val cn = ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
                    if (excludedComponents.contains(cn)) {
                        continue
                    }
                    // Each resolver gets a freshly built intent. shareApp is null in this branch,
                    // so hasMatchingApp returns false and these intents never carry EXTRA_TEXT.
                    val currentSendIntent =
                        buildSendIntent(activity, files, uris, text, shareApp, mimeType)
                    currentSendIntent.setPackage(packageName)
                    currentSendIntent.component = ComponentName(packageName, ri.activityInfo.name)
                    sendIntent.component = ComponentName(packageName, ri.activityInfo.name)
                    initialIntents.add(
                        LabeledIntent(
                            currentSendIntent,
                            packageName,
                            ri.labelRes,
                            ri.icon
                        )
                    )
                }

                if (initialIntents.isEmpty()) {
                    chooser = Intent.createChooser(sendIntent, "Share")
                } else {
                    // The first labeled intent becomes the chooser's main target and the rest
                    // become initial intents. For example, three allowed resolvers give one target
                    // plus two entries in EXTRA_INITIAL_INTENTS.
                    chooser = initialIntents.removeAt(0)
                    val tempChooser = Intent.createChooser(chooser, "Share")
                    tempChooser.putExtra(
                        Intent.EXTRA_INITIAL_INTENTS,
                        initialIntents.toTypedArray<Parcelable>()
                    )
                    chooser = tempChooser
                }

            } else {

                chooser = Intent.createChooser(sendIntent, "Share")
                chooser.putExtra(
                    Intent.EXTRA_EXCLUDE_COMPONENTS,
                    excludedComponents.toTypedArray()
                )
            }

        } catch (exception: Exception) {
            // Any failure is logged and replaced by a plain chooser, which applies no exclusions.
            ErrorLogger.logError("eiishar", exception)
            chooser = Intent.createChooser(sendIntent, "Share")
        }

        // The chooser result comes back to the activity under requestCode.
        activity.startActivityForResult(chooser, requestCode)
    }
}
