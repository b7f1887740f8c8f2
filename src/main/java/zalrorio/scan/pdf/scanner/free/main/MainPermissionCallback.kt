/*
 * Handles the reader permission dialog: the primary button requests permissions, schedules a
 * follow-up message and unblocks the ad holder; the secondary button refreshes the file list.
 */
package zalrorio.scan.pdf.scanner.free.main

import app.compat.PermissionUtils
import app.dialog8.ReaderDialog.ReaderDialogListener
import zalrorio.scan.pdf.scanner.free.ad.AdController

class MainPermissionCallback(private val activity: MainActivity) : ReaderDialogListener {
    override fun onDismiss() {
        activity.dialogListener.onDialogClosed(false)
    }

    override fun onPrimary() {
        val permissions = PermissionUtils.permissions
        PermissionUtils.requestPermission(activity, 235, null)
        // Message 123 reaches the activity's handler one second after the request is made.
        activity.messageHandler.sendEmptyMessageDelayed(123, 1000L)
        AdController.instance.getHolder(activity).isBlocked=false
    }

    override fun onSecondary() {
        // Nothing is refreshed when filesFragment is null.
        activity.filesFragment?.refreshFiles()
    }
}
