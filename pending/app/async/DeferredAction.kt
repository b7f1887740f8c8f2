/*
 * Every field is typed Any and cast back inside run, so each cast only holds for the constructor
 * that set the mode. The worker constructor fills holder and payload with futures and host with a
 * WorkWrapper. The reader constructor fills them with two boolean refs and the activity. A run on
 * an instance mixed any other way fails with a ClassCastException.
 */
package app.async

import android.view.View
import androidx.work.impl.utils.futures.SettableFuture as ResultFuture
import app.share.ActionRunnable
import androidx.work.Logger as WorkLogger
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

// Mode 0 starts a worker once the awaited future is done; mode 1 ends the reader's loading state.
class DeferredAction : Runnable {
    /**
     * Fixed by the constructor: 0 for the WorkWrapper one, 1 for the BooleanRef one; run treats
     * any value other than 0 as the reader case.
     */
    val mode: Int
    val holder: Any
    val payload: Any
    val host: Any

    constructor(holder: Ref.BooleanRef, payload: Ref.BooleanRef, activity: PDFReaderActivity) {
        mode = 1
        this.holder = holder
        this.payload = payload
        host = activity
    }

    override fun run() {
        when (mode) {
            0 -> {
                val deferred = payload as ResultFuture<Any?>
                val wrapper = host as WorkWrapper
                try {
                    (holder as ResultFuture<*>).get()
                    WorkLogger.get().debug(WorkWrapper.TAG, "Starting work for " + wrapper.info.name)
                    val workerResult = wrapper.worker.startWork()
                    wrapper.result = workerResult
                    // setFuture makes deferred complete with whatever outcome the worker's own
                    // future later reaches.
                    deferred.setFuture(workerResult)
                } catch (e: Throwable) {
                    // Any throwable from the wait, the logger or startWork ends the deferred
                    // future exceptionally instead of leaving it pending.
                    deferred.setException(e)
                }
            }

            else -> {
                (holder as Ref.BooleanRef).element = true
                // The holder flag is raised before this flag is read, so observers of holder see
                // it even on the delayed path.
                val reload = (payload as Ref.BooleanRef).element
                val activity = host as PDFReaderActivity
                if (reload) {
                    // When a reload is wanted, the activity is not released yet: ActionRunnable
                    // with code 5 is posted 200 ms later on the activity's handler.
                    activity.handler.postDelayed(ActionRunnable(activity, 5), 200L)
                } else {
                    // Safe calls skip views that are null, but onLoadingFinished still runs.
                    activity.loadingLayout?.visibility = View.GONE
                    activity.actionView?.isEnabled = true
                    activity.onLoadingFinished()
                }
            }
        }
    }

    constructor(wrapper: WorkWrapper, holder: ResultFuture<*>, payload: ResultFuture<*>) {
        mode = 0
        host = wrapper
        this.holder = holder
        this.payload = payload
    }
}
