/*
 * Computes and stores auto-crop points for the page at index off the main thread, reusing existing
 * points unless whole is set. Pages ahead of the current one are processed silently. The current
 * page and earlier ones show a blocking dialog and refresh the UI afterwards.
 */
package app.crop

import app.ui.click.MultiRoleCallback
import app.imagecrop.CropData
import app.dialog.TransparentDialog
import kotlinx.coroutines.Dispatchers

/** Start auto-crop processing for a single page. */
internal class StartAutoCropCoroutine(
    private val index: Int,
    private val activity: BaseCropActivity,
    private val whole: Boolean
) {
    suspend fun run() {
        if (index < 0 || index >= activity.pages.size) return
        val page = activity.pages[index]
        // Manual points are cleared in every path past the range check, so the page falls back to
        // auto points.
        page.cropData?.manualCropPointList = null
        if (CropData.hasAutoCropPoints(page) && !whole) {
            if (index == activity.currentPage) {
                activity.updateOptionStates(activity.currentPage)
                activity.pagerAdapter?.onPageChanged(index)
            }
            return
        }
        // The callback is created once and reused for later pages.
        if (activity.multiRoleCallback == null) {
            activity.multiRoleCallback = MultiRoleCallback(3, false)
        }
        // E.g. with currentPage 2, index 4 takes this silent path, while index 2 or 1 shows the
        // dialog.
        if (activity.currentPage < index) {
            val deferred = kotlinx.coroutines.withContext(Dispatchers.IO) {
                val rawPath = if (page.hasRawFile(activity)) page.getRawPath(activity)
                else page.processingPicPath ?: ""
                activity.multiRoleCallback!!.fetchBitmap(activity, rawPath, page.lastEditTime)
            }
            val autoList = ArrayList(deferred)
            CropData.setAutoCropPoints(page, autoList, false)
        } else {
            // The dialog is created at most once and is only shown if it is not already showing.
            if (activity.cropHelper == null || !activity.cropHelper!!.isShowing) {
                if (activity.cropHelper == null) {
                    activity.cropHelper = TransparentDialog.TransparentLauncher.show(activity)
                }
                activity.cropHelper?.show()
            }
            val deferred = kotlinx.coroutines.withContext(Dispatchers.IO) {
                val rawPath = if (page.hasRawFile(activity)) page.getRawPath(activity)
                else page.processingPicPath ?: ""
                activity.multiRoleCallback!!.fetchBitmap(activity, rawPath, page.lastEditTime)
            }
            val autoList = ArrayList(deferred)
            CropData.setAutoCropPoints(page, autoList, false)
            // Skips the UI work when the activity is finishing; the points are stored either way.
            if (!activity.isFinishing) {
                activity.cropHelper?.dismiss()
                activity.onPageReady()
                if (index == activity.currentPage) {
                    activity.updateOptionStates(index)
                }
                activity.pagerAdapter?.onPageChanged(index)
            }
        }
    }
}
