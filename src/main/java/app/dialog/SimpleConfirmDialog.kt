package app.dialog

import android.app.Activity
import android.view.View
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Confirm/cancel bottom sheet with a single positive action.
 */
class SimpleConfirmDialog(
    activity: Activity,
    val listener: ActionListener?,
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    /** Single-action callback invoked on confirm. */
    interface ActionListener {
        /** Perform the primary action. */
        fun onAction()
    }

    override val layoutRes: Int
        get() = 2131558714

    override fun onPrepareLayout() {}

    override fun bindViews() {
        findViewById<View>(2131363638)?.setOnClickListener {
            dismiss()
        }

        findViewById<View>(2131363636)?.setOnClickListener {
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
