/*
 * Handles clicks on the multi-page erase screen. Mode 0 logs usage events and saves the results,
 * and any other value switches to AI erase mode and updates the panels to match.
 */
package app.removebg.listeners

import androidx.core.view.isVisible
import app.analytics.AnalyticsTracker
import app.analytics2.UsageTracker
import app.enums.FilterOperation
import app.scan.ScanHelpers
import zalrorio.scan.pdf.scanner.free.logic.removebg.BaseEraseActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.DrawingImageView
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity

class RemoveBgPagesClickListener(
    private val activity: RemoveBgPagesActivity,
    private val mode: Int,
) : Function1<Any, Unit> {
    override fun invoke(arg: Any): Unit = with(activity) {
        when (mode) {
            0 -> {
                // The import event is logged only for a create-new edit not opened from preview,
                // and the usage report below covers the from-preview case.
                if (editInfo?.operation == FilterOperation.CREATE_NEW && !launchConfig().fromPreview) {
                    AnalyticsTracker.logAction("corefeature_use", "feature_ok_importimg")
                }
                if (ScanHelpers.isCreateNew(editInfo) && launchConfig().fromPreview) {
                    UsageTracker.reportEraseUsage(activity, "pre_ok")
                }
                // This event is logged on every save click, whatever the edit type.
                AnalyticsTracker.logAction("corefeature_use", "feature_ok_erase")
                saveResults()
            }

            else -> {
                // The draw mode is set on both the activity and the adapter so that the two agree
                // when pages are drawn later.
                drawMode = DrawingImageView.DrawMode.AiErase
                pageAdapter?.drawMode = DrawingImageView.DrawMode.AiErase

                // Selection is cleared in the adjust panel and set on the AI erase panel's
                // children.
                BaseEraseActivity.setChildrenSelected(llAdjustPanel, false)
                BaseEraseActivity.setChildrenSelected(llAiErase, true)

                llRemoveSeekBar?.isVisible = false
                tvEraseTitle?.isVisible = true
                // The draw mode itself is sent as the payload, and only the current page is
                // notified.
                pageAdapter?.notifyItemChanged(currentPosition, DrawingImageView.DrawMode.AiErase)
                showRemoveGuide(false)
            }
        }
    }
}
