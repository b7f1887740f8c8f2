/*
 * Shows a two-button bottom sheet and forwards a tap on btn_done to onFirstOption and a tap on
 * btn_second_choice to onSecondOption, each through ViewUtils.setOnSingleClickListener with 600
 * ms; neither tap closes the sheet, so the listener has to dismiss it.
 */
package app.ai.dialog

import android.app.Activity
import android.view.View
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ChoiceBottomSheetDialog(
    activity: Activity,
    val listener: SheetChoiceListener
) : BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_choice_bottom_sheet

    override fun initData() {
        // No additional setup needed
    }

    override fun initViews() {
        findViewById<View>(R.id.btn_done)?.let {
            ViewUtils.setOnSingleClickListener(it, 600L) { listener.onFirstOption() }
        }
        val secondBtn: View? = findViewById(R.id.btn_second_choice)
        
        secondBtn?.let {
            ViewUtils.setOnSingleClickListener(it, 600L) { listener.onSecondOption() }
        }

        // Cancelling the sheet reaches neither callback.
        setOnCancelListener { }
    }

    interface SheetChoiceListener {
        fun onFirstOption()
        fun onSecondOption()
    }
}
