/*
 * Minimal bottom sheet that inflates dialog_layout_bottom_sheet with the caller's theme and does
 * no view setup.
 */
package app.debug.click

import android.app.Activity
import app.ui.click.AskFeedbackView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * simple BottomSheetDialog
 */
class SimpleBottomSheetDialog(activity: Activity, themeResId: Int) :
    BaseAppBottomSheetDialog(activity, themeResId), AskFeedbackView.FeedbackListener {
    override val layoutRes: Int
        get() = R.layout.dialog_layout_bottom_sheet

    override fun prepareViews() {}
    /**
     * With both setup hooks empty, the layout is shown exactly as inflated.
     */
    override fun bindViews() {}

    /** A debug preview: feedback from its views is not acted on. */
    override fun onPositiveFeedback(feedback: String) {}
    override fun onNegativeFeedback(feedback: String) {}
}
