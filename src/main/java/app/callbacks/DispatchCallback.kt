package app.callbacks

import android.app.Activity
import app.upgrade2.UpdateManager
import app.upgrade2.UpgradeHelper
import com.google.android.play.core.appupdate.AppUpdateInfo

/**
 * Hands the store's update answer to [helper], which acts on it for [activity]; [kind] names the
 * asking checker (3: the side checker's update check).
 */
class DispatchCallback(
    val kind: Int,
    private val helper: UpgradeHelper,
    private val activity: Activity
) : UpdateManager.UpdateInfoListener {
    override fun onUpdateInfo(info: AppUpdateInfo) {
        helper.onUpdateStatus(activity, helper.getUpdateManager())
    }
}
