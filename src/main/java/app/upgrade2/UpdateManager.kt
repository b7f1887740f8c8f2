package app.upgrade2

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import app.callback.TaggedHandler
import app.upgrade.ConfigHolder
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * The app's side of Play's in-app updates: it asks the store for the update info, keeps it as
 * [status], tells which kind of step it allows ([getType]) and starts the flexible update flow.
 */
open class UpdateManager {
    var appUpdateManager: AppUpdateManager? = null
    var launcher: ActivityResultLauncher<IntentSenderRequest>? = null
    var listener: InstallStateUpdatedListener? = null
    var tagHandler: TaggedHandler? = null
    var callback: Any? = null

    /** The last update info the store gave; null until [checkUpdate] has an answer. */
    var status: AppUpdateInfo? = null
    var isUpdating = false

    /** Which dialog designs ("A" is 0, "B" is 1) may be shown. */
    val layoutFlags = LayoutFlags(setOf(0, 1))

    class LayoutFlags(private val enabled: Set<Int>) {
        fun isEnabled(flag: Int): Boolean = flag in enabled
    }

    fun interface UpdateInfoListener {
        fun onUpdateInfo(info: AppUpdateInfo)
    }

    fun create(context: Context): AppUpdateManager {
        ConfigHolder.instance.attach(context)
        return AppUpdateManagerFactory.create(context)
    }

    /** 1: an update can start; 2: one is already running; 3: none can start; 0: not known yet. */
    fun getType(info: AppUpdateInfo?): Int = when {
        info == null -> 0
        info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> 2
        info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> 1
        else -> 3
    }

    fun getLatestVersion(): Int = status?.availableVersionCode() ?: 0

    /** Asks the store for the update info, keeps it and hands it to [callback]. */
    fun checkUpdate(activity: Activity?, callback: UpdateInfoListener) {
        val manager = appUpdateManager ?: activity?.let { create(it).also { m -> appUpdateManager = m } } ?: return
        val task = manager.appUpdateInfo
        @Suppress("UNCHECKED_CAST")
        tagHandler?.let { handler -> task.addOnCompleteListener { handler.onComplete(it as com.google.android.gms.tasks.Task<Any?>) } }
        task.addOnSuccessListener { info ->
            status = info
            log("update info: availability=${info.updateAvailability()} version=${info.availableVersionCode()}")
            callback.onUpdateInfo(info)
        }
    }

    /** Starts the flexible update flow for the kept info; [onResult] hears how the flow ended. */
    fun startUpdate(activity: Activity, onResult: ActivityResultCallback<ActivityResult>) {
        val info = status ?: return
        val manager = appUpdateManager ?: create(activity).also { appUpdateManager = it }
        val flow = launcher ?: return
        isUpdating = manager.startUpdateFlowForResult(
            info, flow, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE)
        )
        if (!isUpdating) onResult.onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
    }

    companion object {
        @JvmStatic
        fun log(message: String) {
            Log.d("UpdateManager", message)
        }
    }
}

/** The end of an update flow: the manager is no longer updating unless the user accepted. */
class UpdateStateCallback(private val updateManager: UpdateManager) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        updateManager.isUpdating = result.resultCode == Activity.RESULT_OK
        UpdateManager.log("update flow result: ${result.resultCode}")
    }
}
