/*
 * Copies each animated integer value into the shared progress holder and into the preview
 * activity's download progress display.
 */
package app.reader.tasks

import android.animation.ValueAnimator
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity

class ProgressUpdateListener(
    var progressRef: Ref.IntRef,
    val activity: ToolDrateTroPreviewActivity
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        // Later animations start from this stored value.
        progressRef.element = value
        activity.updateDownloadProgress(value)
    }
}
