/*
 * Turns PDF engine page events into compression progress in the 70–100% band. It keeps the highest
 * value reached in a shared FloatRef and forwards that value as a percentage.
 */
package app.action

import android.animation.ValueAnimator
import app.dialog2.BaseActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.zj.pdfeditor.PDFListener
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil

/**
 * PDFListener implementation that reports PDF compression progress.
 */
class CompressProgressListener(
    private val progress: Ref.FloatRef,
    private val scope: BaseActivity,
    private val callback: CompressUtil.ProgressListener,
    private val animator: ValueAnimator
) : PDFListener {

    override fun onPdfEvent(pageNum: Int, totalPage: Int, message: Any?) {
        // Map page progress into 70%–100%
        val mappedProgress = when (message) {
            "image updated." -> {
                val base = 0.7f
                val range = 0.3f
                // For example, page 3 of 10 gives 0.7 + 0.3 × 0.3 = 0.79, which is reported as 79.
                // If totalPage is 0, the result is Infinity or NaN, which fails the range check.
                val pageRatio = pageNum * 1.0f / totalPage
                base + pageRatio * range
            }
            else -> 0f
        }

        // Update only if forward progress and within range
        if (progress.element < mappedProgress && mappedProgress <= 1f) {
            // Real page progress takes over from the simulated animation. ValueAnimator.cancel
            // must run on the animation's thread, so the call is posted to Main.
            scope.launch(Dispatchers.Main) {
                // Stop the progress animation
                animator.cancel()
            }
            progress.element = mappedProgress
            callback.onProgress(mappedProgress * 100)
        }
    }
}
