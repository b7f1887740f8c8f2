package pdf.textedit;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Moves the caret of the edited block to the character under a tap. When the core finds no
 * character there the caret stays where it was ([cursorRect], the caret when the tap was queued).
 */
public final class LocateCursorTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final BlockEntity block;
    public final float x;
    public final float y;
    public final RectF cursorRect;

    public LocateCursorTask(PdfTextEditorHelper editor, int pageIndex, BlockEntity block, float x, float y,
                            RectF cursorRect) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.block = block;
        this.x = x;
        this.y = y;
        this.cursorRect = cursorRect;
    }

    @Override
    public final int getPriority() {
        return 94;
    }

    @Override
    public final void run() {
        // Dropped when the page, the block or the mode changed before it ran.
        if (editor.core == null || block == null || block != editor.selectedBlock || pageIndex != editor.pageIndex
                || !PdfTextEditorHelper.isPageIndexValid(editor, pageIndex) || editor.mode != EditMode.EDIT_TEXT) {
            return;
        }
        if (editor.core.locateCharFromPoint(pageIndex, new PointF(x, y), block.index) == null) {
            editor.editRect.set(cursorRect);
            return;
        }
        PdfTextEditorHelper.updateCursorRects(editor);
        if (editor.listener != null) {
            editor.handler.post(editor.listener::onInputUpdated);
        }
    }
}
