package aitask

import app.ai.filter.RetryCallback

/**
 * A second waiter on a page's server request: hands the end of the request on to [callback],
 * under its own [retry] flag.
 */
class TaskOptions(retry: Boolean, private val callback: RetryCallback) : RetryCallback(retry) {
    override fun onComplete(success: Boolean) = callback.onComplete(success)

    override fun onCancel() = callback.onCancel()
}
