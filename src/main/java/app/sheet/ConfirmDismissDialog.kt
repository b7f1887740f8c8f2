/*
 * A bottom sheet with two buttons, tv_apply_all and tv_apply_current. They are wired to
 * ClickListener and TaggedClickListener with this sheet and fixed integers, and the sheet also
 * gets a DismissListener. ConfirmDismissDialogFactory builds and shows the sheet in one call and
 * returns it. isConfirmed is a public flag that starts false.
 */
package app.sheet

import android.view.View
import app.ai.dialog.DismissListener
import app.anim.TaggedClickListener
import app.base2.BaseAppActivity
import app.ui2.ClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ConfirmDismissDialog(
    activity: BaseAppActivity,
    val listener: ConfirmDismissListener? = null
) : BaseAppBottomSheetDialog(activity, R.style.MyAnimBottomDialogTheme) {

    var isConfirmed = false

    override fun getLayoutId() = R.layout.dialog_confirm_dismiss

    override fun onPrepare() {
    }

    override fun bindViews() {
        findViewById<View>(R.id.tv_apply_all)?.setOnClickListener(
            ClickListener(this, 21)
        )
        findViewById<View>(R.id.tv_apply_current)?.setOnClickListener(
            TaggedClickListener(this, 27)
        )
        setOnDismissListener(DismissListener(this, 3))
    }

    object ConfirmDismissDialogFactory {
        fun create(
            activity: BaseAppActivity,
            listener: ConfirmDismissListener? = null
        ): ConfirmDismissDialog {
            // The returned sheet is already showing when the caller receives it.
            val saveErrorDialog = ConfirmDismissDialog(activity, listener)
            saveErrorDialog.showDialog()
            return saveErrorDialog
        }
    }

    interface ConfirmDismissListener {
        fun onConfirm()

        fun onCancel()

        fun onDismiss()
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
