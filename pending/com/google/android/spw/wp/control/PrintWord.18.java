package com.google.android.spw.wp.control;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.doc.AttributeUtil;
import app.doc.Document;
import app.doc.Paragraph;
import app.doc.ParagraphAttributes;
import app.doc.ParagraphElement;
import app.edit.EditOperation;
import app.edit.focus.ApplyStateTask;
import app.edit.focus.EditorControl;
import app.events.EditOperationHandler;
import app.geometry.ScreenMath;
import app.input.InputController;
import app.layout.ControlHolder;
import app.layout.LeafView;
import app.layout.PageNode;
import app.log.LogHelper;
import app.misc.CursorState;
import app.misc.FormatType;
import app.misc.OffsetLocator;
import app.render.AbstractLayoutNode;
import app.render.LayoutNode;
import app.text.LogMessageBuilder;

import com.google.android.spw.edit.wp.MessageBuilder;
import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;

import java.util.concurrent.CopyOnWriteArrayList;

public class PrintWord extends FrameLayout implements EditOperationHandler {
    public static final int READY_STATE;
    public APageListItem currentItem;
    public final boolean debug;
    public final Rect visibleRect;
    public final Rect dirtyRect;
    public final Rectangle[] handleRects;
    public final Rectangle startHandleRect;
    public final Rectangle endHandleRect;
    public boolean selecting;
    public boolean dragging;
    public int touchMode;
    public long selectionStart;
    public long selectionEnd;
    public float lastTouchX;
    public float lastTouchY;
    public final Runnable longPressTask;
    public final MainHandler handler;
    public final SelectionListener selectionListener;
    public long lastOffset;
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;
    public boolean longPressed;
    public long downOffset;
    public long dragOffset;
    public boolean handleDragging;
    public boolean scaling;
    public float startSpan;
    public int handleGrabCount;
    public int handleType;
    public float pinchScale;
    public boolean pinching;
    public int clickCount;
    public long lastClickTime;
    public long lastUpTime;
    public long anchorStart;
    public long anchorEnd;
    public long lastDrawTime;
    public volatile boolean suppressClick;
    public volatile long clickSuppressUntil;
    public volatile boolean cursorDragging;
    public volatile long dragEndTimeMillis;
    public long lastEditTime;
    public long cursorOffset;
    public long lastCursorOffset;
    public boolean inputEnabled;
    public volatile boolean[] attributeStates;
    public final CopyOnWriteArrayList beanList;
    public final CopyOnWriteArrayList backBeanList;
    public int firstVisiblePage;
    public int lastVisiblePage;
    public final Rect bounds;
    public float zoomLevel;
    public final float doubleTapMaxZoom;
    public EditorControl editorHost;
    public ControlHolder pageRoot;
    public APageListView pageListView;
    public int handleWidth;
    public int handleHeight;
    public int handleMargin;
    public Paint paint;

