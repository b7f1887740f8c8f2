package ui

import android.animation.ValueAnimator
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity

/**
 * A frame of a progress animation: kind 1 keeps the value in [progress] (the next animation starts
 * there) and shows it in the Word tool's download bar.
 */
class ProgressValueListener(
    private val kind: Int,
    private val activity: ToolDrateTroPreviewActivity,
    private val progress: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (kind == 1) {
            val value = animation.animatedValue as Int
            progress.element = value
            activity.updateDownloadProgress(value)
        }
    }
}
