package app.fragment

import android.app.Activity
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * The first-share sheet: both of its buttons close it and go on with the share through
 * [shareListener] (the same object as [callback]).
 */
abstract class ShareSheetDialog(
    activity: Activity,
    val shareListener: ShareSheetListener?,
) : BaseAppBottomSheetDialog(activity) {

    /** Told when the user goes on with the share. */
    fun interface ShareSheetListener {
        fun onShare()
    }

    val callback: ShareSheetListener? get() = shareListener

    /** Closes the sheet and goes on with the share. */
    fun shareNow() {
        dismiss()
        shareListener?.onShare()
    }
}
