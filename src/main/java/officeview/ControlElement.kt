package officeview

import app.shape.Shape
import com.google.android.spw.java.awt.Rectangle
import com.google.android.spw.system.ReaderControl
import model.Document
import officepage.PageElement
import selection.Highlight

/**
 * A view of the office viewer as its helpers see it: its selection highlight, text box, document,
 * edit type, reader control, the bounds at a text offset, whether its control is active, and its
 * page elements.
 */
interface ControlElement {
    fun getHighlight(): Highlight?
    fun getTextBox(): Shape?
    fun getDocument(): Document?
    fun getEditType(): Byte
    fun getControl(): ReaderControl?
    fun getBounds(offset: Long, bounds: Rectangle): Rectangle?
    fun isControlActive(): Boolean
    fun getElement(index: Int): PageElement?
}
