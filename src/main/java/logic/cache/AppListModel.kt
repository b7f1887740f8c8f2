/*
 * Handles the thumbnail cache's result for one PDF check. It stores the status on the file,
 * dismisses any progress dialog and resumes the suspended check with whether the file can be
 * opened. It shares the resultReceived, dialogShown and dialog refs with the delayed dialog
 * runnable in CheckAllPdfsContinuation.
 */
package logic.cache

import android.os.Handler
import app.dialog2.BaseActivity
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

internal class AppListModel(
    private val resultReceived: Ref.BooleanRef,
    private val handler: Handler,
    private val dialogShown: Ref.BooleanRef,
    private val dialog: Ref.ObjectRef<Any?>,
    private val activity: BaseActivity,
    private val file: MediaFileModel,
    private val continuation: CancellableContinuation<Boolean>,
    private val onCorrupted: (() -> Unit)?,
) : PdfThumbnailCache.ThumbnailCallback {
    override fun onResult(pdfData: PdfData) {
        // This is set before anything is posted, so if the delayed dialog runnable has not run
        // yet, it sees the result and shows no dialog.
        resultReceived.element = true
        fun run() {
            // The dialog ref stays null when no dialog was shown, and showOrDismiss ignores null.
            CheckRecordContinuation.showOrDismiss(dialog.element, activity, false)
            val status = pdfData.status
            // Caching the status on the file lets later onPDF2ImgPassed calls return without
            // checking the file again.
            file.pwdStatus = status
            when (status) {
                // Opened without a password, page count is known
                -1 -> {
                    file.pages = pdfData.pageSize
                    resumeSafely(continuation, true)
                }

                // Password required
                1 -> {
                    // authenticateFile may prompt for a password, and the continuation waits until
                    // it returns.
                    activity.launch(Dispatchers.IO) {
                        val result = CheckRecordContinuation.authenticateFile(activity, file)
                        resumeSafely(continuation, result)
                    }
                }

                -2 -> {
                    activity.launch(Dispatchers.Main) {
                        onCorrupted?.invoke()
                    }
                    // This resumes with false at once, without waiting for onCorrupted to run on
                    // Main.
                    resumeSafely(continuation, false)
                }

                else -> {
                    // Any other status resumes with false and calls no callback.
                    resumeSafely(continuation, false)
                }
            }
        }
        // Give a just-shown progress dialog a moment before dismissing it
        val delay = if (dialogShown.element) 200L else 0L
        handler.postDelayed({
            run()
        }, delay)
    }
}
