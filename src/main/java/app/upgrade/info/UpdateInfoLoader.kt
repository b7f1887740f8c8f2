package app.upgrade.info

import android.content.Context
import app.update.model.VersionInfo
import app.upgrade2.UpdateManager
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import java.util.concurrent.TimeUnit

/**
 * The update dialog's info of a newer version, asked of the store on the calling (IO) thread;
 * null when the store offers no update or does not answer within 10 s. [frequency] is the prompt
 * frequency the request is made for, logged with it.
 */
fun loadUpdateInfo(context: Context, frequency: String): VersionInfo? {
    val info = try {
        Tasks.await(AppUpdateManagerFactory.create(context).appUpdateInfo, 10, TimeUnit.SECONDS)
    } catch (e: Exception) {
        UpdateManager.log("update info failed ($frequency): $e")
        return null
    }
    UpdateManager.log("update info ($frequency): availability=${info.updateAvailability()}")
    if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return null
    return VersionInfo(version = info.availableVersionCode().toString())
}

/** Asks the store early, so the answer is at hand when the dialog is due. */
fun preLoadUpdate(context: Context, frequency: String) {
    loadUpdateInfo(context, frequency)
}
