package app.pdfpicker

import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import app.base2.BaseAppDialog
import app.compat.ViewUtils
import app.ui.click.ClickActionHandler2
import zalrorio.scan.pdf.scanner.free.R

/**
 * Shows the progress of a picked PDF being prepared, with cancel and confirm; [callback] hears the
 * choice and the dismissal.
 */
class PdfPickerDialog(activity: Activity, val callback: Callback) : BaseAppDialog(activity) {

    /** The same as [callback]. */
    val listener: Callback get() = callback

    val progressTracker = ProgressTracker()

    override fun getLayoutId(): Int = R.layout.dialog_pdf_picker

    override fun initViews() {
        setCancelable(false)
    }

    override fun bindListeners() {
        progressTracker.start(findViewById(R.id.pdf_picker_progress))
        ViewUtils.setOnClick(findViewById<View>(R.id.pdf_picker_cancel), 600L, ClickActionHandler2(this, 17))
        findViewById<View>(R.id.pdf_picker_confirm)?.setOnClickListener {
            progressTracker.stop()
            callback.onConfirm()
            dismiss()
        }
        setOnDismissListener {
            progressTracker.stop()
            callback.onDismiss()
        }
    }

    interface Callback {
        fun onConfirm()
        fun onCancel()
        fun onDismiss()
    }

    /** Moves the bar towards full while the work runs; [stop] freezes it where it stands. */
    class ProgressTracker {
        private var animator: ValueAnimator? = null

        fun start(bar: ProgressBar?) {
            if (bar == null) return
            animator = ValueAnimator.ofInt(0, bar.max * 9 / 10).apply {
                duration = 3000L
                addUpdateListener { bar.progress = it.animatedValue as Int }
                start()
            }
        }

        fun stop() {
            animator?.cancel()
            animator = null
        }
    }

    object Factory {
        fun create(activity: Activity, callback: Callback): PdfPickerDialog =
            PdfPickerDialog(activity, callback).apply { setUpDialog() }
    }
}
