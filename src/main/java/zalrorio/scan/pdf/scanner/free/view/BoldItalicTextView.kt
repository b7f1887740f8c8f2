package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose text is always bold and italic, in the font it is given. */
class BoldItalicTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    init {
        setTypeface(typeface, Typeface.BOLD_ITALIC)
    }
}
