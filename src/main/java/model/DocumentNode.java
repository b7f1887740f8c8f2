package model;

/**
 * One node of a Word document (section, paragraph, table or text leaf): the span
 * [startOffset, endOffset) of the document's text it covers, and its attributes.
 */
public abstract class DocumentNode {

    public long startOffset;
    public long endOffset;
    public Attribute2 attribute;

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public long getLength() {
        return endOffset - startOffset;
    }

    public Attribute2 getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute2 attribute) {
        this.attribute = attribute;
    }

    /** The text this node covers. */
    public abstract String getText();

    /** 0 a text leaf, 1 a paragraph, 2 a table, 3 a section. */
    public abstract short getType();
}
