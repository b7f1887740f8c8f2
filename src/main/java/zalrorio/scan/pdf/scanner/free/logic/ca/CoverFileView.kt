package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The picture just taken, shown over the preview while it shrinks into the page counter; it can
 * be drawn with a white border.
 */
class CoverFileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var drawBorder = false
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    fun setIsDrawBorder(draw: Boolean) {
        drawBorder = draw
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawBorder) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), borderPaint)
    }
}
