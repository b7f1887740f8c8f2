package app.compat

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Paints text with a left-to-right gradient of colors across its measured width, starting where
 * the text's first line starts (startX).
 */
class GradientSpan(
    private val colors: IntArray,
    private val textWidth: Float,
    private val startX: Float
) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(paint: TextPaint) {
        paint.shader = LinearGradient(startX, 0f, startX + textWidth, 0f, colors, null, Shader.TileMode.CLAMP)
    }
}
