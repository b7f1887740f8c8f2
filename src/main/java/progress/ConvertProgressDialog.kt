/*
 * Shows a non-cancelable dialog whose percentage text is driven by a ValueAnimator running from
 * progress toward targetProgress. Callers report progress through animateProgress, and binding the
 * dialog starts a slow initial crawl. Each higher report cancels the running animator and starts a
 * new one from the current progress. Dismissing cancels the animator.
 */
package progress

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import androidx.appcompat.widget.AppCompatTextView
import app.anim.TaggedAnimatorUpdater
import app.base2.BaseAppDialog
import zalrorio.scan.pdf.scanner.free.R

class ConvertProgressDialog(val activity: Activity) : BaseAppDialog(activity) {

    var progressText: AppCompatTextView? = null
    var animator: ValueAnimator? = null
    var progress = 0
    /**
     * Highest value requested so far; reports at or below it are ignored so the animation never
     * heads backward.
     */
    var targetProgress = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_progress_layout
    }

    override fun initViews() {

    }

    override fun bindListeners() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        progressText = findViewById(R.id.progress_text)
        progressText?.text = activity.getString(R.string.str0573, "$progress%")

        // With progress and target both zero, this call takes the initial branch, which replaces
        // 150 ms with 5000 ms toward 10%.
        animateProgress(0, 150)
    }

    override fun dismiss() {
        super.dismiss()
        // Nulling the animator after cancel lets a later animateProgress create a fresh one.
        animator?.cancel()
        animator = null
    }

    @SuppressLint("SetTextI18n")
    fun animateProgress(process: Int, duration: Long) {
        var currentDuration = duration
        when {
            process == 0 && targetProgress == 0 -> {
                // 初始状态：慢慢增长到10%
                targetProgress = 10
                currentDuration = 5000 // 增长较慢，持续时间较长
            }

            process == 100 -> {
                // 进度完成，直接到100%
                targetProgress = 100
            }

            process > targetProgress -> {
                // Duration scales with the size of the jump. At 150 ms per step, going from target
                // 10 to 30 gives 150 * 20 = 3000 ms.
                currentDuration *= (process - targetProgress).toLong()
                targetProgress = process
            }

            else -> {
                // 如果目标进度小于等于当前目标进度，忽略更新，避免回退
                return
            }
        }

        // Skips when the current progress already exceeds the reported value, though
        // targetProgress has already been raised at this point.
        if (progress > process) return

        animator?.cancel()

        animator = ValueAnimator.ofInt(progress, targetProgress)
        animator?.duration = currentDuration
        animator?.addUpdateListener(TaggedAnimatorUpdater(this, 5))
        animator?.start()
    }

}