    /**
     * Re-anchors recorded edit operations after the document text changes. The edited operation is
     * pinned to the given offset first; every other entry in both lists is then re-located, so
     * each later lookup sees the edited one already in place. The whole pass is inside one try, so
     * an exception part-way leaves the remaining entries at their old anchors and is only logged.
     * Does nothing when there is no holder or no document.
     */
    public final void updateContentAnchorsAfterTextEdit(EditOperation bean, long offset) {
        ControlHolder pageRoot = this.pageRoot;
        if (pageRoot == null || pageRoot.editor.getDocument() == null) {
            return;
        }
        try {
            Document document = pageRoot.editor.getDocument();
            long length = document.getLength();
            updateBeanAnchor(bean, offset, document);
            boolean debugLog = debug;
            // Iterating a CopyOnWriteArrayList walks a snapshot, so entries added or removed while
            // this runs do not throw and are not visited in this pass.
            for (Object entry : beanList) {
                EditOperation other = (EditOperation) entry;
                if (other == bean) {
                    continue;
                }
                long located = OffsetLocator.locate(other, document);
                // A non-negative result is taken as the new anchor as is; only a negative result
                // goes to the clamped fallback below.
                if (located >= 0L) {
                    updateBeanAnchor(other, located, document);
                    if (debugLog) {
                        Log.d("PrintWord",
                                "updateContentAnchorsAfterTextEdit: updated anchor for bean at offset "
                                + other.startOffset + " -> " + located);
                    }
                    continue;
                }
                // Locating failed: fall back to the stored offset, clamped to the document
                long fallback = other.startOffset;
                // The fallback is clamped into [0, length]. An offset that had to be clamped skips
                // the text check below.
                if (fallback < 0L) {
                    if (debugLog) {
                        Log.w("PrintWord", "updateContentAnchorsAfterTextEdit: fallback offset < 0, using 0");
                    }
                    fallback = 0L;
                } else if (fallback > length) {
                    if (debugLog) {
                        Log.w("PrintWord",
                                "updateContentAnchorsAfterTextEdit: fallback offset > docLength, using docLength="
                                + length);
                    }
                    fallback = length;
                } else if (other.opType == 16385) {
                    String text = other.text;
                    if (text != null && text.length() > 0) {
                        long end = text.length() + fallback;
                        if (end <= length) {
                            try {
                                String actual = document.getText(fallback, end);
                                if (!actual.equals(text)) {
                                    if (debugLog) {
                                        Log.w("PrintWord",
                                                "updateContentAnchorsAfterTextEdit: fallback offset content mismatch - expected='"
                                                + text.replace("\n", "\\n") + "', actual='"
                                                + actual.replace("\n", "\\n") + "', offset=" + fallback);
                                    }
                                    // On a mismatch the anchor moves to where the text would end
                                    // flush with the document end, floored at 0. For example,
                                    // length 100 and a 5-character text give 95; length 3 and a
                                    // 5-character text give 0.
                                    fallback = Math.max(0L, length - text.length());
                                    if (debugLog) {
                                        Log.w("PrintWord",
                                                "updateContentAnchorsAfterTextEdit: using adjusted offset=" + fallback);
                                    }
                                }
                            } catch (Exception e) {
                                Log.w("PrintWord",
                                        "updateContentAnchorsAfterTextEdit: failed to verify fallback offset", e);
                                // If reading the range fails, the anchor goes to the document end.
                                fallback = Math.max(0L, length);
                            }
                        }
                    }
                }
                updateBeanAnchor(other, fallback, document);
                if (debugLog) {
                    Log.d("PrintWord",
                            "updateContentAnchorsAfterTextEdit: updated anchor for bean at offset "
                            + other.startOffset + " -> " + fallback + " (fallback, location failed, validated)");
                }
            }
            // Same rules as the loop above, applied to the second list; both lists must be kept in
            // step.
            for (EditOperation other : (CopyOnWriteArrayList<EditOperation>) backBeanList) {
                if (other == bean) {
                    continue;
                }
                long located = OffsetLocator.locate(other, document);
                if (located >= 0L) {
                    updateBeanAnchor(other, located, document);
                    if (debugLog) {
                        Log.d("PrintWord",
                                "updateContentAnchorsAfterTextEdit: updated anchor for bean in backBeanList at offset "
                                + other.startOffset + " -> " + located);
                    }
                    continue;
                }
                long fallback = other.startOffset;
                if (fallback < 0L) {
                    if (debugLog) {
                        Log.w("PrintWord", "updateContentAnchorsAfterTextEdit: fallback offset < 0, using 0");
                    }
                    fallback = 0L;
                } else if (fallback > length) {
                    if (debugLog) {
                        Log.w("PrintWord",
                                "updateContentAnchorsAfterTextEdit: fallback offset > docLength, using docLength="
                                + length);
                    }
                    fallback = length;
                } else if (other.opType == 16385) {
                    String text = other.text;
                    if (text != null && text.length() > 0) {
                        long end = text.length() + fallback;
                        if (end <= length) {
                            try {
                                String actual = document.getText(fallback, end);
                                if (!actual.equals(text)) {
                                    if (debugLog) {
                                        Log.w("PrintWord",
                                                "updateContentAnchorsAfterTextEdit: fallback offset content mismatch - expected='"
                                                + text.replace("\n", "\\n") + "', actual='"
                                                + actual.replace("\n", "\\n") + "', offset=" + fallback);
                                    }
                                    fallback = Math.max(0L, length - text.length());
                                    if (debugLog) {
                                        Log.w("PrintWord",
                                                "updateContentAnchorsAfterTextEdit: using adjusted offset=" + fallback);
                                    }
                                }
                            } catch (Exception e) {
                                Log.w("PrintWord",
                                        "updateContentAnchorsAfterTextEdit: failed to verify fallback offset", e);
                                fallback = Math.max(0L, length);
                            }
                        }
                    }
                }
                updateBeanAnchor(other, fallback, document);
                if (debugLog) {
                    Log.d("PrintWord",
                            "updateContentAnchorsAfterTextEdit: updated anchor for bean in backBeanList at offset "
                            + other.startOffset + " -> " + fallback + " (fallback, location failed, validated)");
                }
            }
        } catch (Exception e) {
            Log.e("PrintWord", "updateContentAnchorsAfterTextEdit: failed to update anchors", e);
        }
    }

