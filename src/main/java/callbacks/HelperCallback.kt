package callbacks

import app.upgrade2.UpdateManager
import app.upgrade2.UpgradeHelper
import com.google.android.play.core.appupdate.AppUpdateInfo

/**
 * Hands the store's update answer back to the in-app update helper: kind 12 (the debug menu's
 * update check) lets the helper act on it for the screen it is attached to.
 */
class HelperCallback(private val helper: UpgradeHelper, private val kind: Int) : UpdateManager.UpdateInfoListener {
    override fun onUpdateInfo(info: AppUpdateInfo) {
        if (kind != 12) return
        val activity = helper.activity
        if (activity == null) {
            UpdateManager.log("update info without a screen: ${info.availableVersionCode()}")
            return
        }
        helper.onUpdateStatus(activity, helper.getUpdateManager())
    }
}
