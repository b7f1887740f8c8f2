/*
 * Moves, resizes or rotates one image on the editor's current page by sending a 3x3 matrix to the
 * editor core. Each undo step the core adds is recorded as an IMAGE_ROTATE or IMAGE_RESIZE_OR_MOVE
 * action, chosen by the rotate flag. If the core reports success, the page is refreshed and the
 * page's image list is read back. The transformed image is marked selected, and the list and
 * selection are handed to the editor through its handler. The task is dropped if the core is gone,
 * the page is no longer current or invalid, or the matrix or annotation is null.
 */
package pdf.textedit;

import android.graphics.Matrix;
import android.util.Log;

import app.logging.Logger2;
import editrecord.EditorActionType;

import java.util.ArrayList;

public final class AdjustImageTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final Matrix matrix;
    public final lib.zj.pdfeditor.Annotation annotation;
    public final boolean rotate;

    public AdjustImageTask(PdfTextEditorHelper editor, int pageIndex, Matrix matrix, lib.zj.pdfeditor.Annotation annotation, boolean rotate) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.matrix = matrix;
        this.annotation = annotation;
        this.rotate = rotate;
    }

    @Override
    public final int getPriority() {
        // Same priority as InsertImageTask; the other tasks in this package use 90 to 99.
        return 85;
    }

    @Override
    public final void run() {
        if (editor.core == null || pageIndex != editor.pageIndex || !PdfTextEditorHelper.isPageIndexValid(editor, pageIndex) || matrix == null || annotation == null) {
            Log.e("TextEditorHelper", "drop adjustImageByMatrix");
            return;
        }
        // The change in the core's undo count shows how many undo steps this edit created. For
        // example, 3 before and 5 after gives changeCount 2, so two actions are recorded.
        final int startUndoCount = editor.core.editorCanUndo();
        float[] matrixV = new float[9];
        // Android's Matrix writes its nine values in row-major order, which is the array form
        // handleImageByMatrix takes.
        matrix.getValues(matrixV);
        final boolean actionResult = editor.core.handleImageByMatrix(pageIndex, annotation, matrixV);
        final int endUndoCount = editor.core.editorCanUndo();
        final int changeCount = endUndoCount - startUndoCount;
        Logger2.info("editTextRecord: adjustImage page:" + pageIndex + " startUndoCount:" + startUndoCount + " endUndoCount:" + endUndoCount + " changeCount:" + changeCount);
        if (changeCount > 0) {
            for (int i = 0; i < changeCount; i++) {
                // One history record per new undo step keeps the recorded actions in step with the
                // core's undo stack, even when the call itself reports failure.
                editor.core.recordEditorTextOrImageAction(pageIndex, rotate ? EditorActionType.IMAGE_ROTATE : EditorActionType.IMAGE_RESIZE_OR_MOVE);
            }
        }
        if (actionResult) {
            PdfTextEditorHelper.refreshPageView(editor);
            lib.zj.pdfeditor.Annotation[] annotation = editor.core.getPageImageInfo(pageIndex);
            final ArrayList<ImageBlockEntity> imageBlocks = new ArrayList<>();
            ImageBlockEntity selectedImg = null;
            if (annotation != null) {
                for (lib.zj.pdfeditor.Annotation kv : annotation) {
                    ImageBlockEntity imageBlockEntity = new ImageBlockEntity(kv);
                    imageBlocks.add(imageBlockEntity);
                    // The image is matched by image index, so the selection follows the same image
                    // after the list is rebuilt. If no index matches, selectedImg stays null and
                    // null is passed to selectImageBlock.
                    if (kv.getImgIndex() == this.annotation.getImgIndex()) {
                        imageBlockEntity.selected = true;
                        selectedImg = imageBlockEntity;
                    }
                }
            }
            // If the page returns no images, nothing is posted and the editor keeps its previous
            // image list.
            if (!imageBlocks.isEmpty()) {
                final ImageBlockEntity finalSelectedImg = selectedImg;
                editor.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editor.setImageBlocks(imageBlocks);
                        editor.selectImageBlock(finalSelectedImg);
                    }
                });
            }
        }
    }
}
