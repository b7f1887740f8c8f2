package upgrade

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import updateinfo.UpdateInfo
import updater.UpdateChecker
import updater.UpdatePrefs
import zalrorio.scan.pdf.scanner.free.R

/**
 * The settings screen's update flow over an [UpdateChecker]: after a check it offers the update
 * (the store page) or reports the check finished, and tells the screen whether an update is out.
 */
abstract class UpgradeCallback(val checker: UpdateChecker) {
    private var activity: Activity? = null

    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun detach() {
        activity = null
    }

    /** Offers the update when one is out; otherwise reports the finished check. */
    fun requestUpdate(activity: Activity, checker: UpdateChecker) {
        val hasUpdate = checker.hasUpdate()
        onUpdateStateChanged(hasUpdate)
        if (hasUpdate) showUpdateDialog(activity, checker) else onCheckFinished(checker.getUpdateInfo())
    }

    open fun showUpdateDialog(activity: Activity, updateChecker: UpdateChecker) {
        if (activity.isFinishing) return
        val prefs = UpdatePrefs.getInstance(activity)
        prefs.setLastShowTime(System.currentTimeMillis())
        prefs.setShowCount(prefs.getShowCount() + 1)
        prefs.setLastVersion(updateChecker.getLatestVersion())
        AlertDialog.Builder(activity)
            .setTitle(R.string.update_available)
            .setPositiveButton(R.string.update_now) { _, _ ->
                prefs.setClicked(true)
                UpdateChecker.openStorePage(activity)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                prefs.setIgnoreCount(prefs.getIgnoreCount() + 1)
                onCancel()
            }
            .show()
    }

    abstract fun onCancel()

    abstract fun onUpdateStateChanged(hasUpdate: Boolean)

    abstract fun onCheckFinished(info: UpdateInfo)
}