    /**
     * A color of -1 removes highlighting from the selection; any other value applies it. Without a
     * current selection nothing happens.
     */
    public final void applyHighlight(int color) {
        long[] currentSelectionRange = getCurrentSelectionRange();
        if (currentSelectionRange == null) {
            return;
        }
        boolean apply = color != -1;
        applyFormat(currentSelectionRange[0], currentSelectionRange[1], FormatType.HIGHLIGHT, color, apply);
    }

    /**
     * Undoes a recorded text edit. The selection is cleared first, then the work is posted to the
     * main-looper handler, so it runs after this method returns and never inside it. The
     * one-element arrays are mutable flags shared with the posted task, and the {-1, -1} pair
     * starts it with no range.
     */
    public final void handleTextEditUndo(EditOperation bean) {
        EditorControl control = this.editorHost;
        boolean debugLog = debug;
        if (control == null) {
            if (debugLog) {
                Log.w("PrintWord",
                        "handleTextEditUndo: saveBean or control is null - saveBean=" + bean + ", control=" + control);
            }
            return;
        }
        if (debugLog) {
            StringBuilder builder = new StringBuilder("handleTextEditUndo: ENTRY opType=0x")
                    .append(Integer.toHexString(bean.opType & 0xffff)).append(", range=[").append(bean.startOffset)
                    .append(",");
            LogHelper.logWithLong(bean.endOffset, "], isExist=false", "BugTrace", builder);
        }
        removeSelection(true);
        boolean[] finished = {false};
        boolean[] cursorRestored = {false};
        boolean[] undone = {false};
        handler.post(new ApplyStateTask(this, bean, new long[]{-1L, -1L}, undone, cursorRestored, finished));
    }

    /**
     * Only acts when the cursor state accepts the offset and the offset is non-negative. The input
     * controller is told only when the cursorOffset field differs from the value last reported, so
     * repeated calls at one position notify it once.
     */
    public final void setCursorOffset(long offset, boolean notifyChange) {
        if (CursorState.getInstance().setOffset(offset, notifyChange) && offset >= 0L) {
            if (lastCursorOffset != cursorOffset) {
                InputController.getInstance().onCursorChanged();
                lastCursorOffset = cursorOffset;
            }
            // The callee receives the offset one position back; for example, offset 10 is passed
            // as 9.
            onCursorMoved(offset - 1L);
            EditorControl control = this.editorHost;
            if (control != null) {
                control.mainFrame.actionBar.update(null, false);
            }
        }
    }

    /**
     * Integer.MIN_VALUE in specialIndent means there is nothing to apply. Any failure, including
     * Errors, is logged and swallowed, so the paragraph may be left unchanged.
     */
    public final void applyMergedNextParaSpecialIndent(EditOperation bean, long offset) {
        if (bean.specialIndent == Integer.MIN_VALUE) {
            return;
        }
        ControlHolder pageRoot = this.pageRoot;
        if (pageRoot == null || pageRoot.editor.getDocument() == null) {
            return;
        }
        try {
            Paragraph paragraph = pageRoot.editor.getDocument().getParagraph(offset);
            boolean debugLog = debug;
            if (paragraph != null && paragraph.getAttribute() != null) {
                int specialIndent = bean.specialIndent;
                ParagraphAttributes attribute = paragraph.getAttribute();
                int previousIndent = AttributeUtil.getSpecialIndent(attribute);
                AttributeUtil.setSpecialIndent(paragraph.getAttribute(), specialIndent);
                if (debugLog) {
                    Log.w("BugTrace",
                            "applyMergedNextParaSpecialIndent: setSpecialIndent " + previousIndent + "->" + specialIndent
                            + " on newPara=[" + paragraph.getStartOffset() + "," + paragraph.getEndOffset() + "]");
                }
                return;
            }
            if (debugLog) {
                Log.w("BugTrace", "applyMergedNextParaSpecialIndent: no para at offset=" + offset);
            }
        } catch (Throwable e) {
            Log.e("PrintWord", "applyMergedNextParaSpecialIndent: error", e);
        }
    }

