package app.dialog

import android.view.View
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Bottom sheet shown from [CaptureActivity]; reports its state through [callback].
 */
class CaptureDialog(
    activity: CaptureActivity,
    val callback: CaptureActivity.DialogCallback,
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    override val layoutRes: Int
        get() = 2131558717

    override fun onPrepareLayout() {}

    override fun bindViews() {
        findViewById<View>(2131363638)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(2131363636)?.setOnClickListener {
            callback.setDialogShowing(false)
            dismiss()
        }

        setOnCancelListener {
            callback.setDialogShowing(false)
        }

        setOnDismissListener {
            callback.setDialogShowing(false)
        }

        callback.setDialogShowing(true)
    }
}
