/*
 * Bottom sheet that previews the feedback banner on the debug layout. bindViews posts a type 0
 * DeferredActionRunnable to the root view, and that runnable builds a FeedbackBannerView inside it
 * when the post runs. Any feedback answer dismisses the sheet.
 */
package app.debug.click

import android.widget.RelativeLayout
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugActivity
import app.ui.click.AskFeedbackView

class DebugLayoutDialog(
    val activity: DebugActivity,
) :
    BaseAppBottomSheetDialog(activity, R.style.AppTheme_DialogBottomSheet),
    AskFeedbackView.FeedbackListener {
    override val layoutRes: Int
        get() = R.layout.dialog_debug_layout

    override fun prepareViews() {}
    override fun bindViews() {
        val rl_debug_root = findViewById<RelativeLayout>(R.id.rl_debug_root)
        // Posting defers the build until the view's queue runs it. If the root view is missing,
        // nothing is posted.
        rl_debug_root?.post(DeferredActionRunnable(0, this, rl_debug_root))
    }

    // An answer on the previewed banner ends the preview.
    override fun onPositiveFeedback(feedback: String) = dismiss()

    /**
     * The feedback text is ignored either way.
     */
    override fun onNegativeFeedback(feedback: String) = dismiss()
}
