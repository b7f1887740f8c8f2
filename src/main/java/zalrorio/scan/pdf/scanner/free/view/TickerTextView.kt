package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose text rolls in from below like a ticker: [animationProgress] goes from 0 (the
 * text one line below, out of sight) to 1 (in place); an animator sets it and redraws.
 */
class TickerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    var animationProgress = 1f

    override fun onDraw(canvas: Canvas) {
        val offset = (1f - animationProgress.coerceIn(0f, 1f)) * height
        if (offset == 0f) {
            super.onDraw(canvas)
            return
        }
        canvas.save()
        canvas.clipRect(0, 0, width, height)
        canvas.translate(0f, offset)
        super.onDraw(canvas)
        canvas.restore()
    }
}
