/*
 * Serves as a suspend function on a CoroutineScope: it marks the loading screen's processState as
 * 2, then runs a NewTaskCoroutine built from the activity's task id, flags and export settings as
 * the body of withContext, and suspends until that body finishes.
 */
package zalrorio.scan.pdf.scanner.free.logic.pdf2img

import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import pdf.image.NewTaskCoroutine

class StartPdf2ImgCoroutine(
    private val activity: PDF2ImgLoadActivity,
    private val session: MediaFileModel,
    private val pdfCore: ZjPDFCore?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This is set before the dispatcher switch, so processState already reads 2 while the task
        // runs.
        this.activity.processState = 2
        // The conversion task itself runs on the IO dispatcher.
        withContext(
            Dispatchers.IO,
            NewTaskCoroutine(
                this.activity.taskId,
                this.activity,
                this.session,
                this.pdfCore,
                this.activity.convertFlag,
                this.activity.exportFlag,
                this.activity.exportSettings,
                false,
                null
            )
        )
    }
}
