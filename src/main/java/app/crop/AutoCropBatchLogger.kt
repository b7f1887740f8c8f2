/*
 * Logs a batch auto-crop event only when there is more than one page, passing checked count and
 * page total joined, e.g. 3 of 5 gives "3_5".
 */
package app.crop

import app.media.DispatchHandler

/** Log batch auto-crop statistics. */
internal class AutoCropBatchLogger(
    private val activity: BaseCropActivity
) {
    suspend fun run() {
        if (activity.pages.size > 1) {
            val count = activity.countCheckedPages()
            val total = activity.pages.size
            val param = "${count}_$total"
            DispatchHandler.logConcat("autocrop_batch_", param, "log", "autocrop_batch")
        }
    }
}
