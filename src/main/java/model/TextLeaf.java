package model;

/** A leaf of plain text, the leaf that the readers and the editor create. */
public class TextLeaf extends LeafElement implements Cloneable {

    public TextLeaf() {
    }

    public TextLeaf(String text) {
        setText(text);
    }

    /** A copy with its own attributes, for splitting a leaf in two. */
    @Override
    public TextLeaf clone() {
        try {
            TextLeaf copy = (TextLeaf) super.clone();
            copy.attribute = attribute == null ? null : attribute.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
