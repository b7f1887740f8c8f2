/*
 * Forwards every text editor event to the callback of the reader view that currently holds the
 * page view, and drops the event when there is none. Each method asks getTextEditorCallback
 * afresh, which walks from the holder's page view to its parent reader and returns that reader's
 * callback only in text editing mode. Nothing is cached, so an event goes to whichever reader and
 * mode are current when it fires, and an event that finds no callback is lost rather than queued.
 * The event methods are final, so a subclass cannot change the forwarding.
 */
package pdf.textedit;

import android.graphics.RectF;
import android.view.ViewParent;

import app.referrer.ListenerDispatcher;
import lib.zj.pdfeditor.PDFPageView;
import lib.zj.pdfeditor.PDFReaderView;
import lib.zj.pdfeditor.ZjPDFCore;

public class TextEditorCallbackProxy implements TextEditorCallback {

    /**
     * Its obj must be a PDFPageView; while the field is null, every event is dropped.
     */
    public ListenerDispatcher pageViewHolder;

    @Override
    public final void onEditorDismissed() {
        // The lookup runs on each call, so a mode change between two events changes whether the
        // second one is delivered.
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onEditorDismissed();
        }
    }

    @Override
    public final void onBlockBoundsChanged(RectF bounds, int zoom) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            // Bounds and zoom are passed on unchanged; the same RectF instance reaches the
            // reader's callback.
            callback.onBlockBoundsChanged(bounds, zoom);
        }
    }

    @Override
    public final void onFontChanged(SelectionCallback selection, ZjPDFCore.FontInfo originFont) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onFontChanged(selection, originFont);
        }
    }

    @Override
    public final void onEditorShown() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onEditorShown();
        }
    }

    @Override
    public final void onEditorHidden() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onEditorHidden();
        }
    }

    @Override
    public final void onSelectionCleared() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onSelectionCleared();
        }
    }

    @Override
    public final void onTextCopied() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onTextCopied();
        }
    }

    @Override
    public final void onTextPasted() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onTextPasted();
        }
    }

    @Override
    public final void onTextCut() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onTextCut();
        }
    }

    @Override
    public final void onUndoRequested() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onUndoRequested();
        }
    }

    // Only forwards to the reader's callback while the reader is in text editing mode.
    public final TextEditorCallback getTextEditorCallback() {
        TextEditorCallback callback = null;
        PDFReaderView readerView = null;
        if (pageViewHolder != null) {
            // The parent is read at call time; a page view that is detached or sits under another
            // view type yields no reader and so no callback.
            ViewParent parent = ((PDFPageView) pageViewHolder.obj).getParent();
            if (parent instanceof PDFReaderView) {
                readerView = (PDFReaderView) parent;
            }
            // The reader's callback may itself be null, which also results in the event being
            // dropped.
            if (readerView != null) {
                callback = readerView.getTextEditorOperateCallback();
                readerView.getCurrentMode();
                // Outside text edit mode the callback is discarded, even when the reader has one.
                if (!PDFReaderView.isTextEditMode(readerView.mode)) {
                    callback = null;
                }
            }
        }
        if (callback != null) {
            return callback;
        }
        return null;
    }

    @Override
    public final void onBlockResizeStarted(RectF blockRect) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            // blockRect goes on as the same object, so the receiver sees any later changes the
            // caller makes to it.
            callback.onBlockResizeStarted(blockRect);
        }
    }

    @Override
    public final void onRedoRequested() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onRedoRequested();
        }
    }

    /**
     * Overrides a default no-op in the interface but still forwards, so the reader's own
     * implementation decides whether to act.
     */
    @Override
    public final void onTextChanged(String text) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onTextChanged(text);
        }
    }

    /**
     * Mode changes are forwarded only if the reader is already in text edit mode at this moment.
     */
    @Override
    public final void onModeChanged(EditMode mode) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onModeChanged(mode);
        }
    }

    @Override
    public final void onEditingStateChanged(boolean show) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            // show is forwarded unchanged for both true and false.
            callback.onEditingStateChanged(show);
        }
    }

    @Override
    public final void onAddTextFinished() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onAddTextFinished();
        }
    }

    @Override
    public final void onFontNameSelected(String fontName) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onFontNameSelected(fontName);
        }
    }

    @Override
    public final void onBlockSelected(SelectionCallback selectionCallback) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onBlockSelected(selectionCallback);
        }
    }

    @Override
    public final void onBlockMoved(RectF blockRect) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onBlockMoved(blockRect);
        }
    }

    @Override
    public final void onTextInserted() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onTextInserted();
        }
    }

    @Override
    public final void onTextSelected(SelectionCallback selectionCallback, ZjPDFCore.SelectInfo selectInfo) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            // Both the selection callback and the core's selection details are passed on together,
            // or neither is.
            callback.onTextSelected(selectionCallback, selectInfo);
        }
    }

    @Override
    public final void onTextBlockAdjusted() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onTextBlockAdjusted();
        }
    }

    @Override
    public final void onAlignChanged(int align) {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onAlignChanged(align);
        }
    }

    @Override
    public final void onEditorCleared() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onEditorCleared();
        }
    }

    @Override
    public final void onTextMoved() {
        TextEditorCallback callback = getTextEditorCallback();
        if (callback != null) {
            callback.onTextMoved();
        }
    }
}
