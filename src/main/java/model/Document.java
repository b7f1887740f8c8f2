package model;

/**
 * A Word document's text model: paragraphs of text leaves over one offset space. The main
 * text is area 0; other areas (headers, footers) sit at offsets with high bits set.
 */
public interface Document {

    /** The end offset of the main text. */
    long getLength();

    /** The text in [start, end), paragraph ends included as '\n'. */
    String getText(long start, long end);

    /** The paragraph whose span holds offset, or null. */
    ParagraphElement getParagraph(long offset);

    /** The body element at offset: the table that holds it, else its paragraph; or null. */
    DocumentNode getElement(long offset);

    /** The index-th paragraph of the area that holds area (an offset in it), or null. */
    ParagraphElement getParagraph(int index, long area);

    int getParagraphCount(long area);

    /** The index of the paragraph that holds offset in its area, or -1. */
    int getParagraphIndex(long offset);

    ElementList getParagraphs(long area);

    /** The leaf whose span holds offset, or null. */
    TextLeaf getLeaf(long offset);

    /** The section that holds offset. */
    SectionElement getSection(long offset);

    /** The tables of the area that holds area, in order. */
    ElementList getTables(long area);

    /** The index of the table row that holds offset, -1 outside tables. */
    int getRow(long offset);

    /** The index in its row of the table cell that holds offset, -1 outside tables. */
    int getColumn(long offset);

    /** The sections of the area that holds area. */
    ElementList getSectionElements(long area);

    /**
     * The node spanning the header (area 0x1000000000000000) or footer (0x2000000000000000) of
     * subtype 0 (first page) or 1 (other pages), or null when the document has none.
     */
    DocumentNode getHeaderFooter(long area, byte subtype);

    /** Adds paragraph as the last one of the area that holds area. */
    void appendParagraph(ParagraphElement paragraph, long area);

    /** Sets the end offset of the main text. */
    void setEndOffset(long endOffset);

    /** The index among the source file's body elements of the paragraph that holds offset, or -1. */
    int getPoiIndex(long offset);

    /**
     * The text and a copy of the attributes of the paragraph at offset, kept so that an edit of
     * it can be undone; null when there is no paragraph there.
     */
    default undo.EditOperation.EditSnapshot snapshotAt(long offset) {
        ParagraphElement paragraph = getParagraph(offset);
        if (paragraph == null) {
            return null;
        }
        undo.EditOperation.EditSnapshot snapshot = new undo.EditOperation.EditSnapshot();
        snapshot.text = getText(paragraph.startOffset, paragraph.endOffset);
        snapshot.attribute = paragraph.attribute == null ? null : paragraph.attribute.clone();
        return snapshot;
    }
}
