/*
 * onAllow finishes the activity. onCancel opens the permission settings with request code 1046,
 * turns off showResumeAd, and posts message 123 to uiHandler after one second.
 */
package zalrorio.scan.pdf.scanner.free.reader

import app.dialog8.SettingReaderDialog
import zalrorio.scan.pdf.scanner.free.ad.AdController
import app.compat.PermissionUtils

class ReaderPromptListener(private val activity: PDFReaderActivity) : SettingReaderDialog.SettingReaderCallback {
    override fun onAllow() {
        activity.finish()
    }

    override fun onCancel() {
        PermissionUtils.openPermissionSettings(activity, 1046)
        AdController.getInstance(activity).showResumeAd = false
        activity.uiHandler.sendEmptyMessageDelayed(123, 1000L)
    }
}
