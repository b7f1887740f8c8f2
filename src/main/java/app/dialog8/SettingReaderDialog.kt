/*
 * A reader setting sheet on dialog_setting_reader that logs the reader setting event and reports
 * to SettingReaderCallback. tvFirst dismisses before calling onAllow. tvSecond calls onCancel but
 * leaves the sheet up. There is no cancel listener, so a cancel closes the sheet without telling
 * the callback.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class SettingReaderDialog(
    val activity: Activity,
    val listener: SettingReaderCallback
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_setting_reader

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_setting_show_reader")
    }

    override fun setupViews() {
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            // onCancel runs while the sheet is still shown.
            listener.onCancel()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            dismiss()
            listener.onAllow()
        }
    }

    object Launcher {
        fun show(
            context: Activity,
            mainDialogDismissListener: SettingReaderCallback
        ): SettingReaderDialog {
            val dialog = SettingReaderDialog(context, mainDialogDismissListener)
            dialog.showDialog()
            return dialog
        }
    }

    interface SettingReaderCallback {
        fun onAllow()
        fun onCancel()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
