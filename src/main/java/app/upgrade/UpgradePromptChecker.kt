/*
 * Upgrade helper that reuses an injected UpdateManager and leaves startUpdate empty. Checks start
 * only through promptUpgrade, which proceeds when the config pair's second flag is true and routes
 * results to PromptCallback. Subclasses may override onResult, onDismiss and onSkip, which do
 * nothing by default.
 */
package app.upgrade

import androidx.activity.ComponentActivity
import app.callbacks.PromptCallback
import app.config.UpgradeConfigImpl
import app.dialog2.BaseActivity
import app.upgrade2.UpdateManager
import app.upgrade2.UpgradeHelper

abstract class UpgradePromptChecker(updateManager: UpdateManager) : UpgradeHelper() {
    val promptUpgrade: UpdateManager = updateManager

    final override fun createUpdateManager(): UpdateManager = promptUpgrade

    final override fun startUpdate(activity: ComponentActivity) {
    }

    fun promptUpgrade(baseActivity: BaseActivity?, dialogActivity: BaseActivity?) {
        val config = ConfigHolder.getInstance()
        config.ensureLoaded()
        val pair: Pair<*, *> = config.upgradeConfig.value.driver()
        if (!(pair.second as Boolean)) return
        getUpdateManager().checkUpdate(baseActivity, PromptCallback(this, dialogActivity, baseActivity))
    }

    open fun onResult(result: Boolean) {}

    open fun onDismiss() {}

    open fun onSkip() {}
}
