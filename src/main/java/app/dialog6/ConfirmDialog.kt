/*
 * Bottom sheet built from R.layout.dialog_confirm that holds a positive and a negative callback.
 * initViews attaches click handlers to the confirm and cancel views when they exist, plus a cancel
 * listener, and logShown records nothing.
 */
package app.dialog6

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.action.ClickHandler
import app.ai.dialog.CancelDispatcher
import app.compat.ViewUtils
import app.filter.ViewClickHandler as DialogClickHandler
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ConfirmDialog(
    context: FragmentActivity,
    val onPositive: () -> Unit,
    val onNegative: () -> Unit
) : BaseAppBottomSheetDialog(context, R.style.BaseAppBottomSheetDialogTheme) {

    /**
     * setup() runs inside the constructor, so onPositive and onNegative are already set, but any
     * property initializer placed below this block would not yet have run.
     */
    init { setup() }

    /** The confirm step, under the name the confirm click reads. */
    val onConfirm: (() -> Unit)? get() = onPositive

    override val layoutRes: Int
        get() = R.layout.dialog_confirm

    override fun logShown() {
    }

    override fun initViews() {
        val confirm = findViewById<View>(R.id.confirm_tv_ok)
        confirm?.let {
            ViewUtils.setSingleClickListener(it, 600L, DialogClickHandler(this@ConfirmDialog, 12))
        }

        val cancel = findViewById<View>(R.id.confirm_tv_cancel)
        cancel?.let {
            ViewUtils.setSingleClickListener(it, 600L, ClickHandler(this@ConfirmDialog, 9))
        }

        setOnCancelListener(CancelDispatcher(this, 2))
    }
}
