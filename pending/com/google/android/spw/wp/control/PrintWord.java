package com.google.android.spw.wp.control;

import app.misc.CursorState;
import app.misc.TextSegment;
import app.layout.BlockLeaf;
import app.layout.ControlHolder;
import app.layout.LineView;
import app.layout.PageNode;
import app.layout.ShapeBase;
import app.layout.TableView;

import selection.Highlight;

import document.Attribute2;
import document.AttributeMap;
import document.AttributeUtil;
import document.Document;
import document.DocumentNode;
import document.ElementList;
import document.Paragraph;
import view.LayoutNode;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import edit.EditOperationHandler;
import app.edit.focus.EditorControl;
import operation.EditOperation;
import text.StringConcat;

public class PrintWord extends FrameLayout implements EditOperationHandler {
    public static final int INITIAL_STATE;
    public ValueAnimator zoomAnimator;
    public DocumentNode currentNode;
    public APageListItem currentPageItem;
    public ShapeBase leafView;
    public APageListItem lastPageItem;
    public APageListItem editingPageItem;
    public final boolean debugLog;
    public final Rect drawRect;
    public final Rect hitRect;
    public final Rectangle[] cursorRects;
    public final Rectangle startRect;
    public final Rectangle endRect;
    public boolean dragging;
    public boolean anchorDragging;
    public int mode;
    public long anchorOffset;
    public long dragEndOffset;
    public float curDragX;
    public float curDragY;
    public final Runnable longPressRunnable;
    public final UiHandler uiHandler;
    public final StateCallback stateCallback;
    public long lastTapTime;
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public boolean pinching;
    public long touchDownTime;
    public long lastMoveTime;
    public boolean longPressed;
    public boolean moved;
    public float pinchLastDist;
    public int mouseDownButton;
    public int pointerCount;
    public float pinchStartZoom;
    public boolean initial;
    public int scrollState;
    public long lastDrawTime;
    public long lastLayoutTime;
    public long selectionStart;
    public long selectionEnd;
    public long lastSaveTime;
    public volatile boolean saving;
    public volatile long saveStartTime;
    public volatile boolean rendering;
    public volatile long renderStartTime;
    public long lastEditTime;
    public long pendingStart;
    public long pendingEnd;
    public boolean pendingSelection;
    public volatile boolean[] taskFlags;
    public final CopyOnWriteArrayList pendingTasks;
    public final CopyOnWriteArrayList listeners;
    public int lastPageIndex;
    public int lastLineIndex;
    public final Rect visibleRect;
    public float scrollOffset;
    public final float maxZoom;
    public EditorControl editorControl;
    public ControlHolder pageData;
    public APageListView pageListView;
    public int pageIndex;
    public int viewWidth;
    public int viewHeight;
    public Paint paint;

    static {
        INITIAL_STATE = 0;
    }

    public PrintWord(Context context) {
        super(context);
        debugLog = false;
        drawRect = new Rect();
        hitRect = new Rect();
        cursorRects = new Rectangle[2];
        startRect = new Rectangle();
        endRect = new Rectangle();
        dragging = false;
        anchorDragging = false;
        mode = 0;
        anchorOffset = -1L;
        dragEndOffset = -1L;
        curDragX = 0.0F;
        curDragY = 0.0F;
        longPressRunnable = new com.facebook.internal.f_2(this, 28);
        uiHandler = new UiHandler(this, Looper.getMainLooper());
        stateCallback = new StateCallback(this);
        lastTapTime = -1L;
        downX = -1.0F;
        downY = -1.0F;
        lastX = -1.0F;
        lastY = -1.0F;
        pinching = false;
        touchDownTime = -1L;
        lastMoveTime = -1L;
        longPressed = false;
        moved = false;
        pinchLastDist = -1.0F;
        mouseDownButton = 0;
        pointerCount = 0;
        pinchStartZoom = -1.0F;
        initial = false;
        scrollState = 0;
        lastDrawTime = 0L;
        lastLayoutTime = 0L;
        selectionStart = -1L;
        selectionEnd = -1L;
        System.currentTimeMillis();
        lastSaveTime = 0L;
        saving = false;
        saveStartTime = 0L;
        rendering = false;
        renderStartTime = 0L;
        lastEditTime = 0L;
        pendingStart = -1L;
        pendingEnd = -1L;
        pendingSelection = false;
        taskFlags = new boolean[5];
        pendingTasks = new CopyOnWriteArrayList<>();
        listeners = new CopyOnWriteArrayList<>();
        lastPageIndex = -1;
        lastLineIndex = -1;
        visibleRect = new Rect();
        scrollOffset = 0.0F;
        maxZoom = 3.3F;
    }

