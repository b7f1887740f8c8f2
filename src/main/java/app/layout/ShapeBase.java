package app.layout;

import com.google.android.spw.system.ReaderControl;

import model.DocumentNode;
import view.CharAttributes;
import view.LayoutNode;

/** A leaf of the Word layout (a run of text, a shape): the views that show document content. */
public abstract class ShapeBase extends LayoutNode {

    public ReaderControl control;
    /** The model node that holds this leaf's node (its paragraph, or a shape's end node). */
    public DocumentNode parentElement;
    /** The character attributes the leaf is drawn with, once laid out; null before. */
    public CharAttributes style;

    public ShapeBase() {
    }

    public ShapeBase(ReaderControl control, DocumentNode element, DocumentNode parentElement) {
        this.control = control;
        this.element = element;
        this.parentElement = parentElement;
        if (element != null) {
            startOffset = element.startOffset;
            endOffset = element.endOffset;
        }
    }

    public ReaderControl getControl() {
        return control;
    }

    /** The document text this leaf shows. */
    public String getText() {
        if (element == null) {
            return "";
        }
        String text = element.getText();
        int from = (int) Math.max(0, startOffset - element.startOffset);
        int to = (int) Math.min(text.length(), endOffset - element.startOffset);
        return from < to ? text.substring(from, to) : "";
    }
}
