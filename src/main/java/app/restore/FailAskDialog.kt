/*
 * Shows a bottom sheet that cannot be cancelled and offers to restore or remove an unfinished
 * document. It logs when it is shown and passes the choice to the RestoreDialogHelper it was
 * given. getLayoutId, setupDialog and bindViews override hooks of the base dialog. Each button
 * calls the helper first and then dismisses the sheet.
 */
package app.restore

import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.ViewUtils
import app.context.DialogKeyListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.RestoreDialogHelper

class FailAskDialog(activity: MainActivity, val listener: RestoreDialogHelper) : BaseAppBottomSheetDialog(activity) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_fail_ask
    }

    override fun setupDialog() {
        // Cancel gestures do not close the sheet, and key events go to the listener set at the end
        // of bindViews.
        setCancelable(false)
        AnalyticsTracker.logAction("pdfcreate_fail_ask", "FailAsk_show")
    }

    override fun bindViews() {
        findViewById<View?>(R.id.btn_restore)?.let {
            // The 600 ms debounce stops a fast double tap from calling onRestore twice.
            ViewUtils.setOnDebouncedClickListener(it, 600L) {
                listener.onRestore()
                dismiss()
            }
        }
        findViewById<View?>(R.id.btn_remove)?.let {
            ViewUtils.setOnDebouncedClickListener(it, 600L) {
                AnalyticsTracker.logAction("pdfcreate_fail_ask", "FailAsk_remove_click")
                listener.onRemove()
                dismiss()
            }
        }
        setOnKeyListener(DialogKeyListener(this, 1))
    }
}
