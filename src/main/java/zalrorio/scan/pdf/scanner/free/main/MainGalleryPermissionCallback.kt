/*
 * Handles the gallery settings dialog. The primary button reports the dialog closed; the secondary
 * button checks permission status and either continues on an IO coroutine or schedules a retry
 * message.
 */
package zalrorio.scan.pdf.scanner.free.main

import android.app.Dialog
import app.compat.PermissionUtils
import app.dialog8.SettingGalleryDialog.SettingGalleryCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainGalleryPermissionCallback(private val activity: MainActivity) : SettingGalleryCallback {
    override fun onPrimary() {

        activity.dialogListener.onDialogClosed()
    }

    override fun onSecondary() {

        val permissions = PermissionUtils.permissions
        // Only a check result of exactly 2 takes the access-granted path; every other result goes
        // to the delayed message.
        if (PermissionUtils.checkPermission(activity) == 2) {
            val dialog: Dialog? = activity.adDialog
            if (dialog != null && dialog.isShowing) {
                activity.adDialog?.dismiss()
            }
            // adDialog is cleared even when it was not showing, so no stale dialog stays
            // referenced.
            activity.adDialog = null
            activity.launch(Dispatchers.IO) {
                activity.onAllFilesAccessGranted()
            }
        } else {
            // Sends message 144 to the activity's handler after 500 ms.
            activity.messageHandler.sendEmptyMessageDelayed(144, 500L)
        }
    }
}
