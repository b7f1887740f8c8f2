package lib.zj.pdfeditor;

import java.util.Comparator;

/**
 * Orders text blocks by area, largest first.
 */
public class BlockSizeComparator implements Comparator<TextGroup.TextBlock> {
    @Override
    public int compare(TextGroup.TextBlock a, TextGroup.TextBlock b) {
        return Float.compare(b.bounds.width() * b.bounds.height(), a.bounds.width() * a.bounds.height());
    }
}
