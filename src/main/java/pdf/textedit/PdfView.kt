package pdf.textedit

import android.graphics.RectF
import android.view.View

/** A page shown for text editing, with the [textSelector] that marks selected text on it. */
class PdfView(@JvmField val textSelector: TextSelector) {

    /** Marks a text selection on [pageView]. */
    class TextSelector(@JvmField val pageView: View) {
        @JvmField val start = RectF()
        @JvmField val end = RectF()
        @JvmField val bounds = RectF()

        /** Starts a selection from [start] to [end] within [bounds]; the caller redraws [pageView]. */
        fun startSelect(start: RectF, end: RectF, bounds: RectF) {
            this.start.set(start)
            this.end.set(end)
            this.bounds.set(bounds)
        }
    }
}
