package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Outlines a four-cornered shape whose [corners] an animation moves toward [endCorners]; after
 * each move [updatePath] rebuilds the outline that is drawn.
 */
class QuadrilateralAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    class Corner(var x: Float, var y: Float)

    val corners = Array(4) { Corner(0f, 0f) }
    val endCorners = Array(4) { Corner(0f, 0f) }

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.rgb(0x19, 0x77, 0xF8)
    }

    fun updatePath() {
        path.reset()
        path.moveTo(corners[0].x, corners[0].y)
        for (i in 1 until corners.size) path.lineTo(corners[i].x, corners[i].y)
        path.close()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }
}
