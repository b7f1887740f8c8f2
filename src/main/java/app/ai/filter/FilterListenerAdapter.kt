package app.ai.filter

import app.callback.ResultNotify
import app.cancel.CancelNotify
import app.filter.FilterLoadTask

/**
 * Posts completion and cancel to CropCache.handler instead of calling target directly, so target
 * is notified on that handler's thread.
 */
class FilterListenerAdapter(
    private val target: FilterLoadTask
) : RetryCallback(false) {
    /**
     * Posts the result to the main handler.
     *
     * @param success `true` if the task finished successfully.
     */
    override fun onComplete(success: Boolean) {
        CropCache.handler.post(ResultNotify(target, success, 3))
    }

    override fun onCancel() {
        CropCache.handler.post(CancelNotify(target, 4))
    }
}
