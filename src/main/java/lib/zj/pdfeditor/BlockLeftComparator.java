package lib.zj.pdfeditor;

import java.util.Comparator;

/**
 * Orders text blocks from the left of the page to the right.
 */
public class BlockLeftComparator implements Comparator<TextGroup.TextBlock> {
    @Override
    public int compare(TextGroup.TextBlock a, TextGroup.TextBlock b) {
        return Float.compare(a.bounds.left, b.bounds.left);
    }
}
