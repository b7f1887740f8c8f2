package pdf.textedit

/** A page being edited: whether it is drawing now, and whether a redraw waits for that to end. */
class PdfPage {
    @JvmField var isDrawing = false
    @JvmField var pendingRedraw = false
}
