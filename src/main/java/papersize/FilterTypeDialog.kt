package papersize

import android.app.Dialog
import android.content.Context
import app.enums.PaperSize

/**
 * Picks the paper size of ID card scans. Its Done button saves a changed choice and tells
 * [listener] (ClickDispatcher2).
 */
class FilterTypeDialog(
    val hostContext: Context,
    val currentPaperSize: PaperSize,
    val listener: Listener
) : Dialog(hostContext) {

    fun interface Listener {
        fun onPaperSizeSelected(size: PaperSize)
    }

    /** The size chosen in the list; null until one is tapped. */
    class Selection(var selectedDocumentType: PaperSize? = null)

    var adapter: Selection? = Selection(currentPaperSize)
}
