/*
 * Play Core install listener that unregisters itself once an update reaches a final install
 * status.
 */
package app.upgrade2

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

/**
 * 安装失败、取消或已安装后注销自身
 */
class InstallStateListener(val updateManager: UpdateManager) : InstallStateUpdatedListener {
    override fun onStateUpdate(installState: InstallState) {
        if (installState.installStatus() == 5
            || installState.installStatus() == 6
            || installState.installStatus() == 4
        ) {
            try {
                // Unregisters this same object, which UpgradeHelper.attach registered and stored
                // on the manager.
                updateManager.appUpdateManager?.unregisterListener(this)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
