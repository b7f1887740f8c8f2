/*
 * Settings click callback where mode 0 shows an option dialog from the factory. Any other mode may
 * run an upgrade check through the fragment's update helper and then logs the click.
 */
package app.setting.click

import android.view.View
import app.analytics.AnalyticsTracker
import app.ui2.OptionDialog
import app.upgrade.ConfigHolder
import app.upgrade.UpgradeConfigImpl
import zalrorio.scan.pdf.scanner.free.main.setting.SettingFragment

class SettingsItemClickListener(
    val fragment: SettingFragment,
    val mode: Int,
) : (View) -> Unit{

    override fun invoke(view: View ) {


        when(mode){
            0 -> {
                // A detached fragment shows nothing.
                val activity = fragment.activity ?: return


                val dialog = OptionDialog.SettingDialogFactory
                    .create(activity, "setting", null, 12)
                dialog.show()
            }
            else -> {

                val activity = fragment.baseActivity
                if (activity != null){

                    val upgradeHelper =  fragment.updateHelper
                    val configHolder = ConfigHolder.getInstance()
                    // Initialization must happen before configStore is read on the next line.
                    configHolder.ensureInitialized()
                    // Only the second element of the upgradeOpenSetting pair is used as the on/off
                    // flag.
                    val openSetting = configHolder.configStore.config.upgradeOpenSetting.second
                    // Only start an update when enabled in the config and none is running
                    if (openSetting && !upgradeHelper.checker.isChecking) {
                        // requestUpdate is handed to check as its callback, not called directly,
                        // and it receives the same checker.
                        upgradeHelper.checker.check(activity) { upgradeHelper.requestUpdate(activity, upgradeHelper.checker) }
                    }

                    // This is logged on each click with an activity, whether or not a check
                    // started.
                    AnalyticsTracker.logAction("settings", "settings_update_click")

                }
            }
        }

    }
}
