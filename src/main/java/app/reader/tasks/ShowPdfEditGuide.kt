/*
 * Builds the PDF edit guide dialog, keeps it in the activity's editGuideDialog, logs it and shows
 * it.
 */
package app.reader.tasks

import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import app.analytics.AnalyticsTracker
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import app.dialog7.ExportProgressDialog

class ShowPdfEditGuide(val activity: PDFReaderActivity, val showGuide: Boolean) : Function0<Unit> {
    override fun invoke() {
        val dialog = ExportProgressDialog(activity, PDFReaderActivity.EditGuideListener(activity))
        dialog.setup()
        activity.editGuideDialog = dialog
        AnalyticsTracker.logAction("pdfedit", "pdfedit_guide_show")
        activity.editGuideDialog?.show()
        // Only when showGuide is set does it mark the guide in settings and store true under
        // pb_isupdeg.
        if (showGuide) {
            val settings = AppSettings.getInstance(activity)
            settings.editGuideUpdated = true
            PrefsManager.putBoolean(PrefsManager.getInstance(settings.context), "pb_isupdeg", true)
        }
    }
}
