package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose text is painted in a left-to-right gradient of [colors]; the gradient is
 * rebuilt at each layout, so a new text or size keeps it across the text's width.
 */
open class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val colors: IntArray = intArrayOf(Color.parseColor("#FFB23F"), Color.parseColor("#FF6F3F")),
) : AppCompatTextView(context, attrs) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val textWidth = paint.measureText(text.toString()).coerceAtLeast(1f)
        val start = ((width - textWidth) / 2f).coerceAtLeast(0f)
        paint.shader = LinearGradient(start, 0f, start + textWidth, 0f, colors, null, Shader.TileMode.CLAMP)
    }
}

/** The gradient text in blues. */
class GradientBlueTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GradientTextView(context, attrs, intArrayOf(Color.parseColor("#52CEFF"), Color.parseColor("#4F6BFF")))

/** The gradient text in pinks. */
class GradientPinkTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GradientTextView(context, attrs, intArrayOf(Color.parseColor("#FF8DB4"), Color.parseColor("#E8457C")))
