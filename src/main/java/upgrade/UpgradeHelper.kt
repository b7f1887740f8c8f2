package upgrade

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import updateinfo.UpdateInfo
import updater.UpdateChecker
import updater.UpdatePrefs
import upgradecore.UpdateResult
import zalrorio.scan.pdf.scanner.free.R

/**
 * The main screen's update flow: on attach it checks for a newer version (telling
 * [onUpdateAvailable]) and notices an update the user has since installed ([onUpdateCompleted]);
 * the prompt leads to the store page. Subclasses hook into each step.
 */
open class UpgradeHelper {
    /** The application context while attached. */
    var context: Context? = null
        private set

    private val checker = UpdateChecker()

    /** Whether an update prompt can be made, and for which version. */
    inner class Config {
        fun isEnabled(): Boolean = checker.getLatestVersion() > 0

        fun getVersionCode(): Int = checker.getLatestVersion()
    }

    private val config = Config()

    fun getConfig(): Config = config

    fun attach(activity: Activity) {
        context = activity.applicationContext
        val prefs = UpdatePrefs.getInstance(activity)
        val offered = prefs.getLastVersion()
        if (offered > 0 && !prefs.isUpdateCompleted() && UpdateChecker.installedVersion(activity) >= offered) {
            onUpdateCompleted()
        }
        checker.check(activity) { onUpdateAvailable(checker.getUpdateInfo()) }
    }

    fun detach() {
        context = null
    }

    /** An update is out and this version has not been offered yet. */
    fun shouldShow(activity: Activity): Boolean =
        checker.hasUpdate() && UpdatePrefs.getInstance(activity).getLastVersion() != checker.getLatestVersion()

    /** Shows the prompt for [versionCode] if it is still newer; [onFinish] hears whether it showed. */
    suspend fun showUpgradeDialog(activity: Activity, versionCode: Int, onShow: () -> Unit, onFinish: (Boolean) -> Unit) {
        withContext(Dispatchers.Main) {
            val show = !activity.isFinishing && versionCode > UpdateChecker.installedVersion(activity)
            if (show) {
                onShow()
                onShowUpgrade(activity, UpdateResult(checker.getUpdateInfo(), false))
            }
            onFinish(show)
        }
    }

    /** Shows the prompt when the config allows one. */
    fun showUpgrade(activity: Activity, config: Config) {
        if (config.isEnabled() && checker.hasUpdate()) {
            onShowUpgrade(activity, UpdateResult(checker.getUpdateInfo(), true))
        }
    }

    open fun onShowUpgrade(activity: Activity, type: UpdateResult?) {
        if (activity.isFinishing) return
        UpdatePrefs.getInstance(activity).setLastVersion(checker.getLatestVersion())
        var accepted = false
        AlertDialog.Builder(activity)
            .setTitle(R.string.update_available)
            .setPositiveButton(R.string.update_now) { _, _ -> accepted = true }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { onUpgradeDialogDismiss(activity, accepted) }
            .show()
    }

    open fun onUpgradeDialogDismiss(activity: Activity, accepted: Boolean) {
        if (accepted) {
            UpdatePrefs.getInstance(activity).setClicked(true)
            if (!UpdateChecker.openStorePage(activity)) onUpdateFailed()
        }
    }

    open fun onUpdateAvailable(info: UpdateInfo?) {}

    open fun onUpdateFailed() {}

    open fun onUpdateCompleted() {}
}
