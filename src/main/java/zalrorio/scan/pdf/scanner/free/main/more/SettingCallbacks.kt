/*
 * Handles update events for the settings screen and is bound to its owning SettingFragment. Before
 * showing the base update dialog, it may ask for notification permissions instead. In that case
 * the dialog is skipped, and the fragment's result handler for request code 4306 requests the
 * update afterwards. A request count kept in app preferences limits how often that prompt is
 * repeated. State changes toggle the fragment's update row and log that it was shown.
 */
package zalrorio.scan.pdf.scanner.free.main.more

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.compat.NotificationPermissions
import app.analytics.AnalyticsTracker as EventLogger
import crash.CrashLogger
import app.compat.PermissionUtils
import prefs.AppPreferences as AppPrefs
import settingkit.SettingsHelper
import tracking.EventTag
import updateinfo.UpdateInfo
import updater.UpdateChecker
import upgrade.UpgradeCallback
import versioncheck.HighVersionChecker

class SettingCallbacks(owner: SettingFragment, checker: UpdateChecker) : UpgradeCallback(checker) {

    private val owner = owner

    /**
     * Returns early without a BaseActivity. A stored count of 0 or 1 always leads to a request,
     * and the count is saved as 1 or 2. From 2 onwards, a request is made only if some permission
     * should show a rationale. An exception is logged and leaves requested false, so the base
     * dialog still appears.
     */
    override fun showUpdateDialog(activity: Activity, updateChecker: UpdateChecker) {
        val act = owner.baseActivity ?: return
        val fragment: Fragment = owner
        var requested = false
        try {
            // on Android 13+ the permissions are asked for before the update dialog is shown
            var granted = true
            // Below 33, granted stays true, so no request is made and the base dialog follows.
            if (Build.VERSION.SDK_INT >= 33) {
                for (permission in NotificationPermissions.permissions) {
                    if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false
                        break
                    }
                }
            }
            if (!granted) {
                val requestCount = AppPrefs.getInstance(act).getNotifyRequestCount()
                val sdk = Build.VERSION.SDK_INT
                val shouldRequest = if (sdk >= 33) {
                    if (requestCount >= 2) {
                        NotificationPermissions.permissions.any { PermissionUtils.shouldShowRationale(act, it) }
                    } else {
                        true
                    }
                } else {
                    false
                }
                if (shouldRequest) {
                    AppPrefs.getInstance(act).setNotifyRequestCount(requestCount + 1)
                    if (sdk >= 33) {
                        fragment.requestPermissions(NotificationPermissions.permissions, 4306)
                    }
                    requested = true
                }
            }
        } catch (e: Exception) {
            CrashLogger.instance.log(e, "maricafr")
        }
        if (!requested) {
            super.showUpdateDialog(activity, updateChecker)
        }
    }

    override fun onCancel() {

    }

    override fun onUpdateStateChanged(hasUpdate: Boolean) {
        owner.activity?.also {
            SettingsHelper.refresh(it)
            // The row is hidden only when both the passed flag and the checker report no update.
            owner.viewUpdate?.visibility =
                if (!hasUpdate && !checker.hasUpdate()) View.GONE else View.VISIBLE
        }
        // This check also runs when the fragment is detached, so a row left visible earlier still
        // logs the show event.
        if (owner.viewUpdate?.visibility == View.VISIBLE) {
            EventTag.of("", "")
            EventLogger.log(EventTag.of("", ""), "settings_update_show")
        }
    }

    override fun onCheckFinished(info: UpdateInfo) {
        owner.activity?.also {
            HighVersionChecker().check(it)
            return
        }
    }
}