    public static boolean isLineBreak(String text) {
        if (text.length() == 1) {
            final char ch = text.charAt(0);
            return ch == '\n' || ch == '\r';
        }

        return "\r\n".equals(text);
    }

    public static boolean isOnlyLineBreaks(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }

        int len = text.length();
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (ch != '\n' && ch != '\r') {
                return false;
            }
        }
        return true;
    }

    public static boolean isWordBreakChar(final char ch) {
        if (Character.isWhitespace(ch)) {
            return true;
        }

        switch (ch) {
            case '\u200B':
            case '\u200C':
            case '\u200D':
            case '\uFEFF': {
                return true;
            }
        }

        String wordBreakString = " .*[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；："
                + "”“'。，、？《》].*";

        return wordBreakString.indexOf(ch) >= 0;
    }

    public static void clearNumberAttributes(Document document, int attributeKind) {
        if (attributeKind < 0) {
            return;
        }

        // Guards against a malformed document that never advances.
        final int safeLimit = 200000;
        int iterations = 0;
        try {
            long offset = 0;
            final long docLength = document.getLength();
            while (offset <= docLength) {
                if (iterations++ >= safeLimit) {
                    break;
                }

                final DocumentNode node = document.getNodeAt(offset);
                if (node == null) {
                    break;
                }

                if (node.getAttribute() != null && AttributeUtil.getKind(node.getAttribute()) == attributeKind) {
                    int storedValue = ((AttributeMap) node.getAttribute()).getValue((short) 4111, true);
                    if (storedValue == Integer.MIN_VALUE) {
                        storedValue = -1;
                    }
                    if (storedValue != -1) {
                        AttributeUtil.setNumberValue(node.getAttribute(), -1);
                    }
                }

                offset = Math.max(offset + 1, node.getLength() + 1);
            }
        } catch (Throwable ex) {
            Log.w("PrintWord", "clearStoredNumberValueInList error: " + ex.getMessage());
            return;
        }
    }

    public static boolean isValidEditableLeaf(ShapeBase leaf) {
        boolean valid = false;
        try {
            String text = leaf.getText();
            if (text != null && !text.isEmpty()) {
                // Control characters that end a paragraph, cell or page
                int isControl = !"\u0007".equals(text) && !"\u000b".equals(text) && !"\n".equals(text)
                        && !"\r".equals(text) && !"\f".equals(text) ? 0 : 1;
                int isPlaceholder;
                if (!"\u200b".equals(text) && !"\ufffc".equals(text)) {
                    isPlaceholder = 0;
                } else {
                    isPlaceholder = 1;
                }
                if (isControl == 0 && isPlaceholder == 0) {
                    valid = true;
                }
            }
            return valid;
        } catch (Exception ex) {
            Log.e("PrintWord", "isValidEditableLeaf: error checking leaf view", ex);
            return false;
        }
    }

    public static void collectLeafViewsRecursively(LayoutNode view, ArrayList list) {
        try {
            if (view instanceof ShapeBase) {
                ShapeBase leaf = (ShapeBase) view;
                if (isValidEditableLeaf(leaf)) {
                    list.add(leaf);
                }
                return;
            }
            if (view instanceof TableView) {
                for (LayoutNode row = ((TableView) view).firstRow; row != null; row = row.getNextSibling()) {
                    if (row instanceof LineView) {
                        for (LayoutNode cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling()) {
                            if (cell instanceof BlockLeaf) {
                                collectLeafViewsRecursively(cell, list);
                            }
                        }
                    }
                }
                return;
            }
            for (LayoutNode child = view.getFirstChild(); child != null; child = child.getNextSibling()) {
                collectLeafViewsRecursively(child, list);
            }
        } catch (Exception ex) {
            Log.e("PrintWord",
                    "collectLeafViewsRecursively: error processing view type=" + (int) view.getType() + ", "
                    + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static boolean containsLineBreak(String text) {
        if (text == null) {
            return false;
        }

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n' || ch == '\r' || ch == 11) {
                return true;
            }
        }
        return false;
    }

    /**
     * 合并两个列表
     */
    public static void mergeContent(EditOperation target, EditOperation source, boolean prepend) {
        List<TextSegment> elements = target.segments;
        List<TextSegment> newElements = source.segments;
        if (newElements != null && !newElements.isEmpty()) {
            if (elements != null && !elements.isEmpty()) {
                ArrayList<TextSegment> merged = new ArrayList<>(elements.size() + newElements.size());
                if (prepend) {
                    merged.addAll(newElements);
                    merged.addAll(elements);
                } else {
                    merged.addAll(elements);
                    merged.addAll(newElements);
                }
                target.segments = merged;
            } else {
                target.segments = new ArrayList<>(newElements);
            }
        }
    }

    public static long[] clampRange(long start, long end, long docLen) {
        if (docLen <= 0L) {
            return null;
        }
        long s = start < 0L ? 0L : start;
        long e = end < 0L ? 0L : end;
        if (s > docLen) {
            s = docLen;
        }
        if (e > docLen) {
            e = docLen;
        }
        if (e <= s) {
            if (s >= docLen && docLen > 0L) {
                s = docLen - 1L;
            }
            e = Math.min(docLen, s + 1L);
        }
        if (s < 0L) s = 0L;
        if (e <= s) {
            return null;
        }
        return new long[]{s, e};
    }

    public static boolean isBlankParagraph(final Paragraph node) {
        final ElementList elements = node.elements;
        if (elements == null) {
            return false;
        }

        var hasStyle = false;
        for (int i = 0; i < elements.size; ++i) {
            final DocumentNode nodeAt = node.getNode(i);
            if (nodeAt == null) {
                continue;
            }

            Attribute2 attribute = nodeAt.getAttribute();
            if (attribute != null && AttributeUtil.hasFlag(attribute, (short) 13)) {
                hasStyle = true;
                continue;
            }

            final String nodeText = nodeAt.getText();
            if (nodeText != null) {
                for (int j = 0; j < nodeText.length(); j++) {
                    final char ch = nodeText.charAt(j);
                    if (ch != '\n'
                            && ch != '\r'
                            && ch != '\u200B'
                            && ch != ' '
                            && ch != '\t') {
                        return false;
                    }
                }
            }
        }
        return hasStyle;
    }

    public static LayoutNode findNearestLine(LayoutNode view, int target, int dx, int dy, int[] bestY, int[] bestDelta) {
        final int currentX = view.getX() + dx;
        final int currentY = view.getY() + dy;

        if (view.getType() == 6) {
            final int centerY = currentY + view.getHeight() / 2;
            int delta = Math.abs(target - centerY);
            if (delta < bestDelta[0]) {
                bestDelta[0] = delta;
                bestY[0] = currentY;
                return view;
            }
            return null;
        }

        LayoutNode bestLine = null;
        LayoutNode child = view.getFirstChild();
        while (child != null) {
            LayoutNode found = findNearestLine(child, target, currentX, currentY, bestY, bestDelta);
            if (found != null) {
                bestLine = found;
            }
            child = child.getNextSibling();
        }

        return bestLine;
    }

    private long[] getCurrentSelectionRange() {
        ControlHolder pageData = this.pageData;
        if (pageData != null) {
            try {
                if (pageData.getControl() != null) {
                    View view = pageData.getControl().getView();
                    if (!(view instanceof Word)) {
                        return null;
                    }
                    Word word = (Word) view;
                    if (word.getHighlight() == null) {
                        return null;
                    }
                    long start = word.getHighlight().getStart();
                    long end = word.getHighlight().getEnd();
                    // The end of the document is pulled back onto its last character
                    return new long[]{start,
                            pageData.documentView.getDocument() != null
                                    && end == pageData.documentView.getDocument().getLength() && end > 0L
                                    ? end - 1L : end};
                }
            } catch (Exception ex) {
                Log.e("PrintWord", "getCurrentSelectionRange: ERROR", ex);
            }
        }
        return null;
    }

    private float getLanFitZoom() {
        return pageListView.fitZoom;
    }

    private float getMemoryUsageRatio() {
        long maxMemory;
        long totalMemory;
        long freeMemory;
        try {
            Runtime runtime = Runtime.getRuntime();
            maxMemory = runtime.maxMemory();
            totalMemory = runtime.totalMemory();
            freeMemory = runtime.freeMemory();
        } catch (Throwable ex) {
            Log.e("PrintWord", "saveEdit getMemoryUsageRatio: error", ex);
            return 0.0F;
        }
        return (float) (totalMemory - freeMemory) / maxMemory;
    }

    private long[] getSelectArea() {
        long[] area = {-1L, -1L};
        ControlHolder pageData = this.pageData;
        Document document = pageData.documentView.getDocument();
        if (document == null) {
            return area;
        }
        long cursorOffset = CursorState.getInstance().cursorOffset;
        if (debugLog) {
            Log.d("PrintWord", "getSelectArea cursorOffset = " + cursorOffset);
        }
        if (cursorOffset >= 0L) {
            area[1] = cursorOffset;
            area[0] = cursorOffset;
        } else {
            Highlight highlight = ((Word) pageData.getControl().getView()).getHighlight();
            if (highlight != null && highlight.isSelected()) {
                long start = highlight.getStart();
                long end = highlight.getEnd();
                if (end == document.getLength() && end > 0L) {
                    end -= 1L;
                }
                if (end < start) {
                    long swap = start;
                    start = end;
                    end = swap;
                }
                area[0] = start;
                area[1] = end;
            }
        }
        return area;
    }

    public static String getOperationName(int type) {
        switch (type) {
            case 1:
                return "FONT_SIZE";
            case 2:
                return "FONT_NAME";
            case 3:
                return "FONT_COLOR";
            case 4:
                return "FONT_BOLD";
            case 5:
                return "FONT_ITALIC";
            case 6:
                return "FONT_STRIKE";
            case 8:
                return "FONT_UNDERLINE";
            case 11:
                return "FONT_HIGHLIGHT";
            case 4097:
                return "PARA_INDENT_LEFT";
            case 4099:
                return "PARA_INDENT_RIGHT";
            case 4102:
                return "PARA_HORIZONTAL";
            case 4109:
                return "PARA_LIST";
            case 16384:
                return "TEXT_INSERT";
            case 16385:
                return "TEXT_DELETE";
            default:
                return StringConcat.wrap(type, "UNKNOWN(", ")");
        }
    }

    // Tries each hit-test strategy in turn and returns the first valid offset.
    public static long hitTestOffset(PageNode page, int x, int y) {
        try {
            long offset = page.findOffsetAt(x, y);
            if (offset >= 0L) {
                return offset;
            }
        } catch (Throwable ignored) {}
        try {
            long offset = page.viewToModel(x, y);
            if (offset >= 0L) {
                return offset;
            }
        } catch (Throwable ignored) {}
        try {
            long offset = page.getOffsetAt(x, y, false);
            if (offset >= 0L) {
                return offset;
            }
        } catch (Throwable ignored) {}
        return -1L;
    }

    public static void refreshAfterEdit(PrintWord word) {
        if (word.isEditMode()) {
            if (word.pageListView.needsRelayout()) {
                word.refreshLayout(true, true);
            } else {
                EditorControl editorControl = word.editorControl;
                if (editorControl != null) {
                    editorControl.session.scroller.refresh();
                }
            }
        }
    }
}
