package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view that leaves out the font's extra top and bottom padding. */
class AutoExcludeFontPaddingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    init {
        includeFontPadding = false
    }
}
