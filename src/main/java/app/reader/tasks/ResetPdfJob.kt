/*
 * Runs a PDF reset behind the reader's loading display. ResetPdfJob schedules the display with a
 * UiActionDispatcher over the callback. It then launches ResetPdfWorker on the IO dispatcher with
 * an ActivityCallback wrapping the same callback, and ResetPdfInnerJob later finishes the display.
 */
package app.reader.tasks

import android.view.View
import app.callbacks.ActivityCallback
import app.crop.LoadingHelper
import app.ui.dispatch.UiActionDispatcher
import app.share.DispatchSupplier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class ResetPdfJob(
    private val activity: PDFReaderActivity,
    private val callback: (Boolean) -> Unit
) {
    operator fun invoke() {
        val ttact = activity
        LoadingHelper.scheduleShow(
            ttact.loadingHelper,
            UiActionDispatcher(callback, 15)
        )
        // The try covers only building the callback and launching; failures inside the launched
        // worker are not caught here.
        try {
            val onReset = ActivityCallback(2, ttact, callback)
            ttact.launch(Dispatchers.IO) {
                ResetPdfWorker(ttact, onReset).invoke()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If the launch fails, the progress view is hidden directly.
            ttact.progressView?.visibility = View.GONE
        }
    }

}

/**
 * Run on the reader's scope when a reset is done: this ends the loading display and hands the
 * callback on through DispatchSupplier.
 */
class ResetPdfInnerJob(
    private val activity: PDFReaderActivity,
    private val callback: (Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.loadingHelper.finishShow(
            DispatchSupplier(
                3,
                callback,
                activity
            )
        )
    }
}
