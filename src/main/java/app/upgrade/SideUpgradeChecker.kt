/*
 * Decides whether an upgrade prompt may appear, and starts update checks through a new
 * UpdateManager whose result goes to a DispatchCallback built from this helper and the activity.
 * isUpgradeNeeded reads all its state from the UpdatePrefs instance for the activity: the show
 * count, the force flag, the last show time, the current time and a cached interval.
 */
package app.upgrade

import androidx.activity.ComponentActivity
import app.callbacks.DispatchCallback
import app.config.UpgradeConfigImpl
import app.fileutil.PrefsManager as PrefsHolder
import app.upgrade2.UpdateManager
import app.upgrade2.UpgradeHelper
import updater.UpdatePrefs as UpgradeStore

abstract class SideUpgradeChecker : UpgradeHelper() {
    final override fun createUpdateManager(): UpdateManager = UpdateManager()

    final override fun startUpdate(activity: ComponentActivity) {
        val driveOn = ConfigHolder.getInstance()
        // ensureLoaded runs first so that upgradeConfig is read from loaded config.
        driveOn.ensureLoaded()
        val obbChecker: Pair<*, *> = driveOn.upgradeConfig.value.driver()
        val openSetting = obbChecker.first as Boolean
        getUpdateManager().checkUpdate(activity, DispatchCallback(3, this, activity))
    }

    companion object {

        @JvmStatic
        fun isUpgradeNeeded(activity: ComponentActivity): Boolean {
            val stores = UpgradeStore.Companion
            var needed = false
            // Four or more shows always give false. Below that, a forced upgrade gives true
            // without any time check.
            if (stores.getInstance(activity).getShowCount() < 4) {
                if (!stores.getInstance(activity).isForceUpgrade()) {
                    val store = stores.getInstance(activity)
                    // the interval is read from the preferences once and then cached on the store
                    if (store.cachedInterval == null) {
                        store.cachedInterval = PrefsHolder.getInstance(store.context).prefs.getInt("pi_lmdsooat", -2)
                    }
                    // A missing preference also yields -2.
                    val interval = store.cachedInterval ?: -2
                    // Example: a last show at 1000 and an interval of 500 give 1500. A current
                    // time of 1500 returns false, and 1501 returns true.
                    val threshold = stores.getInstance(activity).getLastShowTime() + interval
                    if (stores.getInstance(activity).getCurrentTime() <= threshold) {
                        return needed
                    }
                }
                needed = true
            }
            return needed
        }
    }
}
