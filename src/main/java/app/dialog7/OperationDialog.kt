/*
 * Shows a one-button bottom sheet that reports back only through Callback.onAction. Launcher.show
 * builds and shows it in one call and returns the instance. initViews routes both the tv_save tap
 * and a system cancel to onAction.
 */
package app.dialog7

import android.app.Activity
import android.view.View
import app.compat.setDebouncedClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class OperationDialog(
    val activity: Activity,
    val listener: Callback
) : BaseAppBottomSheetDialog(activity) {

    object Launcher {
        @JvmStatic
        fun show(activity: Activity, callback: Callback): OperationDialog {
            val dlg = OperationDialog(activity, callback)
            dlg.showDialog()
            return dlg
        }
    }

    override fun getLayoutResId() = R.layout.dialog_edit_pdf

    override fun initFields() {}

    override fun initViews() {
        findViewById<View>(R.id.tv_save)?.let {
            it.setDebouncedClickListener(600L) {
                listener.onAction()
                this.dismiss()
            }
        }
        // dismiss() does not trigger this listener, so a tap on tv_save calls onAction once, not
        // twice.
        setOnCancelListener { listener.onAction() }
    }

    interface Callback {
        fun onAction()
    }
}
