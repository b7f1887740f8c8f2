/*
 * Draws and measures spanned text with one fixed Typeface, routing both overrides through a single
 * helper so measured widths match drawn text. It also fakes bold or italic when the paint's style
 * had one that the new typeface lacks.
 */
package app.context

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan
import app.bridge2.ErrorLogger

class FontTypefaceSpan(@JvmField val typeface: Typeface, family: String?) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        TypefaceHelper.applyTypeface(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        TypefaceHelper.applyTypeface(paint, typeface)
    }

    object TypefaceHelper {
        @JvmStatic
        fun applyTypeface(paint: TextPaint?, typeface: Typeface?) {
            try {
                val paintStyle = paint!!.getTypeface()?.getStyle() ?: 0
                // Paint BOLD_ITALIC (3) over a plain typeface (0) yields 3, so both fake bold and
                // the -0.25 skew are applied.
                val fakeStyle = paintStyle and typeface!!.getStyle().inv()
                if ((fakeStyle and Typeface.BOLD) != 0) {
                    paint.setFakeBoldText(true)
                }
                if ((fakeStyle and Typeface.ITALIC) != 0) {
                    paint.setTextSkewX(-0.25f)
                }
                paint.setTypeface(typeface)
            } catch (ex: Exception) {
                ErrorLogger.log("gafoctf", ex)
            }
        }
    }
}
