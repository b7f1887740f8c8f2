package app.misc;

import model.Attribute2;

/**
 * One text leaf that a formatting edit changed: its range and its character attribute before and
 * after, kept so that the edit can be saved and undone.
 */
public class FormatRecord {
    public final long startOffset;
    public final long endOffset;
    public final Attribute2 originalAttr;
    public final Attribute2 newAttr;

    public FormatRecord(long startOffset, long endOffset, Attribute2 originalAttr, Attribute2 newAttr) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.originalAttr = originalAttr;
        this.newAttr = newAttr;
    }
}
