package app.layout;

import view.LayoutNode;

/** A leaf of the Word layout (a run of text, a shape): the views that show document content. */
public abstract class ShapeBase extends LayoutNode {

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
