/*
 * An add-file scan prompt on dialog_add_file_prompt_scan, and unlike the other sheets here its
 * logShow records nothing. Both buttons only dismiss it and outside touches are ignored.
 * Launcher.show builds the sheet, shows it and returns it, and no choice is reported to anyone.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class ScanPromptDialog(
    val activity: Activity,
    val mode: Int
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_add_file_prompt_scan

    override fun logShow() {
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            dismiss()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            dismiss()
        }
        setCanceledOnTouchOutside(false)
    }

    object Launcher {
        fun show(activity: Activity, mode: Int): ScanPromptDialog {
            val dialog = ScanPromptDialog(activity, mode)
            dialog.showDialog()
            return dialog
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
