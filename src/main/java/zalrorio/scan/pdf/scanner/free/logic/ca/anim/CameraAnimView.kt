package zalrorio.scan.pdf.scanner.free.logic.ca.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.anim.AnimatorUpdateDispatcher
import result.CaptureResult

/**
 * The camera's scan animation: a line drawn at [progress] (0..1) of the view's height; while [play]
 * runs, the page just taken flies from where it stood in the preview into the batch thumbnail.
 */
class CameraAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var progress = 0f

    /** The page being flown by [play], until its animation ends. */
    var playing: CaptureResult? = null
        private set

    private val paint = Paint().apply { color = Color.WHITE; strokeWidth = 4f }

    private var animator: ValueAnimator? = null

    /**
     * Flies [result]'s picture from its corners' bounds in [CaptureResult.previewRect] (this view's
     * coordinates) to [CaptureResult.previewPos] (the thumbnail, on screen).
     */
    fun play(result: CaptureResult) {
        animator?.cancel()
        playing = result
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500L
            addUpdateListener(AnimatorUpdateDispatcher(this@CameraAnimView, 3))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    playing = null
                    invalidate()
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val result = playing
        if (result == null) {
            val y = height * progress
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
            return
        }
        val from = result.previewRect ?: return
        val to = result.previewPos ?: return
        // Corners are x, y fractions of the frame; the picture starts on their bounds.
        val xs = result.corners.filterIndexed { i, _ -> i % 2 == 0 }
        val ys = result.corners.filterIndexed { i, _ -> i % 2 == 1 }
        val start = RectF(
            from.left + from.width() * (xs.minOrNull() ?: 0f), from.top + from.height() * (ys.minOrNull() ?: 0f),
            from.left + from.width() * (xs.maxOrNull() ?: 1f), from.top + from.height() * (ys.maxOrNull() ?: 1f)
        )
        val here = IntArray(2).also { getLocationOnScreen(it) }
        val t = progress
        val dst = RectF(
            start.left + (to.left - here[0] - start.left) * t, start.top + (to.top - here[1] - start.top) * t,
            start.right + (to.right - here[0] - start.right) * t, start.bottom + (to.bottom - here[1] - start.bottom) * t
        )
        canvas.drawBitmap(result.bitmap, null, dst, null)
    }
}
