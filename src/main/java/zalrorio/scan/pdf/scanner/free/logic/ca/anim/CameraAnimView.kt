package zalrorio.scan.pdf.scanner.free.logic.ca.anim

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The camera's scan animation: a line drawn at [value2] (0..1) of the view's height. */
class CameraAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var value2 = 0f

    private val paint = Paint().apply { color = Color.WHITE; strokeWidth = 4f }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height * value2
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
    }
}
