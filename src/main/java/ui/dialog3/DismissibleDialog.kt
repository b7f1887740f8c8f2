package ui.dialog3

import android.app.Activity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * A sheet whose owner wants to hear when the user backs out of it: the cancel dispatcher calls
 * [dismissCallback] on a cancel.
 */
abstract class DismissibleDialog(activity: Activity, theme: Int = 0) : BaseAppBottomSheetDialog(activity, theme) {

    @JvmField
    var dismissCallback: OnDismissCallback? = null

    fun interface OnDismissCallback {
        fun onDismiss()
    }
}
