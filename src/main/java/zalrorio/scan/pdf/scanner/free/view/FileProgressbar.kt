package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A rounded bar showing how much of a file quota or a file task is done, in percent. Values past
 * 100 (more files than the quota) fill the bar and turn it to the warning colour.
 */
class FileProgressbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private var progress = 0
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE0E0E0") }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setProgress(progress: Int) {
        this.progress = progress.coerceAtLeast(0)
        invalidate()
    }

    fun getProgress(): Int = progress

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        fillPaint.color = Color.parseColor(if (progress >= 100) "#FFE53935" else "#FF1977F8")
        rect.right = width * progress.coerceAtMost(100) / 100f
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
    }
}
