/*
 * Bottom sheet with cancel and confirm buttons: confirm calls the listener's onConfirm and then
 * closes the sheet, while cancel only closes it. Launcher.create builds the sheet, shows it and
 * returns it, so callers need not call showDialog themselves.
 */
package app.dialogs

import android.app.Activity
import android.view.View
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ConfirmSheet(
    activity: Activity,
    private val listener: ConfirmListener
) : BaseAppBottomSheetDialog(activity, R.style.DialogStyle) {

    override fun getLayoutResId(): Int = R.layout.app_dialog_bottom_delete

    override fun prepareContent() {}

    override fun bindViews() {
        val cancelButton = findViewById<View?>(R.id.app_btn_cancel)
        cancelButton?.setOnClickListener { dismiss() }

        val confirmButton = findViewById<View?>(R.id.app_btn_confirm)
        confirmButton?.setOnClickListener {
            listener.onConfirm()
            dismiss()
        }
    }

    interface ConfirmListener {
        fun onConfirm()
    }

    companion object Launcher {
        fun create(activity: Activity, listener: ConfirmListener): ConfirmSheet {
            val sheet = ConfirmSheet(activity, listener)
            sheet.showDialog()
            return sheet
        }
    }
}
