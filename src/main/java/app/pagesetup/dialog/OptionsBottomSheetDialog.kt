/*
 * A bottom-sheet dialog that shows the PDF options layout and gives its cancel and confirm buttons
 * click listeners built from this dialog and an integer code.
 */
package app.pagesetup.dialog

import android.app.Activity
import android.view.View
import app.ui.click.MultiRoleCallback
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.view.ItemClickListener
import signature.ActionClickListener
import zalrorio.scan.pdf.scanner.free.R

class OptionsBottomSheetDialog(
    activity: Activity,
    val listener: MultiRoleCallback
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    override fun getLayoutId(): Int = R.layout.dialog_pdf_options

    /**
     * Nothing needs preparing before the views are bound.
     */
    override fun setupContent() {
    }

    override fun bindViews() {
        // The safe call skips wiring when the inflated layout has no such button.
        findViewById<View>(R.id.dialog_btn_cancel)?.setOnClickListener(ActionClickListener(this, 12))
        findViewById<View>(R.id.dialog_btn_confirm)?.setOnClickListener(ItemClickListener(this, 5))
    }
}
