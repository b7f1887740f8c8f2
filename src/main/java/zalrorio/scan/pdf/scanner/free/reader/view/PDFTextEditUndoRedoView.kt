package zalrorio.scan.pdf.scanner.free.reader.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.action.ActionClickListenerP
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.tools.click.ViewActionHandler2
import zalrorio.scan.pdf.scanner.free.R

/**
 * The undo and redo bar of the PDF text editor. Undo acts only while [undoEnabled]; its first use
 * is logged once ([shouldLogUndo]). The clicks go to [undoRedoListener].
 */
class PDFTextEditUndoRedoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Undo, redo, and a click on the bar itself (its hint). */
    interface Listener {
        fun onUndo()
        fun redo()
        fun onUndoRedoClick()
    }

    var undoRedoListener: Listener? = null

    /** The same listener under the name the undo button uses. */
    val undoListener: Listener? get() = undoRedoListener

    var undoEnabled = false
        set(value) {
            field = value
            undoButton?.isEnabled = value
            undoButton?.alpha = if (value) 1.0f else 0.5f
        }

    var shouldLogUndo = true

    private val root: View = LayoutInflater.from(context).inflate(R.layout.view_pdf_text_edit_undo_redo, this, true)
    private val undoButton: View? = root.findViewById(R.id.pdfUndoImg)
    private val redoButton: View? = root.findViewById(R.id.pdfRedoImg)

    /** Enables undo and redo as the editor's history allows. */
    fun updateButtons(canUndo: Boolean, canRedo: Boolean) {
        undoEnabled = canUndo
        redoButton?.isEnabled = canRedo
        redoButton?.alpha = if (canRedo) 1.0f else 0.5f
    }

    init {
        ViewUtils.setClickListener(undoButton, ViewClickHandler(this, 17))
        ViewUtils.setClickListener(redoButton, ActionClickListenerP(this, 20))
        ViewUtils.setClickListener(root, ViewActionHandler2(this, 17))
        updateButtons(false, false)
    }
}
