package app.misc;

import model.Attribute2;

/**
 * A run of text captured from the document for undo: its characters, its character and paragraph
 * attributes, its offsets within the leaf, and the kind of leaf it came from (0 text, 1 special
 * leaf, 2 a single vertical-tab break).
 */
public class TextSegment {
    public String text;
    public Attribute2 attributes;
    public Attribute2 paraAttr;
    public long start;
    public long end;
    public short leafType;

    public TextSegment(String text, Attribute2 attributes, Attribute2 paraAttr, long start, long end) {
        this.text = text;
        this.attributes = attributes;
        this.paraAttr = paraAttr;
        this.start = start;
        this.end = end;
    }
}
