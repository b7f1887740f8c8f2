/*
 * Runs on the editor's handler after MakeFormBlockTask has created a new text block. It installs
 * the page's fresh block list and treats the last block as the new insert: marked new, selected
 * and empty. It then switches the editor to ADJUST_TEXT_BLOCK, posts a delayed parent
 * repositioning toward the target point, redraws, and opens text input inside the new block.
 */
package pdf.textedit;

import java.util.ArrayList;

import lib.zj.pdfeditor.PDFPageView;
import lib.zj.pdfeditor.ParentPositionRunnable;

public final class ApplyTextBlockRunnable implements Runnable {
    public final MakeFormBlockTask owner;
    public final ArrayList blocks;
    public final float x;
    public final float y;
    public final int pageIndex;

    public ApplyTextBlockRunnable(MakeFormBlockTask owner,
                                  ArrayList blocks,
                                  float x,
                                  float y,
                                  int pageIndex) {
        this.owner = owner;
        this.blocks = blocks;
        this.x = x;
        this.y = y;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        MakeFormBlockTask owner = this.owner;
        ArrayList blocks = this.blocks;
        float x = this.x;
        float y = this.y;
        int pageIndex = this.pageIndex;
        // Replaces the editor's whole block list. MakeFormBlockTask posts this only when the list
        // is non-empty, so the get below always finds an element.
        owner.editor.textBlocks = blocks;
        // The newly made block is the last one of the page
        BlockEntity newInsertText = (BlockEntity) blocks.get(blocks.size() - 1);
        newInsertText.newInsert = true;
        newInsertText.selected = true;
        newInsertText.emptyBlock = true;
        owner.editor.selectBlock(newInsertText, true);
        owner.editor.setMode(EditMode.ADJUST_TEXT_BLOCK);
        {
            PDFPageView pw = owner.editor.pageView;
            android.view.ViewParent mapSelPar = pw.getParent();
            // ParentPositionRunnable gets the page view's parent and the target coordinates. It
            // runs 200 ms later on the page view's UI handler.
            pw.uiHandler.postDelayed(new ParentPositionRunnable(mapSelPar, x, y), 200);
        }
        owner.editor.pageView.invalidate();
        // Focusing one unit right of the left edge, at the vertical centre, puts the point inside
        // the new block rather than on its border.
        owner.editor.focusInput(pageIndex, newInsertText.rectF.left + 1, newInsertText.rectF.centerY(), false, true);
    }
}
