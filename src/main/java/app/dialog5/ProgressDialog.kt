/*
 * Non-cancelable dialog showing a percentage that only moves upward, animating between values.
 * bindListeners finds the text view and shows 0%. setProgress then either jumps or animates to the
 * new value, and dismiss stops any running animation.
 */
package app.dialog5

import android.animation.ValueAnimator
import android.app.Activity
import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppDialog
import zalrorio.scan.pdf.scanner.free.R
import kotlin.math.abs

/**
 * Progress dialog showing an animated percentage
 */
class ProgressDialog(val activity: Activity) : BaseAppDialog(activity) {

    private var progress = DEFAULT_PROGRESS
    var progressAnimator: ValueAnimator? = null
    var percentText: AppCompatTextView? = null

    override fun getLayoutId(): Int = R.layout.activity_setting_ocr_loading

    override fun initViews() {}

    override fun bindListeners() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        percentText = findViewById(R.id.tv_progress_percentage)
        setProgress(DEFAULT_PROGRESS)
    }

    companion object {
        const val DEFAULT_PROGRESS = 0

    }

    fun setProgress(v: Int) {
        // Lower values are ignored: at 40, setProgress(30) changes nothing.
        if (progress > v) {
            return
        }
        progressAnimator?.cancel()
        // A step of 0 or 1 is shown at once without animating.
        if (abs(progress - v) <= 1) {
            progress = v
            percentText?.text = activity.getString(R.string.format_percent, v.toString() + "%")
            return
        }
        progressAnimator = ValueAnimator.ofInt(progress, v).apply {
            duration = 150L
            addUpdateListener { progress ->
                val toInt = progress.animatedValue as Int
                // Storing each frame's value means a cancelled animation leaves progress where it
                // stopped. For example, if a 10 to 40 animation is at 25 when setProgress(41)
                // arrives, the new animation starts from 25.
                this@ProgressDialog.progress = toInt
                percentText?.text = activity.getString(R.string.format_percent, toInt.toString() + "%")
            }
            start()
        }
    }

    override fun dismiss() {
        super.dismiss()
        progressAnimator?.cancel()
        progressAnimator = null
    }
}
