/*
 * Checks with the compression helper whether one PDF can be compressed. If it can, a confirmation
 * dialog is shown on the main thread. Confirming starts a CompressingJob with the same model, so
 * preparation and compression share one PdfCompressModel.
 */
package app.files.adapter

import app.action.PdfCompressModel
import app.dialog2.BaseActivity
import app.dialog5.CompressDialog
import files.media.MediaFileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil

class CompressPdfFileJob(private val pdfFile: MediaFileModel, private val context: BaseActivity, private val fragment: FileSheetHost) {

    suspend fun run() {
        // Only the path and password status come from the file, and the page count starts at zero.
        val pdfModel = PdfCompressModel(pdfFile.filePath, null, pageCount = 0, dataStatus = pdfFile.pwdStatus)
        if (CompressUtil.prepareCompress(context, pdfModel, false)) {
            withContext(Dispatchers.Main) {
                val compressLauncher = CompressDialog.CompressDialogLauncher.createAndShow(
                    context,
                    "more",
                    object : CompressDialog.CompressDialogListener {
                        override fun onConfirm() {
                            // The listener callback is not a suspend function, so a new coroutine
                            // is launched in the activity's scope to call the suspending run().
                            context.launch(Dispatchers.Main) {
                                CompressingJob(context, pdfModel, fragment).run()
                            }
                        }
                    }
                )
                compressLauncher.show()
            }
        }
    }
}
