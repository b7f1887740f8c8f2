package lib.zj.pdfeditor;

import java.util.Comparator;

/**
 * Orders text blocks from the top of the page down.
 */
public class BlockTopComparator implements Comparator<TextGroup.TextBlock> {
    @Override
    public int compare(TextGroup.TextBlock a, TextGroup.TextBlock b) {
        return Float.compare(a.bounds.top, b.bounds.top);
    }
}
