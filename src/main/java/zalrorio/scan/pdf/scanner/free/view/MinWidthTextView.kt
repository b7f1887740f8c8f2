package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that never gets narrower than it has been: a shorter text (a counter going from 10
 * to 9) does not make the row around it jump.
 */
class MinWidthTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    private var widest = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        widest = maxOf(widest, measuredWidth)
        if (measuredWidth < widest && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            val limit = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) MeasureSpec.getSize(widthMeasureSpec) else widest
            setMeasuredDimension(minOf(widest, limit), measuredHeight)
        }
    }
}
