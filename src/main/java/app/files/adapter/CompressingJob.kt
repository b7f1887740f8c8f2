/*
 * Runs compression for a single PDF model and reacts to the numeric result code. A result-specific
 * dialog, analytics event or toast follows, and a full file rescan is started in the background.
 * The result dialog's open and share actions build a file model from the compressed output path
 * and hand it to the host.
 */
package app.files.adapter

import app.analytics.AnalyticsTracker
import app.common.FeatureLabelHelper
import app.dialog2.BaseActivity
import app.dialog5.CompressEnoughDialog
import app.dialog5.FileInfoDialog
import files.media.MediaFileModel
import files.scan.FileSelectionManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import zalrorio.scan.pdf.scanner.free.utils.showToast
import app.action.PdfCompressModel
import zalrorio.scan.pdf.scanner.free.R

class CompressingJob(
    private val context: BaseActivity,
    private val pdfModel: PdfCompressModel,
    private val fragment: FileSheetHost
) {

    suspend fun run() {
        // The compression task takes a list, so the single model is wrapped in a one-element list.
        val pdfModelList = ArrayList<PdfCompressModel>()
        pdfModelList.add(pdfModel)
        CompressUtil.createCompressTask(
            true,
            context,
            pdfModelList,
            false,
            object : CompressUtil.CompressListener {
                // Progress is ignored, so no intermediate feedback comes from this job.
                override fun onCompressProgress(progress: Float) {}

                // The source label is read once and appended to every analytics action name, for
                // example "compress_done_more_" followed by the label.
                override fun onCompressFinish(resultType: Int) {
                    val from: String = FeatureLabelHelper.getFeatureLabel(context)
                    // The rescan is started for every result code, including failures. It runs on
                    // IO and is not awaited, so the dialogs below appear without waiting for it.
                    context.launch(Dispatchers.IO) {
                        FileSelectionManager.getInstance().fullScan(
                            context,
                            FileSelectionManager.getInstance().types
                        )
                    }
                    when (resultType) {
                        // Code 1 is a completed compression. It logs two events and offers opening
                        // or sharing the output through the host.
                        1 -> {
                            AnalyticsTracker.logAction("compress", "compress_done_more_" + from)
                            AnalyticsTracker.logAction("corefeature_use", "feature_ok_compress")
                            FileInfoDialog.FileInfoDialogLauncher.createAndShow(
                                context,
                                pdfModel,
                                object : FileInfoDialog.FileInfoDialogListener {
                                    override fun onPrimaryAction() {
                                        val action: String = "compress_open_click_more_" + from
                                        AnalyticsTracker.logAction("compress", action)
                                        // The path comes from compressPath on the same model that
                                        // was passed to the compression task, read at the moment
                                        // the action is tapped.
                                        val file = MediaFileModel.Factory.fromFile(File(pdfModel.compressPath))
                                        fragment.openFile(file)
                                    }

                                    override fun onSecondaryAction() {
                                        val action: String = "compress_share_click_more_" + from
                                        AnalyticsTracker.logAction("compress", action)
                                        val file = MediaFileModel.Factory.fromFile(File(pdfModel.compressPath))
                                        fragment.shareFile(file)
                                    }
                                }
                            ).show()
                        }

                        // Code 2 logs the same two success events as code 1 but shows
                        // CompressEnoughDialog instead of the file info dialog. Code -4 does
                        // nothing at all, with no log and no toast.
                        2 -> {
                            AnalyticsTracker.logAction("compress", "compress_done_more_" + from)
                            AnalyticsTracker.logAction("corefeature_use", "feature_ok_compress")
                            CompressEnoughDialog.newInstance(context).show()
                        }

                        -4 -> {}

                        else -> {
                            // Any other code, such as 0, 3 or -1, is treated as a failure: one
                            // event is logged and a string-resource toast is shown.
                            AnalyticsTracker.logAction("compress", "compress_fail_more_" + from)
                            showToast(context, context.getString(R.string.compress_failed))
                        }
                    }
                }
            }
        )
    }
}
