package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppDialog
import zalrorio.scan.pdf.scanner.free.R

// ─── Dialog ──────────────────────────────────────────────────────────────────

/**
 * Non-cancelable progress dialog.
 *
 * Shows `已处理/总数` when total exceeds one.
 * Create instances through [ProgressLauncher].
 */
class ProgressCounterDialog(
    private val act: Activity,
    private val total: Int,
    private val textResId: Int,
    private val showCounter: Boolean,
) : BaseAppDialog(act) {

    override fun getLayoutId(): Int =
        if (showCounter) R.layout.dialog_progress_counter else R.layout.dialog_progress_plain

    override fun initViews() {}
    private var countText: AppCompatTextView? = null

    override fun bindListeners() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        countText = findViewById(R.id.progress_tv_count)
        countText?.text = act.getString(textResId)
        updateCount(0, total)
    }

    @SuppressLint("SetTextI18n")
    fun completeProgress() {
        val t = total
        if (t > 1) {
            countText?.text = "${act.getString(textResId)}($t/$t)"
        }
        dismiss()
    }

    @SuppressLint("SetTextI18n")
    fun updateCount(i: Int, t: Int) {
        val text = countText
        if (t <= 1) {
            text?.text = act.getString(textResId)
        } else {
            text?.text = "${act.getString(textResId)}($i/$t)"
        }
    }

    // ─── Factory ─────────────────────────────────────────────────────────────

    companion object ProgressLauncher {
        /**
         * Build dialog with work size, base label resource, and layout flag.
         *
         * @param act Host activity.
         * @param total Expected item count—when &gt; 1 counter copy is shown.
         * @param textResId Label shown with a count suffix while busy.
         */
        fun show(
            act: Activity,
            total: Int,
            textResId: Int,
            showCounter: Boolean = false,
        ): ProgressCounterDialog =
            ProgressCounterDialog(act, total, textResId, showCounter).apply { setUpDialog() }

        /** Uses the default label and `showCounter = false`. */
        fun showDefault(activity: Activity, total: Int, textResId: Int = R.string.progress_processing): ProgressCounterDialog =
            show(activity, total, textResId, false)
    }
}
