/*
 * Creates a new text block where the user tapped while the editor is in ADD_TEXT mode. It sets a
 * default 12-point font, clamps the tap point into the page and the visible area, and has the core
 * make and save the block. After refreshing, it collects the page's blocks and posts
 * ApplyTextBlockRunnable to select the new block. If no blocks are collected, it falls back to
 * selecting at the target point; if the page has no blocks at all, it clears the text blocks.
 */
package pdf.textedit;

import android.util.Log;

import java.util.ArrayList;

import lib.zj.pdfeditor.ZjPDFCore;

public final class MakeFormBlockTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final float x;
    public final float y;
    public final float targetX;
    public final float targetY;

    public MakeFormBlockTask(PdfTextEditorHelper editor, int pageIndex, float x, float y, float targetX, float targetY) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    public final int getPriority() {
        return 90;
    }

    @Override
    public final void run() {
        // Only ADD_TEXT mode creates a block. A task queued before a mode or page change is
        // dropped.
        if (editor.core == null || pageIndex < 0 || pageIndex != editor.pageIndex || editor.mode != EditMode.ADD_TEXT) {
            Log.e("TextEditorHelper", "drop makeFormBlock page:" + pageIndex);
            return;
        }
        Log.e("TextEditorHelper", "execute makeFormBlock page:" + pageIndex + " x:" + x + " y:" + y);
        // The default font has an empty path, index 0 and size 12, and the core uses it for the
        // block made below.
        ZjPDFCore.FontInfo fontInfo = new ZjPDFCore.FontInfo("", 12.0f, false, false, false, 0, false, false);
        fontInfo.path = "";
        fontInfo.index = 0;
        editor.core.editorSetFont(fontInfo);
        float adjustedX = x;
        float adjustedY = y;
        // Any failure while measuring keeps the point as it stood when the failure happened,
        // possibly unclamped.
        try {
            android.graphics.PointF pageSize = editor.core.getPageSize(pageIndex);
            if (pageSize != null) {
                float pageW = pageSize.x;
                int viewW = editor.pageView.getMeasuredWidth();
                int viewH = editor.pageView.getMeasuredHeight();
                float zoomCap = editor.pageView.getEditorScale();
                // The right margin is 4% of the page width; for example, a 600-wide page gives 24.
                float marginX = pageW * 0.04f;
                if (pageW > 0f && marginX > 0f) {
                    float effectiveWidth = pageW;
                    if (viewW > 0 && zoomCap > 0f) {
                        // The visible width in page units; for example, a 1080-wide view at editor
                        // scale 1.8 gives 600.
                        effectiveWidth = (float) viewW / zoomCap;
                    }
                    // For example, page 600, effective width 500 and margin 24 give maxX 476, so x
                    // is clamped to 0..476. Math.max keeps the bound from going negative when the
                    // margin exceeds the width.
                    float maxX = Math.max(0f, Math.min(pageW, effectiveWidth) - marginX);
                    if (adjustedX < 0f) {
                        adjustedX = 0f;
                    }
                    if (adjustedX > maxX) {
                        adjustedX = maxX;
                    }
                } else if (adjustedX < 0f) {
                    adjustedX = 0f;
                }
                // Keep the new block below the top edge and inside the visible height
                if (adjustedY < 14.400001f) {
                    adjustedY = 14.400001f;
                } else if (viewH > 0 && zoomCap > 0f) {
                    // For example, a 1800-high view at scale 2 gives maxY 895.8. Because of the
                    // else-if, a point raised to the 14.400001 floor is not checked against maxY.
                    float maxY = (float) viewH / zoomCap - 4.2f;
                    if (adjustedY > maxY) {
                        adjustedY = maxY;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // The mode is read again here. Since it was ADD_TEXT on entry, 0 is passed only if it
        // changed in between.
        if (editor.mode == EditMode.ADD_TEXT) {
            editor.core.editorMakeBlockAndSave(pageIndex, adjustedX, adjustedY, 1);
        } else {
            editor.core.editorMakeBlockAndSave(pageIndex, adjustedX, adjustedY, 0);
        }
        PdfTextEditorHelper.refreshPageView(editor);
        final ArrayList blocks = new ArrayList();
        final int blockLen = editor.core.editorGetBlockLen(pageIndex);
        float pageW = editor.core.getPageSize(pageIndex).x;
        // Recomputes the same 4% margin for block collection.
        float marginX = pageW * 0.04f;
        if (blockLen > 0) {
            PdfTextEditorHelper.collectBlocks(editor, blockLen, blocks, pageW, marginX, pageIndex);
            // If the page has blocks but none were collected, selection falls back to whatever
            // block lies at the target point.
            if (!blocks.isEmpty()) {
                editor.handler.post(new ApplyTextBlockRunnable(this, blocks, targetX, targetY, pageIndex));
            } else {
                editor.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editor.selectBlockAt(pageIndex, targetX, targetY);
                    }
                });
            }
        } else {
            // A page with no blocks after the make call has its text block list cleared.
            editor.handler.post(new Runnable() {
                @Override
                public void run() {
                    editor.clearTextBlocks();
                }
            });
            Log.e("TextEditorHelper", "makeFormBlock page:" + pageIndex + " blockLen:0");
        }
    }
}
