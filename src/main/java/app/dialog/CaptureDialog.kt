/*
 * Bottom sheet that keeps the caller's dialog-showing flag in step with its own visibility.
 * bindViews wires the buttons and listeners, then reports true. Confirming, cancelling or
 * dismissing reports false. The cancel button only dismisses and relies on the dismiss listener to
 * clear the flag.
 */
package app.dialog

import android.view.View
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.R

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Bottom sheet shown from [CaptureActivity]; reports its state through [callback].
 */
class CaptureDialog(
    activity: CaptureActivity,
    val callback: CaptureActivity.DialogCallback,
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    override val layoutRes: Int
        get() = R.layout.dialog_capture_confirm

    override fun onPrepareLayout() {}

    override fun bindViews() {
        findViewById<View>(R.id.dialog_btn_cancel)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.dialog_btn_confirm)?.setOnClickListener {
            // Confirm reports false here, and the dismiss that follows reports false again through
            // the dismiss listener, so the callback must accept repeats.
            callback.setDialogShowing(false)
            dismiss()
        }

        setOnCancelListener {
            callback.setDialogShowing(false)
        }

        setOnDismissListener {
            callback.setDialogShowing(false)
        }

        // This runs after the listeners are set, so every later close path can clear the flag.
        callback.setDialogShowing(true)
    }
}
