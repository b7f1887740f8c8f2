/*
 * Bottom sheet that uses the same debug layout as DebugLayoutDialog. It hands the dialog and its
 * root view to ExecuteRunnable with selector 2, posted to the root view. Any feedback answer
 * dismisses the sheet.
 */
package app.debug.click

import android.widget.RelativeLayout
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugActivity
import app.ui.click.AskFeedbackView
import runnable.ExecuteRunnable

class DebugPreviewDialog(val activity: DebugActivity) :
    BaseAppBottomSheetDialog(activity, R.style.AppTheme_DialogBottomSheet),
    AskFeedbackView.FeedbackListener {
    override val layoutRes: Int
        get() = R.layout.dialog_debug_layout

    override fun prepareViews() {}
    override fun bindViews() {
        val rl_debug_root = findViewById<RelativeLayout>(R.id.rl_debug_root)
        // The 2 is ExecuteRunnable's selector, not a DeferredActionRunnable type.
        rl_debug_root?.post(ExecuteRunnable(2, this, rl_debug_root))
    }

    // An answer on the previewed prompt ends the preview.
    override fun onPositiveFeedback(feedback: String) = dismiss()

    override fun onNegativeFeedback(feedback: String) = dismiss()
}
