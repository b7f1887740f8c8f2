/*
 * Switches the current page's crop between a cleared state, its stored auto points and a
 * full-image manual selection, then refreshes that page's view and option states.
 */
package app.crop

import app.imagecrop.CropData

/** Toggle between select-whole-image and auto-cropped state. */
internal class SelectWholeToggle(
    private val activity: BaseCropActivity,
    private val whole: Boolean
) {
    suspend fun run() {
        val page = activity.getCurrentPage() ?: return
        if (whole) {
            // Drops all crop data when it was auto-captured or the page has no auto points;
            // otherwise only the manual points are removed, so the stored auto points apply again.
            val hasAutoCrop = page.cropData?.isAutoCaptured == true
                || !CropData.hasAutoCropPoints(page)
            if (hasAutoCrop) {
                page.cropData = null
                activity.refreshPage(activity.currentPage)
            } else {
                page.cropData?.manualCropPointList = null
                activity.updateOptionStates(activity.currentPage)
                activity.pagerAdapter?.onPageChanged(activity.currentPage)
            }
        } else {
            if (page.cropData == null) {
                // Creates empty crop data first so the manual points have a holder.
                page.cropData = CropData(null)
            }
            // Full-image corners: top-left, top-right, bottom-left, bottom-right
            page.cropData?.manualCropPointList = arrayListOf(
                0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f
            )
            activity.updateOptionStates(activity.currentPage)
            activity.pagerAdapter?.onPageChanged(activity.currentPage)
        }
    }
}
