package pdf.image

import app.dialog2.BaseActivity
import app.listener.AdjustListener
import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope
import lib.zj.pdfeditor.ZjPDFCore

/**
 * The PDF-to-images conversion the loading screen starts once the file is open: one
 * [PdfToImageTask] for [fileModel] on the already opened [pdfCore], registered under [taskId] in
 * [PdfTaskRegistry]. The launch flags (opened from the main screen, close when done, opened from
 * the tools) travel with it. The task runs in preview mode, as [PdfTaskRegistry] builds every task:
 * its own progress dialog and, once done, the way to the new document; [extraFlag], which the
 * loading screen passes as false, does not change that.
 */
class NewTaskCoroutine(
    val taskId: Long,
    val context: BaseActivity,
    val fileModel: MediaFileModel,
    val pdfCore: ZjPDFCore?,
    val isFromMain: Boolean,
    val isAsClose: Boolean,
    val isFromTools: Boolean,
    val extraFlag: Boolean,
    val listener: AdjustListener?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        PdfTaskRegistry.runNewTask(context, taskId, fileModel, listener, pdfCore)
    }
}
