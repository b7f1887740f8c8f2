/*
 * Plays a 750 ms curve-interpolated AnimatorSet that scales and moves the cover view into a square
 * of side size near a corner. Each animator has four evenly spaced keyframes, so the view shrinks
 * to 90% in the first third, holds, and reaches its target scale and offset only in the last
 * third. AnimationEndListener then reveals the preview.
 */
package app.capture.cut

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import app.ai.file.loadAiFileThumbnail
import app.compat.CropRatioDegree
import app.interpolator.CurveInterpolator
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddCoverView
import zalrorio.scan.pdf.scanner.free.R

// Shrinks the cover view into the batch preview corner, then shows the batch preview.
class CoverAnimationStarter(
    private val coverView: CaptureCutAddCoverView,
    private val source: AiFile,
    private val size: Float,
    private val previewRect: CropRatioDegree,
    private val reverse: Boolean,
) : () -> Unit {
    override operator fun invoke() {
        val fileSize = coverView.getContext().getResources()
          .getDimension(R.dimen.option_dialog_margin)

        // Show the file thumbnail
        coverView.coverFileView.setIsDrawBorder(true)
        coverView.batchPreviewPreIV.loadAiFileThumbnail(coverView.getContext(), source,
          size.toInt(), previewRect)

        // Shrink the cover view
        val animX = ObjectAnimator.ofFloat(
            coverView.coverFileView, View.SCALE_X, 1.0f, 0.9f, 0.9f,
            size / coverView.coverFileView.getWidth())
        val animY = ObjectAnimator.ofFloat(
            coverView.coverFileView, View.SCALE_Y, 1.0f, 0.9f, 0.9f,
            size / coverView.coverFileView.getHeight())

        // Move the cover view
        val dx = (coverView.coverFileView.getWidth() / 2 - fileSize - size / 2).toFloat()
        // The translation offsets the view centre. With width 1000, margin 16 and size 100, dx =
        // 500 - 16 - 50 = 434, which leaves the scaled view's edge 16 px from the right edge, or
        // from the left edge when reverse is true.
        val moveX = ObjectAnimator.ofFloat(
            coverView.coverFileView, View.TRANSLATION_X, 0.0f, 0.0f, 0.0f,
            if (reverse) -dx else dx)
        val moveY = ObjectAnimator.ofFloat(
            coverView.coverFileView, View.TRANSLATION_Y, 0.0f, 0.0f, 0.0f,
            (coverView.coverFileView.getHeight() / 2 - fileSize - size / 2).toFloat())

        val set = AnimatorSet()
        set.setInterpolator(CurveInterpolator())
        set.play(animX).with(animY).with(moveX).with(moveY)
        set.setDuration(750L)
        set.start()
        set.addListener(AnimationEndListener(coverView))
    }
}
