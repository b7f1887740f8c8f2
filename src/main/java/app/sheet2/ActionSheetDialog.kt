/*
 * Shows a bottom sheet with a title and two buttons. Each button closes the sheet first and then
 * reports to an optional ActionListener.
 */
package app.sheet2

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.setOnSafeClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ActionSheetDialog(
    val act: Activity,
    val text: String?,
    val listener: ActionListener?
) : BaseAppBottomSheetDialog(act, R.style.AppBottomSheet) {

    interface ActionListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
    }

    override fun getLayoutId(): Int {
        return R.layout.sheet_action
    }

    override fun initViews() {
    }

    override fun bindViews() {
        findViewById<View>(R.id.btn_scan)?.let {
            it.setOnSafeClickListener(600L) {
                // Dismissing first closes the sheet before the listener acts. If the listener is
                // null, the tap only closes the sheet.
                dismiss()
                listener?.onPrimaryAction()
            }
        }

        findViewById<View>(R.id.btn_import)?.let {
            it.setOnSafeClickListener(600L) {
                dismiss()
                listener?.onSecondaryAction()
            }
        }

        // A null text leaves the title empty, because TextView treats null as empty text.
        findViewById<AppCompatTextView>(R.id.sheetTitle)
            ?.setText(text)
    }

    companion object {

        const val DEFAULT_INDEX = 0
    }
}
