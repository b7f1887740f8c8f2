package app.cancel

import app.ai.filter.RetryCallback

/** Tells a request's callback, on the thread it is posted to, that the request was cancelled. */
class CancelNotify(private val target: RetryCallback, private val kind: Int) : Runnable {
    override fun run() {
        target.onCancel()
    }
}
