package app.dialog

import android.app.Activity
import android.view.View
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Confirm/cancel bottom sheet with a single positive action.
 */
class SimpleConfirmDialog(
    activity: Activity,
    val listener: ActionListener?,
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    /** Single-action callback invoked on confirm. */
    interface ActionListener {
        /** Perform the primary action. */
        fun onAction()
    }

    override val layoutRes: Int
        get() = R.layout.dialog_simple_confirm

    override fun onPrepareLayout() {}

    override fun bindViews() {
        findViewById<View>(R.id.dialog_btn_cancel)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.dialog_btn_confirm)?.setOnClickListener {
            listener?.onAction()
            dismiss()
        }
    }

    // ─── Factory ─────────────────────────────────────────────────────────────

    companion object SimpleLauncher {
        /** Create, attach listener, and show the simple confirm dialog. */
        fun show(activity: Activity, listener: ActionListener?): SimpleConfirmDialog =
            SimpleConfirmDialog(activity, listener).also { it.showDialog() }
    }
}
