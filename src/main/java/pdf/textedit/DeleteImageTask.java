/*
 * Deletes one image from the editor's current page through the editor core, and records each undo
 * step the core adds as an IMAGE_DELETE action. On success it notifies the page listener,
 * refreshes the page and reads the remaining images back. The new image list, or a clear when none
 * remain, is posted to the editor's handler. The task is dropped if the core is gone, the page is
 * stale or invalid, or the item is null.
 */
package pdf.textedit;

import android.util.Log;

import app.logging.Logger2;
import editrecord.EditorActionType;

import java.util.ArrayList;

public final class DeleteImageTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final ImageBlockEntity imageItem;

    public DeleteImageTask(PdfTextEditorHelper editor, int pageIndex, ImageBlockEntity imageItem) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.imageItem = imageItem;
    }

    @Override
    public final int getPriority() {
        return 90;
    }

    @Override
    public final void run() {
        // The task may have been queued before the user changed page; acting on another page's
        // image is avoided by dropping it.
        if (editor.core == null || pageIndex != editor.pageIndex || !PdfTextEditorHelper.isPageIndexValid(editor, pageIndex) || imageItem == null) {
            Log.e("TextEditorHelper", "drop deleteImage");
            return;
        }
        // For example, an undo count going from 4 to 5 gives changeCount 1, so one IMAGE_DELETE
        // record is written.
        final int startUndoCount = editor.core.editorCanUndo();
        final boolean actionResult = editor.core.delPageImageInfo(pageIndex, imageItem.annotation);
        final int endUndoCount = editor.core.editorCanUndo();
        final int changeCount = endUndoCount - startUndoCount;
        Logger2.info("editTextRecord: deleteImage page:" + pageIndex + " startUndoCount:" + startUndoCount + " endUndoCount:" + endUndoCount + " changeCount:" + changeCount);
        if (changeCount > 0) {
            for (int i = 0; i < changeCount; i++) {
                editor.core.recordEditorTextOrImageAction(pageIndex, EditorActionType.IMAGE_DELETE);
            }
        }
        if (actionResult) {
            if (editor.pageListener != null) {
                // The listener is told through onTextPasted, the same callback used elsewhere for
                // content changes.
                editor.pageListener.onTextPasted();
            }
            PdfTextEditorHelper.refreshPageView(editor);
            final ArrayList<ImageBlockEntity> imageBlocks = new ArrayList<>();
            lib.zj.pdfeditor.Annotation[] annotation = editor.core.getPageImageInfo(pageIndex);
            // A null or empty result means the page has no images left, so the editor's list is
            // cleared rather than set to an empty list.
            if (annotation != null && annotation.length > 0) {
                for (lib.zj.pdfeditor.Annotation kv : annotation) {
                    imageBlocks.add(new ImageBlockEntity(kv));
                }
                editor.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editor.setImageBlocks(imageBlocks);
                    }
                });
            } else {
                editor.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editor.clearImageBlocks();
                    }
                });
            }
        }
    }
}
