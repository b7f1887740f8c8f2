/*
 * Finishes the signature screen. If nothing is drawn, it closes at once with no transition and no
 * result. Otherwise it logs the action and shows the activity's progress dialog. It then saves the
 * signature on the IO dispatcher, sets RESULT_OK, dismisses the dialog and closes.
 */
package app.signature.ui

import android.app.Activity
import app.analytics.AnalyticsTracker
import app.dialog.TransparentDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity

internal class AddSignatureCoroutine(private val activity: AddSignatureActivity) {
    suspend fun run() {
        if (!activity.signaturePad().hasDrawingPath()) {
            activity.finish()
            activity.overridePendingTransition(0, 0)
            return
        }

        AnalyticsTracker.logAction("addsignature", "addsignature_done")
        // The dialog is created once and kept on the activity, so a later run reuses it.
        if (activity.progressDialog == null) {
            activity.progressDialog = TransparentDialog.show(activity)
        }

        if (activity.progressDialog != null) {
            activity.progressDialog!!.show()
        }

        // Save the drawn signature off the main thread while the progress dialog is shown
        withContext(Dispatchers.IO) {
            activity.signaturePad().saveSignature(true)
            delay(200L)
        }

        activity.setResult(Activity.RESULT_OK)
        if (activity.progressDialog != null) {
            activity.progressDialog!!.dismiss()
        }

        activity.finish()
        activity.overridePendingTransition(0, 0)
    }
}
