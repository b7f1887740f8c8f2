// A stand-in for Play In-App Updates, because the Play Store that offers and installs updates is
// not on this machine: the manager reports the installed version and no update available, and no
// update flow ever starts.
package com.google.android.play.core.appupdate

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/** What the store knows of an update for this app. */
class AppUpdateInfo(
    private val availableVersionCode: Int,
    private val updateAvailability: Int,
    private val installStatus: Int
) {
    fun availableVersionCode(): Int = availableVersionCode
    fun updateAvailability(): Int = updateAvailability
    fun installStatus(): Int = installStatus
    fun updatePriority(): Int = 0
    fun bytesDownloaded(): Long = 0L
    fun totalBytesToDownload(): Long = 0L

    /** An update type is allowed only while an update is available. */
    fun isUpdateTypeAllowed(appUpdateType: Int): Boolean =
        updateAvailability == UpdateAvailability.UPDATE_AVAILABLE
}

/** Options of one update flow: its type (flexible or immediate). */
class AppUpdateOptions private constructor(val appUpdateType: Int) {
    companion object {
        @JvmStatic
        fun defaultOptions(appUpdateType: Int): AppUpdateOptions = AppUpdateOptions(appUpdateType)
    }
}

/** Asks for update info, starts update flows and reports install states. */
interface AppUpdateManager {
    val appUpdateInfo: Task<AppUpdateInfo>
    fun registerListener(listener: InstallStateUpdatedListener)
    fun unregisterListener(listener: InstallStateUpdatedListener)
    fun startUpdateFlowForResult(
        info: AppUpdateInfo,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        options: AppUpdateOptions
    ): Boolean
    fun completeUpdate(): Task<Void?>
}

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): AppUpdateManager = LocalAppUpdateManager(context.applicationContext)
}

/** This machine's answer: the installed version, nothing newer. */
private class LocalAppUpdateManager(private val context: Context) : AppUpdateManager {
    private val listeners = LinkedHashSet<InstallStateUpdatedListener>()

    override val appUpdateInfo: Task<AppUpdateInfo>
        get() = Tasks.forResult(
            AppUpdateInfo(installedVersionCode(), UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN)
        )

    private fun installedVersionCode(): Int = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    override fun registerListener(listener: InstallStateUpdatedListener) {
        listeners.add(listener)
    }

    override fun unregisterListener(listener: InstallStateUpdatedListener) {
        listeners.remove(listener)
    }

    /** No update is available, so no flow starts. */
    override fun startUpdateFlowForResult(
        info: AppUpdateInfo,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        options: AppUpdateOptions
    ): Boolean = false

    override fun completeUpdate(): Task<Void?> =
        Tasks.forException(IllegalStateException("no downloaded update to install"))
}
