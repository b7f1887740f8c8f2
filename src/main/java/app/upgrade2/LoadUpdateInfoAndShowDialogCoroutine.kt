/*
 * Loads update info on the IO dispatcher; when the result is non-null, shows the configured update
 * dialog back on the caller's dispatcher.
 */
package app.upgrade2

import app.ui.click.MultiRoleCallback
import app.dialog2.BaseActivity
import app.upgrade.ConfigHolder
import app.upgrade.info.loadUpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadUpdateInfoAndShowDialog(
    activity: BaseActivity,
    frequency: Int,
    updateManager: UpdateManager?,
    fileNewDialogListener: MultiRoleCallback,
    upgradeHelper: UpgradeHelper,
) {
    withContext(Dispatchers.IO) {
        loadUpdateInfo(activity, frequency.toString())
    }?.let {
        // Skipped when loadUpdateInfo returns null, so no dialog appears; the frequency is passed
        // to it as decimal text.
        ConfigHolder.instance.config.ui.showUpdateDialog(
            activity = activity,
            updateManager = updateManager,
            updateInfo = it,
            pageAge = 2,
            multiRoleCallback = fileNewDialogListener,
            upgradeHelper = upgradeHelper,
        ).show()
    }
}
