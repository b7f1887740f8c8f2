/*
 * Receives events from the PDF text editor: showing and hiding, selection, clipboard actions, undo
 * and redo, block moves and resizes, and font and alignment changes.
 */
package pdf.textedit;

import android.graphics.RectF;

import lib.zj.pdfeditor.ZjPDFCore;

public interface TextEditorCallback {

    void onEditorDismissed();

    void onBlockBoundsChanged(RectF bounds, int zoom);

    void onFontChanged(SelectionCallback selection, ZjPDFCore.FontInfo originFont);

    void onEditorShown();

    void onEditorHidden();

    void onSelectionCleared();

    void onTextCopied();

    void onTextPasted();

    void onTextCut();

    void onUndoRequested();

    void onBlockResizeStarted(RectF blockRect);

    void onRedoRequested();

    /**
     * onTextChanged, onModeChanged and onFontNameSelected default to doing nothing, so
     * implementers need to override only the other methods.
     */
    default void onTextChanged(String text) {
    }

    default void onModeChanged(EditMode mode) {
    }

    void onEditingStateChanged(boolean show);

    void onAddTextFinished();

    default void onFontNameSelected(String fontName) {
    }

    void onBlockSelected(SelectionCallback selectionCallback);

    void onBlockMoved(RectF blockRect);

    void onTextInserted();

    /**
     * Gives both the selection callback and the selection details from the core.
     */
    void onTextSelected(SelectionCallback selection, ZjPDFCore.SelectInfo selectInfo);

    void onTextBlockAdjusted();

    void onAlignChanged(int align);

    void onEditorCleared();

    void onTextMoved();
}
