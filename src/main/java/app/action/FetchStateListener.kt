/*
 * Receives the result of loading a PDF for compression. After a pause when a dialog was shown, it
 * hides the dialog, stores the status in the model and resumes a waiting coroutine with whether
 * compression may go on. Given the same refs as CompressStartTask, setting cancelled stops a
 * pending start task from showing its dialog, and running shows whether the dialog already
 * appeared.
 */
package app.action

import android.os.Handler
import app.dialog2.BaseActivity
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely
import zalrorio.scan.pdf.scanner.free.utils.toastOnUi

class FetchStateListener(
    val cancelled: Ref.BooleanRef,
    val handler: Handler,
    val running: Ref.BooleanRef,
    val result: Ref.ObjectRef<Any?>,
    val scope: BaseActivity,
    val model: PdfCompressModel,
    val task: CancellableContinuation<Boolean>
) : PdfThumbnailCache.ThumbnailCallback {

    override fun onResult(pdfData: PdfData) {
        val noDelay = 0.toLong()
        // This is set before anything is posted, so a start task that has not yet run will skip
        // the dialog.
        this.cancelled.element = true
        // The handler waits 200 ms only if a dialog was actually shown. Otherwise it hides the
        // dialog at once.
        val delay = if (this.running.element) 200.toLong() else noDelay
        this.handler.postDelayed(Runnable {
            CompressUtil.setDialogVisible(this.result.element, this.scope, false)
            this.model.dataStatus = pdfData.status
            // -2 shows a toast and resumes false. -1 records the page count and resumes true. 0 and unknown
            // codes resume false. 1 resumes with the access check's result.
            when (pdfData.status) {
                -2 -> {
                    // The toast is launched on Main because the handler's looper thread is not
                    // known here.
                    scope.launch(Dispatchers.Main) {
                        val message = scope.getString(R.string.file_compress_fail)
                        toastOnUi(scope, message)
                    }
                    resumeSafely(this.task, false)
                }

                -1 -> {
                    this.model.pageCount = pdfData.pageSize
                    resumeSafely(this.task, true)
                }

                0 -> {
                    resumeSafely(this.task, false)
                }

                1 -> {
                    // The access check may block, so it runs on IO, and the task is resumed from
                    // that thread.
                    scope.launch(Dispatchers.IO) {
                        val exists = CompressUtil.checkPdfAccess(scope, model)
                        resumeSafely(task, exists)
                    }
                }

                else -> {
                    resumeSafely(this.task, false)
                }
            }
        }, delay)
    }
}
