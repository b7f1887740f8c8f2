/*
 * Holds one text block of a page: its index, its bounds, its width limits, and flags that the
 * editor sets as the user selects, inserts or locks blocks. The constructor stores a widened copy
 * of the bounds and keeps the given rectangle as originRectF.
 */
package pdf.textedit;

import android.graphics.RectF;

import lib.zj.pdfeditor.ZjPDFCore;

public final class BlockEntity {

    public final int index;
    public final RectF rectF;
    public final RectF originRectF;
    public final float maxWidth;
    public final float minWidth;
    public final boolean vertical;
    public boolean selected = false;
    public boolean emptyBlock;
    public int blockAlign = ZjPDFCore.Alignment.ALIGN_NONE.getAlign();
    public final boolean fillFormInsert;
    /** The page the block is on; -1 until the editor that loads it sets it. */
    public int page = -1;
    /** A block whose text may not be changed; the reader then does not jump to it. */
    public boolean locked;
    public boolean newInsert = false;    // 新挿入

    public BlockEntity(int index, RectF rectF, float maxWidth, float minWidth, boolean vertical, int blockAlign, boolean emptyBlock, boolean fillFormText) {
        this.index = index;
        // Works on a copy, so the caller's rectangle, kept below as originRectF, is not changed.
        RectF newRectF = new RectF(rectF);
        // Example: left 10, right 30, minWidth 50 and maxWidth 55 give right 60, capped to 55, for
        // a width of 45; maxWidth acts here as a right-edge limit, so the result can stay below
        // minWidth.
        if (newRectF.width() < minWidth) {
            newRectF.right = newRectF.left + minWidth;
            if (newRectF.right > maxWidth) {
                newRectF.right = maxWidth;
            }
        }
        this.rectF = newRectF;
        this.originRectF = rectF;
        this.maxWidth = maxWidth;
        this.minWidth = minWidth;
        this.vertical = vertical;
        this.blockAlign = blockAlign;
        this.emptyBlock = emptyBlock;
        this.fillFormInsert = fillFormText;
    }

    @Override
    public final String toString() {
        return "BlockEntity{index=" + this.index + ", rectF=" + this.rectF + ", originRectF=" + this.originRectF + ", isVertical=" + this.vertical + ", isSelected=" + this.selected + ", isEmptyBlock=" + this.emptyBlock + ", blockAlign=" + this.blockAlign + ", isFillFormInsert=" + this.fillFormInsert + ", maxWidth=" + this.maxWidth + ", minWidth=" + this.minWidth + ", isNewInsert=" + this.newInsert + '}';
    }
}
