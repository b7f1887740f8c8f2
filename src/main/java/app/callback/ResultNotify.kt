package app.callback

import app.ai.filter.RetryCallback

/** Tells a request's callback, on the thread it is posted to, whether the request succeeded. */
class ResultNotify(
    private val target: RetryCallback,
    private val success: Boolean,
    private val kind: Int
) : Runnable {
    override fun run() {
        target.onComplete(success)
    }
}
