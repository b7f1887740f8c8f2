package app.iap

import android.os.Handler

/** Posted on [handler] when a billing call starts; runs [onTimeout] unless [cancel]led first. */
class TimeoutTask(private val handler: Handler, private val onTimeout: Runnable) : Runnable {
    override fun run() = onTimeout.run()

    companion object {
        /** Stops [task] once the call has answered. */
        @JvmStatic
        fun cancel(task: TimeoutTask) {
            task.handler.removeCallbacks(task)
        }
    }
}
