/*
 * Handles clicks in the share-PDF preview dialog, with kind choosing the action. Kind 0 runs a
 * SharePicAction on the files selected in the preview adapter and logs the use, then always
 * dismisses the dialog and logs a click event. Every other kind forwards the click to the title
 * view.
 */
package app.fragment

import android.view.View
import app.analytics.AnalyticsTracker
import app.media.DispatchHandler
import app.share.SharePicAction

class SharePreviewClickHandler(
    val dialog: SharePdfPreviewBottomDialog,
    val kind: Int
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        when (kind) {
            0 -> {
                // A null adapter skips the share, but the dialog is still dismissed and the event
                // is still logged.
                dialog.previewAdapter?.let {
                    val selectedFiles = it.collectSelectedFiles()
                    AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_sharescan_jpg")
                    val shareState = dialog.shareState
                    SharePicAction(shareState, selectedFiles, 3067).run()
                }
                dialog.dismiss()
                val source = dialog.source
                // A non-empty source is appended with an underscore, so "home" gives "_home". An
                // empty source adds nothing.
                DispatchHandler.logConcat("share_jpg_click", if (source.length > 0) "_$source" else "", "log", "share")
            }
            else -> {
                dialog.titleText?.performClick()
            }
        }
    }
}
