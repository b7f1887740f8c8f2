/*
 * Shrinks the capture cover into the corner thumbnail. It loads the image thumbnail into the batch
 * preview view, then runs scale and translation animators together on the cover over 750 ms with a
 * curve interpolator. When the set ends, CoverAnimationEndListener hands control back to the
 * cover.
 */
package app.capture.cut

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import app.ai.file.loadAiFileThumbnail
import app.compat.CropRatioDegree
import app.interpolator.CurveInterpolator
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverView
import zalrorio.scan.pdf.scanner.free.R

class CoverShrinkAnimationAction(
    private val coverView: CaptureCoverView,
    private val imageData: AiFile,
    private val size: Float,
    private val callback: CropRatioDegree,
    private val mirrored: Boolean
) : () -> Unit {
    override fun invoke() {
        val margin = coverView.context.resources.getDimension(R.dimen.option_dialog_margin)
        coverView.coverFileView.setIsDrawBorder(true)
        coverView.batchPreviewPreIV.loadAiFileThumbnail(coverView.context, imageData, size.toInt(), callback)
        // The keyframes dip to 90% and hold there before the final scale, which maps the cover
        // width onto size; for example, size 120 on a 600 px wide cover ends at 0.2.
        val scaleX = ObjectAnimator.ofFloat(
            coverView.coverFileView, "scaleX",
            1.0f, 0.9f, 0.9f, size / coverView.coverFileView.width
        )
        val scaleY = ObjectAnimator.ofFloat(
            coverView.coverFileView, "scaleY",
            1.0f, 0.9f, 0.9f, size / coverView.coverFileView.height
        )
        val halfSize = size / 2
        // Horizontal distance from the cover's centre to the thumbnail's centre
        val offsetX = coverView.coverFileView.width / 2 - margin - halfSize
        // Mirrored layouts move the other way. For a width of 600, margin 16 and size 120, the
        // offset is 300 - 16 - 60 = 224 px, or -224 when mirrored.
        val translationX = ObjectAnimator.ofFloat(
            coverView.coverFileView, "translationX",
            0.0f, 0.0f, 0.0f, if (mirrored) -offsetX else offsetX
        )
        // The vertical offset uses the same formula with the height, so a cover 800 high moves
        // down by 400 - 16 - 60 = 324 px.
        val translationY = ObjectAnimator.ofFloat(
            coverView.coverFileView, "translationY",
            0.0f, 0.0f, 0.0f, coverView.coverFileView.height / 2 - margin - halfSize
        )
        val set = AnimatorSet()
        set.interpolator = CurveInterpolator()
        set.play(scaleX).with(scaleY).with(translationX).with(translationY)
        set.duration = 750L
        set.start()
        set.addListener(CoverAnimationEndListener(coverView))
    }
}
