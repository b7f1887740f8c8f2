/*
 * A reader refusal sheet on dialog_refuse_reader that reports to RefuseReaderCallback without
 * closing itself. tvFirst and a cancel both call onCancel2, and tvSecond calls onAllow2. Neither
 * button dismisses, so after a tap the sheet stays up until the callback's owner or a cancel
 * closes it.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import zalrorio.scan.pdf.scanner.free.R

class RefuseReaderDialog(
    val activity: Activity,
    val listener: RefuseReaderCallback
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_refuse_reader

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_refuse_show_reader")
    }

    override fun setupViews() {
        // tvFirst and the cancel path share onCancel2, so the callback cannot tell a tap from a
        // cancel. This button also uses a plain click listener rather than the 600L one.
        findViewById<View>(R.id.tvFirst)?.setOnClickListener {
            listener.onCancel2()
        }

        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            listener.onAllow2()
        }

        setOnCancelListener {
            listener.onCancel2()
        }

        setCanceledOnTouchOutside(false)
    }

    object Launcher {
        fun show(
            activity: Activity,
            mainDialogDismissListener: RefuseReaderCallback
        ): RefuseReaderDialog {
            val dialog = RefuseReaderDialog(activity, mainDialogDismissListener)
            dialog.showDialog()
            return dialog
        }
    }

    interface RefuseReaderCallback {
        fun onCancel2()
        fun onAllow2()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
