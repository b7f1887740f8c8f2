package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The camera's round shutter button. A value animator drives its press progress (0..1), drawn as
 * a ring that fills around the button.
 */
class CaptureButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var progress = 0f

    /** The scale the button rests at; the press pulse dips from it and returns to it. */
    val baseScale: Float = 1f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#3C7BFF")
        style = Paint.Style.STROKE
    }

    private val ringBounds = RectF()

    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        val stroke = size / 12f
        ringPaint.strokeWidth = stroke
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, size / 2f - stroke * 1.5f, fillPaint)
        val r = size / 2f - stroke / 2f
        ringBounds.set(cx - r, cy - r, cx + r, cy + r)
        canvas.drawArc(ringBounds, -90f, 360f * progress, false, ringPaint)
    }
}
