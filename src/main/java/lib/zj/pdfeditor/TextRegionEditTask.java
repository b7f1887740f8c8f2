package lib.zj.pdfeditor;

import android.view.ViewParent;

import java.util.ArrayList;

import pdf.textedit.BlockEntity;
import pdf.textedit.PdfTextEditorHelper;

/**
 * Starts editing the text that a selection on a page covered. (startX, startY) and (endX, endY)
 * are reader pixels just inside the first and last selected characters. The loaded text block
 * under the start (else under the end) becomes the edited block, the caret goes to the start, the
 * reader is told to keep that block in view, and onDone runs.
 */
public final class TextRegionEditTask implements Runnable {
    private final PDFPageView pageView;
    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;
    private final Runnable onDone;

    public TextRegionEditTask(PDFPageView pageView, float startX, float startY, float endX, float endY, Runnable onDone) {
        this.pageView = pageView;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        PdfTextEditorHelper editor = pageView.getTextEditController();
        ArrayList<BlockEntity> blocks = editor.getLoadedContent();
        if (blocks == null) {
            return;
        }
        BlockEntity block = blockAt(blocks, startX, startY);
        if (block == null) {
            block = blockAt(blocks, endX, endY);
        }
        if (block == null) {
            return;
        }
        editor.selectBlock(block, false);
        pageView.startTextEditAt(startX, startY);
        ViewParent parent = pageView.getParent();
        if (parent instanceof PDFReaderView) {
            ((PDFReaderView) parent).pendingJump = block;
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /** The block whose box holds the reader point (x, y), or null. */
    private BlockEntity blockAt(ArrayList<BlockEntity> blocks, float x, float y) {
        float scale = pageView.getEditorScale();
        float pageX = (x - pageView.getLeft()) / scale;
        float pageY = (y - pageView.getTop()) / scale;
        for (BlockEntity block : blocks) {
            if (block.rectF.contains(pageX, pageY)) {
                return block;
            }
        }
        return null;
    }
}