    public final boolean isInputActive() {
        EditorControl control = this.editorHost;
        return control != null && control.mainFrame.actionBar.isShowing();
    }

    /**
     * Turns the last touch-down point into a cursor position. The point (-1, -1) means no pending
     * touch-down and returns early. Any click follow-up is suppressed for 500 ms from now.
     */
    public final void updateEditCursorOnClick() {
        if (this.downX == -1.0F && this.downY == -1.0F) {
            return;
        }
        clickSuppressUntil = System.currentTimeMillis() + 500L;
        suppressClick = false;
        APageListItem item = getPageItemAt(this.downX, this.downY);
        float x = this.downX;
        float y = this.downY;
        ControlHolder pageRoot = this.pageRoot;
        APageListView pageListView = this.pageListView;
        // Clicks inside a page's header or footer leave the cursor where it is
        if (item != null && pageRoot != null && pageListView != null) {
            PageNode page = pageRoot.getPage(item.getPageIndex());
            if (page != null) {
                float zoom = pageListView.getZoom();
                if (!(zoom <= 0.0F)) {
                    // Screen to page coordinates: subtract the item's origin, then divide by zoom.
                    // For example, x = 300, left = 100 and zoom = 2 give pageX = 100. A zoom at or
                    // below zero skips the header/footer test rather than divide by it.
                    int pageX = (int) ((x - item.getLeft()) / zoom);
                    int pageY = (int) ((y - item.getTop()) / zoom);
                    AbstractLayoutNode header = page.header;
                    // The bounds are half-open, so a point on the right or bottom edge of the
                    // header is outside it.
                    boolean inHeader = header != null
                            && pageX >= header.x && pageX < header.x + header.width
                            && pageY >= header.y && pageY < header.y + header.height;
                    AbstractLayoutNode footer = page.footer;
                    boolean inFooter = !inHeader && footer != null
                            && pageX >= footer.x && pageX < footer.x + footer.width
                            && pageY >= footer.y && pageY < footer.y + footer.height;
                    if (inHeader || inFooter) {
                        Log.w("BugTrace",
                                "updateEditCursorOnClick: skip non-body click - downEx=" + this.downX + ", downEy="
                                + this.downY + ", pageIndex=" + item.getPageIndex()
                                + " (header/footer area, keep cursor unchanged)");
                        return;
                    }
                }
            }
        }
        long offset = getOffsetAtPoint(this.downX, this.downY, item, true);
        boolean debugLog = debug;
        if (offset == -1L && item != null) {
            // Blank area: snap to the nearest line, then fall back to that line's end
            PageNode page = pageRoot.getPage(item.getPageIndex());
            if (page != null) {
                float zoom = pageListView.getZoom();
                item.getLeft();
                // Touch Y in document space, which is page-relative Y plus the page's own Y. The
                // two arrays are outputs of the search: the chosen line's absolute Y and the best
                // distance, which starts at Integer.MAX_VALUE so any line beats it.
                int docY = (int) ((this.downY - item.getTop()) / zoom) + page.y;
                int[] lineY = {0};
                LayoutNode line = findNearestLine(page, docY, 0, 0, lineY, new int[]{Integer.MAX_VALUE});
                if (line != null) {
                    int lineAbsY = lineY[0];
                    float top = item.getTop();
                    // Screen Y of the vertical centre of the nearest line, used to retry the hit
                    // test on that line.
                    float snapY = ScreenMath.toScreen(line.getHeight() / 2.0F + lineAbsY, page.y, zoom, top);
                    if (debugLog) {
                        Log.w("BugTrace",
                                MessageBuilder.withInt(lineAbsY,
                                "updateEditCursorOnClick: blank snap nearest lineAbsY=", " lineH=")
                                .append(line.getHeight()).append(" lineRange=[").append(line.getStartOffset())
                                .append(",").append(line.getEndOffset()).append("] snapScreenY=").append(snapY)
                                .append(" docY=").append(docY).toString());
                    }
                    offset = getOffsetAtPoint(this.downX, snapY, item, true);
                    if (debugLog) {
                        Log.w("BugTrace", "updateEditCursorOnClick: blank rule2 offset=" + offset);
                    }
                    if (offset == -1L) {
                        LayoutNode lastLeaf = line.getLastLeaf();
                        // Last resort is the end of the line's last leaf, but only for a LeafView
                        // of that type; any other leaf leaves the offset at -1.
                        if (lastLeaf instanceof LeafView && lastLeaf.getType() == 7) {
                            AbstractLayoutNode leaf = (AbstractLayoutNode) lastLeaf;
                            offset = leaf.endOffset;
                            String text = ((LeafView) lastLeaf).getText();
                            if (text != null) {
                                int length = text.length();
                                // Step back over trailing line breaks
                                while (length > 0) {
                                    char last = text.charAt(length - 1);
                                    if (last != '\n' && last != '\r') {
                                        break;
                                    }
                                    length--;
                                    offset -= 1L;
                                }
                                // The leaf held only line breaks. Use the end of the adjacent view
                                // when it belongs to the same line, otherwise the leaf's start.
                                if (length == 0) {
                                    LayoutNode adjacent = leaf.adjacentView;
                                    offset = adjacent != null && adjacent.getParentView() == line
                                            ? adjacent.getEndOffset() : leaf.startOffset;
                                    if (debugLog) {
                                        StringBuilder builder = LogMessageBuilder.withLong(
                                                "getLineEndCursorOffset: newline-leaf endOffset=", " leaf=[", offset)
                                                .append(leaf.startOffset).append(",");
                                        LogHelper.logWithLong(leaf.endOffset, ")", "BugTrace", builder);
                                    }
                                }
                            }
                        } else {
                            offset = -1L;
                        }
                        if (debugLog) {
                            Log.w("BugTrace", "updateEditCursorOnClick: blank rule3 lineEnd offset=" + offset);
                        }
                    }
                }
            }
            // No offset could be found: the action bar is hidden and the cursor is left unchanged.
            if (offset == -1L) {
                editorHost.mainFrame.actionBar.hide();
                return;
            }
        }
        if (offset >= 0L && pageRoot != null) {
            try {
                Document document = pageRoot.editor.getDocument();
                if (document != null) {
                    Paragraph paragraph = document.getParagraph(offset);
                    if (paragraph != null) {
                        boolean inShape = paragraph instanceof ParagraphElement
                                && isShapeParagraph((ParagraphElement) paragraph);
                        Paragraph nextParagraph;
                        boolean beforeShape;
                        // A paragraph of length 1 or less, which holds at most its terminator,
                        // directly followed by a shape paragraph counts as being before the shape.
                        if (!inShape && paragraph.getEndOffset() - paragraph.getStartOffset() <= 1L
                                && (nextParagraph = document.getParagraph(paragraph.getEndOffset())) != null
                                && nextParagraph.getStartOffset() != paragraph.getStartOffset()
                                && nextParagraph instanceof ParagraphElement) {
                            beforeShape = isShapeParagraph((ParagraphElement) nextParagraph);
                        } else {
                            beforeShape = false;
                        }
                        boolean afterShape = false;
                        // The cursor at the start of a paragraph counts as after a shape when the
                        // paragraph just before is a shape, or is an empty paragraph that itself
                        // follows a shape.
                        if (!inShape && !beforeShape && offset == paragraph.getStartOffset() && offset > 0L) {
                            Paragraph previous = document.getParagraph(offset - 1L);
                            if (previous != null && previous.getStartOffset() != paragraph.getStartOffset()) {
                                if (previous instanceof ParagraphElement
                                        && isShapeParagraph((ParagraphElement) previous)) {
                                    afterShape = true;
                                } else if (previous.getEndOffset() - previous.getStartOffset() <= 1L
                                        && previous.getStartOffset() > 0L) {
                                    Paragraph beforePrevious = document.getParagraph(previous.getStartOffset() - 1L);
                                    afterShape = beforePrevious instanceof ParagraphElement
                                            && isShapeParagraph((ParagraphElement) beforePrevious);
                                }
                            }
                        }
                        if (inShape || beforeShape || afterShape) {
                            // Move the cursor to the end of the nearest preceding text paragraph
                            long start = paragraph.getStartOffset();
                            long target = 0L;
                            // Walks back at most 50 paragraphs, skipping shapes and empty
                            // paragraphs, and lands one position before the end of the first text
                            // paragraph found. If none is found within the limit or before offset
                            // 0, the cursor goes to 0. The previousStart >= start check stops the
                            // walk if a lookup does not move backwards.
                            for (int steps = 0; steps < 50 && start > 0L; steps++) {
                                Paragraph previous = document.getParagraph(start - 1L);
                                if (previous == null) {
                                    break;
                                }
                                long previousStart = previous.getStartOffset();
                                long previousLength = previous.getEndOffset() - previousStart;
                                if (previousStart >= start) {
                                    break;
                                }
                                if (previous instanceof ParagraphElement
                                        && isShapeParagraph((ParagraphElement) previous) || previousLength <= 1L) {
                                    start = previousStart;
                                    continue;
                                }
                                target = previous.getEndOffset() - 1L;
                                if (debugLog) {
                                    Log.d("PrintWord",
                                            "adjustCursorAwayFromShapeParagraph: " + offset + " \u2192 " + target
                                            + " (textPara=[" + previousStart + "," + previous.getEndOffset() + "])");
                                }
                                break;
                            }
                            offset = target;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Any exception above is ignored, and the offset reached so far is kept. Listeners are
        // notified only when the page list is not scrolling.
        cursorOffset = offset;
        if (pageListView != null) {
            setCursorOffset(offset, !pageListView.isScrolling());
        }
        boolean imeVisible;
        if (pageListView == null) {
            imeVisible = false;
        } else {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(pageListView);
            imeVisible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
        }
        // Input is requested only when a page was hit and the soft keyboard is not already
        // visible.
        if (pageListView != null && item != null && !imeVisible) {
            requestInputAt(cursorOffset);
        }
    }

    /**
     * Every position and offset field starts at -1 to mean unset; the touch and cursor code tests
     * for these values. The two handle slots start as null.
     */
    public PrintWord(Context context, EditorControl editorHost, ControlHolder pageRoot) {
        super(context);
        debug = false;
        visibleRect = new Rect();
        dirtyRect = new Rect();
        handleRects = new Rectangle[2];
        startHandleRect = new Rectangle();
        endHandleRect = new Rectangle();
        selecting = false;
        dragging = false;
        touchMode = 0;
        selectionStart = -1L;
        selectionEnd = -1L;
        lastTouchX = 0.0F;
        lastTouchY = 0.0F;
        longPressTask = new com.facebook.internal.f_2(this, 28);
        handler = new MainHandler(this, Looper.getMainLooper());
        selectionListener = new SelectionListener(this);
        lastOffset = -1L;
        downX = -1.0F;
        downY = -1.0F;
        moveX = -1.0F;
        moveY = -1.0F;
        longPressed = false;
        downOffset = -1L;
        dragOffset = -1L;
        handleDragging = false;
        scaling = false;
        startSpan = -1.0F;
        handleGrabCount = 0;
        handleType = 0;
        pinchScale = -1.0F;
        pinching = false;
        clickCount = 0;
        lastClickTime = 0L;
        lastUpTime = 0L;
        anchorStart = -1L;
        anchorEnd = -1L;
        System.currentTimeMillis();
        lastDrawTime = 0L;
        suppressClick = false;
        clickSuppressUntil = 0L;
        cursorDragging = false;
        dragEndTimeMillis = 0L;
        lastEditTime = 0L;
        cursorOffset = -1L;
        lastCursorOffset = -1L;
        inputEnabled = false;
        attributeStates = new boolean[5];
        beanList = new CopyOnWriteArrayList<>();
        backBeanList = new CopyOnWriteArrayList<>();
        firstVisiblePage = -1;
        lastVisiblePage = -1;
        bounds = new Rect();
        zoomLevel = 0.0F;
        doubleTapMaxZoom = 3.3F;
        this.editorHost = editorHost;
        this.pageRoot = pageRoot;
        pageListView = new APageListView(context, this);
        // The same 3.3 double-tap zoom limit is stored in the field and handed to the page list,
        // so they must be changed together.
        pageListView.setDoubleTapMaxZoom(3.3F);
        handleWidth = getResources().getDimensionPixelSize(2131165695);
        handleHeight = getResources().getDimensionPixelSize(2131165696);
        handleMargin = getResources().getDimensionPixelSize(2131165692);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SANS_SERIF);
        // Text size is in pixels.
        paint.setTextSize(24.0F);
    }

    /**
     * Offset range with a point. All fields start at zero.
     */
    public static final class OffsetPoint {
        public long startOffset;
        public long endOffset;
        public float x;
        public float y;

        /**
         * The int argument is not used; this behaves like the no-argument constructor.
         */
        public OffsetPoint(int ignored) {
            this();
        }

        public OffsetPoint() {}
    }
}
