package ui.dialog3

import android.app.Activity
import android.view.View
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * Bottom sheet dialog that is closed with its close button.
 */
class SimpleBottomSheetDialog(activity: Activity, theme: Int) : BaseAppBottomSheetDialog(activity, theme) {

    override val layoutRes: Int
        get() = R.layout.dialog_simple_bottom_sheet

    override fun initData() {
    }

    override fun bindViews() {
        // Clicks on the close button are throttled to one per 600 ms, so quick repeat taps do not
        // dismiss twice.
        findViewById<View?>(R.id.close_btn)?.let { closeButton ->
            ViewUtils.setThrottledClickListener(closeButton, 600L) {
                super.dismiss()
            }
        }
    }
    
    companion object {
        /** A close click handed on by a shared click action: the sheet goes away. */
        @JvmStatic
        fun dismissOnClick(dialog: SimpleBottomSheetDialog, view: View) {
            dialog.dismiss()
        }

        /** The same as [Factory.create]. */
        fun create(activity: Activity): SimpleBottomSheetDialog = Factory.create(activity)
    }

    object Factory {
        /**
         * Builds the dialog with the full-screen sheet theme and calls initialize before returning
         * it.
         */
        fun create(activity: Activity): SimpleBottomSheetDialog {
            return SimpleBottomSheetDialog(activity, R.style.ImportFullScreenBottomSheetDialogTheme).apply {
                initialize()
            }
        }
    }
}
