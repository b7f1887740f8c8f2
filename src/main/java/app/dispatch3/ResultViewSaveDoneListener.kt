/*
 * Handles the result screen's view, save-or-share and done buttons for mode 0, mode 1 and any
 * other mode. View opens PDFPreviewActivity for the document, save-or-share hands the work to the
 * activity and logs a core feature action, and done opens ViewDocActivity and then leaves the
 * result screen. Per-screen click events are logged only for create-new or add-new entries.
 */
package app.dispatch3

import android.view.View
import app.analytics.AnalyticsTracker
import app.media.DispatchHandler
import app.scan.ScanHelpers
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import app.bridge2.ErrorLogger
import pdfpreview.PdfPreviewExtraOptions

class ResultViewSaveDoneListener(
    val activity: ResultActivity,
    val mode: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                //查看
                if (activity.document != null) {
                        // Preview starts only with a document, passing a null source, option 11
                        // and 8; the click is logged either way.
                        PDFPreviewActivity.Launcher.start(
                            activity,
                            activity.document!!.documentId,
                            PdfPreviewExtraOptions(
                                null,
                                11
                            ),
                            8
                        )
                    }
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_view_click", activity.logSuffix(), "log", "result")
                }
            }

            1 -> {
                //保存到手机或者分享。
                activity.saveOrShareImages()
                AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sharescan_img")
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_save2gallery_click", activity.logSuffix(), "log", "result")
                }
            }

            else -> {
                //完成
                if (activity.document != null) {
                        // Reads a remote config text as an integer; empty text gives 0, and text
                        // that fails toInt is logged and also gives 0.
                        val config = RemoteConfig.getAdInitTimeout()
                        val interval = if (config.tvValue.length != 0) {
                            try {
                                config.tvValue.toInt()
                            } catch (e: Exception) {
                                ErrorLogger.logError("sdrgisfi", e)
                                0
                            }
                        } else {
                            0
                        }
                        // True only for a value of zero or less and no ask dialog shown. Example:
                        // "" or "0" with no dialog gives true, "3" gives false, and "0" after the
                        // ask dialog gives false.
                        val delay = interval <= 0 && !activity.askDialogShown
                        ViewDocActivity.Launcher.launch(
                            activity,
                            activity.document!!.documentId,
                            delay,
                            7,
                            false,
                            false,
                            240
                        )
                    }
                if (ScanHelpers.isCreateNewOrAddNew(activity.entryType)) {
                    DispatchHandler.logConcat("result_done_click", activity.logSuffix(), "log", "result")
                }
                // Leaves the result screen even when there is no document and nothing was
                // launched.
                activity.onBackPressed()
            }
        }
    }
}
