/*
 * Shows an informational bottom sheet whose done button dismisses it and whose back icon runs
 * onBackPressed, and reports its dismissal to SheetDismissListener; Factory.show builds it and
 * calls showSafely in one step.
 */
package app.ai.dialog

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class InfoBottomSheetDialog(
    val activity: Activity,
    val listener: SheetDismissListener
) : BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_bottom_sheet_info

    override fun initData() {
    }

    override fun initViews() {
        findViewById<View>(R.id.btn_done)?.let {
            ViewUtils.setOnSingleClickListener(it, 600L) { dismiss() }
        }

        findViewById<AppCompatTextView>(R.id.tv_description)?.apply {
            // The string resource is formatted with the literal "24" as its argument.
            text = activity.getString(R.string.bottom_sheet_info_desc, "24")
        }

        findViewById<View>(R.id.iv_back)?.let { iv ->
            ViewUtils.setOnSingleClickListener(iv, 600L) {
                onBackPressed()
            }
        }

        // Set as a dismiss listener, so the done button's dismiss() and any other dismissal all
        // report through this one call.
        setOnDismissListener { listener.onDismiss() }
    }

    companion object Factory {
        fun show(
            activity: Activity,
            listener: SheetDismissListener
        ): InfoBottomSheetDialog {
            return InfoBottomSheetDialog(activity, listener).apply {
                showSafely()
            }
        }
    }

    interface SheetDismissListener {
        fun onDismiss()
    }
}
