/*
 * Applies a dragged selection handle's rectangle to the editor. It clears both handle bounds,
 * copies the rectangle into the start or end handle rect, and stretches the matching edge of the
 * first or last selected rectangle. It then rebuilds the selection rectangles, redraws the page
 * and updates the selection range. It calls View.invalidate, so it must run on the view's UI
 * thread.
 */
package pdf.textedit;

public final class UpdateSelectionRunnable implements Runnable {
    public final PdfTextEditorHelper.EditorOwner owner;
    public final android.graphics.PointF startPoint;
    public final android.graphics.RectF rect;
    public final android.graphics.PointF endPoint;

    public UpdateSelectionRunnable(PdfTextEditorHelper.EditorOwner owner,
                                   android.graphics.PointF startPoint,
                                   android.graphics.RectF rect,
                                   android.graphics.PointF endPoint) {
        this.owner = owner;
        this.startPoint = startPoint;
        this.rect = rect;
        this.endPoint = endPoint;
    }

    @Override
    public final void run() {
        PdfTextEditorHelper.EditorOwner owner = this.owner;
        android.graphics.PointF startPoint = this.startPoint;
        android.graphics.RectF rect = this.rect;
        android.graphics.PointF endPoint = this.endPoint;
        PdfTextEditorHelper editor = owner.editor;
        editor.selectStartBounds.setEmpty();
        editor.selectEndBounds.setEmpty();
        java.util.ArrayList<android.graphics.RectF> selectedRects = editor.selectedRects;
        // rect must be non-null whenever either point is set. If both points are set, both handle
        // rects receive the same rectangle.
        if (startPoint != null) {
            editor.selectStartRect.set(rect.left, rect.top, rect.right, rect.bottom);
            if (!selectedRects.isEmpty()) {
                android.graphics.RectF first = selectedRects.get(0);
                // Only the left edge of the first selected line moves, so the selection starts at
                // the start handle.
                first.left = rect.left;
            }
        }

        if (endPoint != null) {
            editor.selectEndRect.set(rect.left, rect.top, rect.right, rect.bottom);
            if (!selectedRects.isEmpty()) {
                android.graphics.RectF last = selectedRects.get(selectedRects.size() - 1);
                // Only the right edge of the last selected line moves, so the selection ends at
                // the end handle.
                last.right = rect.right;
            }
        }

        // Recomputing the rectangles after the edge changes comes before the redraw and range
        // update, so both use the adjusted edges.
        editor.updateSelectionRects();
        editor.pageView.invalidate();
        editor.updateSelectionRange();
    }
}
