/*
 * Bottom sheet dialog for crop options whose layout depends on compact; its OK button, cancel
 * button and dismiss event each get their own listener object, and each listener receives this
 * dialog.
 */
package app.crop

import android.view.View
import app.bridge.CallbackDelegate
import app.ui.dispatch.DialogActionListener
import app.ui2.ClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity

class CropOptionsDialog(
    activity: CutActivity,
    val options: CallbackDelegate,
    private val compact: Boolean
) : BaseAppBottomSheetDialog(activity, R.style.AppBottomSheetDialog) {

    companion object {
        const val MODE_NAMED = 0
    }

    var dismissed = false

    /**
     * compact true uses dialog_option_cut, false uses dialog_option_cut_long.
     */
    override fun getLayoutId(): Int =
        if (compact) R.layout.dialog_option_cut else R.layout.dialog_option_cut_long

    override fun initViews() {}

    override fun bindListeners() {
        findViewById<View?>(R.id.btn_ok)?.setOnClickListener(DialogActionListener(this, 11))
        findViewById<View?>(R.id.btn_cancel)?.setOnClickListener(ClickListener(this, 11))
        // Dismiss handling goes through LoaderRegistry with MODE_NAMED, which is 0.
        setOnDismissListener(LoaderRegistry(this, MODE_NAMED))
    }
}
