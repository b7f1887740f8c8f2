/*
 * Delays showing and hiding a loading indicator through two flags on a main-looper handler. The
 * show is posted after 300 ms.
 */
package app.crop

import android.os.Handler
import android.os.Looper
import app.dispatch4.DispatchRunnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class LoadingHelper {
    val handler = Handler(Looper.getMainLooper())
    val delayMillis: Long = 300
    var delayPending = false
    var finished = false

    companion object {
        /**
         * Both flags are cleared before posting, so state from an earlier show does not carry
         * over.
         */
        fun scheduleShow(loadingHelper: LoadingHelper, action: () -> Unit) {
            val delay = loadingHelper.delayMillis
            loadingHelper.delayPending = false
            loadingHelper.finished = false
            loadingHelper.handler.postDelayed(DispatchRunnable(11, loadingHelper, action), delay)
        }

        /** [scheduleShow] with a UI action whose result is not used. */
        fun scheduleShow(loadingHelper: LoadingHelper, action: app.ui.dispatch.UiActionDispatcher) =
            scheduleShow(loadingHelper) { action() }
    }

    /**
     * Sets finished first. If delayPending is set, it is cleared and the action waits the same 300
     * ms before running; otherwise the action runs at once.
     */
    suspend fun finishShow(action: () -> Unit) {
        finished = true
        if (!delayPending) {
            action()
        } else {
            delayPending = false
            withContext(Dispatchers.IO) { delay(delayMillis) }
            action()
        }
    }
}
