/*
 * Handles ReaderDialog buttons. Secondary finishes the activity. Primary requests permission with
 * code 1045, posts message 123 to uiHandler one second later, and turns off showResumeAd.
 */
package zalrorio.scan.pdf.scanner.free.reader

import app.dialog8.ReaderDialog
import zalrorio.scan.pdf.scanner.free.ad.AdController
import app.compat.PermissionUtils

class ReaderAdDialogListener(private val activity: PDFReaderActivity) : ReaderDialog.ReaderDialogListener {
    override fun onSecondary() {
        activity.finish()
    }

    override fun onPrimary() {
        PermissionUtils.requestPermission(activity, 1045, null)
        val handler = activity.uiHandler
        handler.sendEmptyMessageDelayed(123, 1000L)
        AdController.getInstance(activity).showResumeAd = false
    }

    override fun onDismiss() {
    }
}
