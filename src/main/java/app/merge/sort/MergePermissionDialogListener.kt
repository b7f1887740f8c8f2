/*
 * Handles the primary button of the permission rationale dialog. It posts message 123 to the
 * activity's uiHandler after one second, clears the AdController flag, then opens the settings
 * intent through permissionHelper2 only when both exist. The secondary and dismiss callbacks do
 * nothing.
 */
package app.merge.sort

import android.app.Activity
import app.compat.PermissionUtils
import zalrorio.scan.pdf.scanner.free.ad.AdController
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import app.dialog8.ReaderDialog

class MergePermissionDialogListener(val activity: ToolsMergePDFSortActivity, val hostActivity: Activity) : ReaderDialog.ReaderDialogListener {

    override fun onPrimary() {
        activity.uiHandler.sendEmptyMessageDelayed(123, 1000L)
        AdController.getInstance(hostActivity).flag = false
        val intent = PermissionUtils.createSettingsIntent()
        val helper = activity.permissionHelper2
        if (intent != null && helper != null) {
            helper.launch(intent, activity)
        }
    }

    override fun onSecondary() {}

    override fun onDismiss() {}
}
