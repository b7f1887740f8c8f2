/*
 * Each branch first checks the current document, then records analytics that run even when there
 * is no document. The sign branch passes the "result" source with option 6 and the value 8 to the
 * preview launcher, and records "sign" through ToolUsageRecorder. The rename branch builds its
 * dialog from the document's AI folder, with a RenameCallback on the same activity.
 */
package app.dispatch3

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.media.DispatchHandler
import app.scan.ScanHelpers
import app.usage.ToolUsageRecorder
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity.RenameCallback
import app.ai.dialog.RenameAiDocumentDialog
import app.filedata.FileDataRepo
import pdfpreview.PdfPreviewExtraOptions

/**
 * Click handler on the result screen: mode `0` opens the document preview
 * for signing, any other mode opens the rename dialog.
 */
class ResultSignRenameListener(
    val activity: ResultActivity,
    val mode: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                //签名
                if (activity.document != null) {
                        // Preview starts only when a document exists; the action log, the
                        // entry-type logs and the tool record below run even without one.
                        PDFPreviewActivity.Launcher.start(
                            activity,
                            activity.document!!.documentId,
                            PdfPreviewExtraOptions(
                                "result",
                                6
                            ),
                            8
                        )
                    }
                AnalyticsTracker.logAction("signature", "signature_click_from_result")
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_signature_click", activity.logSuffix(), "log", "result")
                }
                // Same entry-type condition as the click log above, checked again for the core
                // feature action.
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sign")
                }
                ToolUsageRecorder.openTool(activity, "sign")
            }

            else -> {
                // Modes other than 0 require the clicked view to be an AppCompatTextView, or this
                // cast throws ClassCastException.
                view as AppCompatTextView
                //重命名
                if (activity.document != null) {
                    // The folder lookup by the document's dirPath is force-unwrapped, so a path
                    // with no matching AI folder throws NullPointerException before any dialog
                    // appears.
                    RenameAiDocumentDialog.Factory.create(activity,
                        FileDataRepo.getInstance(activity).findAiFolderByPath(
                            activity
                                .document!!.dirPath
                        )!!, activity.document!!, RenameCallback(activity)
                    ).show()
                }
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_rename_click", activity.logSuffix(), "log", "result")
                }
            }
        }
    }
}
