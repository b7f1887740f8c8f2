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
import model.Attribute2;
import model.AttributeUtil;
import model.Document;
import model.DocumentNode;
import model.ElementList;
import model.ParagraphElement;
import view.LayoutNode;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import listener.EditOperationHandler;
import app.edit.focus.EditorControl;
import undo.EditOperation;
import text.StringConcat;
import app.misc.OffsetLocator;
import app.misc.TextEditor;
import app.misc.MiscUtils;
import app.task.UiTask;
import android.os.Handler;
import android.os.Message;
import java.io.Serializable;
import java.util.LinkedHashMap;
import app.edit.focus.TextEditRedoTask;
import app.text.LogMessageBuilder;
import app.layout.ParagraphView;
import view.CharAttributes;
import app.scan.ScanHelpers;
import java.util.HashSet;
import wp.WPDocument;
import app.layout.table.TableElement;
import constants.Constants;
import config.FeatureFlags;
import app.list.FontEntry;
import callback.PageListListener;
import app.layout.PageLayouter;
import com.google.android.spw.system.ReaderControl;
import app.layout.LineLeaf;
import list.ListTable;
import text.Appends;
import util.Floats;
import android.widget.Scroller;
import app.edit.focus.TextEditUndoTask;
import fonts.FontCatalog;
import common.PostRunnable;
import android.os.SystemClock;
import app.edit.focus.LayoutTask;
import java.util.ArrayDeque;
import java.util.Iterator;
import pdf.textedit.RedoTask;
import app.dispatch6.DeferredAction;
import app.dispatch6.RetryTask;
import app.edit.focus.EnsureSelectionVisibleTask;
import app.ui.MessageFormatter;
import app.view.util.MiscDispatcher;
import paywall.UndoTask;
import android.view.ViewParent;
import com.google.android.spw.system.beans.pagelist.SelectionState;
import focus.VerticalAnimator;
import java.util.Queue;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import com.google.android.spw.system.Control;
import com.google.android.spw.system.DrawableProvider;
import com.google.android.spw.system.MainControl;
import model.LeafElement;
import model.ParagraphElement;
import wordcontrol.WordControl;
import app.misc.SaveCallback;
import app.misc.SaveMonitor;
import android.graphics.Bitmap;
import executor.ExecutorHolder;
import executor.ExecutorProvider;
import app.reader.tasks.UiTaskRunnable;
import app.home.DeferredTaskRunnable;
import bitmap.PageBitmapProvider;
import info.DocumentInfo;
import focus.PageViewFactory;
import app.edit.focus.ActionRunnable;
import app.edit.focus.MemoryErrorNotifier;
import android.graphics.Color;
import android.view.MotionEvent;
import com.google.android.spw.fc.hssf.formula.FormulaDebugLog;
import com.google.android.spw.system.beans.pagelist.PageListState;
import debuglog.DebugLog;
import model.TextLeaf;
import app.log.LogHelper;
import scroll.ScrollHandleListener;
import strbuild.StringBuilders;
import app.text.StringHelper;
import tasks.PrintWordTask;
import app.misc.FormatType;
import androidx.core.view.ViewCompat;
import com.google.android.spw.system.ReaderActivity;
import java.util.WeakHashMap;
import app.edit.focus.FocusLocationUpdater;
import app.edit.focus.ImeInsetsListener;
import java.util.Map;
import manage.ListManager;
import page.LoadDataListener;
import app.dispatch.PictureKit;
import app.edit.focus.ZoomAnimationListener;
import androidx.core.view.WindowInsetsCompat;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.DecelerateInterpolator;
import list.SharedText;
import app.misc.BoundaryProbe;
import app.misc.EditCallback;
import app.misc.FormatResult;
import com.google.android.spw.edit.wp.LogFormatter;
import app.text.BuilderUtil;
import android.graphics.Typeface;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.edit.focus.ApplyStateTask;
import app.geometry.ScreenMath;
import com.google.android.spw.edit.wp.MessageBuilder;
import zalrorio.scan.pdf.scanner.free.R;



public class PrintWord extends FrameLayout implements EditOperationHandler, PageListListener {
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
    public long lastTapTime;
    /**
     * Gap between the finger and the grabbed handle, measured at the down event. The start handle
     * stores handle minus finger and the end handle stores finger minus handle. Drags undo this
     * with + and - respectively.
     */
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
    public volatile long pendingStart;
    public volatile long pendingEnd;
    public boolean pendingSelection;
    public volatile boolean[] taskFlags;
    public int lastPageIndex;
    public int lastLineIndex;
    public final Rect visibleRect;
    public float scrollOffset;
    public final float maxZoom;
    public EditorControl editorControl;
    public ControlHolder pageData;
    /** 页面列表视图 */
    public APageListView pageListView;
    public int pageIndex;
    public int viewWidth;
    public int viewHeight;
    public Paint paint;
    public APageListItem startItem;
    public APageListItem endItem;

    // Enables debug logging
    public final boolean debugLogging;

    public final Rect bounds;
    public final Rectangle anchorRect;
    /**
     * True only while animateZoom has changed the list's layer type and still has to put back
     * inputMode.
     */
    public boolean dirty;
    public long endOffset;

    // 当前缩放级别
    public float zoomLevel;
    public final Runnable longPressTask;
    public final MainHandler handler;
    public final SelectionListener selectionListener;
    public long cursorOffset;
    public float curTouchY;
    public long lastOffset;
    public long highlightEnd;
    /**
     * Volatile so a flag set on one thread is seen by code running on another.
     */
    public volatile boolean cancelled;
    public EditorControl editorHost;

    // ==================== 组件引用 ====================

    /** 页面根视图 */
    public ControlHolder pageRoot;
    public int anchorIndex;
    public int baseY;
    public int columnIndex;
    private static final int DEFAULT_MAX_INDENT = 7488;
    public long pendingOffset;
    public long lastCursorOffset;
    public boolean enabled;

    // ==================== 光标自动跟踪相关 ====================

    /** 光标拖动状态标志 */
    public volatile boolean cursorDragging;
    /** 上次触发确保可见性的时间 */
    public long cachedStart;
    /** 光标拖动结束时间（用于防止拖动后自动跟随） */
    public volatile long dragEndTimeMillis;
    public float downX2;
    private static final String TAG = "PrintWord";
    public final float minZoom;
    public float pinchScale;
    public float zoomScale;
    public long anchorOffset2;
    public int activeTouchSlot;
    public boolean dragging2;
    public long downTime;
    public boolean cursorVisible;

    /**
     * 各属性状态数组
     *
     * 说明：
     * - 该数组用于描述“当前光标位置处，各属性是否出现差异（混合）”。
     * - 索引：0=下划线，1=删除线，2=高亮，3=加粗，4=斜体。
     * - 当数组 attributeStates[i] == true 表示对应属性存在不同值（mixed state）。
     * - 当数组 attributeStates[i] == false 表示对应属性一致（unified state）。
     */
    public volatile boolean[] attributeStates;

    /** Enables detailed log output. */
    public final boolean DEBUG_LOG_ENABLED;

    /**
     * Holds the running zoom animation. Both listeners null it when they finish.
     */
    public ValueAnimator animator;

    public float pendingZoom;

    /**
     * Holds EditOperation entries, oldest first. addTextEditOperation caps it at 100 entries by
     * dropping the oldest. Being copy-on-write, it can be iterated while another thread adds
     * entries without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList undoStack;
    /**
     * In both stacks the last element is the top. Undo pops from the end of undoStack and pushes
     * onto the end of redoStack.
     */
    public final CopyOnWriteArrayList redoStack;
    public final Rect bounds2;

    public int firstVisiblePage;
    public int lastVisiblePage;
    /**
     * Time of the last double tap, 0 before any. Taps within 300 ms after it are dropped.
     */
    public long lastClickTime;
    public long selectionStartOffset;
    public long selectionEndOffset;

    public final boolean DEBUG;
    public final Rectangle[] selectRectangles;
    public final Rectangle selectStartRectangle;
    public final Rectangle selectEndRectangle;
    public float downY2;
    public boolean clickBlocked;
    public long clickBlockStart;
    public long clickBlockEnd;
    public volatile boolean pendingUpdate;
    public volatile long pendingUpdateTime;
    public volatile boolean pendingRefresh;
    public volatile long pendingRefreshTime;
    // underline, strikeline, highlight, bold, italic
    public volatile boolean[] mAttributeStates;
    public int lastDrawnPageNumber;
    public int lastDrawnPageCount;
    public APageListView listView;
    public int displayMode;
    public Paint pageNumberPaint;
    public final Rectangle caretRect;
    public boolean ready;
    public long anchorOffset3;
    public boolean dirty2;
    public long cachedEnd;
    /**
     * Counts handle grabs. The value at release is passed to the delayed PrintWordTask.
     */
    public int handleGrabCount;
    /** Set when a print-layout pass finishes: the reference map is kept and segments restart at 0. */
    public boolean keepRefMap;
    public long segmentStartOffset;
    public DocumentNode hyperlink;
    public APageListItem startAreaItem;
    public APageListItem endAreaItem;
    public final Rect startAreaRect;
    public final Rect endAreaRect;
    public final Rectangle startTouchPoint;
    public final Rectangle endTouchPoint;
    public boolean isTouchStartHand;
    public boolean isTouchEndHand;
    /**
     * Selection bounds from the last grab or drag, or -1 when no highlight existed. Drags fall
     * back to them when a touch maps to no offset.
     */
    public long startOffset;
    /**
     * Fixed end of the selection while dragging; -1 means no anchor has been found yet.
     */
    public long scrollStartOffset;
    /**
     * Down point of the gesture. Zero or -1 in either coordinate is treated as no usable point.
     */
    public float startX;
    public float startY;
    /**
     * Last adjusted end-handle position, reused by auto-scroll (type 19).
     */
    public float curTouchX;
    /**
     * Word chosen by a long press. A start below 0 means there is no usable range.
     */
    public boolean isLongPress;
    public long longPressStart;
    public long longPressEnd;
    public boolean pendingLayout;
    public boolean pendingFocus;
    public int touchMode;
    public float touchScale;
    public boolean layoutReady;
    public volatile boolean[] pageReadyFlags;
    /**
     * Undo and redo stacks; iteration sees a snapshot even if another thread changes them.
     */
    public final CopyOnWriteArrayList redoOperations;
    public final CopyOnWriteArrayList undoOperations;
    public int editCount;
    public EditorControl wpControl;
    public ControlHolder docView;
    public int twoFingerTraceStart;
    public int twoFingerTraceEnd;
    public int currentListState;
    public int savedScrollX;
    public int savedScrollY;
    public APageListItem pageItem;
    public DocumentNode currentParagraph;
    public int currentPage;
    public float lastTouchX;
    public float lastTouchY;
    public long lastEventTime;
    public float baseZoom;
    public boolean zooming;
    public int inputMode;
    public ShapeBase activeLeafView;
    public APageListItem previousPageItem;
    public APageListItem pendingPageItem;
    public float touchX;
    public float zoomFactor;
    public int currentPageIndex;
    /**
     * Volatile, so a write from one thread is seen by reads on other threads.
     */
    public volatile long lastUpdateTime;
    public float baseScale;
    public APageListItem currentItem;
    public final boolean debug;
    public final Rect dirtyRect;
    public final Rectangle[] handleRects;
    public final Rectangle startHandleRect;
    public final Rectangle endHandleRect;
    public boolean selecting;
    public float moveX;
    public float moveY;
    public long downOffset;
    public long dragOffset;
    public boolean handleDragging;
    public boolean scaling;
    public float startSpan;
    public int handleType;
    public int clickCount;
    public long lastUpTime;
    public long anchorStart;
    public long anchorEnd;
    public volatile boolean suppressClick;
    public volatile long clickSuppressUntil;
    public boolean inputEnabled;
    public final CopyOnWriteArrayList beanList;
    public final CopyOnWriteArrayList backBeanList;
    public final float doubleTapMaxZoom;
    public int handleWidth;
    public int handleHeight;
    public int handleMargin;

    static {
        INITIAL_STATE = 0;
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

                final DocumentNode node = document.getParagraph(offset);
                if (node == null) {
                    break;
                }

                if (node.getAttribute() != null && AttributeUtil.getListId(node.getAttribute()) == attributeKind) {
                    int storedValue = node.getAttribute().getValue((short) 4111, true);
                    if (storedValue == Integer.MIN_VALUE) {
                        storedValue = -1;
                    }
                    if (storedValue != -1) {
                        AttributeUtil.setNumberValue(node.getAttribute(), -1);
                    }
                }

                offset = Math.max(offset + 1, node.getEndOffset());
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
                for (LayoutNode row = ((TableView) view).firstChild; row != null; row = row.getNextSibling()) {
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

    public static boolean isBlankParagraph(final ParagraphElement node) {
        final ElementList elements = node.leaves;
        if (elements == null) {
            return false;
        }

        var hasStyle = false;
        for (int i = 0; i < elements.size; ++i) {
            final DocumentNode nodeAt = node.getLeaf(i);
            if (nodeAt == null) {
                continue;
            }

            Attribute2 attribute = nodeAt.getAttribute();
            if (attribute != null && AttributeUtil.hasAttribute(attribute, (short) 13)) {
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
                    long start = word.getHighlight().getSelectStart();
                    long end = word.getHighlight().getSelectEnd();
                    // The end of the document is pulled back onto its last character
                    return new long[]{start,
                            pageData.word.getDocument() != null
                                    && end == pageData.word.getDocument().getLength() && end > 0L
                                    ? end - 1L : end};
                }
            } catch (Exception ex) {
                Log.e("PrintWord", "getCurrentSelectionRange: ERROR", ex);
            }
        }
        return null;
    }

    private float getLanFitZoom() {
        return pageListView.getFitZoom();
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
        Document document = pageData.word.getDocument();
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
            if (highlight != null && highlight.hasSelection()) {
                long start = highlight.getSelectStart();
                long end = highlight.getSelectEnd();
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
            long offset = page.viewToModelOnClick(x, y);
            if (offset >= 0L) {
                return offset;
            }
        } catch (Throwable ignored) {}
        try {
            long offset = page.viewToModelOnClick(x, y);
            if (offset >= 0L) {
                return offset;
            }
        } catch (Throwable ignored) {}
        try {
            long offset = page.viewToModel(x, y, false);
            if (offset >= 0L) {
                return offset;
            }
        } catch (Throwable ignored) {}
        return -1L;
    }

    public static void refreshAfterEdit(PrintWord word) {
        if (word.isInEditMode()) {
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

    /**
     * Redo text edit (insert or delete)
     * Uses saveBean data to redo operation
     */
    public static void handleTextEditRedo(PrintWord self, EditOperation bean,
                                           final long[] focusRange, final boolean[] segmentsRestored,
                                           final boolean[] layoutTriggered, final boolean[] contentChanged) {
        TextEditor mgr;
        // Both stay -1 when the operation matches neither branch. Anchors are then not updated,
        // and selection is not requested.
        long offset = -1;
        long cursorOffset = -1;
        try {
            // Without the shared instance nothing is changed and no follow-up task is posted.
            if (!MiscUtils.isInstanceSet()) {
                return;
            }
            mgr = MiscUtils.instance.createTextEditManager(self.editorHost);
            
            if (self.debugLogging) {
                Log.d("PrintWord", "handleTextEditRedo: op=" + (int) bean.getOperationType() + ", start=" + bean.getStartOffset() + ", end=" + bean.getEndOffset() + ", insertText='" + bean.getInsertText() + "', startTableIndex=" + bean.getStartTableIndex() + ", endTableIndex=" + bean.getEndTableIndex());
            }
            
            if (bean.getOperationType() == 16384) {
                Document doc = self.pageRoot.getDocument();
                
                // A negative position means the insert cannot be placed; the method returns
                // without posting the redo task.
                long insertPosition = OffsetLocator.locate(bean, doc);
                if (insertPosition < 0) {
                    if (self.debugLogging) {
                        Log.e("PrintWord", "handleTextEditRedo: failed to locate insert operation position");
                    }
                    return;
                }
                
                offset = insertPosition;
                
                EditOperation.EditSnapshot ra = bean.reverseContent;
                // Text from the reverse snapshot takes precedence over the bean's own insert text.
                String insertText = (ra != null && ra.getText() != null) ? ra.getText() : bean.getInsertText();
                // This check runs before the replace deletion, so empty text leaves the document
                // untouched.
                if (insertText == null || insertText.isEmpty()) {
                    if (self.debugLogging) {
                        Log.w("PrintWord", "handleTextEditRedo: insertText is null or empty");
                    }
                    return;
                }
                
                if (self.debugLogging) {
                    Log.d("PrintWord", "handleTextEditRedo: located insert operation at position=" + offset + ", inserting text='" + insertText.replace("\n", "\\n") + "'");
                }
                
                final String replacedText = bean.getDeletedText();
                if (replacedText != null && !replacedText.isEmpty()) {
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: detected replace operation, deleting old text='" + replacedText.replace("\n", "\\n") + "' first");
                    }
                    // A replace first removes the old text at the insert position. The later
                    // insert then lands where the old text began.
                    boolean deleteOk = mgr.deleteText(offset, offset + replacedText.length());
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: delete old text result=" + deleteOk);
                    }
                    // If the delete fails, the method returns before inserting anything and posts
                    // no follow-up task.
                    if (!deleteOk) {
                        if (self.debugLogging) {
                            Log.e("PrintWord", "handleTextEditRedo: failed to delete old text, aborting redo");
                        }
                        return;
                    }
                    // Pending operations are shifted back by the removed length so their offsets
                    // still match the shortened document.
                    mgr.adjustPendingOperationsOffset(offset, -replacedText.length(), false);
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: adjusted pending operations offset after delete");
                    }
                }
                
                // Snapshot segments are preferred; the bean's segments are used only when the
                // snapshot has none.
                List<TextSegment> textSegments = (ra != null) ? ra.segments : null;
                if (textSegments == null) {
                    textSegments = bean.segments;
                }
                
                if (textSegments != null && !textSegments.isEmpty()) {
                    // The segment path sets segmentsRestored and layoutTriggered but never
                    // contentChanged; only the plain insert below sets contentChanged.
                    segmentsRestored[0] = true;
                    long cursorOffset2 = offset;
                    
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: restoring with text segments, total=" + textSegments.size());
                    }
                    
                    mgr.startBatchOperation();
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: [BATCH MODE] started batch operation for " + textSegments.size() + " segments");
                    }
                    
                    boolean allSegmentsInserted = true;
                    
                    try {
                        for (TextSegment segment : textSegments) {
                            String segmentText = segment.text;
                            Attribute2 segmentAttrs = segment.attributes;
                            
                            if (segmentAttrs == null) {
                                segmentAttrs = mgr.getDefaultCharacterAttributes();
                            }
                            
                            // A failed segment still advances cursorOffset2 by its length, so
                            // later segments land where they would if every insert had worked.
                            // Paragraph restructuring and paragraph attributes below are applied
                            // only when every segment succeeded.
                            boolean segmentOk = mgr.insertText(segmentText, cursorOffset2, segmentAttrs, (long)0);
                            if (!segmentOk) {
                                if (self.debugLogging) {
                                    Log.e("PrintWord", "handleTextEditRedo: segment insert failed: '" + segmentText + "'");
                                }
                                allSegmentsInserted = false;
                            }
                            
                            // Segments go in back to back. For example, "ab" and "cde" at offset
                            // 10 are inserted at 10 and 12, and cursorOffset2 ends at 15.
                            cursorOffset2 += segmentText.length();
                        }
                        
                        if (allSegmentsInserted) {
                            mgr.restructureParagraphsAfterRestore(offset, cursorOffset2);
                            
                            self.restoreParagraphAttributesFromSegments(doc, textSegments, offset);
                        }
                        
                        if (self.debugLogging) {
                            Log.d("PrintWord", "handleTextEditRedo: all segments processed, result=" + allSegmentsInserted + ", final cursorOffset=" + cursorOffset2);
                        }
                    } finally {
                        boolean editorDirectlyUpdated = mgr.endBatchOperation();
                        if (self.debugLogging) {
                            Log.d("PrintWord", "handleTextEditRedo: [BATCH MODE] ended batch operation, layout triggered=" + editorDirectlyUpdated);
                        }
                        layoutTriggered[0] = editorDirectlyUpdated;
                    }
                    
                    cursorOffset = cursorOffset2;
                    
                } else {
                    Attribute2 insertAttrs;
                    
                    // Attribute precedence: snapshot attributes, then the bean's attributes when
                    // flagged present, then the editor's defaults.
                    if (ra != null && ra.attribute != null) {
                        insertAttrs = ra.attribute;
                    } else {
                        if (bean.hasAttributes && bean.getAttributes() != null) {
                            insertAttrs = bean.getAttributes();
                        } else {
                            insertAttrs = mgr.getDefaultCharacterAttributes();
                        }
                    }
                    boolean insertResult = mgr.insertText(insertText, offset, insertAttrs, (long)0);
                    if (insertResult) {
                        contentChanged[0] = true;
                    }

                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: insertText('" + insertText + "') result=" + insertResult + ", at=" + offset);
                    }
                    
                    cursorOffset = offset + insertText.length();
                }
                
                // For a line break the focus collapses to a caret after the inserted text;
                // otherwise it spans the inserted text. For example, "hello" at 40 gives [40,45],
                // and "\n" at 40 gives [41,41].
                if (isLineBreak(insertText)) {
                    long caretPos = offset + insertText.length();
                    focusRange[0] = caretPos;
                    focusRange[1] = caretPos;
                    if (self.debugLogging) {
                        Log.w("BugTrace", "handleTextEditRedo: collapse focusRange for newline, caret=" + caretPos);
                    }
                } else {
                    focusRange[0] = offset;
                    focusRange[1] = offset + insertText.length();
                }
                
            } else if (bean.getOperationType() == 16385) {
                Document doc = self.pageRoot.getDocument();
                offset = OffsetLocator.locate(bean, doc);
                if (self.debugLogging) {
                    Log.w("BugTrace", "handleTextEditRedo: ENTRY TEXT_DELETE locate=" + offset + " beanStart=" + bean.getStartOffset() + " beanEnd=" + bean.getEndOffset());
                }
                // A failed locate returns before any deletion or follow-up task.
                if (offset < 0) {
                    if (self.debugLogging) {
                        Log.w("BugTrace", "handleTextEditRedo: LOCATE_FAIL returning");
                    }
                    return;
                }
                if (self.debugLogging) {
                    String originalDeletedText = bean.getDeletedText();
                    Log.d("PrintWord", "handleTextEditRedo: [DELETE] original operation - start=" + bean.getStartOffset() + ", end=" + bean.getEndOffset() + ", deletedText='" + (originalDeletedText != null ? originalDeletedText.replace("\n", "\\n") : "null") + "'");
                }
                
                String deletedText = null;
                EditOperation.EditSnapshot ra = bean.reverseContent;
                if (ra != null) {
                    deletedText = ra.getText();
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: [DELETE] reverseContent.reverseText='" + (deletedText != null ? deletedText.replace("\n", "\\n") : "null") + "'");
                    }
                }
                if (deletedText == null || deletedText.isEmpty()) {
                    deletedText = bean.getDeletedText();
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: [DELETE] using saveBean.deletedText='" + (deletedText != null ? deletedText.replace("\n", "\\n") : "null") + "'");
                    }
                }
                if (deletedText != null && !deletedText.isEmpty()) {
                    int expectedLength = deletedText.length();
                    long deleteEnd = offset + expectedLength;
                    try {
                        String actualText = doc.getText(offset, deleteEnd);
                        if (self.debugLogging) {
                            Log.w("BugTrace", "handleTextEditRedo: firstCheck match=" + actualText.equals(deletedText) + " pos=" + offset + " deleteEnd=" + deleteEnd);
                        }
                        // The text at the located offset differs from the recorded deletion, so
                        // the code searches for another copy of it. The nearest copy to the
                        // recorded start wins.
                        if (!actualText.equals(deletedText)) {
                            long docLength = doc.getLength();
                            long originalPos = bean.getStartOffset();
                            long bestMatchPos = -1;
                            long minDistance = Long.MAX_VALUE;
                            
                            int searchRadius = 500; 
                            // The window spans 500 characters either side of the recorded start,
                            // clamped to the document. For example, start 120 with length 300
                            // scans from 0 up to 300 - expectedLength.
                            long searchStart = Math.max(0, originalPos - searchRadius);
                            long searchEnd = Math.min(docLength, originalPos + searchRadius);
                            
                            // Nearest match around the original start first, then the whole document
                            for (long pos = searchStart; pos <= searchEnd - expectedLength; pos++) {
                                try {
                                    String textAtPos = doc.getText(pos, pos + expectedLength);
                                    if (textAtPos.equals(deletedText)) {
                                        long distance = Math.abs(pos - originalPos);
                                        if (distance < minDistance) {
                                            minDistance = distance;
                                            bestMatchPos = pos;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            
                            if (bestMatchPos < 0) {
                                // The whole-document scan runs only when the window held no match.
                                // It also picks the copy closest to the recorded start.
                                for (long pos = 0; pos <= docLength - expectedLength; pos++) {
                                    try {
                                        String textAtPos = doc.getText(pos, pos + expectedLength);
                                        if (textAtPos.equals(deletedText)) {
                                            long distance = Math.abs(pos - originalPos);
                                            if (distance < minDistance) {
                                                minDistance = distance;
                                                bestMatchPos = pos;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            
                            if (bestMatchPos >= 0) {
                                offset = bestMatchPos;
                                deleteEnd = offset + expectedLength;
                                // The text is read again at the chosen position, and the redo is
                                // abandoned if it no longer matches.
                                String verifyText = doc.getText(offset, deleteEnd);
                                if (!verifyText.equals(deletedText)) {
                                    if (self.debugLogging) {
                                        Log.e("PrintWord", "handleTextEditRedo: [DELETE] verification failed after relocation");
                                    }
                                    return;
                                }
                            } else {
                                long fallbackOffset = originalPos;
                                // Reached only when no copy exists anywhere. It deletes from the
                                // recorded start, with the end clipped to the document length. For
                                // example, start 290, length 20 and length of document 300 give
                                // [290,300].
                                if (fallbackOffset >= 0 && fallbackOffset <= docLength) {
                                    deleteEnd = Math.min(docLength, fallbackOffset + expectedLength);
                                    offset = fallbackOffset;
                                } else {
                                    if (self.debugLogging) {
                                        Log.e("PrintWord", "handleTextEditRedo: [DELETE] cannot find deletedText and fallbackOffset is invalid");
                                    }
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PrintWord", "handleTextEditRedo: [DELETE] failed to get actual text", e);
                        return;
                    }
                    
                    if (self.debugLogging) {
                        Log.w("BugTrace", "handleTextEditRedo: PRE-DELETE pos=" + offset + " deleteEnd=" + deleteEnd + " deletedLen=" + deletedText.length());
                        try {
                            String actualText = doc.getText(offset, deleteEnd);
                            Log.w("BugTrace", "handleTextEditRedo: actualMatch=" + actualText.equals(deletedText) + " actualLen=" + actualText.length());
                        } catch (Exception e) {
                            Log.w("BugTrace", "handleTextEditRedo: actualRead failed " + e.getMessage());
                        }
                    }
                    boolean deleteResult = mgr.deleteText(offset, deleteEnd);
                    if (self.debugLogging) {
                        Log.w("BugTrace", "handleTextEditRedo: POST-DELETE ok=" + deleteResult + " range=[" + offset + "," + deleteEnd + "]");
                    }
                    if (deleteResult) {
                        contentChanged[0] = true;
                    }
                    focusRange[0] = offset;
                    focusRange[1] = offset;
                } else {
                    // With no recorded text, the recorded length is applied at the located offset,
                    // not at the recorded start. For example, start 50, end 58 and located 52
                    // delete [52,60].
                    long deleteEnd = bean.getEndOffset();
                    long deleteLength = deleteEnd - bean.getStartOffset();
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: [DELETE] deletedText is empty, using range length=" + deleteLength);
                        long actualEnd = offset + deleteLength;
                        try {
                            String actualText = doc.getText(offset, actualEnd);
                            Log.d("PrintWord", "handleTextEditRedo: [DELETE] actual text at [" + offset + "," + actualEnd + "] = '" + actualText.replace("\n", "\\n") + "'");
                        } catch (Exception e) {
                            Log.e("PrintWord", "handleTextEditRedo: [DELETE] failed to get actual text", e);
                        }
                    }
                    boolean deleteResult = mgr.deleteText(offset, offset + deleteLength);
                    if (deleteResult) {
                        contentChanged[0] = true;
                    }
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: deleteText result=" + deleteResult + ", range=[" + offset + "," + (offset + deleteLength) + "]");
                    }
                    focusRange[0] = offset;
                    focusRange[1] = offset;
                }
                // After any delete the caret sits at the start of the removed range.
                cursorOffset = offset;
            }

            /******************************************Common after text modification******************************************/
            self.cancelled = true;

            CursorState cs = CursorState.getInstance();
            cs.cursorOffset = cursorOffset;
            
            if (offset >= 0) {
                self.updateContentAnchorsAfterTextEdit(bean, offset);
            }
            
            // Incremental selection needs both the bean's request and a cursor offset that one of
            // the branches set.
            final boolean shouldSelectIncrementally = bean.shouldSelect() && (cursorOffset >= 0);
            // The task runs later on the handler's thread. The result arrays are passed so it sees
            // the flags set above.
            self.handler.post(new TextEditRedoTask(self, contentChanged, shouldSelectIncrementally, cursorOffset, focusRange, bean));
            
        } catch (Exception e) {
            Log.e("PrintWord", "handleTextEditRedo: " + " ERROR", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the SAVE_ERROR message once; posts instead of sending a message when memory usage is high.
     */
    public static void sendSaveErrorSafely(PrintWord self, Serializable issue, boolean[] errorReported) {
        // errorReported is a shared one-element flag; once it is true, every later call returns
        // here.
        if (errorReported[0]) {
            if (self.debugLogging) {
                Log.d("PrintWord", "saveEdit sendSaveErrorSafely: error already reported, skipping");
            }
            return;
        }
        
        final float memoryUsage = self.getMemoryUsageRatio();
        final Handler handler = self.handler;
        
        try {
            // Above 80% memory use the error is posted as a task instead of a message.
            if (memoryUsage > 0.8f) {
                if (self.debugLogging) {
                    Log.d("PrintWord", "saveEdit sendSaveErrorSafely: Memory usage high (" + String.format("%.1f", memoryUsage * 100) + "%), using post instead of sendMessage");
                }
                // On this path the flag is set before posting. On the message path it is set only
                // after sendMessage, so a null message leaves it false and a later call can try
                // again.
                errorReported[0] = true;
                handler.post(new UiTask(8, self, issue, errorReported));
            } else {
                Message msg = handler.obtainMessage(1016);
                if (msg != null) {
                    msg.obj = issue;
                    handler.sendMessage(msg);
                    errorReported[0] = true;
                    if (self.debugLogging) {
                        Log.d("PrintWord", "saveEdit sendSaveErrorSafely: SAVE_ERROR message sent successfully");
                    }
                } else {
                    if (self.debugLogging) {
                        Log.e("PrintWord", "saveEdit sendSaveErrorSafely: failed to obtain message, handler may be null");
                    }
                }
            }
        } catch (OutOfMemoryError oom) {
            Log.e("PrintWord", "saveEdit sendSaveErrorSafely: OutOfMemoryError when sending error message", oom);
            if (self.debugLogging) {
                Runtime runtime = Runtime.getRuntime();
                long maxMemory = runtime.maxMemory();
                long totalMemory = runtime.totalMemory();
                long freeMemory = runtime.freeMemory();
                Log.e("PrintWord", "saveEdit sendSaveErrorSafely: Memory info - max=" + maxMemory + ", total=" + totalMemory + ", free=" + freeMemory + ", used=" + (totalMemory - freeMemory));
            }
            // A Throwable issue prints its stack trace; anything else is logged through its string
            // form.
            if (issue instanceof Throwable) {
                ((Throwable) issue).printStackTrace();
            } else {
                Log.e("PrintWord", "saveEdit sendSaveErrorSafely: error=" + issue);
            }
        } catch (Throwable t) {
            Log.e("PrintWord", "saveEdit sendSaveErrorSafely: exception when sending error message", t);
            if (issue instanceof Throwable) {
                ((Throwable) issue).printStackTrace();
            } else {
                Log.e("PrintWord", "saveEdit sendSaveErrorSafely: error=" + issue);
            }
        }
    }

    /**
     * Paragraph special indent undo/redo: locates the paragraph and sets the saved special indent on it.
     */
    public final void handleParagraphSpecialIndent(EditOperation bean, boolean undo) {
        final String logLabel = undo ? "handleParagraphSpecialIndentUndo" : "handleParagraphSpecialIndentRedo";
        if (editorHost == null || pageRoot == null) {
            Log.w("PrintWord", logLabel + ": invalid parameters");
            return;
        }
        try {
            Document document = pageRoot.word.getDocument();
            if (document == null) {
                Log.w("PrintWord", logLabel + ": document is null");
                return;
            }
            // The map is chosen by direction, and only its first value is used. LinkedHashMap
            // keeps insertion order, so that value is the first one added.
            LinkedHashMap<DocumentNode, Integer> targetMap = undo ? bean.undoIndentMap : bean.redoIndentMap;
            if (targetMap == null || targetMap.isEmpty()) {
                Log.w("PrintWord", logLabel + ": map is empty");
                return;
            }
            Integer newSpecialIndent = targetMap.values().iterator().next();
            if (newSpecialIndent == null) {
                Log.w("PrintWord", logLabel + ": target value is null");
                return;
            }
            // The saved paragraph start is preferred for lookup; the bean's offset is used only
            // when no start was saved.
            long locateOffset = bean.paragraphStart >= 0 ? bean.paragraphStart : bean.offset;
            DocumentNode para = document.getParagraph(locateOffset);
            if (para == null || para.getAttribute() == null) {
                Log.w("PrintWord", logLabel + ": no paragraph at offset=" + locateOffset);
                return;
            }
            long savedStart = bean.paragraphStart;
            long savedEnd = bean.paragraphEnd;
            boolean logBugTrace = debugLogging;
            // 安全检查：startOffset 不一致则跳过；endOffset 不一致仅告警不跳过
            if (savedStart >= 0 && para.getStartOffset() != savedStart) {
                if (logBugTrace) {
                    Log.w("BugTrace", logLabel + ": SKIP startOffset mismatch - liveStart=" + para.getStartOffset() + ", savedStart=" + savedStart);
                }
                return;
            }
            if (savedEnd >= 0 && para.getEndOffset() != savedEnd && logBugTrace) {
                Log.w("BugTrace", logLabel + ": WARN endOffset mismatch (proceed) - liveEnd=" + para.getEndOffset() + ", savedEnd=" + savedEnd + ", liveStart=" + para.getStartOffset() + ", savedStart=" + savedStart);
            }
            // The old value is read only for the trace log.
            int oldSpecialIndent = AttributeUtil.getSpecialIndent(para.getAttribute());
            AttributeUtil.setSpecialIndent(para.getAttribute(), newSpecialIndent);
            if (logBugTrace) {
                Log.w("BugTrace", logLabel + ": setSpecialIndent " + oldSpecialIndent + "->" + newSpecialIndent + " locateOffset=" + locateOffset + ", liveParaRange=[" + para.getStartOffset() + "," + para.getEndOffset() + "], savedRange=[" + savedStart + "," + savedEnd + "]");
            }
            // The state is refreshed after the attribute change so the new indent is picked up.
            refreshWordState();
            try {
                // The caret goes to the saved start, or to the live paragraph start when none was
                // saved.
                long cursorPos = savedStart >= 0 ? savedStart : para.getStartOffset();
                CursorState.getInstance().setOffset(cursorPos, true);
                if (logBugTrace) {
                    Log.w("BugTrace", logLabel + ": updateCursor to " + cursorPos);
                }
            } catch (Throwable e) {
                Log.w("PrintWord", logLabel + ": updateCursorOffset failed", e);
            }
        } catch (Exception e) {
            Log.e("PrintWord", logLabel + ": error", e);
        }
    }

    /**
     * Uses the current highlight, or the offset before the caret when nothing is selected.
     */
    public final void deleteHighlightOrBackspace() {
        // Returns when there is no Word control to read a highlight from.
        if (!hasWordControl()) return;
        Word word = (Word) this.pageRoot.getControl().getView();
        Highlight highlight = word.getHighlight();
        if (highlight == null || !highlight.hasSelection()) {
            long selectStart = CursorState.getInstance().cursorOffset;
            // With no selection, font info comes from the character before the caret: caret 7
            // reads offset 6. At offset 0 it reads 0 itself.
            getFontInfoFromCursor(selectStart > 0 ? selectStart - 1 : selectStart);
            this.editorHost.panel.selectionHandler.onSelectionChanged(null, false);
        } else {
            getFontInfoFromSelection(highlight);
            String selText = highlight.getSelectText();
            this.editorHost.panel.selectionHandler.onSelectionChanged(selText, false);
        }
    }

    /**
     * Shifts the indent level of every paragraph whose list id equals maxIndent and whose list
     * level equals parameter, by docLength. When decreasing, docLength is added as well, so a
     * decrease needs a negative value. Returns true if at least one paragraph changed.
     */
    public final boolean adjustSameLevelListIndent(Document document, boolean isIncrease, int docLength, int maxIndent, int parameter, EditOperation operation, HashSet visitedNodes) {
        boolean adjusted = false;
        ArrayList<DocumentNode> sameLevelParagraphs = new ArrayList<>();
        // A negative id or level skips the scan. The list stays empty and false is returned.
        if (maxIndent >= 0 && parameter >= 0) {
            try {
                long length = document.getLength();
                long tempOffset = 0L;
                int loopCount = 0;
                // Walk paragraph by paragraph, with a cap on the number of steps
                while (tempOffset <= length) {
                    if (loopCount >= 200000) break;
                    DocumentNode owner = document.getParagraph(tempOffset);
                    if (owner == null) break;
                    if (owner.getAttribute() != null) {
                        int listId = AttributeUtil.getListId(owner.getAttribute());
                        int listLevel = AttributeUtil.getListLevel(owner.getAttribute());
                        if (listId == maxIndent && listLevel == parameter) {
                            sameLevelParagraphs.add(owner);
                        }
                    }
                    // Jumps to just past the paragraph. If that would not move forward, stepping
                    // one character keeps the loop progressing.
                    long nextOffset = owner.getEndOffset() + 1L;
                    if (nextOffset > tempOffset) {
                        tempOffset = nextOffset;
                    } else {
                        tempOffset++;
                    }
                    ++loopCount;
                }
            }
            catch (Throwable e) {
                Log.w("PrintWord", "collectSameLevelListParagraphs error: " + e.getMessage());
            }
        }
        long rangeStart = operation.startOffset;
        long rangeEnd = operation.endOffset;
        for (DocumentNode paraNode : sameLevelParagraphs) {
            // visitedNodes is shared with the caller, so a paragraph reached again in the same
            // operation is never shifted twice.
            if (paraNode == null || paraNode.getAttribute() == null || visitedNodes.contains(paraNode)) continue;
            visitedNodes.add(paraNode);
            int currentLevel = AttributeUtil.getListLevel(paraNode.getAttribute());
            int indentOffset = AttributeUtil.getLeftIndent(paraNode.getAttribute());
            int maxLevel = this.calculateMaxLeftIndent(document, paraNode.getStartOffset(), indentOffset);
            int newLevel;
            if (isIncrease) {
                if (currentLevel >= maxLevel) continue;
                // On increase the result is capped at the paragraph's limit: level 720, step 360,
                // limit 900 gives 900. Paragraphs already at or above the limit are skipped.
                newLevel = Math.min(maxLevel, currentLevel + docLength);
            } else {
                // On decrease the result is floored at 0: level 200, step -360 gives 0. There is
                // no upper cap on this path.
                newLevel = Math.max(0, currentLevel + docLength);
            }
            // An unchanged level records nothing and does not count as an adjustment.
            if (newLevel == currentLevel) continue;
            Integer originalLevel;
            // A failing lookup is treated the same as having no recorded level.
            try {
                originalLevel = operation.originalIndents.get(paraNode);
            }
            catch (Exception exception) {
                exception.getMessage();
                originalLevel = null;
            }
            // Only the level from before the first change is stored. Later calls on the same
            // operation keep that first value.
            if (originalLevel == null) {
                Integer level = currentLevel;
                operation.originalIndents.put(paraNode, level);
            }
            AttributeUtil.setListLevel(paraNode.getAttribute(), newLevel);
            paraNode.getAttribute().setAttribute((short) 4117, 1);
            // After the loop this holds the level written last, not one per paragraph.
            operation.pendingIndent = newLevel;
            long paraStart = paraNode.getStartOffset();
            // Paragraphs outside the operation's range are remembered for a later refresh
            if (paraStart < rangeStart || paraStart > rangeEnd) {
                if (operation.pendingOffsets == null) {
                    operation.pendingOffsets = new ArrayList<>();
                }
                // Each start offset is queued once. The check is a linear scan of the list.
                if (!operation.pendingOffsets.contains(paraStart)) {
                    operation.pendingOffsets.add(Long.valueOf(paraStart));
                }
            }
            adjusted = true;
        }
        return adjusted;
    }

    public final boolean isViewAttached() {
        return this.pageListView != null && this.pageListView.isAttachedToWindow();
    }

    /**
     * Only a delete operation (type 16385) with a word control updates the highlight end. Anything
     * else, including null, goes to deleteHighlightOrBackspace.
     */
    public final void updateInfoAfterDelete(EditOperation editOperation) {
        if (editOperation != null && editOperation.type == 16385 && this.hasWordControl()) {
            long deleteStart = editOperation.startOffset;
            // Font info is taken from the character before the deleted range
            long fontInfoOffset = deleteStart > 0L ? deleteStart - 1L : deleteStart;
            if (this.debugLogging) {
                LogHelper.appendAndLog(LogMessageBuilder.startWith("updateInfoAfterOperation | DELETE | deleteStart=", " fontInfoOffset=", deleteStart)
                        .append(fontInfoOffset).append(" staleCursor="), CursorState.getInstance().cursorOffset, "BugTrace");
            }
            this.getFontInfoFromCursor(fontInfoOffset);
            if (this.editorHost != null) {
                this.editorHost.controller.editor.requestRedraw(null, false);
            }
        } else {
            this.deleteHighlightOrBackspace();
        }
    }

    /**
     * Steps a font size within [1, 1638]. Sizes already at the bound in the requested direction
     * are returned unchanged.
     */
    public final float calculateAdjustedFontSize(float currentSize, boolean isEnlarge) {
        if (debugLogging) {
            Log.d("PrintWord", "calculateAdjustedFontSize: currentSize=" + currentSize + ", increase=" + isEnlarge);
        }

        float MIN_SIZE = 1.0f;
        float MAX_SIZE = 1638.0f;

        if (isEnlarge) {
            if (currentSize >= MAX_SIZE) {
                if (debugLogging) {
                    Log.d("PrintWord", "calculateAdjustedFontSize: already at MAX_SIZE");
                }
                return currentSize;
            }
        } else {
            if (currentSize <= MIN_SIZE) {
                if (debugLogging) {
                    Log.d("PrintWord", "calculateAdjustedFontSize: already at MIN_SIZE");
                }
                return currentSize;
            }
        }

        float newSize;
        if (isEnlarge) {
            // Below 72 the step is 1 (71.5 to 72.5). From 72 up it is 5 (72 to 77), capped so 1636
            // becomes 1638.
            if (currentSize < 72.0f) {
                newSize = currentSize + 1.0f;
            } else {
                newSize = currentSize + 5.0f;
                if (newSize > MAX_SIZE) {
                    newSize = MAX_SIZE;
                }
            }
        } else {
            // At or below 5 the step is 0.5 (5 to 4.5), floored so 1.2 becomes 1.0. Above 5 the
            // step is 1.
            if (currentSize <= 5.0f) {
                newSize = currentSize - 0.5f;
                if (newSize < MIN_SIZE) {
                    newSize = MIN_SIZE;
                }
            } else {
                newSize = currentSize - 1.0f;
                if (newSize < MIN_SIZE) {
                    newSize = MIN_SIZE;
                }
            }
        }

        if (debugLogging) {
            Log.d("PrintWord", "calculateAdjustedFontSize: " + currentSize + " -> " + newSize);
        }
        return newSize;
    }

    /**
     * Hit test for a selection handle, using baseY as the tolerance. A rectangle with y <= 0 never
     * matches.
     */
    public final boolean isPointNearRectangle(float touchX, float touchY, Rectangle rect, boolean isStart) {
        boolean near = false;
        if (rect != null) {
            int rectY = rect.y;
            if (rectY > 0) {
                int rectX = rect.x;
                if (isStart && !FeatureFlags.handleAtTop) {
                    // Unless handleAtTop is set, the start handle is measured from the rectangle's
                    // bottom. A negative height adds nothing.
                    rectY += Math.max(rect.height, 0);
                }
                int tolerance = this.baseY;
                if (isStart) {
                    // The start box reaches a full tolerance left and up and half right and down.
                    // With tolerance 40 and anchor (100, 200), x must be in [60, 120] and y in
                    // [160, 220].
                    if (touchX >= rectX - tolerance) {
                        int half = tolerance / 2;
                        if (touchX <= rectX + half && touchY >= rectY - tolerance && touchY <= rectY + half) {
                            near = true;
                        }
                    }
                    return near;
                }
                int half = tolerance / 2;
                // The end box is mirrored: half left and up, full right and down. The same numbers
                // give x in [80, 140] and y in [180, 240].
                if (touchX >= rectX - half && touchX <= rectX + tolerance && touchY >= rectY - half && touchY <= rectY + tolerance) {
                    near = true;
                }
            }
        }
        return near;
    }

    public final void refreshWordState() {
        if (this.editorHost != null) {
            Object editorWord = this.editorHost.word;
            if (editorWord instanceof Word) {
                ((Word) editorWord).refreshLayout();
            }
        }
    }

    /**
     * Limits a paragraph's left indent to what fits between its margins. The result is always in
     * [0, 7488], and 7488 is also returned when the node or its attribute is missing or on any
     * error. Example: width 12240, margins 1440 + 1440, current indent 720, size 12 gives bullet
     * 360 and 12240 - 2880 - 720 - 360 = 8280, capped to 7488.
     */
    public final int calculateMaxLeftIndent(Document document, long cursorOffset, int currentIndent) {
        try {
            DocumentNode currentNode = document.getParagraph(cursorOffset);
            if (currentNode != null && currentNode.getAttribute() != null) {
                int pageWidth = AttributeUtil.getPageWidth(currentNode.getAttribute());
                int totalIndent = AttributeUtil.getLeftIndent(currentNode.getAttribute());
                int rightMargin = AttributeUtil.getRightIndent(currentNode.getAttribute());
                int usableWidth = pageWidth - totalIndent - rightMargin;
                if (usableWidth < 0) {
                    usableWidth = 0;
                }
                long cursorPos = Math.max(0L, cursorOffset);
                float finalSize = getAttributeDelta(cursorPos);
                // A non-positive size from getAttributeDelta falls back to 12.
                if (finalSize <= 0.0f) {
                    finalSize = 12.0f;
                }
                float m = 20.0f;
                // The reserve is at least 30. Size 12 gives round(12 * 20 * 1.5) = 360.
                int bulletIndentTotal = Math.max(30, Math.round(finalSize * m * 1.5f));
                int maxAvailableIndent = usableWidth - currentIndent - bulletIndentTotal;
                if (maxAvailableIndent < 0) {
                    maxAvailableIndent = 0;
                }
                if (maxAvailableIndent <= DEFAULT_MAX_INDENT) {
                    return maxAvailableIndent;
                }
                return DEFAULT_MAX_INDENT;
            }
        } catch (Throwable e4) {
            Log.e("PrintWord", "calculateMaxLeftIndent: error calculating indent limit, using default", e4);
        }
        return DEFAULT_MAX_INDENT;
    }

    public final void updatePagesAfterEditByRange(long editStart, long editEnd) {
        if (this.editorHost == null) {
            return;
        }
        Object editorWord = this.editorHost.word;
        if (!(editorWord instanceof Word)) {
            return;
        }
        ControlHolder documentView = ((Word) editorWord).getPageRoot();
        if (documentView == null) {
            return;
        }

        // Calculate which pages are affected by the edit
        ArrayList<Integer> affectedPageIndices = new ArrayList<>();
        int totalPages = documentView.getPageCount();

        if (this.debugLogging) {
            Log.w("PrintWord", "updatePagesAfterEditByRange: totalPages=" + totalPages);
        }

        for (int i = 0; i < totalPages; i++) {
            LayoutNode page = documentView.getPage(i);
            if (page != null) {
                long pageStartOffset = page.startOffset;
                long pageEndOffset = page.endOffset;

                // Check if this page overlaps the edit range
                if (pageStartOffset < editEnd && editStart < pageEndOffset) {
                    affectedPageIndices.add(Integer.valueOf(i));
                    if (this.debugLogging) {
                        Log.w("PrintWord", "updatePagesAfterEditByRange: page[" + i + "] affected, " +
                              "range=[" + pageStartOffset + "," + pageEndOffset + "]");
                    }
                }
            }
        }

        if (this.debugLogging) {
            Log.w("PrintWord", "updatePagesAfterEditByRange: affected pages count=" + affectedPageIndices.size() +
                  ", indices=" + affectedPageIndices);
        }

        if (this.debugLogging) {
            Log.w("PrintWord", "updatePagesAfterEditByRange: clearing view cache for affected pages");
        }

        // Caches are reset before any page is invalidated. An error on one page is logged, the
        // remaining pages are still cleared, and all affected pages are still invalidated.
        for (Integer pageIndex : affectedPageIndices) {
            LayoutNode page = documentView.getPage(pageIndex);
            if (page != null) {
                try {
                    // Clear cached edit attributes for all text elements in this page
                    LayoutNode pageElement = page.firstChild;
                    // Only ParagraphView nodes in the page's top-level chain are walked, down to
                    // line children. Shapes anywhere else keep their cached values.
                    while (pageElement != null) {
                        if (pageElement instanceof ParagraphView) {
                            LayoutNode line = pageElement.getFirstChild();
                            while (line != null) {
                                LayoutNode element = line.getFirstChild();
                                while (element != null) {
                                    if (element instanceof ShapeBase) {
                                        ShapeBase shape = (ShapeBase) element;
                                        CharAttributes charAttrs = shape.style;
                                        if (charAttrs != null) {
                                            charAttrs.cachedFontId = -1;
                                            charAttrs.cachedSize = 0;
                                            charAttrs.cachedBold = false;
                                            charAttrs.cachedItalic = false;
                                            charAttrs.cachedUnderline = false;
                                            charAttrs.cachedColor = Integer.MIN_VALUE;
                                            charAttrs.cachedScale = -1.0f;
                                        }
                                    }
                                    element = element.getNextSibling();
                                }
                                line = line.getNextSibling();
                            }
                        }
                        pageElement = pageElement.getNextSibling();
                    }
                    if (debugLogging) {
                        Log.d("PrintWord", "clearPageEditAttributesCache: cleared edit attributes cache for page");
                    }
                } catch (Exception e) {
                    Log.w("PrintWord", "clearPageEditAttributesCache: error clearing cache", e);
                }
            }
        }

        // Invalidate the affected pages
        for (Integer pageIndex : affectedPageIndices) {
            documentView.invalidatePage(pageIndex);
        }

        if (this.debugLogging) {
            Log.w("PrintWord", "========== updatePagesAfterEditByRange: COMPLETE ==========");
        }
    }

    /**
     * Returns the paragraph alignment at the cursor, or -1 when the cursor is negative or there is
     * no paragraph attribute.
     */
    public final int checkCursorParaAlignState() {
        long cursorOffset = CursorState.getInstance().cursorOffset;
        if (this.debugLogging) {
            Log.d("PrintWord", "checkCursorParaAlignState: cursorOffset=" + cursorOffset);
        }
        if (cursorOffset < 0L) {
            cursorOffset = CursorState.getInstance().cursorOffset;
        }
        int paraAlignState = -1;
        if (cursorOffset < 0L) {
            return -1;
        }
        DocumentNode paraNode = this.pageRoot.word.getDocument().getParagraph(cursorOffset);
        if (paraNode != null && paraNode.getAttribute() != null) {
            Attribute2 attribute = paraNode.getAttribute();
            paraAlignState = AttributeUtil.getParaAlign(attribute);
        }
        if (this.debugLogging) {
            Log.d("PrintWord", "checkCursorParaAlignState: paragraph at offset=" + cursorOffset
                    + ", paraAlignState=" + paraAlignState);
        }
        return paraAlignState;
    }

    /** The paragraph holds a shape: its first leaf names one (attribute 13, the shape's index). */
    public final boolean isShapeParagraph(ParagraphElement paragraph) {
        TextLeaf first = paragraph.getLeaf(0);
        return first != null && first.attribute != null && first.attribute.getValue((short) 13, false) >= 0;
    }

    public final boolean isEditingAllowed() {
        // The global switch overrides the word control check.
        if (Constants.editingDisabled) return false;

        return this.hasWordControl();
    }

    public final void setLayoutEnabled(boolean enabled) {
        if (this.editorHost != null) {
            this.editorHost.controller.editor.setEditable(enabled);
        }
    }

    /**
     * Returns 1 for a numbered list and 0 for a list entry that is not numbered. Returns -1 for a
     * negative cursor, a missing paragraph or attribute, a list id <= 0, or an id without an
     * entry.
     */
    public final int checkCursorParaListState() {
        long cursorOffset = CursorState.getInstance().cursorOffset;
        if (this.debugLogging) {
            Log.d("PrintWord", "checkCursorParaListState: cursorOffset=" + cursorOffset);
        }
        if (cursorOffset < 0L) {
            cursorOffset = CursorState.getInstance().cursorOffset;
        }
        int state = -1;
        if (cursorOffset < 0L) {
            return -1;
        }
        DocumentNode paraNode = this.pageRoot.word.getDocument().getParagraph(cursorOffset);
        if (paraNode != null && paraNode.getAttribute() != null) {
            Attribute2 attribute = paraNode.getAttribute();
            int listId = AttributeUtil.getListId(attribute);
            if (listId > 0) {
                ListTable provider = this.editorHost.controller.fontManager.getFontProvider();
                if (provider != null) {
                    FontEntry entry = provider.getEntry(listId);
                    if (entry != null) {
                        state = entry.ordered ? 1 : 0;
                    }
                }
            }
        }
        if (this.debugLogging) {
            Log.d("PrintWord", "checkCursorParaListState: paragraph at offset=" + cursorOffset + ", paraListState=" + state);
        }
        return state;
    }

    /**
     * False when there is no root, the document is not a DocumentAdapter, or the lookup fails.
     */
    public final boolean isOffsetInTable(long offset) {
        if (this.pageRoot != null) {
            try {
                if (this.pageRoot.word.getDocument() != null) {
                    Document doc = this.pageRoot.word.getDocument();
                    if (doc instanceof WPDocument) {
                        return ((WPDocument) doc).getElement(offset) instanceof TableElement;
                    }
                }
            } catch (Exception e) {
                Log.e("PrintWord",
                        LogMessageBuilder.startWith("isOffsetInTable: error at offset=", ", ", offset).append(e.getMessage()).toString());
            }
        }
        return false;
    }

    /**
     * Records the page item holding offset as the selection start or end. Nothing changes when no
     * page is found, the lookup throws, or the item shown is for another page.
     */
    public final void setSelectionItem(long offset, boolean isStart) {
        APageListView pageListView = this.pageListView;
        if (pageListView != null && offset >= 0L) {
            int pageIndex = -1;
            try {
                pageIndex = this.findPageIndexForOffset(offset);

            } catch (Throwable t) {
                return;
            }
            if (pageIndex < 0) {
                return;
            }

            APageListItem item = pageListView.getPageItem(pageIndex);
            if (item != null && item.getPageIndex() == pageIndex) {
                if (isStart) {
                    this.startItem = item;
                } else {
                    this.endItem = item;
                }
            }
        }
    }


    /**
     * Selects the word under a long press. It returns false, and leaves the highlight untouched,
     * when the point maps to no page or offset, when the text is blank or has no visible
     * characters, when the press is above the line, or on any error.
     */
    public final boolean checkLongPressSetHighLight(float ex, float ey) {
        ControlHolder controlHolder = this.pageRoot;
        APageListItem item;
        PageNode pageNode;
        long offset;
        Document document;
        try {
            // (-1, -1) is treated as no point.
            if (!this.isReady() || (ex == -1.0F) && (ey == -1.0F)) {
                return false;
            }
            if (this.pageListView == null || !this.hasWordControl()) {
                return false;
            }
            item = this.getPageItemAtPoint(ex, ey);
            if (item == null) {
                return false;
            }
            pageNode = controlHolder.getPage(item.getPageIndex());
            if (pageNode == null) {
                return false;
            }
            float zoom = this.pageListView.getZoom();
            // Converts screen to page coordinates. For example, ex 300, item left 100, zoom 2 and
            // page x 0 give 100.
            int pageX = (int) ((ex - item.getLeft()) / zoom) + pageNode.x;
            int pageY = (int) ((ey - (float) item.getTop()) / zoom) + pageNode.y;
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: coordinate conversion - ex=" + ex + ", ey=" + ey +
                      ", itemLeft=" + item.getLeft() + ", itemTop=" + item.getTop() +
                      ", zoom=" + zoom + ", pvX=" + pageNode.x + ", pvY=" + pageNode.y +
                      ", pageX=" + pageX + ", pageY=" + pageY);
            }
            offset = pageNode.viewToModelOnClick(pageX, pageY);
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: offset = " + offset);
            }
            if (offset < 0L) {
                return false;
            }
            document = controlHolder.word.getDocument();
        } catch (Exception e) {
            Log.e("PrintWord", "checkLongPressSetHighLight: e2", e);
            return false;
        }
        if (document == null) {
            return false;
        }

        try {
            String pressText = document.getLeaf(offset).getText();
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: pressText = " + pressText);
            }

            if (pressText == null || pressText.trim().isEmpty()) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selected text is empty or whitespace only");
                }
                return false;
            }

            if (!ScanHelpers.hasVisibleChars(pressText)) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selected text has no valid content");
                }
                return false;
            }

            Rectangle hitRect = new Rectangle();
            controlHolder.modelToView(offset, hitRect, false);
            Rectangle caret = new Rectangle();
            caret = this.modelToView(item.getPageIndex(), offset, caret, false);
            if (caret != null) {
                int caretXOnPage = (int) ((double) caret.x - pageNode.x);
                int caretYOnPage = (int) ((double) caret.y - pageNode.y);

                if (caretXOnPage < 0) caretXOnPage = 0;
                if (caretYOnPage < 0) caretYOnPage = 0;

                // Floors the zoom so a zero or negative value cannot collapse or flip the
                // coordinates.
                float safeZoom = Math.max(this.pageListView.getZoom(), 0.0001F);
                int caretScreenX = item.getLeft() + (int) ((float) caretXOnPage * safeZoom);
                int caretScreenY = item.getTop() + (int) ((float) caretYOnPage * safeZoom);

                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: screenAnchorX = " + caretScreenX + ", screenAnchorY = " + caretScreenY + ", ex = " + ex + ", ey = " + ey);
                }

                int charHeight = (int) Math.max((double) caret.height * safeZoom, 0.0D);

                // The tolerance is the larger of half the scaled character height and 8 scaled
                // units. Height 20 at zoom 1.5 gives max(15, 12) = 15.
                int baselineOffset = Math.max(charHeight / 2, (int) (safeZoom * 8.0f));

                float deltaY = caretScreenY - ey;
                Log.w("BugTrace", "checkLongPressSetHighLight tolerance: ey=" + ey + ", screenAnchorY=" + caretScreenY + ", deltaY=" + deltaY + ", charH=" + charHeight + ", tolerance=" + baselineOffset);

                // A press too far above the caret's line is not on the text
                if (ey < (float) (caretScreenY - baselineOffset)) {
                    if (this.debugLogging) {
                        Log.e("PrintWord", "checkLongPressSetHighLight: invalid press, deltaY=" + deltaY + ", tolerance=" + baselineOffset);
                    }
                    return false;
                }
            }

            long selectStart = this.findWordBoundaryStart(offset, document);
            long selectEnd = this.findWordBoundaryEnd(offset, document);
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: selectStart = " + selectStart + ", selectEnd = " + selectEnd);
            }
            // The word range must be non-empty and start at or after 0.
            if (selectStart < 0L || selectEnd <= selectStart) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: invalid boundary range");
                }
                return false;
            }

            String selectedText = document.getText(selectStart, selectEnd);
            if (this.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: selectedText from document.getText() = '" + selectedText + "'");
            }

            // The leaf text was checked above. This check repeats the same test on the exact word
            // that will be selected.
            if (selectedText == null || selectedText.trim().isEmpty()) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selected text is empty or whitespace only");
                }
                return false;
            }

            if (!ScanHelpers.hasVisibleChars(selectedText)) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selected text has no valid content");
                }
                return false;
            }

            Word word = (Word) controlHolder.getControl().getView();
            Highlight highlight = word.getHighlight();

            if (highlight == null) {
                return false;
            }

            // The cursor is cleared before the highlight is set, so the selection stands without a
            // caret.
            CursorState.getInstance().setOffset(-1L, true);
            highlight.clear();
            highlight.setSelectStart(selectStart);
            highlight.setSelectEnd(selectEnd);
            // Both handles start on the pressed page item. The drag begins at the word's bounds
            // with no last offset.
            this.startItem = item;
            this.endItem = this.startItem;
            this.anchorOffset = selectStart;
            this.dragEndOffset = selectEnd;
            this.dragging = true;
            this.lastOffset = -1L;
            return true;
        } catch (Exception e) {
            Log.e("PrintWord", "checkLongPressSetHighLight: error validating selected text", e);
            return false;
        }
    }

    /**
     * True only if the first visible child showing pageIndex intersects the list's bounds. A
     * zero-sized list, no children, or an error all count as not visible.
     */
    public final boolean isPageIndexActuallyVisible(int pageIndex) {
        if (this.pageListView == null) {
            return false;
        }
        int viewWidth = this.pageListView.getWidth();
        int viewHeight = this.pageListView.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        int childCount = this.pageListView.getChildCount();
        if (childCount <= 0) {
            return false;
        }

        Rect viewportRect = new Rect(0, 0, viewWidth, viewHeight);
        Rect childRect = new Rect();

        for (int i = 0; i < childCount; i++) {
            View child = this.pageListView.getChildAt(i);
            if (child instanceof APageListItem && child.getVisibility() == VISIBLE) {
                APageListItem item = (APageListItem) child;
                if (item.getPageIndex() == pageIndex) {
                    boolean visible = false;
                    try {
                        item.getHitRect(childRect);
                        visible = Rect.intersects(viewportRect, childRect);
                        if (debugLogging) {
                            Log.d("PrintWord",
                                    "isPageIndexActuallyVisible: page=" + pageIndex +
                                            ", hitRect=[" + childRect.left + "," + childRect.top + "," + childRect.right + "," + childRect.bottom + "]" +
                                            ", visibleRect=[" + viewportRect.left + "," + viewportRect.top + "," + viewportRect.right + "," + viewportRect.bottom + "]" +
                                            ", intersects=" + visible + ", childCount=" + childCount);
                        }
                    } catch (Throwable t) {
                        Log.w("PrintWord",
                                "isPageIndexActuallyVisible: failed to check visibility, treat as NOT visible. page=" + pageIndex,
                                t);
                        return false;
                    }
                    return visible;
                }
            }
        }
        return false;
    }

    /**
     * 更新光标高亮位置并触发重绘；由文本编辑触发时，必要时滚动视图使光标可见。
     */
    public final void updateTriggerCursorRedraw(long cursorOffset) {
        // 参数检查
        if (pageListView == null || pageRoot == null) {
            Log.d("PrintWord", "updateTriggerCursorRedraw: listView or pageRoot is null");
            return;
        }

        // offset 无效（< 0）或不在编辑模式时隐藏光标
        if (cursorOffset < 0 || !pageListView.isEditMode()) {
            if (pageListView != null) {
                pageListView.updateCursor(0, 0, 0, false);
            }
            return;
        }

        if (debugLogging) {
            Log.d("PrintWord", "updateTriggerCursorRedraw: START - cursorOffset=" + cursorOffset +
                ", currentDisplayPage=" + pageListView.getCurrentPageNumber());
        }

        // ===== 第1步：从offset查找包含它的页面索引 =====
        int foundPageIndex = findPageIndexForOffset(cursorOffset);
        if (foundPageIndex < 0) {
            // 找不到对应的页面，隐藏光标
            if (pageListView != null) {
                pageListView.updateCursor(0, 0, 0, false);
            }
            return;
        }

        // ===== 第2步：通过索引获取对应的pageItem =====
        APageListItem pageItem = pageListView.getPageItem(foundPageIndex);
        if (pageItem == null) {
            if (debugLogging) {
                Log.w("PrintWord", "updateTriggerCursorRedraw: ✗ pageItem is NULL for pageIndex=" + foundPageIndex + ", cursorOffset=" + cursorOffset);
            }
            if (pageListView != null) {
                pageListView.updateCursor(0, 0, 0, false);
            }
            return;
        }

        // ===== 第3步：获取pageItem的实际索引 =====
        int pageIndex = pageItem.getPageIndex();

        if (debugLogging) {
            Log.d("PrintWord", "updateTriggerCursorRedraw: got pageItem - foundPageIndex=" + foundPageIndex +
                ", actualPageIndex=" + pageIndex + ", cursorOffset=" + cursorOffset);
        }

        // ===== 第4步：直接根据pageIndex获取PageView =====
        LayoutNode pageView = pageRoot.getPage(pageIndex);
        if (pageView == null) {
            if (pageListView != null) {
                pageListView.updateCursor(0, 0, 0, false);
            }
            return;
        }

        // 根据 offset 查找光标对应的 ShapeBase：起点精确匹配优先，否则取第一个范围匹配
        ShapeBase cursorLeafView = null;

        LayoutNode mRootView = pageView.firstChild;
        if (cursorOffset >= 0) {
            if (debugLogging) {
                Log.d("PrintWord", "findLeafViewByOffset: START searching for offset=" + cursorOffset + ", isCursorContainerEndOffset=" + CursorState.getInstance().atContainerEnd);
            }

            ShapeBase exactMatch = null;
            while (mRootView != null) {
                ShapeBase candidateView = findLeafViewByOffset(cursorOffset, mRootView);
                if (candidateView != null) {
                    // A start match wins over a range match. If one sibling yields a leaf ending
                    // at 10 and a later one yields a leaf starting at 10, the caret at offset 10
                    // goes to the later leaf. The loop stops at the first such match.
                    if (candidateView.startOffset == cursorOffset) {
                        if (debugLogging) {
                            Log.d("PrintWord", "findLeafViewByOffset: EXACT START MATCH - offset=" + cursorOffset +
                                ", leafStart=" + candidateView.startOffset + ", leafEnd=" + candidateView.endOffset +
                                ", leafText=" + candidateView.getText());
                        }
                        exactMatch = candidateView;
                        break;
                    }
                    // 范围匹配：仅保留第一个作为备选结果
                    if (cursorLeafView == null) {
                        if (debugLogging) {
                            Log.d("PrintWord", "findLeafViewByOffset: RANGE MATCH - offset=" + cursorOffset +
                                ", leafStart=" + candidateView.startOffset + ", leafEnd=" + candidateView.endOffset +
                                ", leafText=" + candidateView.getText());
                        }
                        cursorLeafView = candidateView;
                    }
                }
                mRootView = mRootView.getNextSibling();
            }
            if (exactMatch != null) {
                cursorLeafView = exactMatch;
            }
            if (cursorLeafView != null) {
                if (debugLogging) {
                    Log.d("PrintWord", "findLeafViewByOffset: FINAL RESULT - offset=" + cursorOffset +
                        ", matchType=" + (exactMatch != null ? "EXACT_START" : "RANGE") +
                        ", leafStart=" + cursorLeafView.startOffset + ", leafEnd=" + cursorLeafView.endOffset +
                        ", leafText=" + cursorLeafView.getText());
                }
            } else if (debugLogging) {
                Log.w("PrintWord", "findLeafViewByOffset: NOT FOUND for offset=" + cursorOffset);
            }
        }

        long pageEndOffset = pageView.endOffset;

        boolean useIsBack = false;
        boolean isLeafEnd = false;
        // 光标所在 leaf 的文本内容
        String cursorLeafText = null;
        long leafEnd = 0, leafStart = 0;

        if (cursorLeafView != null) {
            cursorLeafText = cursorLeafView.getText();

            if (debugLogging) {
                Log.d("PrintWord", "updateTriggerCursorRedraw cursorOffset = " + cursorOffset
                        + ", leafStart = " + cursorLeafView.startOffset + ", leafEnd = " + cursorLeafView.endOffset
                        + ", pageEndOffset = " + pageEndOffset + ", cursorLeafText = " + cursorLeafText);
            }

            leafEnd = cursorLeafView.endOffset;
            leafStart = cursorLeafView.startOffset;

            if (cursorOffset != leafEnd) {
                // 光标位于换行标记 leaf 的起点，且该起点不是段落起点（段落中间的换行标记）时，
                // 强制 isLeafEnd=true/useIsBack=true
                boolean midParagraphMarker = false;
                // This only applies when the caret sits at the start of a leaf made purely of line
                // breaks. If the paragraph holding leafStart begins elsewhere, the marker is
                // inside a paragraph. A null paragraph or any thrown error leaves the caret in
                // normal front placement.
                if (cursorOffset == leafStart && isOnlyLineBreaks(cursorLeafText)) {
                    try {
                        ControlHolder root = pageRoot;
                        if (root != null) {
                            Document doc = root.word.getDocument();
                            if (doc != null) {
                                DocumentNode dn = doc.getParagraph(leafStart);
                                midParagraphMarker = dn != null && dn.getStartOffset() != leafStart;
                            }
                        }
                    } catch (Throwable ignored) {
                        midParagraphMarker = false;
                    }
                }

                // A mid-paragraph marker is handled like a leaf end. This sets the isBack query
                // and makes y and height come from the previous character below.
                if (midParagraphMarker) {
                    if (debugLogging) {
                        Log.w("BugTrace", "updateTriggerCursorRedraw: caret on mid-para newline marker leafStart offset=" + cursorOffset + ", leaf=[" + leafStart + "," + leafEnd + "] → forceBack");
                    }
                    useIsBack = true;
                    isLeafEnd = true;
                } else {
                    useIsBack = false;
                    isLeafEnd = false;
                }
            } else {
                // 光标在 leaf 末尾：根据下一个视图决定 isBack
                LayoutNode nextView = cursorLeafView.nextSibling;
                if (nextView != null) {
                    LayoutNode leafContainer = cursorLeafView.parent;
                    LayoutNode nextLeafParent = nextView.getParentView();

                    // At a leaf's end, modelToView is asked with isBack when the next leaf has a
                    // different parent. A leaf with no next view always gets isBack.
                    boolean isSameContainer = (leafContainer == nextLeafParent);
                    useIsBack = !isSameContainer;

                    if (debugLogging) {
                        Log.w("BugTrace", "updateTriggerCursorRedraw: isLeafEnd nextViewType=" + nextView.getType() +
                                " sameParent=" + isSameContainer +
                                " useIsBack=" + useIsBack +
                                " nextRange=[" + nextView.getStartOffset() + "," + nextView.getEndOffset() + "]");
                    }

                    // 下一个视图是非文本对象（类型 8 或 13）时也使用 isBack=true
                    if (!useIsBack && (nextView.getType() == 8 || nextView.getType() == 13)) {
                        if (debugLogging) {
                            Log.w("BugTrace", "updateTriggerCursorRedraw: force isBack=true - nextView is non-text OBJ/SHAPE type=" + (int) nextView.getType());
                        }
                        useIsBack = true;
                    }
                } else {
                    useIsBack = true;
                }
                // Always true on this branch, so y and height are later taken from the character
                // before the caret.
                isLeafEnd = true;
            }
        }

        if (debugLogging) {
            Log.w("PrintWord", "updateTriggerCursorRedraw: cursorOffset=" + cursorOffset + ", useIsBack=" + useIsBack + ", isLeafEnd=" + isLeafEnd + ", forceLeafEndStyle=false, leafStart=" + leafStart + ", leafEnd=" + leafEnd);
        }

        Rectangle cursorRect = modelToView(pageIndex, cursorOffset, new Rectangle(), useIsBack);
        if (cursorRect == null) {
            if (pageListView != null) {
                pageListView.updateCursor(0, 0, 0, false);
            }
            return;
        }

        if (debugLogging) {
            String leafInfo = (cursorLeafView == null) ? "null" : "[" + cursorLeafView.startOffset + "," + cursorLeafView.endOffset + "] text='" + cursorLeafView.getText() + "'";
            Log.w("BugTrace", "updateTriggerCursorRedraw cursorRect offset=" + cursorOffset
                    + " useIsBack=" + useIsBack + " isLeafEnd=" + isLeafEnd
                    + " rect=[x=" + (double) cursorRect.x + ",y=" + (double) cursorRect.y + ",w=" + (double) cursorRect.width + ",h=" + (double) cursorRect.height + "]"
                    + " pageView=[x=" + pageView.x + ",y=" + pageView.y + "]"
                    + " leafView=" + leafInfo);
        }

        // 在真实 View 坐标系中的光标位置（zoom 应用到相对坐标）
        float zoom = pageListView.getZoom();
        // Zoom is clamped to at least 0.0001 so a zero or negative zoom cannot collapse or flip
        // the position. Example: left 40, rect.x 150, page x 100, zoom 2 gives 40 + 50 * 2 = 140.
        float x = (float) (pageItem.getLeft() + ((double) cursorRect.x - pageView.x) * Math.max(zoom, 0.0001f));
        float y = (float) (pageItem.getTop() + ((double) cursorRect.y - pageView.y) * Math.max(zoom, 0.0001f));
        double h = cursorRect.height;

        Rectangle prevCursorRect = null;
        if (isLeafEnd) {
            // At offset 0 there is no previous character, so prevCursorRect stays null and
            // cursorRect's y and height are kept.
            if (cursorOffset > 0) {
                prevCursorRect = new Rectangle();
                long prevQueryOffset = cursorOffset - 1;
                // 光标位于换行标记 leaf 的末尾时，改查 leafStart-1，跳过换行标记 leaf
                if (cursorLeafText != null && isOnlyLineBreaks(cursorLeafText)
                        && cursorOffset == leafEnd && leafStart > 0) {
                    // Example: a newline leaf [20,21] with the caret at 21 queries 19 instead of
                    // 20. This needs leafStart > 0, so a newline leaf at the very start falls back
                    // to cursorOffset - 1.
                    prevQueryOffset = leafStart - 1;
                    if (debugLogging) {
                        Log.w("BugTrace", "updateTriggerCursorRedraw: skip newline marker leaf for prevCursorRect cursorOffset=" + cursorOffset + " leaf=[" + leafStart + "," + leafEnd + "] prevOffset " + (cursorOffset - 1) + " → " + prevQueryOffset);
                    }
                }
                prevCursorRect = modelToView(pageIndex, prevQueryOffset, prevCursorRect, false);
                if (prevCursorRect == null) {
                    // If the previous character cannot be mapped, the next one is used instead.
                    prevCursorRect = modelToView(pageIndex, cursorOffset + 1, new Rectangle(), false);
                }
            }
            if (debugLogging) {
                Log.d("PrintWord", "updateTriggerCursorRedraw cursorOffset = " + cursorOffset + ", isLeafEnd, cursorRect = " + cursorRect + ", prevCursorRect = " + prevCursorRect);
            }

            if (prevCursorRect != null) {
                // Y 与高度取 prevCursorRect
                y = (float) (pageItem.getTop() + ((double) prevCursorRect.y - pageView.y) * Math.max(zoom, 0.0001f));
                h = prevCursorRect.height;

                // X is only replaced when cursorRect has no height; otherwise cursorRect.x stays.
                final boolean cursorRectInvalid = cursorRect.height <= 0;
                if (cursorRectInvalid) {
                    // cursorRect 无效时，X 取 prevCursorRect 的右侧（必要时取 leaf 的右侧）
                    double corrected = (double) prevCursorRect.x + prevCursorRect.width;
                    if (cursorRectInvalid && isLeafEnd && cursorLeafView != null && !isOnlyLineBreaks(cursorLeafText)) {
                        // The larger right edge wins. Example: previous character x 100, width 8
                        // gives 108; leaf x 60, width 52 gives 112, so 112 is used.
                        // Line-break-only leaves keep the previous character's edge.
                        double leafRight = cursorLeafView.x + cursorLeafView.width;
                        if (leafRight > corrected) {
                            corrected = leafRight;
                        }
                    }

                    float correctedX = (float) (pageItem.getLeft() + (corrected - pageView.x) * Math.max(zoom, 0.0001f));
                    if (debugLogging) {
                        Log.w("BugTrace", "updateTriggerCursorRedraw: correct X (forceLeafEndStyle=false, cursorRectInvalid=" + cursorRectInvalid + ") cursorRect.x=" + (double) cursorRect.x + " → " + corrected + " (screenX " + x + " → " + correctedX + ")");
                    }
                    x = correctedX;
                }
            }
        }

        // 高度为 0 时，向后取下一个有效 rect 修正坐标与高度
        if (h <= 0) {
            // This is a last fallback. If the next offset is also unmappable or has no height, the
            // caret is drawn with height 0.
            Rectangle nextRect = modelToView(pageIndex, cursorOffset + 1, new Rectangle(), false);
            if (nextRect != null && nextRect.height > 0) {
                x = (float) (pageItem.getLeft() + ((double) nextRect.x - pageView.x) * Math.max(zoom, 0.0001f));
                y = (float) (pageItem.getTop() + ((double) nextRect.y - pageView.y) * Math.max(zoom, 0.0001f));
                h = nextRect.height;
            }
        }

        // 传递光标坐标到ListView，触发光标高亮绘制
        if (pageListView != null) {
            // Height is scaled by the same clamped zoom as x and y. The caret is shown only while
            // in edit mode.
            pageListView.updateCursor(x, y, (float) (Math.max(zoom, 0.0001f) * h), pageListView.isEditMode());
        }

        // ===== 自动跟踪：检查光标是否在可见区域，必要时滚动页面 =====
        // 仅在编辑模式下且由文本编辑触发时才执行
        if (pageRoot != null && cursorOffset >= 0) {
            // 正在拖动光标时不自动跟踪
            if (cursorDragging) {
                if (debugLogging) {
                    Log.d("PrintWord", "ensureCursorVisibleDuringEditing: cursor is being dragged, skip auto-follow");
                }
                return;
            }

            // 刚刚结束光标拖动时跳过自动跟踪
            long now = System.currentTimeMillis();
            // A dragEndTimeMillis of 0 gives a huge difference, so this check passes when no drag
            // has happened.
            long timeSinceDragEnd = now - dragEndTimeMillis;
            long DRAG_END_COOLDOWN_MS = 300; // 拖动结束后 300ms 内不进行自动滚动

            // Returning here, or on an active drag, leaves the edit flag set. A later call can
            // still scroll once the cooldown is over.
            if (timeSinceDragEnd < DRAG_END_COOLDOWN_MS) {
                if (debugLogging) {
                    Log.d("PrintWord", "ensureCursorVisibleDuringEditing: cursor drag just ended, skip auto-follow (time since drag end=" + timeSinceDragEnd + "ms)");
                }
                return;
            }

            // 只有设置了文本编辑触发标志才执行
            if (!cancelled) {
                if (debugLogging) {
                    Log.d("PrintWord", "ensureCursorVisibleDuringEditing: not triggered by text edit, skip");
                }
                return;
            }
            // 重置标志，准备下次检测
            cancelled = false;

            // 限流：500ms内只允许一次
            long cooldownMs = 500;
            // The edit flag was already cleared, so a throttled request is dropped, not retried.
            if (now - cachedStart < cooldownMs) {
                if (debugLogging) {
                    Log.d("PrintWord", "ensureCursorVisibleDuringEditing: throttled, time since last=" + (now - cachedStart) + "ms");
                }
                return;
            }
            // The timestamp is taken before the page and rect checks, so attempts that fail below
            // still count toward the 500 ms window.
            cachedStart = now;

            if (pageListView.isEditMode()) {
                int targetPageIndex = pageItem.getPageIndex();

                // 获取当前显示的 pageItem 和索引，用于调试
                int currentDisplayIndex = pageListView.getCurrentIndex();
                APageListItem currentPageItem = pageListView.getCurrentPageView();

                if (debugLogging) {
                    Log.d("PrintWord", "ensureCursorVisibleDuringEditing: cursorOffset=" + cursorOffset +
                        ", targetPageIndex=" + targetPageIndex +
                        ", currentDisplayIndex=" + currentDisplayIndex +
                        ", pageItem=" + pageItem +
                        ", currentPageItem=" + currentPageItem);
                }

                LayoutNode targetPageView = pageRoot.getPage(targetPageIndex);
                if (targetPageView == null) {
                    Log.w("PrintWord", "ensureCursorVisibleDuringEditing: pageView is null for pageIndex=" + targetPageIndex);
                } else {
                    long targetPageStart = targetPageView.startOffset;
                    long targetPageEnd = targetPageView.endOffset;

                    if (debugLogging) {
                        Log.d("PrintWord", "ensureCursorVisibleDuringEditing: pageView range=[" + targetPageStart + "," + targetPageEnd + "], cursorOffset=" + cursorOffset);
                    }

                    // 页面范围验证：cursorOffset 必须在目标页面范围内
                    if (cursorOffset < targetPageStart || cursorOffset > targetPageEnd) {
                        Log.w("PrintWord", "ensureCursorVisibleDuringEditing: ✗ VALIDATION FAILED - cursorOffset=" + cursorOffset + " is NOT in page[" + targetPageIndex + "] range=[" + targetPageStart + "," + targetPageEnd + "]");
                        Log.w("PrintWord", "ensureCursorVisibleDuringEditing: ⚠ This may indicate layout update is not complete yet. SKIP scrolling to avoid wrong position.");
                        return;
                    }

                    // The visibility check queries without isBack, unlike the drawn caret.
                    Rectangle targetRect = modelToView(targetPageIndex, cursorOffset, new Rectangle(), false);
                    if (targetRect == null) {
                        Log.w("PrintWord", "ensureCursorVisibleDuringEditing: cursorRect is null for offset=" + cursorOffset + ", pageIndex=" + targetPageIndex);
                    } else {
                        float targetZoom = pageListView.getZoom();
                        int cursorLocalX = (int) ((double) targetRect.x - targetPageView.x);
                        int cursorLocalY = (int) ((double) targetRect.y - targetPageView.y);

                        float cursorX = cursorLocalX * targetZoom + pageItem.getLeft();
                        float cursorY = cursorLocalY * targetZoom + pageItem.getTop();
                        float cursorHeight = (float) ((double) targetRect.height * targetZoom);

                        int screenWidth = pageListView.getMeasuredWidth();
                        int screenHeight = pageListView.getMeasuredHeight();

                        if (debugLogging) {
                            Log.d("PrintWord", "ensureCursorVisibleDuringEditing: cursorScreenPos=[" + cursorX + "," + cursorY +
                                "], cursorHeight=" + cursorHeight + ", screenSize=[" + screenWidth + "x" + screenHeight +
                                "], pageItemPos=[left=" + pageItem.getLeft() + ", top=" + pageItem.getTop() + "]");
                        }

                        // Scrolling only happens when the caret's top, bottom, left or right edge
                        // falls outside the list's measured size.
                        if (cursorY < 0 || (cursorY + cursorHeight) > screenHeight || cursorX < 0 || cursorX > screenWidth) {
                            // 坐标异常且光标位于最后一页末尾时推迟滚动，等待布局完成
                            int pageCount = pageRoot != null ? pageRoot.getPageCount() : 0;
                            PageLayouter layouter = pageRoot != null ? pageRoot.layouter : null;
                            boolean incrementalInProgress = layouter != null && layouter.incrementalInProgress;
                            // With screenHeight 1000, y = -1200 or y = 2100 counts as abnormal. y
                            // = -300 counts only while incremental layout is running.
                            boolean coordAbnormal = (cursorY < 0 && incrementalInProgress) || cursorY < -screenHeight
                                    || cursorY > screenHeight * 2;
                            // The caret is exactly at the end of the last page, where layout may
                            // still be appending pages.
                            boolean lastPageBoundary = targetPageIndex == pageCount - 1 && cursorOffset == targetPageEnd;

                            if (debugLogging) {
                                Log.w("BugTrace", "ensureCursor GUARD pageIdx=" + targetPageIndex + " pageCount=" + pageCount
                                        + " pageEnd=" + targetPageEnd + " cursorOffset=" + cursorOffset
                                        + " cursorScreenY=" + cursorY + " screenH=" + screenHeight
                                        + " incrementalInProgress=" + incrementalInProgress
                                        + " coordAbnormal=" + coordAbnormal
                                        + " lastPageBoundary=" + lastPageBoundary);
                            }
                            // The request is deferred instead of scrolling. Setting the flag again
                            // keeps the request alive, and zeroing the timestamp makes the next
                            // call pass the 500 ms throttle at once.
                            if (coordAbnormal && lastPageBoundary) {
                                // 保留触发标志并重置节流，下次再尝试
                                cancelled = true;
                                cachedStart = 0;
                                if (debugLogging) {
                                    Log.w("BugTrace", "ensureCursor GUARD FIRED → DEFERRED");
                                }
                            } else {
                                if (debugLogging) {
                                    Log.w("BugTrace", "ensureCursor GUARD MISSED → will scroll pageLocalX=" + cursorLocalX + " pageLocalY=" + cursorLocalY);
                                }
                                // Scroll targets are clamped to the page origin; negative local
                                // coordinates become 0.
                                if (cursorLocalX < 0) cursorLocalX = 0;
                                int targetY = cursorLocalY < 0 ? 0 : cursorLocalY;

                                try {
                                    // The target page is made current before scrolling to a point
                                    // in its local coordinates.
                                    if (targetPageIndex != pageListView.getCurrentIndex()) {
                                        pageListView.setCurrentIndex(targetPageIndex);
                                    }

                                    // 光标水平方向在屏幕内时，横向以屏幕中心为准；否则滚动到光标 X
                                    int targetX = cursorLocalX;
                                    // When the caret is horizontally on screen, targetX is the
                                    // page-local x now at the screen center, so the view does not
                                    // pan sideways. Example: width 1080, left -200, zoom 2 gives
                                    // (540 + 200) / 2 = 370.
                                    if (!(cursorX < 0) && !(cursorX > screenWidth)) {
                                        float currentScreenCenter = screenWidth / 2.0f;
                                        targetX = (int) ((currentScreenCenter - pageItem.getLeft()) / targetZoom);
                                    }

                                    pageListView.scrollToPagePoint(targetX, targetY);
                                } catch (Exception e) {
                                    // Failures are only logged. The edit flag is already cleared,
                                    // so no retry follows.
                                    Log.e("PrintWord", "ensureCursorVisibleDuringEditing: View adjustment failed: " + e.getMessage(), e);
                                }
                            }
                        }
                    }
                }
            } else {
                Log.d("PrintWord", "ensureCursorVisibleDuringEditing: not in edit mode, skip");
            }
        } else {
            if (debugLogging) {
                Log.d("PrintWord", "ensureCursorVisibleDuringEditing: invalid params - pageItem=" + pageItem +
                    ", pageRoot=" + pageRoot + ", cursorOffset=" + cursorOffset);
            }
        }
    }

    /**
     * Returns the alignment shared by every paragraph in the selection, or the cursor paragraph's
     * alignment when nothing is selected. Returns -1 for missing hosts, a missing document, mixed
     * alignment, a node without attributes, or any exception.
     */
    public final int checkParaAlignState() {
        int paraAlignState = -1;
        if (editorHost == null || pageRoot == null) {
            Log.w(TAG, "checkParaAlignState: control or pageRoot is null");
            return -1;
        }
        int result;
        try {
            Highlight selectHighlight = ((Word) pageRoot.getControl().getView()).getHighlight();
            if (selectHighlight == null || !selectHighlight.hasSelection()) {
                paraAlignState = checkCursorParaAlignState();
                result = paraAlignState;
                if (debugLogging) {
                    Log.d(TAG, "checkParaAlignState: checkCursorParaAlignState paraAlignState=" + paraAlignState);
                }
            } else {
                
                // 2. 选区不为空, 遍历选区中的每个段落, 检查对齐方式是否一致
                Document document = pageRoot.word.getDocument();
                if (document == null) {
                    return -1;
                }
                long startOffset = selectHighlight.getSelectStart();
                long endOffset = selectHighlight.getSelectEnd();
                Integer firstAlignState = null;
                // This counts visited nodes, not characters, because each pass jumps a whole node.
                // It caps the walk at 10000 nodes and guarantees termination even if getEnd does
                // not move the offset forward. Past the cap, only the first 10000 nodes decide the
                // result.
                int maxCheckChars = 10000;
                int checkedChars = 0;
                boolean allAlignSame = true;
                long offset = startOffset;
                // 遍历范围中的每个段落
                while (offset <= endOffset && checkedChars < maxCheckChars) {
                    checkedChars++;
                    DocumentNode node = document.getParagraph(offset);
                    if (node == null || node.getAttribute() == null) {
                        // A gap in the node chain counts as mixed and yields -1.
                        allAlignSame = false;
                        break;
                    }
                    int currentAlignState = AttributeUtil.getParaAlign(node.getAttribute());
                    if (firstAlignState == null) {
                        firstAlignState = currentAlignState;
                    } else {
                        // firstAlignState is unboxed here, so this compares values, not Integer
                        // identity.
                        if (firstAlignState != currentAlignState) {
                            allAlignSame = false;
                            break;
                        }
                    }
                    offset = node.getEndOffset() + 1;
                }
                // firstAlignState stays null only when the loop never runs, which happens when
                // startOffset is past endOffset. That case yields -1.
                paraAlignState = (allAlignSame && firstAlignState != null) ? firstAlignState : -1;
                // 3. 输出结果
                result = paraAlignState;
                if (debugLogging) {
                    Log.d(TAG, "checkParaAlignState: allAlignSame=" + allAlignSame + ", firstAlignState=" + firstAlignState + ", paraAlignState=" + paraAlignState);
                }
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "checkParaAlignState: error checking paragraph align state", e);
            return -1;
        }
    }

    /**
     * Tests only the rectangle's origin against the list view, with both edges inclusive. A view
     * not yet measured (zero width or height) always yields false.
     */
    public final boolean isOriginInView(Rectangle rectangle) {
        APageListView pageListView2 = this.pageListView;
        if (pageListView2 == null) {
            return false;
        }
        int viewWidth = pageListView2.getWidth();
        int viewHeight = pageListView2.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return false;
        }
        if (rectangle.x < 0 || rectangle.x > viewWidth || rectangle.y < 0 || rectangle.y > viewHeight) {
            return false;
        }
        return true;
    }

    /**
     * Landscape targets zoomScale, falling back to getLanFitZoom only while zoomScale is 0.
     * Portrait targets the fit-width zoom and stores it in zoomScale. A non-zero zoomScale left by
     * a portrait call therefore takes precedence over getLanFitZoom in later landscape calls.
     */
    public final void applyZoomFit() {
        APageListView pageListView2 = this.pageListView;
        if (pageListView2 == null) {
            return;
        }
        float currentZoom2 = pageListView2.getZoom();
        float fitWidthZoom = pageListView2.getZoomFor(1);
        boolean horizontal = pageListView2.getWidth() > pageListView2.getHeight();
        if (horizontal) {
            // The landscape fit zoom is only used here, not stored
            float targetZoom2 = this.zoomScale;
            if (targetZoom2 == 0.0f) {
                targetZoom2 = getLanFitZoom();
            }
            // The 0.001 tolerance keeps near-equal zooms from snapping. For example, current
            // 0.9995 and target 1.0 differ by 0.0005, so this branch is skipped.
            if (currentZoom2 < targetZoom2 && Math.abs(currentZoom2 - targetZoom2) > 0.001) {
                pageListView2.setZoom(targetZoom2);
                return;
            }
            // A zoom at or above minZoom, within the same tolerance, snaps to the target.
            float diff = currentZoom2 - this.minZoom;
            if (Math.abs(diff) < 0.001) {
                pageListView2.setZoom(targetZoom2);
                return;
            } else if (diff > 0.0f) {
                pageListView2.setZoom(targetZoom2);
                return;
            } else {
                float boundZoom = Floats.blend(this.minZoom, targetZoom2, 2.0f, targetZoom2);
                float diff2 = currentZoom2 < boundZoom ? boundZoom : currentZoom2 < this.minZoom ? this.minZoom : currentZoom2;
                // Whatever the bound gives, the zoom applied in this branch never exceeds minZoom.
                pageListView2.setZoom(diff2 > this.minZoom ? this.minZoom : diff2);
                return;
            }
        } else {
            // The landscape branch reuses this stored value on later calls.
            this.zoomScale = fitWidthZoom;
            if (currentZoom2 < fitWidthZoom && Math.abs(currentZoom2 - fitWidthZoom) > 0.001) {
                pageListView2.setZoom(fitWidthZoom);
            } else {
                float diff3 = currentZoom2 - this.minZoom;
                if (Math.abs(diff3) < 0.001) {
                    pageListView2.setZoom(fitWidthZoom);
                } else if (diff3 > 0.0f) {
                    pageListView2.setZoom(fitWidthZoom);
                } else {
                    float boundZoom2 = Floats.blend(this.minZoom, fitWidthZoom, 2.0f, fitWidthZoom);
                    float diff4 = currentZoom2 < boundZoom2 ? boundZoom2 : currentZoom2 < this.minZoom ? this.minZoom : currentZoom2;
                    pageListView2.setZoom(diff4 > this.minZoom ? this.minZoom : diff4);
                }
            }
        }
    }

    /**
     * Returns 1 when every selected paragraph is a numbered list and 0 when every one is a bullet
     * list. Returns -1 for a mix, any non-list paragraph, a missing list table or entry, or an
     * error. With no selection, the cursor paragraph decides.
     */
    public final int checkParaListState() {
        int selectParaListState;
        if (editorHost == null || pageRoot == null) {
            Log.w(TAG, "checkParaListState: control or pageRoot is null");
            return -1;
        }
        try {
            Highlight selectHighlight = ((Word) pageRoot.getControl().getView()).getHighlight();
            if (selectHighlight == null || !selectHighlight.hasSelection()) {
                selectParaListState = checkCursorParaListState();
                if (debugLogging) {
                    Log.d(TAG, "checkParaListState: checkCursorParaListState selectParaListState=" + selectParaListState);
                }
            } else {

                Document document = pageRoot.word.getDocument();
                if (document == null) {
                    return -1;
                }
                long startOffset = selectHighlight.getSelectStart();
                long endOffset = selectHighlight.getSelectEnd();
                boolean allAreLists = true;
                boolean hasNumberList = false;
                boolean hasBulletList = false;
                int maxCheckChars = 10000;
                int checkedChars = 0;
                long offset = startOffset;
                while (offset <= endOffset && checkedChars < maxCheckChars) {
                    checkedChars++;
                    DocumentNode node = document.getParagraph(offset);
                    if (node == null || node.getAttribute() == null) {
                        allAreLists = false;
                        break;
                    }
                    int currentListType = AttributeUtil.getListId(node.getAttribute());
                    boolean isList = false;
                    // Only a positive list type is looked up. Zero or negative means the paragraph
                    // is not a list.
                    if (currentListType > 0) {
                        ListTable table = editorHost.host.listInfo.getTable();
                        if (table != null) {
                            FontEntry entry = table.getEntry(currentListType);
                            if (entry != null) {
                                isList = true;
                                if (entry.ordered) {
                                    hasNumberList = true;
                                } else {
                                    hasBulletList = true;
                                }
                                // Once both kinds are seen, the answer is already -1, so the walk
                                // stops early.
                                if (hasNumberList && hasBulletList) {
                                    allAreLists = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isList) {
                        allAreLists = false;
                        break;
                    }
                    offset = node.getEndOffset();
                }
                int selectParaListState2 = -1;
                if (allAreLists) {
                    if (hasNumberList && !hasBulletList) {
                        selectParaListState2 = 1;
                    } else if (hasBulletList && !hasNumberList) {
                        selectParaListState2 = 0;
                    }
                }
                selectParaListState = selectParaListState2;
                if (debugLogging) {
                    Log.d(TAG, "checkParaListState: allAreLists=" + allAreLists + ", hasNumberList=" + hasNumberList + ", hasBulletList=" + hasBulletList + ", selectParaListState=" + selectParaListState2);
                }
            }
            return selectParaListState;
        } catch (Exception e) {
            Log.e(TAG, "checkParaListState: error checking paragraph list type", e);
            return -1;
        }
    }

    public final boolean isInEditMode() {
        return editorHost != null && editorHost.host.session.isActive();
    }

    @Override
    public boolean isEditing() {
        return editorHost != null;
    }

    /**
     * Walks only page, then paragraph, then line, then ShapeBase. Nodes of any other type are
     * skipped along with everything under them. needsLayout is set so each reset shape is laid out
     * again.
     */
    public final void clearCurrentPageEditAttributes() {
        try {
            LayoutNode currentPageView = getCurrentPageView();
            if (currentPageView == null) {
                return;
            }
            LayoutNode pageChild = currentPageView.firstChild;
            while (pageChild != null) {
                if (pageChild instanceof ParagraphView) {
                    LayoutNode lineChild = pageChild.getFirstChild();
                    while (lineChild != null) {
                        if (lineChild instanceof LineLeaf) {
                            LayoutNode charChild = lineChild.getFirstChild();
                            while (charChild != null) {
                                if (charChild instanceof ShapeBase) {
                                    CharAttributes attrs = ((ShapeBase) charChild).style;
                                    if (attrs != null) {
                                        attrs.hitIndex = -1;
                                        attrs.hitCount = 0;
                                        attrs.value = attrs.baseValue;
                                        attrs.modified = false;
                                        attrs.selected = false;
                                        attrs.highlighted = false;
                                        attrs.cachedColor = Integer.MIN_VALUE;
                                        attrs.cachedWidth = -1.0f;
                                        attrs.needsLayout = true;
                                    }
                                }
                                charChild = charChild.getNextSibling();
                            }
                        }
                        lineChild = lineChild.getNextSibling();
                    }
                }
                pageChild = pageChild.getNextSibling();
            }
        } catch (Throwable e) {
            Log.d(TAG, "clearCurrentPageEditAttributes e = " + e.getMessage());
        }
    }

    /**
     * The session selection is cleared even when no Word view is present. The flags, rectangles
     * and list view are touched only when a highlight exists. requestLayout runs only when
     * needLayout is true.
     */
    public final void resetSelection(boolean needLayout) {
        if (editorHost != null) {
            editorHost.host.session.setSelection(false);
        }
        if (hasWordControl()) {
            Highlight selectHighlight = ((Word) pageRoot.getControl().getView()).getHighlight();
            if (selectHighlight != null) {
                this.attributeStates[4] = false;
                this.attributeStates[3] = false;
                this.attributeStates[2] = false;
                this.attributeStates[1] = false;
                this.attributeStates[0] = false;
                selectHighlight.clear();
                this.editorHost.host.session.setSelection(null, false);
                this.bounds.set(0, 0, 0, 0);
                this.visibleRect.set(0, 0, 0, 0);
                if (this.pageListView != null) {
                    this.pageListView.updateSelectionRects(null, null, columnIndex, anchorIndex, false, false);
                    if (needLayout) {
                        this.pageListView.requestLayout();
                    }
                }
            }
        }
        // These resets always run. Offset fields go to -1, meaning no offset, while
        // lastCursorOffset and downTime go to 0.
        this.startItem = null;
        this.endItem = null;
        this.lastCursorOffset = 0;
        this.downTime = 0;
        this.anchorOffset2 = -1L;
        this.highlightEnd = -1L;
        this.dragging = false;
        this.anchorOffset = -1L;
        this.dragEndOffset = -1L;
    }

    /**
     * A coordinate of -1 means there is no touch. A reversed selection is normalised first. An
     * empty selection (start equal to end) never counts as a hit.
     */
    public final boolean isTouchInSelectedTextArea(float touchX, float touchY) {
        boolean result = false;
        if (touchX != -1.0f && touchY != -1.0f) {
            APageListView pageListView2 = this.pageListView;
            if (pageListView2 != null && this.pageRoot != null && hasWordControl()) {
                ReaderControl ctrl = this.pageRoot.getControl();
                if (ctrl == null) {
                    return false;
                }
                View view = ctrl.getView();
                if (view instanceof Word) {
                    Highlight selectHighlight = ((Word) view).getHighlight();
                    if (selectHighlight == null || !selectHighlight.hasSelection()) {
                        return false;
                    }
                    long startOffset = selectHighlight.getSelectStart();
                    long endOffset = selectHighlight.getSelectEnd();
                    if (endOffset < startOffset) {
                        long temp = startOffset;
                        startOffset = endOffset;
                        endOffset = temp;
                    }
                    long selectStart = startOffset;
                    long selectEnd = endOffset;
                    if (selectStart < selectEnd) {
                        APageListItem touchItem = getPageItemAtPoint(touchX, touchY);
                        if (touchItem == null) {
                            return false;
                        }
                        PageNode touchPageNode = this.pageRoot.getPage(touchItem.getPageIndex());
                        if (touchPageNode == null) {
                            return false;
                        }
                        float zoom = pageListView2.getZoom();
                        if (zoom <= 0.0f) {
                            // Keeps the division below finite when the list view reports a zero or
                            // negative zoom.
                            zoom = 1.0E-4f;
                        }
                        // Maps screen to page coordinates; the int cast truncates toward zero. For
                        // example, touchX 300, item left 100, zoom 2.0 and baseX 50 give
                        // (300-100)/2+50 = 150.
                        int viewX = ((int) ((touchX - ((float) touchItem.getLeft())) / zoom)) + touchPageNode.baseX;
                        int viewY = ((int) ((touchY - ((float) touchItem.getTop())) / zoom)) + touchPageNode.baseY;
                        long currentOffset = -1;
                        try {
                            currentOffset = touchPageNode.viewToModelOnClick(viewX, viewY);
                        } catch (Exception e) {
                            if (debugLogging) {
                                Log.w(TAG, "isTouchInSelectedTextArea: viewToModelLimit failed, fallback to findByLocation", e);
                            }
                            // If viewToModel throws, findByLocation is used instead. currentOffset
                            // stays -1 only if nothing assigns it, which never falls inside a
                            // valid range.
                            currentOffset = findByLocation(touchX, touchY, touchItem, true);
                        }
                        if (debugLogging) {
                            StringBuilder sb = new StringBuilder("isTouchInSelectedTextArea: down=[");
                            sb.append(touchX).append(",").append(touchY).append("], pageIndex=").append(touchItem.getPageIndex()).append(", pageXY=[").append(viewX).append(",").append(viewY).append("], offset=").append(currentOffset);
                            Appends.appendBetween(selectStart, ", selectRange=[", ",", sb);
                            Log.d(TAG, sb.append(selectEnd).append("]").toString());
                        }
                        // Both ends are inclusive, so touching exactly at the selection end still
                        // counts.
                        if (currentOffset >= selectStart && currentOffset <= selectEnd) {
                            result = true;
                        }
                        return result;
                    }
                }
            }
        }
        return false;
    }

    public final boolean hasWordControl() {
        if (this.pageRoot == null) {
            return false;
        }
        ReaderControl ctrl = this.pageRoot.getControl();
        if (ctrl == null) {
            return false;
        }
        return ctrl.getView() instanceof Word;
    }

    /**
     * Handle text edit undo operation.
     * Segment restores run between startBatchOperation/endBatchOperation so layout is triggered once.
     */
    public final void handleTextEditUndo(EditOperation et, boolean[] changed, long[] outUndoSelection, boolean[] outStructureReplaced, boolean[] outNewlineRestore) {
        // All results go back through the caller's arrays, and each must be non-null. changed[0]
        // is set when the document changed. outUndoSelection needs two slots, one for the
        // selection start and one for its end. outStructureReplaced[0] marks a segment restore.
        // outNewlineRestore[0] records whether ending the batch triggered layout.
        try {
            // Without a MiscUtils instance the undo does nothing: no edit, no CursorState write
            // and no follow-up task.
            if (!MiscUtils.isInstanceSet()) {
                return;
            }
            TextEditor textEditor = MiscUtils.instance.createTextEditManager(editorHost);
            
            if (DEBUG_LOG_ENABLED) {
                Log.d(TAG, "handleTextEditUndo: ========== START TEXT EDIT UNDO ==========");
                Log.d(TAG, "handleTextEditUndo: isExist=" + false + " (true=exitEditOper, false=normalUndo)");
                String deletedTextPreview = et.getDeletedText() != null ? et.getDeletedText().replace("\n", "\\n") : "null";
                String insertTextPreview = et.getInsertText() != null ? et.getInsertText().replace("\n", "\\n") : "null";
                Log.d(TAG, "handleTextEditUndo: op=" + et.getOperationType() + " (" + getOperationName(et.getOperationType()) + "), " +
                      "start=" + et.getSelectStartOffset() + ", end=" + et.getSelectEndOffset() + ", " +
                      "deletedText='" + deletedTextPreview + "', " +
                      "insertText='" + insertTextPreview + "', " +
                      "startTableIndex=" + et.getStartTableIndex() + ", endTableIndex=" + et.getEndTableIndex());
            }
            
            // Undo operation
            long adjustedSelectionStart = -1;
            // Only these two operation types edit the document. Any other type goes straight to
            // the follow-up task with adjustedSelectionStart at -1, so no caret update is
            // requested.
            if (et.getOperationType() == 16384) {
                // INSERT operation: UNDO = DELETE
                // Locate the operation position from the operation's saved context
                Document doc = pageRoot.getDocument();
                long operationPosition = OffsetLocator.locate(et, doc);
                
                // In the insert branch a negative position makes the whole undo give up, whereas
                // the delete branch falls back to a clamped offset.
                if (operationPosition < 0) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.e(TAG, "handleTextEditUndo: failed to locate insert operation position");
                    }
                    // Returning here also skips the content anchor update, the CursorState write
                    // and the follow-up task.
                    return;
                }
                adjustedSelectionStart = operationPosition;
                
                // Prefer snapshot's insertText if available; otherwise fallback to operation field
                EditOperation.EditSnapshot snap = et.snapshot;
                // Snapshot text wins over the operation field whenever it is non-null, even if it
                // is empty.
                String insertText = (snap != null && snap.getText() != null)
                        ? snap.getText()
                        : et.getInsertText();
                if (insertText == null || insertText.isEmpty()) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.w(TAG, "handleTextEditUndo: insertText is null or empty");
                    }
                    return;
                }
                
                // Example: position 40 with inserted "abc" deletes 40..43, and deleteLength is 3.
                long operationEnd = operationPosition + insertText.length();
                long deleteLength = operationEnd - operationPosition;
                
                if (DEBUG_LOG_ENABLED) {
                    Log.d(TAG, "handleTextEditUndo: located insert operation at position=" + operationPosition + ", deleting range=[" + operationPosition + "," + operationEnd + "]");
                }
                
                boolean deleteResult = textEditor.deleteText(operationPosition, operationEnd);
                if (deleteResult) {
                    changed[0] = true;
                }
                
                if (DEBUG_LOG_ENABLED) {
                    Log.d(TAG, "handleTextEditUndo: deleteText result=" + deleteResult);
                }
                
                // Shift offsets of pending operations by the deleted length
                if (deleteResult && deleteLength > 0) {
                    // Pending operations after the deletion point move back by deleteLength, which
                    // is -3 in the example above. This keeps their offsets aligned with the
                    // shortened text.
                    textEditor.adjustPendingOperationsOffset(operationPosition, -deleteLength, false);
                    if (DEBUG_LOG_ENABLED) {
                        Log.d(TAG, "handleTextEditUndo: adjusted pending operations offset after delete (compatibility)");
                    }
                }
                
                // If it's a replace operation, also restore deleted text
                String deletedText = et.getDeletedText();
                // Deleted text is put back only when the delete succeeded, so a failed delete
                // never leaves both the old and the new text in place.
                if (deleteResult && deletedText != null && !deletedText.isEmpty()) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.d(TAG, "handleTextEditUndo: detected replace operation, restoring deleted text='" + deletedText.replace("\n", "\\n") + "'");
                    }
                    
                    // Insert at same position, use positionAttr or default attribute
                    Attribute2 restoreAttr = (et.getPositionAttr() != null) ? et.getPositionAttr() : textEditor.getDefaultCharacterAttributes();
                    boolean restoreResult = textEditor.insertText(
                        deletedText,
                        operationPosition,
                        restoreAttr,
                        0
                    );
                    
                    if (restoreResult) {
                        changed[0] = true;
                    }
                    
                    if (DEBUG_LOG_ENABLED) {
                        Log.d(TAG, "handleTextEditUndo: restore deleted text result=" + restoreResult);
                    }
                    
                    // Shift offsets of pending operations by the restored length
                    if (restoreResult) {
                        // Together with the earlier negative shift, the net shift is
                        // deletedText.length() minus insertText.length().
                        textEditor.adjustPendingOperationsOffset(operationPosition, deletedText.length(), true);
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: adjusted pending operations offset after restore");
                        }
                        // Example: position 40 with "xy" restored selects 40..42, and the caret
                        // target becomes 42.
                        long restoreEnd = operationPosition + deletedText.length();
                        outUndoSelection[0] = operationPosition;
                        outUndoSelection[1] = operationPosition + deletedText.length();
                        adjustedSelectionStart = restoreEnd;
                    } else {
                        // After a failed restore the selection collapses at the deletion point,
                        // while the caret target stays at operationPosition.
                        outUndoSelection[0] = operationPosition;
                        outUndoSelection[1] = operationPosition;
                    }
                } else {
                    // INSERT undo (delete inserted text): caret at the deletion point only.
                    outUndoSelection[0] = operationPosition;
                    outUndoSelection[1] = operationPosition;
                }
                
            } else if (et.getOperationType() == 16385) {
                // DELETE operation: UNDO = INSERT (restore deleted content)
                // Warn if delete operation contained images (image restoration not supported in undo)
                if (et.containsImages() && DEBUG_LOG_ENABLED) {
                    Log.w(TAG, "handleTextEditUndo: \u26a0 DELETE operation contained " + et.getImageCount() + " image(s) - " +
                          "text will be restored but images CANNOT be restored via undo");
                }
                
                // Locate the operation position from the operation's saved context
                Document doc = pageRoot.getDocument();
                long operationPosition = OffsetLocator.locate(et, doc);
                
                if (operationPosition < 0) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.w(TAG, "handleTextEditUndo: failed to locate delete operation position, using fallback offset");
                        Log.w(TAG, "  - beforeText='" + (et.getBeforeText() != null ? et.getBeforeText().replace("\n", "\\n") : "null") + "'");
                        Log.w(TAG, "  - afterText='" + (et.getAfterText() != null ? et.getAfterText().replace("\n", "\\n") : "null") + "'");
                        Log.w(TAG, "  - docLength=" + doc.getLength());
                        Log.w(TAG, "  - selectStartOffset=" + et.getSelectStartOffset());
                    }
                    
                    // Fallback: selectStartOffset clamped to [0, docLength]
                    long fallbackOffset = et.getSelectStartOffset();
                    long docLength = doc.getLength();
                    // Clamp example: a selectStartOffset of -5 becomes 0, and 900 in a
                    // 700-character document becomes 700.
                    if (fallbackOffset < 0) {
                        fallbackOffset = 0;
                        if (DEBUG_LOG_ENABLED) {
                            Log.w(TAG, "  - fallback offset is invalid, using offset=0");
                        }
                    } else if (fallbackOffset > docLength) {
                        // Offset exceeds document length, use docLength
                        fallbackOffset = docLength;
                        if (DEBUG_LOG_ENABLED) {
                            Log.w(TAG, "  - fallback offset exceeds docLength, using docLength=" + fallbackOffset);
                        }
                    }
                    
                    operationPosition = fallbackOffset;
                    if (DEBUG_LOG_ENABLED) {
                        Log.w(TAG, "  - final operationPosition=" + operationPosition);
                    }
                }
                
                // Prefer snapshot; then fallback to operation field
                EditOperation.EditSnapshot snap = et.snapshot;
                String textToRestore = (snap != null && snap.getText() != null)
                        ? snap.getText()
                        : et.getDeletedText();
                
                // With nothing to restore, no insert runs and no selection is written.
                // adjustedSelectionStart stays -1, so the caret is not updated, but the follow-up
                // task is still posted.
                if (textToRestore == null || textToRestore.length() <= 0) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.w(TAG, "handleTextEditUndo: deletedText is null or empty, skip insert");
                    }
                } else {
                    if (DEBUG_LOG_ENABLED) {
                        Log.d(TAG, "handleTextEditUndo: located delete operation at position=" + operationPosition + ", restoring text='" + textToRestore.replace("\n", "\\n") + "'");
                    }
                    
                // Prefer snapshot segments; then fallback to operation fields
                java.util.List<TextSegment> segmentsToRestore = (snap != null && snap.segments != null)
                        ? snap.segments
                        : et.segments;
                    // Restoring by segment keeps each run's character and paragraph attributes.
                    // The plain path below gives the whole text a single attribute set.
                    if (segmentsToRestore != null && !segmentsToRestore.isEmpty()) {
                        // Has text segments, restore using text segments to preserve formatting
                        outStructureReplaced[0] = true;
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: restoring with text segments");
                            Log.d(TAG, "handleTextEditUndo: total segments to restore = " + segmentsToRestore.size());
                            Log.d(TAG, "handleTextEditUndo: total text length = " + textToRestore.length());
                        }
                        
                        long currentOffset = operationPosition;
                        int failedIndex = -1;
                        long startParaPrefixLen = 0;
                        // This is a copy, so the trims never alter the snapshot's or the
                        // operation's own list. The catch below can then rebuild from the
                        // unchanged original.
                        List<TextSegment> mutableSegments = new ArrayList<>(segmentsToRestore);

                        // Deduct line-break characters that are not part of this edit operation:
                        // - startParaEndCp/endParaEndCp mark the original paragraph boundaries before the operation
                        // - selectionStart/selectionEnd represent the deletion range
                        // We only deduct when the boundary is inside the deletion range.
                        try {
                        long docStart = et.getStartParagraphStartOffset();
                            long startParaEndCpTmp = et.startParaEndCp;
                            long selStartTmp = et.getSelectStartOffset();
                            long selEndTmp = et.getSelectEndOffset();

                            // The start paragraph's end must fall strictly inside the deletion,
                            // and the deletion must begin after that paragraph's start, so the
                            // deleted text began mid-paragraph. Example: a paragraph spans 10..20
                            // and the deletion is 15..30. Then 20 lies inside the deletion and 15
                            // > 10, so the trailing newline is trimmed.
                            boolean isPartialSelection = (startParaEndCpTmp > 0 && selEndTmp > startParaEndCpTmp && startParaEndCpTmp > selStartTmp);
                        boolean hasPrefixInSel = selStartTmp > docStart;
                        if (isPartialSelection && hasPrefixInSel) {
                                // Deduct the start paragraph's trailing \n.
                            int idx = -1;
                                for (int i = 0; i < mutableSegments.size(); i++) {
                                    // The first segment whose end equals the paragraph end is the
                                    // one holding that paragraph's trailing newline.
                                    if (mutableSegments.get(i).end == startParaEndCpTmp) { idx = i; break; }
                            }
                            if (idx >= 0) {
                                    TextSegment ts = mutableSegments.get(idx);
                                String cur = ts.text;
                                    if (cur != null && !cur.isEmpty() && cur.charAt(cur.length() - 1) == '\n') {
                                    String trimmed = cur.substring(0, cur.length() - 1);
                                        // A segment holding only the newline is dropped. Any other
                                        // segment is replaced by a copy that is one character
                                        // shorter, with its end reduced by 1 and its leafType
                                        // kept.
                                        if (trimmed.isEmpty()) {
                                            mutableSegments.remove(idx);
                                    } else {
                                        Attribute2 attr = ts.attributes;
                                        Attribute2 paraAttr = ts.paraAttr;
                                        long segStart = ts.start;
                                        long segEnd = ts.end - 1;
                                        TextSegment nts = new TextSegment(trimmed, attr, paraAttr, segStart, segEnd);
                                            nts.leafType = ts.leafType;
                                            mutableSegments.set(idx, nts);
                                    }
                                    // The first segment is inserted without its trailing newline.
                                    // A prefix length of 1 moves every later segment one position
                                    // further on, and that shift is applied once, before the
                                    // second segment.
                                    startParaPrefixLen = 1;
                                    if (DEBUG_LOG_ENABLED) {
                                        Log.w("BugTrace", "handleTextEditUndo: trimmed startPara tail \\n, segIdx=" + idx +
                                                " spEndAtCut=" + startParaEndCpTmp + " selRange=[" + selStartTmp + "," + selEndTmp + "]");
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                            Log.e(TAG, "handleTextEditUndo: trim startPara tail failed", t);
                            // On any failure the trim is discarded as a whole: the untouched
                            // original list and no prefix shift, so the list and
                            // startParaPrefixLen always agree.
                            mutableSegments = new ArrayList<>(segmentsToRestore);
                            startParaPrefixLen = 0;
                        }
                        List<TextSegment> segmentsToInsert = mutableSegments;

                        // Deduct the end paragraph's trailing \n when the delete stopped exactly at its end:
                        // that \n is not part of the deletion range and becomes the new ending paragraph mark.
                            try {
                            long epEndAtCut = et.endParaEndCp;
                                long selEnd2 = et.getSelectEndOffset();
                            // This applies only when the deletion stopped exactly at the end
                            // paragraph's end. For example, endParaEndCp 50 with a selection end
                            // of 50 qualifies, while a selection end of 49 does not.
                            if (epEndAtCut > 0 && selEnd2 == epEndAtCut) {
                                    int idx2 = -1;
                                    // The search runs from the back, so when several segments end
                                    // at that boundary, the last one is trimmed.
                                    for (int i = segmentsToInsert.size() - 1; i >= 0; i--) {
                                        if (segmentsToInsert.get(i).end == epEndAtCut) { idx2 = i; break; }
                            }
                            if (idx2 >= 0) {
                                    TextSegment ts2 = segmentsToInsert.get(idx2);
                                String cur2 = ts2.text;
                                    if (cur2 != null && !cur2.isEmpty() && cur2.charAt(cur2.length() - 1) == '\n') {
                                    String trimmed2 = cur2.substring(0, cur2.length() - 1);
                                        if (trimmed2.isEmpty()) {
                                            segmentsToInsert.remove(idx2);
                                    } else {
                                            Attribute2 attr2 = ts2.attributes;
                                            Attribute2 paraAttr2 = ts2.paraAttr;
                                            long segStart2 = ts2.start;
                                            long segEnd2 = ts2.end - 1;
                                            TextSegment nts2 = new TextSegment(trimmed2, attr2, paraAttr2, segStart2, segEnd2);
                                            nts2.leafType = ts2.leafType;
                                            segmentsToInsert.set(idx2, nts2);
                                    }
                                    if (DEBUG_LOG_ENABLED) {
                                        Log.w("BugTrace", "handleTextEditUndo: trimmed endPara tail \\n, segIdx=" + idx2 +
                                                " epEndAtCut=" + epEndAtCut + " selEnd=" + selEnd2);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Unlike the start-paragraph trim, a failure here keeps segmentsToInsert
                        // as it stands and carries on with the restore.
                        Log.e(TAG, "handleTextEditUndo: trim endPara tail failed", t);
                        }
                        
                        // All inserts are performed in a single batch, preventing intermediate layout updates.
                        textEditor.startBatchOperation();
                        // Starting at false means an exception inside the try skips the
                        // pending-offset shift and the paragraph rebuild; the finally still ends
                        // the batch.
                        boolean batchSuccess = false;
                        try {
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: [BATCH MODE] started batch operation for " + segmentsToRestore.size() + " segments");
                        }
                        
                        // Insert text segments sequentially with formatting
                        for (int i = 0; i < segmentsToInsert.size(); i++) {
                            TextSegment segment = segmentsToInsert.get(i);
                            String segmentText = segment.text;
                            Attribute2 segmentAttr = segment.attributes;
                            Attribute2 paraAttr = segment.paraAttr;
                            
                            // Apply pending \n-prefix length for subsequent segments (once)
                            if (i == 1 && startParaPrefixLen > 0) {
                                // Example: operationPosition 15 and a 4-character first segment
                                // give currentOffset 19, which becomes 20 before the second
                                // segment is inserted.
                                currentOffset += startParaPrefixLen;
                                startParaPrefixLen = 0;
                            }

                            // The length and paragraph count are read on every iteration, even
                            // with logging off, though only the logs use them.
                            long docLenBefore = textEditor.getDocumentLength();
                            int paraCountBefore = doc.getParagraphCount(0);
                            if (DEBUG_LOG_ENABLED) {
                                Log.d(TAG, "handleTextEditUndo: [Segment " + i + "] BEFORE INSERT:");
                                Log.d(TAG, "  - text='" + segmentText.replace("\n", "\\n") + "' (length=" + segmentText.length() + ")");
                                Log.d(TAG, "  - offset=" + currentOffset);
                                Log.d(TAG, "  - documentLength=" + docLenBefore);
                                Log.d(TAG, "  - paragraphCount=" + paraCountBefore);
                                Log.d(TAG, "  - hasNewline=" + (segmentText.contains("\n") || segmentText.contains("\r")));
                                Log.d(TAG, "  - segmentAttr=" + (segmentAttr != null ? "not null" : "null, will use default"));
                                Log.d(TAG, "  - paraAttr=" + (paraAttr != null ? "not null" : "null, will use default"));
                            }
                            
                    short type = segment.leafType;
                            boolean insertResult;
                            // A null segment attribute falls back to the editor's default attributes.
                    Attribute2 attrToUse = (segmentAttr != null) ? segmentAttr : textEditor.getDefaultCharacterAttributes();
                    // Leaf types 1 and 2 are special leaves and need their own insert path.
                    if (type == 1 || type == 2) {
                        if (DEBUG_LOG_ENABLED) {
                            Log.w(TAG, "handleTextEditUndo: insertSpecialLeaf seg=" + i
                                    + " leafType=" + type + " offset=" + currentOffset);
                        }
                        // Leaf types 1 and 2 are passed through to insertSpecialLeaf unchanged,
                        // with the segment text and the chosen attributes.
                        insertResult = textEditor.insertSpecialLeaf(type, segmentText, currentOffset, attrToUse, 0);
                    } else {
                        insertResult = textEditor.insertText(segmentText, currentOffset, attrToUse, 0);
                    }
                            
                            if (insertResult) {
                                long docLenAfter = textEditor.getDocumentLength();
                                int paraCountAfter = doc.getParagraphCount(0);
                                // The length check only feeds logging. currentOffset always
                                // advances by the segment text length, even when the document grew
                                // by a different amount.
                                long expectedDocLen = docLenBefore + segmentText.length();
                                boolean docLenConsistent = (docLenAfter == expectedDocLen);
                                
                                if (DEBUG_LOG_ENABLED) {
                                    Log.d(TAG, "handleTextEditUndo: [Segment " + i + "] AFTER INSERT:");
                                     Log.d(TAG, "  - result=" + insertResult);
                                    Log.d(TAG, "  - documentLength=" + docLenAfter + " (expected=" + expectedDocLen + ")");
                                    Log.d(TAG, "  - paragraphCount=" + paraCountAfter + " (delta=" + (paraCountAfter - paraCountBefore) + ")");
                                    Log.d(TAG, "  - docLengthConsistent=" + docLenConsistent);
                                    
                                    if (!docLenConsistent) {
                                        Log.w(TAG, "handleTextEditUndo: [Segment " + i + "]  DOCUMENT LENGTH MISMATCH!");
                                        Log.w(TAG, "  - Expected document length after insert: " + expectedDocLen);
                                        Log.w(TAG, "  - Actual document length after insert: " + docLenAfter);
                                        Log.w(TAG, "  - Delta: " + (expectedDocLen - docLenAfter));
                                        Log.w(TAG, "  - This may indicate paragraph structure calculation error, but insert operation succeeded");
                                        Log.w(TAG, "  - Will continue using actual inserted text length for offset calculation");
                                    }
                                }
                                
                                // Update offset for next segment
                                currentOffset += segmentText.length();
                                
                                if (DEBUG_LOG_ENABLED && !docLenConsistent) {
                                    Log.d(TAG, "handleTextEditUndo: [Segment " + i + "] updated currentOffset to " + currentOffset + 
                                          " using actual inserted text length (" + segmentText.length() + ")");
                                }
                            } else {
                            if (DEBUG_LOG_ENABLED) {
                                    Log.e(TAG, "handleTextEditUndo: [Segment " + i + "] INSERT FAILED, stopping batch operation");
                                }
                                // Mark batch as failed; break to exit loop
                                batchSuccess = false;
                                // The loop stops at the first failure. Earlier segments stay in
                                // the document, and failedIndex records where insertion stopped.
                                failedIndex = i;
                                break;
                            }
                        }
                        
                        // If all segments inserted successfully, mark batch as successful
                        if (failedIndex < 0) {
                            batchSuccess = true;
                        }
                        
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: all segments processed");
                            Log.d(TAG, "handleTextEditUndo: final result=" + batchSuccess + 
                                  ", failed segments=" + (batchSuccess ? 0 : failedIndex));
                            Log.d(TAG, "handleTextEditUndo: final documentLength=" + textEditor.getDocumentLength());
                            Log.d(TAG, "handleTextEditUndo: final cursorOffset=" + currentOffset);
                        }
                        
                            // Shift offsets of pending operations by the total inserted length
                            long totalInserted = currentOffset - operationPosition;
                            if (batchSuccess && totalInserted > 0) {
                            textEditor.adjustPendingOperationsOffset(operationPosition, totalInserted, true);
                            if (DEBUG_LOG_ENABLED) {
                                    Log.d(TAG, "handleTextEditUndo: adjusted pending operations offset after insert (segments, compatibility)");
                                }
                            }
                            
                            // Rebuild paragraph boundaries for the restored range, then apply the segments' paragraph attributes.
                            if (batchSuccess) {
                                // Paragraphs are rebuilt first, so the segments' paragraph
                                // attributes are applied to the restored boundaries rather than
                                // the ones in place before the restore.
                                textEditor.restructureParagraphsAfterRestore(operationPosition, currentOffset);
                                
                                restoreParagraphAttributesFromSegments(doc, segmentsToInsert, operationPosition);
                            }

                            // A restored line break collapses the caret after it instead of
                            // selecting the restored text.
                            final boolean newlineReplacement = isLineBreak(textToRestore);
                            if (newlineReplacement) {
                                outUndoSelection[0] = currentOffset;
                                outUndoSelection[1] = currentOffset;
                                if (DEBUG_LOG_ENABLED) {
                                    Log.w("BugTrace", "handleTextEditUndo: collapse focusRange for newline, caret="
                                            + currentOffset);
                                }
                                // The indent position uses the full restored text length, not
                                // currentOffset. The two differ whenever a trim or the prefix
                                // shift changed the inserted length.
                                applyMergedNextParaSpecialIndent(et, operationPosition + textToRestore.length());
                            } else {
                                outUndoSelection[0] = operationPosition;
                                outUndoSelection[1] = currentOffset;
                            }

                            // Verification runs before the batch ends, so it sees the document
                            // before any batched layout.
                            verifyUndoDelete(doc, operationPosition, textToRestore, currentOffset);
                        } finally {
                            // Always end the batch operation, even if an exception occurs.
                            boolean layoutTriggered = textEditor.endBatchOperation();
                            // On the segment path, changed[0] is set only here, from the batch
                            // result. A restore that inserted text but triggered no layout leaves
                            // changed untouched.
                            outNewlineRestore[0] = layoutTriggered;
                            if (layoutTriggered) {
                                changed[0] = true;
                            }
                            if (DEBUG_LOG_ENABLED) {
                                Log.d(TAG, "handleTextEditUndo: [BATCH MODE] ended batch operation, layout triggered=" + layoutTriggered);
                            }
                        }
                        // The caret target is the end of the inserted segments, even when a
                        // segment failed part-way.
                        adjustedSelectionStart = currentOffset;
                    } else {
                        // No text segments, use simple insert with snapshot attributes, positionAttr or default attribute
                        Attribute2 restoreAttr = (snap != null && snap.attribute != null)
                                ? snap.attribute
                                : ((et.usePositionAttr && et.getPositionAttr() != null)
                                        ? et.getPositionAttr()
                                        : textEditor.getDefaultCharacterAttributes());
                        // Attribute priority is snapshot attributes first, then positionAttr (only
                        // when usePositionAttr is set), then the editor defaults.
                        boolean insertResult = textEditor.insertText(
                            textToRestore,
                            operationPosition,
                            restoreAttr,
                            0
                        );
                        
                        // On this path changed[0] follows the insert result directly, unlike the
                        // segment path, which relies on the batch result.
                        if (insertResult) {
                            changed[0] = true;
                        }
                        
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: insertText('" + textToRestore + "') result=" + insertResult + ", at=" + operationPosition);
                        }
                        
                        // Shift offsets of pending operations by the inserted length
                        if (insertResult && textToRestore.length() > 0) {
                            textEditor.adjustPendingOperationsOffset(operationPosition, textToRestore.length(), true);
                            if (DEBUG_LOG_ENABLED) {
                                Log.d(TAG, "handleTextEditUndo: adjusted pending operations offset after insert (compatibility)");
                            }
                        }

                        // Example: position 40 restoring "hello" puts the caret at 45 and selects
                        // 40..45, or collapses the caret at 45 for a line break.
                        long caretAfter = operationPosition + textToRestore.length();
                        adjustedSelectionStart = caretAfter;
                        final boolean newlineReplacement = isLineBreak(textToRestore);
                        if (newlineReplacement) {
                            applyMergedNextParaSpecialIndent(et, caretAfter);
                        }

                        if (newlineReplacement) {
                            outUndoSelection[0] = caretAfter;
                            outUndoSelection[1] = caretAfter;
                            if (DEBUG_LOG_ENABLED) {
                                Log.w("BugTrace", "handleTextEditUndo: collapse focusRange for newline, caret="
                                        + caretAfter);
                            }
                        } else {
                            outUndoSelection[0] = operationPosition;
                            outUndoSelection[1] = caretAfter;
                        }

                        verifyUndoDelete(doc, operationPosition, textToRestore, caretAfter);
                    }
                }
            }
            
            // Calculate effective position for content anchor update (text edit).
            long effectivePosition = -1;
            // The position is located again after the edit, this time against the modified
            // document.
            if (et.getOperationType() == 16384) {
                // INSERT operation (UNDO = DELETE)
                effectivePosition = OffsetLocator.locate(et, pageRoot.getDocument());
            } else if (et.getOperationType() == 16385) {
                // DELETE operation (UNDO = INSERT)
                effectivePosition = OffsetLocator.locate(et, pageRoot.getDocument());
            }
            
            // The flag is set for every undo that gets this far, before the follow-up task is
            // posted; because the field is volatile, other threads see the write.
            cancelled = true;

            // Store the calculated target cursor position in CursorState.
            CursorState.getInstance().targetOffset = adjustedSelectionStart;
            
            // Update content anchors after the text edit.
            if (effectivePosition >= 0) {
                // Anchors are updated only when the second locate succeeds.
                updateContentAnchorsAfterTextEdit(et, effectivePosition);
            }
            
            // A caret update needs both the operation's flag and a non-negative target; -1 means
            // no branch set one.
            boolean hasCaretUpdate = et.shouldUpdateCaret() && adjustedSelectionStart >= 0;
            
            // Post the follow-up work for this undo.
            TextEditUndoTask runTask = new TextEditUndoTask(
                this,
                changed,
                hasCaretUpdate,
                adjustedSelectionStart,
                outUndoSelection,
                et);
            // The task receives the same array objects, not copies, and runs later on the
            // handler's thread.
            handler.post(runTask);
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller keeps whatever the arrays held
            // when the failure occurred, and no task is posted.
            Log.e(TAG, "handleTextEditUndo: ========== END TEXT EDIT UNDO FAILED ==========", e);
            e.printStackTrace();
        }
    }

    /**
     * Scroll the page list so that the given offset on the item's page comes into view.
     * When the target lies below the middle of the view, the list is first scrolled by half its height.
     */
    public final void scrollToCaretOffset(APageListItem item, long offset) {
        APageListView listView = this.pageListView;
        // Nothing scrolls unless a list view and a root exist and the offset is non-negative.
        if (listView != null && pageRoot != null && offset >= 0) {
            int[] position = getScrollPositionForOffset(item.getPageIndex(), offset);
            // A null position means the offset could not be mapped on that page, so nothing
            // scrolls.
            if (position == null) {
                return;
            }
            int targetX = position[0];
            int targetY = position[1];
            float zoom = listView.getZoom();
            int measuredHeight = listView.getMeasuredHeight();
            // targetY is scaled by zoom and shifted by the item's top to compare against the view.
            // Example: targetY 600, zoom 1.5 and top 100 give 1000, which exceeds 800 / 2 = 400,
            // so the list pre-scrolls by 400.
            if (targetY * zoom + item.getTop() > measuredHeight / 2.0F) {
                int scrollDistance = measuredHeight / 2;
                PageListState runner = listView.gestureState;
                if (runner != null) {
                    Scroller scroller = runner.scroller;
                    if (scroller != null && runner.listView != null) {
                        // The last positions are reset to match the 0,0 origin given to
                        // startScroll below.
                        runner.lastScrollX = 0;
                        runner.lastScrollY = 0;
                        // This scrolls vertically by half the view height over a duration of 1.
                        scroller.startScroll(0, 0, 0, scrollDistance, 1);
                        runner.startScrolling();
                    }
                }
            }
            // This runs whether or not the pre-scroll happened.
            listView.scrollToPoint(targetX, targetY);
        }
    }

    /**
     * Does nothing unless hasWordControl() is true. Otherwise it resets the undo/redo controls,
     * the shared font catalog and the cursor container-end flag, then empties both operation
     * lists.
     */
    public final void clearEditOperations() {
        if (hasWordControl()) {
            final CopyOnWriteArrayList undoList = this.undoStack;
            if (debugLogging) {
                Log.d("PrintWord", "exitEditOper: ========== START UNDO ALL OPERATIONS ==========");
                Log.d("PrintWord", "exitEditOper: saveBeanList.size = " + undoList.size());
            }
            final EditorControl host = this.editorHost;
            if (host != null) {
                host.controls.undoRedo.reset();
            }
            final FontCatalog catalog = FontCatalog.getInstance();
            catalog.clear();
            catalog.fontIndex = -1;
            catalog.fontSize = -1.0F;
            catalog.fontColor = -16777216;
            catalog.bold = false;
            catalog.italic = false;
            catalog.underline = false;
            catalog.strikethrough = false;
            CursorState.getInstance().atContainerEnd = false;
            resetSelection(true);
            FontCatalog.getInstance().clear();
            undoList.clear();
            final CopyOnWriteArrayList redoList = this.redoStack;
            redoList.clear();
            // Runs after both lists are cleared, so listeners are told there is nothing to undo or
            // redo.
            onEditOperChange(redoList.size(), undoList.size(), null, false);
            if (debugLogging) {
                Log.d("PrintWord", "exitEditOper: clearEditOper() called, operation complete");
            }
        }
    }

    /**
     * Adds each attribute of one character run to its list only if that value is not already
     * present. Over several runs, a list with one entry means every run shared that value.
     */
    public final void extractCharAttributes(final CharAttributes charAttrs, final ArrayList fontIndexes, final ArrayList fontSizes, final ArrayList fontColors, final ArrayList bgColors, final ArrayList boldStates, final ArrayList italicStates, final ArrayList underlineStates, final ArrayList strikeStates) {
        final int fontIndex = charAttrs.fontIndex;
        // A negative font index is never recorded. Every other attribute is always recorded.
        final boolean hasFont = fontIndex >= 0;
        final boolean logdebug = debugLogging;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel fontIndex = " + fontIndex);
        }
        if (hasFont) {
            if (!fontIndexes.contains(Integer.valueOf(fontIndex))) {
                fontIndexes.add(Integer.valueOf(fontIndex));
            }
        }
        final float fontSize = charAttrs.fontSize;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel fontSize = " + fontSize);
        }
        if (!fontSizes.contains(Float.valueOf(fontSize))) {
            fontSizes.add(Float.valueOf(fontSize));
        }
        final int fontColor = charAttrs.fontColor;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel fontColor = " + Integer.toHexString(fontColor));
        }
        if (!fontColors.contains(Integer.valueOf(fontColor))) {
            fontColors.add(Integer.valueOf(fontColor));
        }
        final int bgColor = charAttrs.highlightColor;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel bgColor = " + Integer.toHexString(bgColor));
        }
        if (!bgColors.contains(Integer.valueOf(bgColor))) {
            bgColors.add(Integer.valueOf(bgColor));
        }
        // Flags are stored as 0 or 1. Any positive underline value counts as 1, so different
        // underline kinds collapse into one entry.
        final int boldState = charAttrs.bold ? 1 : 0;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel boldState = " + boldState);
        }
        if (!boldStates.contains(Integer.valueOf(boldState))) {
            boldStates.add(Integer.valueOf(boldState));
        }
        final int italicState = charAttrs.italic ? 1 : 0;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel italicState = " + italicState);
        }
        if (!italicStates.contains(Integer.valueOf(italicState))) {
            italicStates.add(Integer.valueOf(italicState));
        }
        final int underlineState = charAttrs.underline > 0 ? 1 : 0;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel underlineState = " + underlineState);
        }
        if (!underlineStates.contains(Integer.valueOf(underlineState))) {
            underlineStates.add(Integer.valueOf(underlineState));
        }
        final int strikeState = charAttrs.strike ? 1 : 0;
        if (logdebug) {
            Log.d("PrintWord", "extractCharAttrToListFromModel strikeState = " + strikeState);
        }
        if (!strikeStates.contains(Integer.valueOf(strikeState))) {
            strikeStates.add(Integer.valueOf(strikeState));
        }
    }

    /**
     * Checks only that pageIndex is in range; the offset alone decides where the rectangle goes.
     * The caller's rect is filled in place and returned, and is left untouched when the index is
     * out of range.
     */
    public final Rectangle modelToView(int pageIndex, long offset, Rectangle rect, boolean forwardBias) {
        if (debugLogging) {
            Log.d("PrintWord", "modelToView: pageIndex " + pageIndex + " , offset = " + offset + ", rect = " + rect);
        }
        if (pageIndex >= 0 && pageIndex < getPageCount()) {
            pageRoot.modelToView(offset, rect, forwardBias);
            return rect;
        }
        return rect;
    }

    /**
     * Returns the offset under a screen point on the given page item, or -1 when there is no item,
     * no page view, or no hit. A click uses the click-specific resolver.
     */
    public final long findByLocation(final float x, final float y, final APageListItem item, final boolean isClick) {
        if (item != null) {
            final PageNode pageNode = pageRoot.getPage(item.getPageIndex());
            if (pageNode != null) {
                final float currentZoom = pageListView.getZoom();
                final float localX = x - (float) item.getLeft();
                final float localY = y - (float) item.getTop();

                // Screen to document: subtract the item origin, divide by zoom, then add the page
                // origin. For x=300, item left 100, zoom 2 and page x 50, the result is 100 + 50 =
                // 150. The int cast truncates toward zero.
                final int docX = (int) (localX / currentZoom) + pageNode.x;
                final int docY = (int) (localY / currentZoom) + pageNode.y;

                if (debugLogging) {
                    StringBuilder sb = new StringBuilder("[findByLocation] screenPos=[");
                    sb.append(x).append(",").append(y).append("], itemPos=[")
                            .append(item.getLeft()).append(",").append(item.getTop())
                            .append("], pageViewCoords=[").append(pageNode.x).append(",").append(pageNode.y)
                            .append("], docCoords=[").append(docX).append(",").append(docY)
                            .append("], zoom=").append(currentZoom);
                    Log.d("PrintWord", sb.toString());
                }

                final long offset;
                if (isClick) {
                    offset = pageNode.viewToModelOnClick(docX, docY);
                } else {
                    offset = pageNode.viewToModel(docX, docY, false);
                }
                if (debugLogging) {
                    Log.d("PrintWord", "[findByLocation] result offset=" + offset + " for page[" + item.getPageIndex()
                            + "], pageRange=[" + pageNode.startOffset + "," + pageNode.endOffset + "]");
                }
                if (offset >= 0L) {
                    return offset;
                }
            }
        }
        return -1L;
    }

    /**
     * Maps a screen point to a document offset for dragging a selection handle. The point is
     * clamped into the page first, so a drag past the page edge still resolves. Returns -1 when no
     * page view exists or every strategy misses.
     */
    public final long viewToModel(final float x, final float y, final APageListItem item) {
        final ControlHolder layoutView = pageRoot;
        if (layoutView != null && pageListView != null && item != null) {
            final PageNode pageNode = layoutView.getPage(item.getPageIndex());
            if (pageNode == null) {
                return -1L;
            }
            final APageListView pageList = pageListView;
            float currentZoom = pageList.getZoom();
            // A zero or negative zoom would make the divisions below produce infinities or flip
            // signs, so it is floored to a tiny positive value.
            if (currentZoom <= 0.0F) {
                currentZoom = 0.0001F;
            }

            final float localX = x - (float) item.getLeft();
            final float localY = y - (float) item.getTop();

            final int docX = (int) (localX / currentZoom) + pageNode.x;
            final int docY = (int) (localY / currentZoom) + pageNode.y;

            final int pageX = pageNode.x;
            final int pageY = pageNode.y;
            // Math.max(1, ...) keeps the last valid coordinate at or above the page origin even
            // when the page reports zero width or height.
            final int pageMaxX = pageX + Math.max(1, pageNode.width) - 1;
            final int pageMaxY = pageY + Math.max(1, pageNode.height) - 1;

            int clampedX = docX;
            if (docX < pageX) {
                clampedX = pageX;
            } else if (docX > pageMaxX) {
                clampedX = pageMaxX;
            }

            int clampedY = docY;
            if (docY < pageY) {
                clampedY = pageY;
            } else if (docY > pageMaxY) {
                clampedY = pageMaxY;
            }

            long result = -1L;
            String method;

            // Resolvers are tried from strictest to most lenient, each only while the result is
            // still negative. A throw from any of them counts as a miss, and the chain goes on.
            // The method string only feeds the debug log.
            try {
                result = pageNode.viewToModelOnClick(clampedX, clampedY);
                if (result >= 0L) {
                    method = "viewToModelLimit";
                } else {
                    method = "viewToModelLimit_-1";
                }
            } catch (Throwable ignored) {
                method = "viewToModelLimit_throw";
            }

            if (result < 0L) {
                try {
                    result = pageNode.viewToModel(clampedX, clampedY, false);
                    if (result >= 0L) {
                        method = "viewToModel";
                    } else {
                        method = "viewToModel_-1";
                    }
                } catch (Throwable ignored) {
                    method = "viewToModel_throw";
                }
            }

            if (result < 0L) {
                try {
                    result = pageNode.viewToModelOnClick(clampedX, clampedY);
                    if (result >= 0L) {
                        method = "viewToModelOnClick";
                    } else {
                        method = "viewToModelOnClick_-1";
                    }
                } catch (Throwable ignored) {
                    method = "viewToModelOnClick_throw";
                }
            }

            // 仍未命中时上下交替探测 (步长约16屏幕像素, 上下各≤8次), 某次命中即停
            if (result < 0L) {
                final int probeStep = 16;
                final int maxProbeRows = 8;
                // Converts the 16-pixel screen step into document units, so the probe covers the
                // same screen distance at any zoom. At zoom 2.0 the step is 8 units and at 0.5 it
                // is 32. Above zoom 16 the division truncates to 0, and the floor of 1 keeps the
                // probe moving.
                final int probeViewStep = Math.max(1, (int) (probeStep / currentZoom));
                for (int probe = 1; probe <= maxProbeRows && result < 0L; probe++) {
                    final int offsetView = probe * probeViewStep;
                    final int upY = clampedY - offsetView;
                    // Each probe row is clamped to the page, so near the top or bottom edge later
                    // probes repeat the edge row instead of leaving the page. The upward row is
                    // tried before the downward one, so at equal distance the line above wins.
                    final int newUpY = upY < pageY ? pageY : upY > pageMaxY ? pageMaxY : upY;
                    final int downY = clampedY + offsetView;
                    final int newDownY = downY < pageY ? pageY : downY > pageMaxY ? pageMaxY : downY;

                    result = hitTestOffset(pageNode, clampedX, newUpY);
                    if (result >= 0L) {
                        method = "probeY(-" + offsetView + ")";
                        break;
                    }

                    result = hitTestOffset(pageNode, clampedX, newDownY);
                    if (result >= 0L) {
                        method = "probeY(+" + offsetView + ")";
                        break;
                    }
                }
            }

            if (debugLogging) {
                final StringBuilder sb = new StringBuilder();
                sb.append("ON_SCROLL [findByLocationForSelectHandleDrag] screenPos=[").append(x).append(",").append(y)
                        .append("], pageIndex=").append(item.getPageIndex()).append(", zoom=").append(currentZoom)
                        .append(", docXY=[").append(docX).append(",").append(docY).append("], clampedXY=[")
                        .append(clampedX).append(",").append(clampedY).append("], method=").append(method)
                        .append(", offset=").append(result);
                Log.d("PrintWord", sb.toString());
            }

            return result;
        }
        return -1L;
    }

    @Override
    public final void onEditOperChange(final int redoCount, final int undoCount, final EditOperation operation, final boolean isUndo) {
        if (debugLogging) {
            Log.d("PrintWord", "onEditOperChange: backList(redo)=" + redoCount + ", forwardList(undo)=" + undoCount + ", isUndo=" + isUndo + ", operationType=" + (operation != null ? operation.type : "null"));
        }
        final EditorControl host = editorHost;
        if (host != null) {
            host.controls.undoRedo.update(redoCount, undoCount);
            deleteHighlightOrBackspace();
        }
    }

    public final ShapeBase findLeafViewByOffset(final long offset, final LayoutNode node) {
        try {
            if (node instanceof ShapeBase) {
                final ShapeBase leaf = (ShapeBase) node;
                final long leafStart = leaf.startOffset;
                final long leafEnd = leaf.endOffset;
                final String leafText = leaf.getText();
                final boolean cursorContainerEndOffset = CursorState.getInstance().atContainerEnd;
                // A leaf normally owns the half-open range [start, end). When the cursor sits at a
                // container end, the end offset also matches, so the caret stays on the leaf it
                // just passed.
                final boolean matched = cursorContainerEndOffset ? (offset >= leafStart && offset <= leafEnd) : (offset >= leafStart && offset < leafEnd);
                if (debugLogging) {
                    Log.d("PrintWord", "findLeafViewByOffsetRecursively: checking LeafView - offset=" + offset + ", leafStart=" + leafStart + ", leafEnd=" + leafEnd + ", isCursorContainerEndOffset=" + cursorContainerEndOffset + ", matched=" + matched + ", leafText=" + leafText);
                }
                return matched ? leaf : null;
            }

            // In a table, a leaf that starts exactly at the offset beats any earlier leaf that
            // merely contains it. Only BlockLeaf children of LineView rows are searched. With no
            // exact start, the first containing leaf found is returned.
            if (node instanceof TableView) {
                ShapeBase firstMatch = null;
                ShapeBase firstNonNullView = null;
                for (LayoutNode cell = ((TableView) node).firstChild; cell != null; cell = cell.getNextSibling()) {
                    if (cell instanceof LineView) {
                        for (LayoutNode child = cell.getFirstChild(); child != null; child = child.getNextSibling()) {
                            if (child instanceof BlockLeaf) {
                                final ShapeBase foundView = findLeafViewByOffset(offset, child);
                                if (foundView != null) {
                                    if (foundView.startOffset == offset) {
                                        firstMatch = foundView;
                                        break;
                                    }
                                    if (firstNonNullView == null) {
                                        firstNonNullView = foundView;
                                    }
                                }
                            }
                        }
                    }
                    // The inner break only leaves the current row, so an exact match also has to
                    // stop the row loop.
                    if (firstMatch != null) {
                        break;
                    }
                }

                ShapeBase resultView = firstMatch;
                if (firstMatch == null) {
                    resultView = firstNonNullView;
                }
                return resultView;
            }

            // For other nodes this is a depth-first search that returns the first matching leaf in
            // child order.
            for (LayoutNode child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                final ShapeBase foundView = findLeafViewByOffset(offset, child);
                if (foundView != null) {
                    return foundView;
                }
            }
        } catch (Exception ex) {
            Log.e("PrintWord", "findLeafViewByOffsetRecursively: error processing view type=" + node.getType() + ", " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Debug-only check that an undo of a delete put the text back at opPosition. Logs the restored
     * span with up to 20 characters of context on each side.
     */
    public final void verifyUndoDelete(final Document repo, final long opPosition, final String deletedText, final long cursorAfter) {
        if (!debugLogging) return;
        if (repo == null || deletedText.isEmpty()) return;
        if (opPosition < 0L) return;

        try {
            final long docLength = repo.getLength();
            final long expectedEnd = opPosition + deletedText.length();
            // Stops before reading the document when the restored span would run past its end.
            if (expectedEnd > docLength) {
                Log.w("PrintWord", "logUndoDeleteVerification: expectedEnd out of range - opPos=" + opPosition + ", deletedLen=" + deletedText.length() + ", docLength=" + docLength);
                return;
            }

            final int contextSize = 20;
            // Context bounds are clamped to the document. With opPosition 5, deleted "abc" and
            // length 100, the window is [0, 28].
            final long ctxStart = Math.max(0L, opPosition - contextSize);
            final long ctxEnd = Math.min(docLength, expectedEnd + contextSize);

            final String contextBefore = repo.getText(ctxStart, opPosition);
            final String restoredSegment = repo.getText(opPosition, expectedEnd);
            final String contextAfter = repo.getText(expectedEnd, ctxEnd);

            final boolean restoredMatch = deletedText.equals(restoredSegment);

            final String logPrefix = "logUndoDeleteVerification: ";
            Log.d("PrintWord", logPrefix + "===== UNDO DELETE VERIFY =====");
            Log.d("PrintWord", logPrefix + "opPosition=" + opPosition + ", expectedEnd=" + expectedEnd + ", docLength=" + docLength + ", cursorAfter=" + cursorAfter + ", match=" + restoredMatch);
            Log.d("PrintWord", logPrefix + "deletedText='" + deletedText.replace("\n", "\\n") + "' (len=" + deletedText.length() + ")");

            final String displayContextBefore = contextBefore.length() > 40 ? contextBefore.substring(contextBefore.length() - 40) : contextBefore;
            Log.d("PrintWord", logPrefix + "contextBefore(len=" + contextBefore.length() + ")='" + displayContextBefore.replace("\n", "\\n") + "'");

            Log.d("PrintWord", logPrefix + "restoredSegment(len=" + restoredSegment.length() + ")='" + restoredSegment.replace("\n", "\\n") + "'");

            final String displayContextAfter = contextAfter.length() > 40 ? contextAfter.substring(0, 40) : contextAfter;
            Log.d("PrintWord", logPrefix + "contextAfter(len=" + contextAfter.length() + ")='" + displayContextAfter.replace("\n", "\\n") + "'");

            if (!restoredMatch) {
                Log.w("PrintWord", logPrefix + "✗ RESTORE POSITION MISMATCH - restored text does not match deletedText");
            } else {
                Log.d("PrintWord", logPrefix + "✓ restore position verified");
            }
        } catch (Exception e) {
            Log.w("PrintWord", "logUndoDeleteVerification: failed to verify undo delete position", e);
        }
    }


    /**
     * Replays the newest redo entry. The entry moves to the undo stack before it is replayed, and
     * the finally block always reports the new stack sizes, even when the replay throws. Nothing
     * happens when the redo stack is empty or hasWordControl() is false.
     */
    public final void performRedo() {
        long startTime = SystemClock.uptimeMillis();

        if (!redoStack.isEmpty() && hasWordControl()) {
            EditOperation operation = (EditOperation) redoStack.remove(redoStack.size() - 1);
            undoStack.add(operation);


            if (debugLogging) {
                // type is a short, so masking with 0xFFFF logs it as an unsigned 16-bit value
                // instead of a sign-extended int.
                Log.w("BugTrace", "performRedoOperation: POP opType=0x" + Integer.toHexString(operation.type & 0xFFFF) +
                        ", range=[" + operation.startOffset + "," + operation.endOffset + "], saveListAfter=" + undoStack.size() + ", backListAfter=" + redoStack.size());
                if ((operation.type & 0xFFFF) == 0x4001) {
                    String reverseText = operation.snapshot != null ? operation.snapshot.text : null;
                    StringBuilder builder = new StringBuilder("performRedoOperation: TEXT_DELETE reverseTextLen=")
                            .append(reverseText != null ? reverseText.length() : -1).append(" deletedTextLen=");
                    LogMessageBuilder.appendAndLog(operation.deletedText != null ? operation.deletedText.length() : -1, "BugTrace", builder);
                }


                Log.d("BugTrace", "performRedoOperation Start === type=" + operation.type + ", range=[" + operation.startOffset + "," + operation.endOffset + "]" +
                        ", hasOriginData=" + (operation.getFormatRecords() != null && !((ArrayDeque) operation.getFormatRecords()).isEmpty()));


                if (operation.getFormatRecords() != null && !((ArrayDeque) operation.getFormatRecords()).isEmpty()) {
                    Log.d("BugTrace", "performRedoOperation: originAdjustTextData details:");
                    Iterator iterator = ((ArrayDeque) operation.getFormatRecords()).iterator();
                    int idx = 0;
                    while (iterator.hasNext()) {
                        Log.d("PrintWord", "  [" + idx++ + "] " + (String) iterator.next());
                    }
                }
            }

            short opType = operation.type;
            long opStart = operation.startOffset;
            long opEnd = operation.endOffset;

            if (debugLogging) {
                Log.d("PrintWord", "performRedoOperation: type=" + (int) opType + ", range=[" + opStart + "," + opEnd + "]");
            }

            try {
                // When text editing is unavailable, nothing is replayed. The entry has still moved
                // to the undo stack, and the finally block still runs.
                if (MiscUtils.isTextEditAvailable()) {
                    TextEditor editor = MiscUtils.instance.createTextEditManager(editorHost);
                    switch (opType) {
                        case 1:
                            redoFontSizeOperation(editor, operation);
                            break;
                        case 2:
                            redoBoldOperation(editor, operation);
                            break;
                        case 3:
                            redoFontNameOperation(editor, operation);
                            break;
                        case 4:
                            redoFontColorOperation(editor, operation);
                            break;
                        case 5:
                            redoItalicOperation(editor, operation);
                            break;
                        case 6:
                            redoStrikeThroughOperation(editor, operation);
                            break;
                        case 8:
                            redoUnderlineOperation(editor, operation);
                            break;
                        case 11:
                            redoHighlightOperation(editor, operation);
                            break;
                        // Both codes take the same paragraph indent path.
                        case 4097:
                        case 4099:
                            redoParagraphIndent(operation);
                            break;
                        case 4102:
                            redoParagraphAlignment(operation);
                            break;
                        case 4104:
                            // This type is not applied inline. Its RedoTask runs on the main
                            // looper later, after the stack-change callback below has fired.
                            postToMainLooper(new RedoTask(2, this, operation));
                            break;
                        case 4109:
                            redoParagraphList(operation);
                            break;
                        default:
                            // Unmatched types are replayed as text edits only when marked silent.
                            // Any other unknown type is logged and skipped but stays on the undo
                            // stack.
                            if (operation.isSilent()) {
                                redoTextEdit(operation);
                            } else {
                                Log.w("PrintWord", "performRedoOperation: Unknown operation type: " + (int) opType);
                            }
                    }
                }
            } catch (Exception e) {
                Log.e("PrintWord", "performRedoOperation: Exception for type=" + opType + ", range=[" + opStart + "," + opEnd + "]", e);
            } finally {
                // Always publish the new stack state and keep the current page within range
                onEditOperChange(redoStack.size(), undoStack.size(), operation, false);
                // A redo can shrink the document. A current page past the end is clamped to the
                // last page and a layout pass is posted; e.g. index 6 with 5 pages becomes 4. With
                // zero pages the index is left as is.
                if (pageListView != null && pageRoot != null) {
                    int currentPageIndex = pageListView.getCurrentIndex();
                    int pageCount = pageRoot.getPageCount();
                    if (currentPageIndex >= pageCount && pageCount > 0) {
                        pageListView.setCurrentIndex(pageCount - 1);
                        pageListView.post(new LayoutTask(this, 0));
                    }
                }

                // Silent operations skip the follow-up post to the handler.
                if (handler != null && !operation.isSilent()) {
                    handler.post(new PostRunnable(18, this, operation));
                }
                if (debugLogging) {
                    long elapsedTime = SystemClock.uptimeMillis() - startTime;
                    // Redos taking over 500 ms are flagged, and only while debug logging is on.
                    // Work posted elsewhere, such as the RedoTask above, is not counted.
                    if (elapsedTime > 500L) {

                        StringBuilder sb = LogMessageBuilder.startMessage("performRedoOperation: ⚠️ SLOW redo on main thread, costMs=",
                                ", type=", elapsedTime);

                        LogMessageBuilder.appendAndLog(operation.type, "PrintWord", sb);
                    }
                    Log.d("PrintWord", "performRedoOperation REDO Complete === backList=" + redoStack.size() + ", saveList=" + undoStack.size() +
                            ", costMs=" + elapsedTime);

                }
            }
        }

    }

    /**
     * Scans the pages in order for the one whose range holds the offset; only the last page's end is inclusive.
     */
    public final int findPageIndexForOffset(long offset) {
        ControlHolder pageList = pageRoot;
        boolean enableDebug = this.debugLogging;

        try {
            // A negative offset or a missing page root returns -1, as do an empty page list and
            // any exception.
            if (offset >= 0L && pageList != null) {
                int pageCount = this.getPageCount();
                if (pageCount <= 0) {
                    if (enableDebug) {
                        Log.d("PrintWord", "findPageIndexForOffset: no pages - pageCount=" + pageCount);
                    }

                    return -1;
                } else {
                    if (enableDebug) {
                        Log.d("PrintWord", "findPageIndexForOffset: START - searching for offset=" + offset + " in " + pageCount + " pages");
                    }

                    int lastValidPageIndex = -1;
                    long lastPageEndOffset = -1L;

                    // Null pages are skipped. lastPageEndOffset and lastValidPageIndex track the
                    // last non-null page seen.
                    for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                        LayoutNode pageInfo = pageList.getPage(pageIndex);
                        if (pageInfo != null) {
                            long pageStartOffset = pageInfo.startOffset;
                            lastPageEndOffset = pageInfo.endOffset;
                            if (enableDebug) {
                                Log.d("PrintWord", "findPageIndexForOffset: checking page[" + pageIndex + "], range=[" + pageStartOffset + "," + lastPageEndOffset + "]" +
                                        ", target=" + offset);
                            }


                            boolean isOffsetInPage;
                            // Ranges are half-open, so a shared boundary belongs to the later
                            // page. E.g. with pages [0,100) and [100,200], offset 100 gives page
                            // 1, and offset 200 also gives page 1 because the last page's end is
                            // inclusive.
                            if (pageIndex == pageCount - 1) {
                                isOffsetInPage = (offset >= pageStartOffset && offset <= lastPageEndOffset);
                            } else {
                                isOffsetInPage = (offset >= pageStartOffset && offset < lastPageEndOffset);
                            }

                            if (isOffsetInPage) {
                                if (enableDebug) {
                                    Log.d("PrintWord", "findPageIndexForOffset: ✓ FOUND - offset=" + offset + " in page[" + pageIndex + "], range=[" + pageStartOffset +
                                            "," + lastPageEndOffset + "]");
                                }
                                return pageIndex;
                            }


                            lastValidPageIndex = pageIndex;
                        }
                    }


                    // Reached only when no non-null page holds the offset. An unmatched offset of
                    // 0 returns -1.
                    if (offset > 0) {

                        // An offset one past the end of the last non-null page maps to the page
                        // after it. That page can only exist when the trailing pages were null.
                        // E.g. with three pages, page 2 null and page 1 ending at 200, offset 201
                        // returns 2.
                        if (lastPageEndOffset >= 0 && offset == lastPageEndOffset + 1) {

                            int nextPageIndex = lastValidPageIndex + 1;
                            if (nextPageIndex < pageCount) {
                                if (enableDebug) {
                                    Log.w("PrintWord", "findPageIndexForOffset: offset=" + offset + " is exactly after last valid page end (" + lastPageEndOffset +
                                            "), likely on next page[" + nextPageIndex + "], returning it");
                                }
                                return nextPageIndex;
                            }
                        }


                        // Every page was null, so fall back to the last index.
                        if (lastValidPageIndex < 0) {
                            lastValidPageIndex = pageCount - 1;
                        }


                        if (enableDebug) {
                            Log.w("PrintWord", "findPageIndexForOffset: ✗ NOT FOUND - offset=" + offset + " exceeds all pages (lastPageEnd=" + lastPageEndOffset +
                                    "), returning page[" + lastValidPageIndex + "]");
                        }

                        // Any other offset no page holds, including one in a gap between pages,
                        // maps to the last non-null page.
                        return lastValidPageIndex;
                    } else {
                        return -1;
                    }
                }
            } else {
                if (enableDebug) {
                    Log.d("PrintWord", "findPageIndexForOffset: invalid params - offset=" + offset + ", pageRoot=" + pageList);
                }

                return -1;
            }
        } catch (Exception exception) {
            Log.e("PrintWord", "findPageIndexForOffset: ERROR - offset=" + offset, exception);
            exception.printStackTrace();
            return -1;
        }
    }
    /**
     * This is a plain holder for a text range and a before/after size pair. The int constructor
     * ignores its argument and delegates to the no-arg constructor.
     */
    public static final class Anchor {
        public long start;
        public long end;
        public float fromSize;
        public float newSize;

        public Anchor(int ignored) {
            this();
        }

        public Anchor() {}
    }

    /**
     * Reverts the most recently saved edit operation and refreshes the page state.
     */
    public final void performUndo() {
        // Returns without touching either stack when there is nothing to undo or no word control
        // is present.
        if (undoStack.isEmpty() || !hasWordControl()) {
            return;
        }

        // Start time for the cost log
        final long startUptime = android.os.SystemClock.uptimeMillis();

        // Get last operation
        EditOperation savedOp = (EditOperation) undoStack.remove(undoStack.size() - 1);
        // The operation moves to the redo stack before it is applied, so it stays there even if
        // the undo below throws or is skipped because MiscUtils has no instance.
        redoStack.add(savedOp);

        if (debugLogging) {
            android.util.Log.w("BugTrace", "performUndoOperation: POP opType=0x" + Integer.toHexString(savedOp.type & 0xFFFF)
                + ", range=[" + savedOp.startOffset + "," + savedOp.endOffset + "]"
                + ", saveListAfter=" + undoStack.size()
                + ", backListAfter=" + redoStack.size());
        }

        if (debugLogging) {
            android.util.Log.d("PrintWord", "performUndoOperation Start === type=" + savedOp.type
                + ", range=[" + savedOp.startOffset + "," + savedOp.endOffset + "], hasOriginData="
                + (savedOp.getFormatRecords() != null && !savedOp.getFormatRecords().isEmpty())
                + ", AFTER move: backList=" + redoStack.size() + ", saveList=" + undoStack.size());
            // Log originAdjustTextData contents for debugging
            if (savedOp.getFormatRecords() != null && !savedOp.getFormatRecords().isEmpty()) {
                android.util.Log.d("PrintWord", "performUndoOperation: originAdjustTextData details:");
                int idx = 0;
                for (String item : savedOp.getFormatRecords()) {
                    android.util.Log.d("PrintWord", "  [" + idx + "] " + item);
                    idx++;
                }
            }
        }

        // Execute undo operation based on type
        short savedType = savedOp.type;
        long savedStart = savedOp.startOffset;
        long savedEnd = savedOp.endOffset;

        if (debugLogging) {
            android.util.Log.d("PrintWord", "performUndoOperation: type=" + savedType + ", range=[" + savedStart + "," + savedEnd + "]");
        }

        try {
            if (MiscUtils.isInstanceSet()) {
                final TextEditor ceLocal = MiscUtils.instance.createTextEditManager(editorHost);
                switch (savedType) {
                    case 1:
                        undoFontSize(ceLocal, savedOp);
                        break;
                    case 2:
                        undoItalic(ceLocal, savedOp);
                        break;
                    case 3:
                        undoFontSize(ceLocal, savedOp);
                        break;
                    case 4:
                        undoStrikeThrough(ceLocal, savedOp);
                        break;
                    case 5:
                        undoFontColor(ceLocal, savedOp);
                        break;
                    case 6:
                        undoUnderline(ceLocal, savedOp);
                        break;
                    case 8:
                        undoBoldOperation(ceLocal, savedOp);
                        break;
                    case 11:
                        undoFontName(ceLocal, savedOp);
                        break;
                    // Types 4097 and 4099 share one indent undo path. Neither type needs a
                    // TextEditor.
                    case 4097:
                    case 4099:
                        undoParagraphIndent(savedOp);
                        break;
                    case 4102:
                        undoParagraphAlignment(savedOp);
                        break;
                    case 4104:
                        // This type is not undone inline. It is queued as a DeferredAction on the
                        // main thread, so it completes after this method returns and after the
                        // listeners in finally have been told.
                        postToMainLooper(new DeferredAction(16, this, savedOp));
                        break;
                    case 4109:
                        undoParagraphList(savedOp);
                        break;
                    default:
                        // Any type without its own case is undone only if it is structural.
                        // Otherwise it is logged and dropped, but it still stays on the redo
                        // stack.
                        if (savedOp.isStructural()) {
                            handleTextEditUndo(savedOp);
                        } else {
                            Log.w("PrintWord", "performUndoOperation: Unknown operation type: " + savedType);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("PrintWord", "performUndoOperation: Exception for type=" + savedType
                + ", range=[" + savedStart + "," + savedEnd + "]", e);
        } finally {
            // This runs in finally, so listeners always get the new stack sizes, including after
            // an exception or an unknown type. The true argument marks the change as coming from
            // undo.
            onEditOperChange(redoStack.size(), undoStack.size(), savedOp, true);

            // Keep currentIndex inside the valid page range, the document may have become shorter
            if (pageListView != null && pageRoot != null) {
                int currentIndexBefore = pageListView.getCurrentIndex();
                int pageCount = pageRoot.getPageCount();

                // The index is clamped only when the document still has pages. For example, 5
                // pages with index 7 gives index 4. With zero pages the index is left as it is,
                // since pageCount - 1 would be -1.
                if (currentIndexBefore >= pageCount && pageCount > 0) {
                    int fixedIndex = pageCount - 1;
                    if (debugLogging) {
                        Log.w("PrintWord", MessageFormatter.format("performUndoOperation: adjusting currentIndex from ", currentIndexBefore, " to ", fixedIndex, " (totalPages=").append(pageCount).append(")").toString());
                    }
                    pageListView.setCurrentIndex(fixedIndex);

                    // The layout request is posted so it runs after the new index is set. It is
                    // skipped if the view has been detached by the time it runs.
                    pageListView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                pageListView.requestLayout();
                                if (debugLogging) {
                                    Log.d("PrintWord", "performUndoOperation: triggered requestLayout after adjusting currentIndex");
                                }
                            }
                        }
                    });
                }
            }

            // The follow-up UndoTask is posted only for non-structural operations, and only when a
            // handler exists.
            if (handler != null && !savedOp.isStructural()) {
                handler.post(new UndoTask(1, this, savedOp));
            }

            if (debugLogging) {
                final long costMs = android.os.SystemClock.uptimeMillis() - startUptime;
                // Warn about slow undo operations
                if (costMs > 500) {
                    StringBuilder logMessage = LogMessageBuilder.buildMessage("performUndoOperation: ⚠️ SLOW undo on main thread, costMs=", ", type=", costMs); LogMessageBuilder.logMessage(savedOp.type, "PrintWord", logMessage);
                }
                android.util.Log.d("PrintWord", "performUndoOperation Complete === backList=" + redoStack.size()
                    + ", saveList=" + undoStack.size() + ", costMs=" + costMs);
            }
        }
    }

    /**
     * Converts a position on the item's page into view coordinates and writes it into {@code out}.
     */
    public final void fillRectForItem(Rectangle out, float localX, float localY, float scale, APageListItem item) {
        // If there is no item or no laid-out page for it, out is left unchanged.
        if (item == null) return;
        LayoutNode footer = pageRoot.getPage(item.getPageIndex());
        if (footer == null) return;

        float currentZoom = pageListView.getZoom();
        int deltaLeft = item.getLeft();
        int deltaTop = item.getTop();
        // The page offset is scaled by the current zoom and then shifted by the item's position.
        // For example, localX 300, offsetX 20, zoom 2 and item left 10 give 300 - 40 + 10 = 270.
        out.x = (int) (localX - footer.x * currentZoom + deltaLeft);
        out.y = (int) (localY - footer.y * currentZoom + deltaTop);
        // The scale is truncated toward zero, so 1.9 is stored as 1.
        out.height = (int) scale;
    }

    /**
     * Posts a task that keeps the selection visible, giving up after the third retry.
     */
    public final void postEnsureSelectionVisibleWithRetry(int startPage, int endPage, int retry, String from) {
        Handler mainHandler = handler;
        if (mainHandler == null) {
            return;
        }
        // Retries 0, 1 and 2 are scheduled. A retry value of 3 or higher gives up without posting
        // anything.
        if (retry > 2) {
            if (debugLogging) {
                StringBuilder log = MiscDispatcher
                    .builderOf(startPage, "postEnsureSelectionVisibleAndUpdateHandlesWithRetry: give up, from=", from, ", startPage=", ", endPage=");
                LogMessageBuilder.logMessage(endPage, "PrintWord", log);
            }
            return;
        }

            // The delays back off by retry: 16 ms, then 80 ms, then 200 ms for retry 2.
            final long delay = (retry == 0) ? 16L : (retry == 1) ? 80L : 200L;

            // The task receives the same retry value that was passed in here.
            mainHandler.postDelayed(new EnsureSelectionVisibleTask(this, startPage, endPage, retry, from), delay);
    }

    /**
     * Posts a task that keeps the target page visible, giving up after the third retry.
     */
    public final void postEnsureTargetPageVisibleWithRetry(final int targetPage, final int retry, final String from) {
        final Handler h = handler;
        if (h == null) return;

            // This uses the same limit as the selection retry: three attempts, numbered 0 to 2.
            if (retry > 2) {
                if (debugLogging)
                    Log.w("PrintWord", "postEnsureTargetPageVisibleWithRetry: give up, from=" + from + ", startPage=" + targetPage);
                return;
            }

            // This is the same 16/80/200 ms schedule as the selection retry.
            final long delayMs = (retry == 0) ? 16L : (retry == 1) ? 80L : 200L;
            h.postDelayed(new RetryTask(this, targetPage, retry, from), delayMs);
    }

    /**
     * Move backward from startOffset to find where current word begins.
     */
    public final long findWordBoundaryStart(long startOffset, Document doc) {
        try {
            if (debugLogging) {
                Log.e("PrintWord", "findWordBoundaryStart: starting from offset=" + startOffset);
            }

            // Get current char
            long endOffset = startOffset + 1;

            // If the character at startOffset is a break character, startOffset itself is the word
            // start. An empty or null read falls through to the backward scan.
            String text = doc.getText(startOffset, endOffset);
            if (text != null && !text.isEmpty()) {
                char currentChar = text.charAt(0);

                if (debugLogging) {
                    Log.e("PrintWord", "findWordBoundaryStart: currentChar at offset=" + startOffset + " is '" + currentChar + "'");
                }

                // If current position is special character, return directly
                if (isWordBreakChar(currentChar)) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryStart: current position is special character, return offset");
                    }
                    return startOffset;
                }
            }

            long offset = startOffset;
            int steps = 0;
            // The scan is capped, so the result is never more than 200 characters before
            // startOffset.
            final int MAX_STEPS = 200; // Upper bound on the characters scanned

            // Move backward character by character
            while (offset > 0 && steps < MAX_STEPS) {
                long prevOffset = offset - 1;

                // Get character before cursor
                String prevText = doc.getText(prevOffset, offset);
                if (prevText == null || prevText.isEmpty()) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryStart: getText returned null/empty at offset " + prevOffset);
                    }
                    break;
                }
                char prevChar = prevText.charAt(0);

                if (debugLogging) {
                    Log.e("PrintWord", "findWordBoundaryStart: step " + steps + ", checking offset " + prevOffset + ", char='" + prevChar + "'");
                }

                // Stop at special character, return current offset
                if (isWordBreakChar(prevChar)) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryStart: found special character, break at offset " + offset);
                    }
                    break;
                }

                // Stop at paragraph start
                DocumentNode paragraph = doc.getParagraph(prevOffset);
                // The scan stops before stepping out of the paragraph that holds the previous
                // character.
                if (paragraph != null && prevOffset < paragraph.getStartOffset()) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryStart: reached paragraph start, break at offset " + offset);
                    }
                    break;
                }

                steps++;
                offset = prevOffset;
            }

            if (debugLogging) {
                if (steps >= MAX_STEPS) {
                    Log.w("PrintWord", "findWordBoundaryStart: reached max steps, may not find complete word boundary");
                }
                Log.e("PrintWord", "findWordBoundaryStart: result=" + offset + " (moved " + steps + " steps back)");
                if (offset < startOffset) {
                    Log.e("PrintWord", "findWordBoundaryStart: selected fragment='" + doc.getText(offset, endOffset) + "'");
                }
            }

            return offset;
        } catch (Exception e) {
            Log.e("PrintWord", "findWordBoundaryStart: error", e);
            // On any exception, the start falls back to startOffset, which yields an empty word
            // start.
            return startOffset;
        }
    }

    /**
     * Move forward from startOffset to find where current word ends.
     */
    public final long findWordBoundaryEnd(long startOffset, Document doc) {
        try {
            if (debugLogging) {
                Log.e("PrintWord", "findWordBoundaryEnd: starting from offset=" + startOffset);
            }

            // Get current char
            long endOffset = startOffset + 1;

            // The end is exclusive. A break character at startOffset returns startOffset + 1, so
            // the range covers just that character.
            String text = doc.getText(startOffset, endOffset);
            if (text != null && !text.isEmpty()) {
                char currentChar = text.charAt(0);

                if (debugLogging) {
                    Log.e("PrintWord", "findWordBoundaryEnd: currentChar at offset=" + startOffset + " is '" + currentChar + "'");
                }

                // If current position is special character, return position after that character
                if (isWordBreakChar(currentChar)) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryEnd: current position is special character, return offset+1");
                    }
                    return endOffset;
                }
            }

            // The forward scan starts one past startOffset, because the current character was
            // already read above.
            long offset = endOffset;
            long docLength = doc.getLength();
            int steps = 0;
            final int MAX_STEPS = 200; // Upper bound on the characters scanned

            // Move forward character by character
            while (offset < docLength && steps < MAX_STEPS) {
                long nextOffset = offset + 1;

                // Get character after cursor
                String nextText = doc.getText(offset, nextOffset);
                if (nextText == null || nextText.isEmpty()) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryEnd: getText returned null/empty at offset " + offset);
                    }
                    break;
                }
                char nextChar = nextText.charAt(0);

                if (debugLogging) {
                    Log.e("PrintWord", "findWordBoundaryEnd: step " + steps + ", checking offset " + offset + ", char='" + nextChar + "'");
                }

                // Stop at special character
                if (isWordBreakChar(nextChar)) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryEnd: found special character, break at offset " + offset);
                    }
                    break;
                }

                // Stop at paragraph end
                DocumentNode paragraph = doc.getParagraph(offset);
                // The scan stops once the offset reaches the end of the paragraph containing it.
                if (paragraph != null && offset >= paragraph.getEndOffset()) {
                    if (debugLogging) {
                        Log.e("PrintWord", "findWordBoundaryEnd: reached paragraph end, break at offset " + offset);
                    }
                    break;
                }

                steps++;
                offset = nextOffset;
            }

            if (debugLogging) {
                if (steps >= MAX_STEPS) {
                    Log.w("PrintWord", "findWordBoundaryEnd: reached max steps, may not find complete word boundary");
                }
                Log.e("PrintWord", "findWordBoundaryEnd: result=" + offset + " (moved " + steps + " steps forward)");
                if (offset > startOffset) {
                    Log.e("PrintWord", "findWordBoundaryEnd: selected fragment='" + doc.getText(startOffset, offset) + "'");
                }
            }

            return offset;
        } catch (Exception e) {
            Log.e("PrintWord", "findWordBoundaryEnd: error", e);
            // On error, the end is startOffset + 1, matching the single-character result for a
            // break character.
            return startOffset + 1;
        }
    }

    /**
     * Runs the task on the main thread; if posting fails, runs it directly.
     */
    public final void postToMainLooper(Runnable r) {
        try {
            // The view's own handler is preferred. A new main-looper handler is used only when
            // that field is null.
            Handler h = handler;
            if (h != null) {
                h.post(r);
                return;
            }
            new Handler(Looper.getMainLooper()).post(r);
        } catch (Throwable t) {
            // If posting throws, the task runs on the calling thread instead, which may not be the
            // main thread.
            Log.e("PrintWord", "postToMainLooper: fallback to direct run", t);
            // Anything thrown by the direct run is swallowed, so callers never see a failure from
            // this method.
            try { r.run(); } catch (Throwable ignorex) {}
        }
    }

    @Override
    public final boolean isHighlighted() {
        // False when there is no word control, or the Word view has no highlight.
        if(this.hasWordControl()){
            if(((Word) this.pageRoot.getControl().getView()).getHighlight() != null){
                return ((Word) this.pageRoot.getControl().getView()).getHighlight().hasSelection();
            }
        }
        return false;
    }

    /**
     * 刷新高亮显示
     * <p>
     * 页列表处于选择状态时，刷新高亮、重置页列表的选择状态并重新布局，随后延迟执行后续任务。
     */
    @Override
    public final void refreshHighlight() {
        // 检查相关对象是否存在，避免空指针错误
        if (pageListView == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        // 仅在有选择状态时处理，避免无效操作
        Highlight selection = hasWordControl() ? ((Word) this.pageRoot.getControl().getView()).getHighlight() : null;
        if (selection == null || !selection.hasSelection()) {
            return;
        }
        // 刷新高亮框
        if (((Word) this.pageRoot.getControl().getView()).getHighlight() != null) {
                ((Word) this.pageRoot.getControl().getView()).getHighlight().refresh();
        }
        // 重置当前选择状态
        pageListView.updateSelectionRects(null,null,anchorIndex, columnIndex,false,false);
        pageListView.requestLayout();
        final VerticalAnimator animTask = new VerticalAnimator(PrintWord.this, 0);
        // The animator runs 450 ms after the relayout request, so it starts after layout has had
        // time to run.
        handler.postDelayed(animTask, 450L);
    }

    /**
     * Builds character attributes for the leaf at offset, merged with its paragraph's attributes.
     * Returns null when there is no page, document, leaf, text or attribute.
     */
    public final CharAttributes getCharAttrFromModel(long offset) {
        ControlHolder page = this.pageRoot;
        if (page == null) return null;
        // Any exception during lookup yields null, the same result as "no attributes here". The
        // cursor scan then keeps stepping.
        try {
            if (page.word.getDocument() == null) return null;
            Document doc = page.word.getDocument();
            // 获取偏移处的叶子节点
            DocumentNode leaf = doc.getLeaf(offset);
            if (leaf == null) return null;
            // 只处理含文本的叶节点
            String leafText = leaf.getText();
            // Leaves without text return null, so the cursor scan skips over them.
            if (TextUtils.isEmpty(leafText)) return null;
            Attribute2 attr = leaf.getAttribute();
            if (attr == null) return null;

            // 段落节点的属性，与叶子属性一起用于提取
            DocumentNode parent = doc.getParagraph(offset);
            // parentAttr may be null when no paragraph is found. It is passed as-is to
            // AttributeUtil alongside the leaf attribute.
            Attribute2 parentAttr = (parent != null ? parent.getAttribute() : null);

            CharAttributes ca = new CharAttributes();

            // 使用框架方法提取属性
            ca.fontSize = AttributeUtil.getFontSize(parentAttr, attr);
            ca.fontIndex = AttributeUtil.getFontIndex(parentAttr, attr);
            ca.fontColor = AttributeUtil.getFontColor(parentAttr, attr);
            ca.bold = AttributeUtil.isBold(parentAttr, attr);
            ca.italic = AttributeUtil.isItalic(parentAttr, attr);
            ca.underline = AttributeUtil.getUnderline(parentAttr, attr);
            ca.underlineStyle = AttributeUtil.getUnderline(parentAttr, attr);
            ca.strike = AttributeUtil.isStrike(parentAttr, attr);
            ca.highlightColor = AttributeUtil.getHighlight(parentAttr, attr);

            if (debugLogging) {
                Log.d(TAG, "getCharAttrFromModel: leafText=" + leafText
                        + ", offset=" + offset
                        + ", fontSize=" + ca.fontSize
                        + ", fontIndex=" + ca.fontIndex
                        + ", bold=" + ca.bold
                        + ", italic=" + ca.italic
                        + ", underline=" + ca.underline
                        + ", strike=" + ca.strike
                        + ", highlight=" + ca.highlightColor);
            }

            return ca;
        } catch (Exception e) {
            Log.e(TAG, "getCharAttrFromModel: error at offset=" + offset, e);
            return null;
        }
    }

    /**
     * 精准重做字体颜色操作
     * 按照原始字体数据的记录数和范围，逐个重新应用
     */
    public final void redoFontColorOperation(TextEditor textEditor, EditOperation edit) {
        Queue<String> fontData = edit.getFormatRecords();

        if (fontData != null && !edit.getFormatRecords().isEmpty()) {
            // 使用存储的原始字体数据进行精准重做
            List<String> records = new ArrayList<>(edit.getFormatRecords());

            for (String record : records) {
                try {
                    // Records have the form start:end:type:value, and fields after the fourth are
                    // ignored. For example, "12:30:x:7" applies value 7 to [12,30]. Shorter
                    // records are skipped silently. A parse failure is logged and the next record
                    // still runs.
                    String[] parts = record.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        // parts[2] 是类型标识，跳过
                        int savedColor = Integer.parseInt(parts[3]);

                        if (debugLogging) Log.d(TAG, "redoFontColorOperation: Applying [" + start + "," + end + "] color=" + savedColor);

                        textEditor.applyFontColorInRange(start, end, savedColor, false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "redoFontColorOperation: Failed to parse record: " + record, e);
                }
            }
        } else {
            // 回退方案：使用统一属性值应用到整个范围
            int fontColor = edit.fontColor;
            if (debugLogging) Log.d(TAG, "redoFontColorOperation: Applying entire range color=" + fontColor);

            textEditor.applyFontColorInRange(edit.startOffset, edit.endOffset, fontColor, false);
        }

        // 更新页面
        updatePagesAfterEditByRange(edit.startOffset, edit.endOffset);

    }

    /**
     * 精准重做加粗操作
     * 按照原始字体数据的记录数和范围，逐个重新应用
     */
    public final void redoBoldOperation(TextEditor textEditor, EditOperation edit) {
        Queue<String> fontData = edit.getFormatRecords();

        if (fontData != null && !edit.getFormatRecords().isEmpty()) {
            // 使用存储的原始字体数据进行精准重做
            List<String> records = new ArrayList<>(edit.getFormatRecords());

            for (String record : records) {
                try {
                    String[] parts = record.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        // parts[2] 是类型标识，跳过
                        boolean savedBold = Boolean.parseBoolean(parts[3]);

                        if (debugLogging) Log.d(TAG, "redoBoldOperation: Applying [" + start + "," + end + "] bold=" + savedBold + " (from: " + parts[3] + ")");

                        textEditor.applyBoldInRange(start, end, savedBold, false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "redoBoldOperation: Failed to parse record: " + record, e);
                }
            }
        } else {
            // 回退方案：使用统一属性值应用到整个范围
            boolean isBold = edit.bold;
            if (debugLogging) Log.d(TAG, "redoBoldOperation: Applying entire range bold=" + isBold);

            textEditor.applyBoldInRange(edit.startOffset, edit.endOffset, isBold, false);
        }

        // 更新页面
        updatePagesAfterEditByRange(edit.startOffset, edit.endOffset);
    }

    /**
     * 精准重做字体操作
     * 按照原始字体数据的记录数和范围，逐个重新应用
     */
    public final void redoFontNameOperation(TextEditor textEditor, EditOperation edit) {
        Queue<String> fontData = edit.getFormatRecords();

        if (fontData != null && !edit.getFormatRecords().isEmpty()) {
            // 使用存储的原始字体数据进行精准重做
            List<String> records = new ArrayList<>(edit.getFormatRecords());

            for (String record : records) {
                try {
                    String[] parts = record.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        // parts[2] 是类型标识，跳过
                        int savedFontIndex = Integer.parseInt(parts[3]);

                        if (debugLogging) Log.d(TAG, "redoFontNameOperation: Applying [" + start + "," + end + "] fontIndex=" + savedFontIndex);

                        textEditor.applyFontNameInRange(start, end, savedFontIndex, false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "redoFontNameOperation: Failed to parse record: " + record, e);
                }
            }
        } else {
            // 回退方案：使用统一属性值应用到整个范围
            String fontName = edit.fontName;
            // With no records and no font name, nothing is applied, but the pages below are still
            // updated.
            if (fontName != null && !fontName.isEmpty()) {
                FontCatalog fontMgr = FontCatalog.getInstance();
                int fontIndex = fontMgr.getFontIndex(edit.fontName);

                if (debugLogging) Log.d(TAG, "redoFontNameOperation: Applying entire range fontIndex=" + fontIndex);

                textEditor.applyFontNameInRange(edit.startOffset, edit.endOffset, fontIndex, false);
            }else {
                Log.w(TAG, "redoFontNameOperation: No font data");
            }
        }

        // 更新页面
        updatePagesAfterEditByRange(edit.startOffset, edit.endOffset);
    }

    // 统一的聚焦方法，支持 undo 和 redo 操作
    public final void focusSelectionForUndoRedo(EditOperation op, boolean isUndo, String caller) {
        if (!isViewAttached()) return;

        // 段落特殊缩进操作的光标由其他逻辑负责，此处跳过
        if (op.type == 4104) { // PARA_SPECIALINDENT_ID
            if (debugLogging) Log.w("BugTrace", "focusSelectionForUndoRedo: SKIP for PARA_SPECIALINDENT_ID (caret owned by applyParaSpecialIndentFromSaveBean)");
            return;
        }

        if (!hasWordControl() || editorHost == null || pageRoot == null || pageListView == null) {
            if (debugLogging) Log.w(TAG, "focusSelectionForUndoRedo: skip - invalid state, from="
                    + caller + ", isWordControl=" + hasWordControl() + ", control=" + editorHost
                    + ", pageRoot=" + pageRoot + ", listView=" + pageListView);
            return;
        }

        Word word = editorHost.word;
        if (word == null) return;
        Highlight h = word.getHighlight();
        if (h == null) {
            if (debugLogging) Log.w(TAG, "focusSelectionForUndoRedo: highlight is null, from=" + caller);
            return;
        }

        // 获取Document对象
        Document doc = pageRoot.word.getDocument();
        if (doc == null) {
            if (debugLogging) Log.w(TAG, "focusSelectionForUndoRedo: document is null, from=" + caller);
            return;
        }

        // 获取文档总长度
        long docLen;
        // Any Throwable from getLength aborts the focus, because later steps depend on a valid
        // length.
        try {
            docLen = doc.getLength();
        } catch (Throwable t) {
            Log.w(TAG, "focusSelectionForUndoRedo: failed to get doc length", t);
            return;
        }
        // Empty documents return before locating and clamping, so clampRange always gets a
        // positive length.
        if (docLen <= 0) {
            if (debugLogging) Log.w(TAG, "focusSelectionForUndoRedo: empty document, from=" + caller);
            return;
        }

        // 使用OffsetLocator定位操作区间
        long start = op.startOffset;
        long end = op.endOffset;
        // A reversed range counts as zero length. For example, start=120 and end=100 give len 0,
        // so the later step keeps the raw end rather than adding anything to the located start.
        long len = (end - start) < 0 ? 0 : (end - start);

        long locStart = start;
        try {
            // A negative result or an exception leaves locStart at the raw op.start, so the raw
            // range is still used.
            long startPos = OffsetLocator.locate(op, doc);
            if (startPos >= 0) {
                locStart = startPos;
            }
        } catch (Throwable t) {
            Log.w(TAG, "focusSelectionForUndoRedo: locate failed", t);
        }

        // 优先使用定位结果，没有则退回原始区间
        start = locStart;
        // The located start keeps the operation's original length. For example, op 50..60 (len 10)
        // located at 70 becomes 70..80. When len is 0, end stays at the raw op.end instead.
        end = (len > 0 ? (start + len) : end);

        // 边界修正
        long[] clamped = clampRange(start, end, docLen);
        // Anything other than a two-element result aborts without touching the highlight.
        if (clamped == null || clamped.length != 2) return;
        start = clamped[0];
        end = clamped[1];

        // 计算涉及的页范围
        int sp = findPageIndexForOffset(start);
        // The end is treated as exclusive, so a range ending exactly on a page boundary does not
        // pull in the next page. Math.max covers an empty range: start=end=40 looks up offset 40,
        // not 39.
        int ep = findPageIndexForOffset(Math.max(start, end - 1));
        // Negative page lookups fall back to page 0 for the start, and to the start page for the
        // end, so ep is never negative.
        if (sp < 0) sp = 0;
        if (ep < 0) ep = sp;

        if (debugLogging) {
            Log.d(TAG, "focusSelectionForUndoRedo: from=" + caller + ", isUndo=" + isUndo + ", opType=" + op.type
                    + ", rawRange=[" + op.startOffset + "," + op.endOffset + "]"
                    + ", locatedStart=" + locStart
                    + ", targetRange=[" + start + "," + end + "]"
                    + ", pages=[" + sp + "," + ep + "], docLen=" + docLen);
        }

        // 设置选区高亮
        try {
            // The order is activate, drop the old range, set the new one, then redraw. If any step
            // throws, the method returns before scrolling, so the view is not moved to a selection
            // that was not applied.
            h.setActive(true);
            h.clear();
            h.setRange(start, end);
            h.refresh();
        } catch (Throwable t) {
            Log.w(TAG, "focusSelectionForUndoRedo: set highlight failed", t);
            return;
        }

        // 确保选区所在页可见
        int firstVisibleLine = 0;
        // Scrolling is posted, with retries, to bring pages sp..ep into view with the first line
        // at 0.
        postEnsureSelectionVisibleWithRetry(sp, ep, firstVisibleLine, caller);
    }

    @Override
    public final void onPageItemBound(APageListItem item) {

        ViewParent parent = this.getParent();
        if (parent instanceof Word) {
            Word word = (Word) parent;
            // 页索引变化时清除高亮状态
            if (word.getFind().getPageIndex() != item.getPageIndex()) {
                if (word.getHighlight() != null) {
                    word.getHighlight().clear();
                }
            }
        }
    }

    /**
     * 从光标位置获取字体信息，收集字符属性与段落属性，
     * 并将属性状态与统计结果提交到 FontCatalog。
     *
     * @param clickPosition 点击位置，小于 0 表示使用当前光标位置
     */
    public final void getFontInfoFromCursor(long clickPosition) {
        try {
            // 参数有效性检查 - 检查pageListView有效性
            if (pageListView == null || pageRoot == null) {
                return;
            }

            // 检查文档上下文
            if (!hasWordControl()) {
                return;
            }
            if (debugLogging) Log.d(TAG, "getFontInfoFromCursor: cursorOffset=" + clickPosition);

            // 优先使用入参；若无入参则读取当前光标位置
            long cursorOffset;
            // A negative clickPosition means "use the caret". If the caret offset is also
            // negative, nothing is collected or published.
            if (clickPosition >= 0) {
                cursorOffset = clickPosition;
            } else {
                cursorOffset = CursorState.getInstance().cursorOffset;
            }

            if (cursorOffset < 0) {
                return;
            }

            // 初始化统计数据列表
            ArrayList<Integer> fontIndexList = new ArrayList<>();
            ArrayList<Float> fontSizeList = new ArrayList<>();
            ArrayList<Integer> textColorList = new ArrayList<>();
            ArrayList<Integer> bgColorList = new ArrayList<>();
            ArrayList<Integer> boldList = new ArrayList<>();
            ArrayList<Integer> italicList = new ArrayList<>();
            ArrayList<Integer> underlineList = new ArrayList<>();
            ArrayList<Integer> strikeStateList = new ArrayList<>();
            ArrayList<Integer> paraAlignList = new ArrayList<>();
            ArrayList<Integer> paraNumList = new ArrayList<>();

            // 优先在同一段落内朝前搜索（从当前 cursorOffset 向前，直至段首 paraStart）
            long paraStart = 0;
            // If the paragraph lookup fails or finds nothing, paraStart stays 0. The backward scan
            // can then cross earlier paragraphs, within its 100-step cap.
            try {
                Document doc = this.pageRoot.word.getDocument();
                DocumentNode paraLeaf = doc.getParagraph(cursorOffset);
                if (paraLeaf != null) {
                    paraStart = paraLeaf.getStartOffset();
                }
            } catch (Throwable ignore) {}

            int maxSearchCount = 100; // 限制搜索数量，避免性能问题

            // 1) 先在“同一段落内”朝前（向更小 offset）寻找最近的有效 CharAttr
            CharAttributes ca = null;
            long foundOffset = cursorOffset;
            // This backward scan is capped at 100 offsets and stops at paraStart. For example,
            // cursor 250 with paraStart 200 checks 250 down to 200 (51 offsets).
            for (int i = 0; i < maxSearchCount && foundOffset >= paraStart; i++) {
                ca = getCharAttrFromModel(foundOffset);
                if (ca != null) {
                    if (debugLogging) Log.d(TAG, "getFontInfoFromCursor: found CharAttr (prev-in-para) at searchOffset=" + foundOffset + ", paraStart=" + paraStart + ", isInTable=" + isOffsetInTable(foundOffset));
                    break;
                }
                foundOffset--;
            }

            // 2) 若同段内没有有效属性，再朝后（向更大 offset）寻找
            if (ca == null) {
                foundOffset = cursorOffset;
                // The forward fallback is limited only by the 100-step count, not by the paragraph
                // or the document length.
                for (int i = 0; i < maxSearchCount; i++) {
                    ca = getCharAttrFromModel(foundOffset);
                    if (ca != null) {
                        if (debugLogging) Log.d(TAG, "getFontInfoFromCursor: found CharAttr (next-fallback) at searchOffset=" + foundOffset + ", isInTable=" + isOffsetInTable(foundOffset));
                        break;
                    }
                    foundOffset++;
                }
            }

            // When no attributes are found in either direction, the character lists stay empty but
            // are still published below, which replaces earlier statistics.
            if (ca != null) {
                // 收集属性数据
                extractCharAttributes(ca, fontIndexList, fontSizeList,
                        textColorList, bgColorList,
                        boldList, italicList, underlineList, strikeStateList);

                if (debugLogging) Log.d(TAG, "getFontInfoFromCursor: cursorOffset=" + cursorOffset
                        + ", searchOffset=" + foundOffset
                        + ", fontIndex=" + ca.fontIndex
                        + ", fontSize=" + (ca.explicitFontSize > 0 ? ca.explicitFontSize : ca.fontSize)
                        + ", fontColor=" + String.format("#%06X", (ca.explicitFontColor != Integer.MIN_VALUE ? ca.explicitFontColor : ca.fontColor) & 0xFFFFFF)
                        + ", bold=" + (ca.explicitBold ? ca.explicitBold : ca.bold)
                        + ", italic=" + (ca.explicitItalic ? ca.explicitItalic : ca.italic)
                        + ", isInTable=" + isOffsetInTable(foundOffset));
            }

            // 获取段落属性
            DocumentNode paraNode = this.pageRoot.word.getDocument().getParagraph(cursorOffset);
            if (paraNode != null && paraNode.getAttribute() != null) {
                int alignment = AttributeUtil.getParaAlign(paraNode.getAttribute());
                paraAlignList.add(alignment);

                // 编号开关：0=关闭，1=开启，-1=无
                int listState = -1;
                int styleId = AttributeUtil.getListId(paraNode.getAttribute());
                // Numbering state is looked up only for positive list ids with a host present.
                // Otherwise it stays -1.
                if (styleId > 0 && editorHost != null) {
                    ListTable fontRegistry = editorHost.control.styles.getFontRegistry();
                    if (fontRegistry != null) {
                        FontEntry profile = fontRegistry.getEntry(styleId);
                        if (profile != null) {
                            listState = profile.ordered ? 1 : 0;
                        }
                    }
                }
                paraNumList.add(listState);

                if (debugLogging) Log.d(TAG, "getFontInfoFromCursor: alignment=" + alignment + ", listState=" + listState);
            }

            FontCatalog catalogMgr = FontCatalog.getInstance();
            try {
                // 设置属性状态
                attributeStates[0] = FontCatalog.allMatch(underlineList, 1);
                attributeStates[1] = FontCatalog.allMatch(strikeStateList, 1);
                // Highlight counts as mixed only when the first background color is not -1.
                // Entries are compared against that first value.
                attributeStates[2] = !bgColorList.isEmpty() && bgColorList.get(0) != -1 && !bgColorList.isEmpty() && FontCatalog.allMatch(bgColorList, bgColorList.get(0));
                attributeStates[3] = FontCatalog.allMatch(boldList, 1);
                attributeStates[4] = FontCatalog.allMatch(italicList, 1);

                // 数据统计日志
                if (debugLogging) Log.d(TAG, "getFontInfoFromCursor: data statistics - fontIndexes=" + fontIndexList.size() +
                        ", fontSizes=" + fontSizeList.size() +
                        ", textColors=" + textColorList.size() +
                        ", bgColors=" + bgColorList.size() +
                        ", boldStates=" + boldList.size() +
                        ", italicStates=" + italicList.size() +
                        ", underlineStates=" + underlineList.size() +
                        ", strikeStates=" + strikeStateList.size() +
                        ", paraAlignStates=" + paraAlignList.size() +
                        ", paraNumStates=" + paraNumList.size());

                if (debugLogging) Log.d(TAG, "getFontInfoFromCursor: attr states - underline=" + attributeStates[0] +
                        ", strikeline=" + attributeStates[1] +
                        ", highlight=" + attributeStates[2] +
                        ", bold=" + attributeStates[3] +
                        ", italic=" + attributeStates[4]);

                // 调试输出
                if (debugLogging && !fontIndexList.isEmpty()) {
                    Log.d(TAG, "getFontInfoFromCursor: fontIndexList=" + fontIndexList);
                }

                // 提交收集到的统计到 FontCatalog
                catalogMgr.fontSizes = fontSizeList;
                catalogMgr.boldStates = boldList;
                catalogMgr.italicStates = italicList;
                catalogMgr.underlineStates = underlineList;
                catalogMgr.strikeStates = strikeStateList;
                catalogMgr.fontIndexes = fontIndexList;
                catalogMgr.textColors = textColorList;
                catalogMgr.bgColors = bgColorList;

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getFontInfoFromCursor: error - " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getFontInfoFromCursor: error - " + e.getMessage());
        }
    }

    public final void getFontInfoFromSelection(Highlight highlight) {
        try {
            if (this.listView == null || this.pageRoot == null) {
                return;
            }
            if (!hasWordControl()) {
                return;
            }
            long start = highlight.getSelectStart();
            long end = highlight.getSelectEnd();
            // Swap the ends so a selection dragged backwards yields the same range as a forward
            // one.
            if (start > end) {
                long tmp = start;
                start = end;
                end = tmp;
            }
            // When the selection reaches the end of the document, the last character is left out
            // of the scan. For example, with a document length of 10, a selection of [4, 10] reads
            // offsets 4 through 8 only. A zero-length document is left as is.
            if (end == this.pageRoot.word.getDocument().getLength() && end > 0) {
                end--;
            }
            ArrayList fontIndexList = new ArrayList();
            ArrayList fontSizeList = new ArrayList();

            ArrayList textColorList = new ArrayList();
            ArrayList bgColorList = new ArrayList();
            ArrayList boldStates  = new ArrayList();
            ArrayList italicStates = new ArrayList();
            ArrayList underlineStates = new ArrayList();
            ArrayList strikelineStates = new ArrayList();
            ArrayList paraAlignList = new ArrayList();
            ArrayList paraNumList = new ArrayList();

            int leafViewCount = 0;
            int tableLeafCount = 0;
            
            // Scan per character with an exclusive end. An empty selection collects nothing.
            for (long offset = start; offset < end; offset++) {
                CharAttributes attr = getCharAttrFromModel(offset);
                if (attr != null) {
                    extractCharAttributes(attr, fontIndexList, fontSizeList,
                            textColorList, bgColorList, boldStates, italicStates,
                            underlineStates, strikelineStates);
                    leafViewCount++;
                    if (isOffsetInTable(offset)) {
                        tableLeafCount++;
                    }
                }
            }
            
            if (DEBUG) {
                int normalLeafCount = leafViewCount - tableLeafCount;
                Log.d("PrintWord", "getFontInfoFromSelection: processed "
                        + leafViewCount + " LeafViews (table: " + tableLeafCount
                        + ", normal: " + normalLeafCount + ") in range [" + start + ", "
                        + end + "]");
            }
            
            long paraOffset = start;
            // Walk paragraph by paragraph rather than per character, jumping to each paragraph's
            // end offset. Alignment and list kind are collected once per distinct value.
            while (paraOffset < end) {
                DocumentNode selectStartView = this.pageRoot.word.getDocument().getParagraph(paraOffset);
                if (selectStartView == null || selectStartView.getAttribute() == null) {
                    break;
                }
                int paraAlign = AttributeUtil.getParaAlign(selectStartView.getAttribute());
                if (!paraAlignList.contains(paraAlign)) {
                    paraAlignList.add(paraAlign);
                }
                int paraList = AttributeUtil.getListId(selectStartView.getAttribute());
                // -1 when the paragraph has no resolvable list format
                int base = -1;
                if (paraList > 0) {
                    WordControl me = this.editorHost;
                    if (me != null) {
                        ListTable info = me.mainControl.listSource.getListTable();
                        if (info != null) {
                            FontEntry ni = info.getEntry(paraList);
                            if (ni != null) {
                                // 1 marks a bullet list, 0 any other list format found, and -1
                                // stays when none resolves.
                                base = ni.ordered ? 0 : 1;
                            }
                        }
                    }
                }
                if (!paraNumList.contains(base)) {
                    paraNumList.add(base);
                }
                long paraEnd = selectStartView.getEndOffset();
                // Stop when a paragraph's end does not move past the current offset; otherwise the
                // walk would revisit the same paragraph forever.
                if (paraEnd <= paraOffset) {
                    break;
                }
                paraOffset = paraEnd;
            }
            FontCatalog fontInfo = FontCatalog.getInstance();
            mAttributeStates[0] = FontCatalog.allMatch(underlineStates, 1);
            mAttributeStates[1] = FontCatalog.allMatch(strikelineStates, 1);
            // Highlight is on only when the first character has a background colour other than -1
            // and every collected background colour equals that first one. An empty list gives
            // false.
            mAttributeStates[2] = !bgColorList.isEmpty()
                && ((Integer) bgColorList.get(0)).intValue() != -1
                && (!bgColorList.isEmpty()
                    ? FontCatalog.allMatch(bgColorList, ((Integer) bgColorList.get(0)).intValue())
                    : false);

            mAttributeStates[3] = FontCatalog.allMatch(boldStates, 1);
            mAttributeStates[4] = FontCatalog.allMatch(italicStates, 1);
            
            if (DEBUG) {
                Log.d("PrintWord", "getFontInfoFromSelection: data statistics - fontIndexes="
                        + fontIndexList.size()
                        + ", fontSizes=" + fontSizeList.size() 
                        + ", textColors=" + textColorList.size() 
                        + ", bgColors=" + bgColorList.size()
                        + ", boldStates=" + boldStates.size() 
                        + ", italicStates=" + italicStates.size()
                        + ", underlineStates=" + underlineStates.size()
                        + ", strikeStates=" + strikelineStates.size()
                        + ", paraAlignStates=" + paraAlignList.size()
                        + ", paraNumStates=" + paraNumList.size());
                Log.d("PrintWord", "getFontInfoFromSelection: attr states - underline="
                        + mAttributeStates[0] + ", strikeline=" + mAttributeStates[1] + ", highlight="
                        + mAttributeStates[2] + ", bold=" + mAttributeStates[3] + ", italic="
                        + mAttributeStates[4] );
                if (!fontIndexList.isEmpty()) {
                    Log.d("PrintWord", "getFontInfoFromSelection: fontIndexList=" + fontIndexList);
                }
            }
            // The lists replace the shared singleton's fields as they are, with no copy made, and
            // only after the flags have been set.
            fontInfo.fontSizes = fontSizeList;
            fontInfo.boldStates = boldStates;
            fontInfo.italicStates = italicStates;
            fontInfo.underlineStates = underlineStates;
            fontInfo.strikeStates = strikelineStates;
            fontInfo.fontIndexes = fontIndexList;
            fontInfo.textColors = textColorList;
            fontInfo.bgColors = bgColorList;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintWord", "getFontInfoFromSelection: error - " + e.getMessage());
        }
    }

    public final void redoFontSizeOperation(TextEditor selectWp, EditOperation undoOperation) {
        if (undoOperation.getFormatRecords() == null || undoOperation.getFormatRecords().isEmpty()) {
            if (undoOperation.sizeValue == null || undoOperation.sizeValue.isEmpty()) {
                Log.w("PrintWord", "redoFontSizeOperation: No size data");
            } else {
                // This parse is outside any try, so a malformed size value here propagates to the
                // caller.
                float size = Float.parseFloat(undoOperation.sizeValue);
                if (DEBUG) {
                    Log.d("PrintWord", "redoFontSizeOperation: Applying entire range size=" + size);
                }
                selectWp.applyFontSizeInRange(undoOperation.startOffset, undoOperation.endOffset, size, false);
            }
        } else {
            // Iterate over a snapshot of the records.
            List<String> undoOpList = new ArrayList<>(undoOperation.getFormatRecords());
            for (String str : undoOpList) {
                try {
                    // A record is colon separated, "start:end:x:value", and needs at least four
                    // fields; the third field is not read. For example, "3:9:0:12.5" applies size
                    // 12.5 to [3, 9]. A record that fails to parse is logged and skipped, and the
                    // remaining records still run.
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        float size2 = Float.parseFloat(parts[3]);
                        if (DEBUG) {
                            Log.d("PrintWord", "redoFontSizeOperation: Applying [" + start + "," + end + "] size=" + size2);
                        }
                        selectWp.applyFontSizeInRange(start, end, size2, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoFontSizeOperation: Failed to parse record: " + str, e);
                }
            }
        }
        // Pages are refreshed over the operation's overall range, even when the individual records
        // cover narrower spans.
        updatePagesAfterEditByRange(undoOperation.startOffset, undoOperation.endOffset);
    }

    @Override
    public final void onZoomChanged() {
        MainControl mainControl = editorHost.mainControl;
    }

    /**
     * Returns -1 as a sentinel when the document, paragraph, leaf or either attribute set is
     * missing, or when anything is thrown.
     */
    public final float getAttributeDelta(long offset) {
        DocumentNode elementAt;
        ControlHolder selectMoveDocumentModel = this.pageRoot;
        DocumentNode position = null;
        if (selectMoveDocumentModel != null) {
            try {
                if (selectMoveDocumentModel.word.getDocument() != null) {
                    DocumentNode selectElementAt1 = selectMoveDocumentModel.word.getDocument().getParagraph(offset);
                    if (selectElementAt1 == null) {
                        return -1.0f;
                    }
                    if (selectElementAt1 instanceof ParagraphElement) {
                        elementAt = ((ParagraphElement) selectElementAt1).getLeaf(offset);
                        position = elementAt;
                    }
                    if (position == null || selectElementAt1.getAttribute() == null || position.getAttribute() == null) {
                        return -1.0f;
                    }
                    return AttributeUtil.getFontSize(selectElementAt1.getAttribute(), position.getAttribute());
                }
            } catch (Throwable ignored) {
            }
        }
        return -1.0f;
    }

    public final void redoHighlightOperation(TextEditor selectWp, EditOperation undoOperation) {
        // Unlike the other redo methods, there is no whole-range fallback here. Without records
        // nothing is applied, but the pages are still refreshed.
        if (undoOperation.getFormatRecords() == null || undoOperation.getFormatRecords().isEmpty()) {
            Log.w("PrintWord", "redoHighlightOperation: No origin data");
        } else {
            List<String> undoOpList = new ArrayList<>(undoOperation.getFormatRecords());
            for (String str : undoOpList) {
                try {
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        int highlightColor = Integer.parseInt(parts[3]);
                        if (DEBUG) {
                            Log.d("PrintWord", "redoHighlightOperation: Applying [" + start + "," + end + "] color=" + highlightColor);
                        }
                        selectWp.applyHighlightColorInRange(start, end, highlightColor, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoHighlightOperation: Failed to parse record: " + str, e);
                }
            }
        }
        updatePagesAfterEditByRange(undoOperation.startOffset, undoOperation.endOffset);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        MainControl mainControl = editorHost.mainControl;
        int pageNumber = listView.getCurrentPageNumber();
        // The label shows the root's raw page count, while the tracking below uses getPageCount,
        // which is never below 1.
        String str = String.valueOf(pageNumber + " / " + pageRoot.getPageCount());
        int textWidth = (int) pageNumberPaint.measureText(str);
        int textHeight = (int) (pageNumberPaint.descent() - pageNumberPaint.ascent());
        // Centre the page label horizontally just above the bottom edge. For example, a 1080 by
        // 1920 view with text 100 wide and 40 high gives x = 490 and y = 1860. The background then
        // spans 480 to 600 across and 1850 to 1910 down.
        int x = (getWidth() - textWidth) / 2;
        int height = getHeight() - textHeight;
        int y = height - 20;
        Drawable drawable = DrawableProvider.getPageNumberBackground();
        drawable.setBounds(x - 10, height - 30, textWidth + x + 10, textHeight + y + 10);
        drawable.draw(canvas);
        // Subtracting the ascent, which is negative, moves the baseline down so the text's top
        // sits at y.
        canvas.drawText(str, x, (int) (y - pageNumberPaint.ascent()), pageNumberPaint);
        if (this.lastDrawnPageNumber != listView.getCurrentPageNumber() || this.lastDrawnPageCount != getPageCount()) {
            this.lastDrawnPageNumber = listView.getCurrentPageNumber();
            this.lastDrawnPageCount = getPageCount();
        }
    }

    @Override
    public final APageListItem createPageListItem(int index) {
        Rect pageRect = this.getPageRect(index);
        int width = pageRect.width();
        int height = pageRect.height();
        // The item takes its size from the page rectangle at this index and shares this view's
        // control and the list's page root.
        WPPageListItem item = new WPPageListItem(this.listView, width, height);
        item.initialized = true;
        item.control = this.editorHost;
        item.pageRoot = (ControlHolder) this.listView.getModel();
        return item;
    }

    public final float getEdgeOffset(boolean isStartPoint) {
        float edgeOffset;
        // The start point measures from bounds and the end point from visibleRect. Both stay one
        // pixel inside the edge. For example, a top of 0 gives 1.0, and with startEdgeAtBottom a
        // bottom of 500 gives 499.0.
        Rect edgeRange = isStartPoint ? this.bounds : this.visibleRect;
        // An empty or missing rectangle yields -1. Otherwise the result is clamped at 0.
        if (edgeRange == null || edgeRange.isEmpty()) {
            return -1.0f;
        }
        if (isStartPoint) {
            edgeOffset = FeatureFlags.startEdgeAtBottom
                ? edgeRange.bottom - 1.0f
                : ((float) edgeRange.top) + 1.0f;
        } else {
            edgeOffset = ((float) edgeRange.top) + 1.0f;
        }
        return edgeOffset < 0.0f ? 0.0f : edgeOffset;
    }

    public final void redoItalicOperation(TextEditor selectWp, EditOperation undoOperation) {
        boolean italic;
        if (undoOperation.getFormatRecords() == null || undoOperation.getFormatRecords().isEmpty()) {
            italic = undoOperation.enabled;
            if (DEBUG) {
                Log.d("PrintWord", "redoItalicOperation: Applying entire range italic=" + italic);
            }
            selectWp.applyItalicInRange(undoOperation.startOffset, undoOperation.endOffset, italic, false);
        } else {
            List<String> undoOpList = new ArrayList<>(undoOperation.getFormatRecords());
            for (String str : undoOpList) {
                try {
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        // Boolean.parseBoolean returns true only for "true" in any case. Any other
                        // text, such as "1", means not italic rather than an error.
                        italic = Boolean.parseBoolean(parts[3]);
                        if (DEBUG) {
                            Log.d("PrintWord", "redoItalicOperation: Applying [" + start + "," + end + "] italic=" + italic + " (from: " + parts[3] + ")");
                        }
                        selectWp.applyItalicInRange(start, end, italic, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoItalicOperation: Failed to parse record: " + str, e);
                }
            }
        }
        updatePagesAfterEditByRange(undoOperation.startOffset, undoOperation.endOffset);
    }

    @Override
    public final boolean isReady() {
        // This always returns true. editorHost is dereferenced first, so it must be non-null.
        ReaderActivity reader = this.editorHost.reader;
        return true;
    }

    /**
     * Returns null when there is no document or no leaf element at the offset. A missing page root
     * surfaces as a caught exception and also gives null.
     */
    public final LeafElement getLeafDocumentFromOffset(long offset) {
        ControlHolder selectPageRoot = this.pageRoot;
        try {
            Document doc = selectPageRoot.word.getDocument();
            if (doc == null) {
                return null;
            }
            DocumentNode elem = doc.getLeaf(offset);
            if ((elem instanceof LeafElement)) {
                return (LeafElement) elem;
            }
            if (DEBUG) {
                Log.d("PrintWord", "getLeafDocumentFromOffset: no LeafView found at offset=" + offset);
                return null;
            }
            return null;
        } catch (Exception e) {
            Log.e("PrintWord", "getLeafDocumentFromOffset: error at offset=" + offset + ", " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public final void redoStrikeThroughOperation(TextEditor selectWp, EditOperation undoOperation) {
        boolean strikethrough;
        if (undoOperation.getFormatRecords() == null || undoOperation.getFormatRecords().isEmpty()) {
            strikethrough = undoOperation.enabled;
            if (DEBUG) {
                Log.d("PrintWord", "redoStrikeThroughOperation: Applying entire range strike=" + strikethrough);
            }
            selectWp.applyStrikeThroughInRange(undoOperation.startOffset, undoOperation.endOffset, strikethrough, false);
        }
        else {
            List<String> undoOpList = new ArrayList<>(undoOperation.getFormatRecords());
            for (String str : undoOpList) {
                try {
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        // Only "true", in any case, turns strikethrough on; any other text turns
                        // it off without failing.
                        strikethrough = Boolean.parseBoolean(parts[3]);
                        if (DEBUG) {
                            Log.d("PrintWord", "redoStrikeThroughOperation: Applying [" + start + "," + end + "] strike=" + strikethrough + " (from: " + parts[3] + ")");
                        }
                        selectWp.applyStrikeThroughInRange(start, end, strikethrough, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoStrikeThroughOperation: Failed to parse record: " + str, e);
                }
            }
        }
        updatePagesAfterEditByRange(undoOperation.startOffset, undoOperation.endOffset);
    }

    @Override
    public final void refreshStatus() {
        this.editorHost.dispatchAction(20, null);
    }

    /**
     * Returns null when there is no page root, when no leaf view covers the offset, or on any
     * exception.
     */
    public final ShapeBase getLeafViewFromOffset(long offset) {
        ControlHolder selectPageRoot = this.pageRoot;
        if (selectPageRoot != null) {
            try {
                LayoutNode elem = selectPageRoot.getView(offset, 7, false);
                if ((elem instanceof ShapeBase)) {
                    return (ShapeBase) elem;
                }
                Document doc = selectPageRoot.word.getDocument();
                boolean isTable = (doc instanceof WPDocument);
                // outside the direct lookup, search inside the table row at this offset
                if (isTable) {
                    if (((WPDocument) doc).getElement(offset) instanceof TableElement) {
                        LayoutNode row = selectPageRoot.getView(offset, 9, false);
                        if ((row instanceof TableView)) {
                            LayoutNode cell = row.getView(offset, 7, false);
                            if ((cell instanceof ShapeBase)) {
                                if (DEBUG) {
                                    Log.d("PrintWord", "getLeafViewFromOffset: found LeafView in table at offset=" + offset);
                                }
                                return (ShapeBase) cell;
                            }
                        }
                    }
                }
                if (DEBUG) {
                    Log.d("PrintWord", "getLeafViewFromOffset: no LeafView found at offset=" + offset);
                    return null;
                }
                return null;
            } catch (Exception e) {
                Log.e("PrintWord", "getLeafViewFromOffset: error at offset=" + offset + ", " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public final void redoUnderlineOperation(TextEditor selectWp, EditOperation undoOperation) {
        if (undoOperation.getFormatRecords() == null || undoOperation.getFormatRecords().isEmpty()) {
            boolean underline = undoOperation.enabled;
            if (DEBUG) {
                Log.d("PrintWord", "redoUnderlineOperation: Applying entire range underline=" + underline);
            }
            selectWp.applyUnderlineInRange(undoOperation.startOffset, undoOperation.endOffset, underline, false);
        } else {
            List<String> undoOpList = new ArrayList<>(undoOperation.getFormatRecords());
            for (String str : undoOpList) {
                try {
                    String[] parts = str.split(":");
                    if (parts.length >= 4) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        int underlineValue = Integer.parseInt(parts[3]);
                        // Any positive underline type counts as underlined. For example, a type of
                        // 2 turns underline on and 0 turns it off. A non-numeric type throws, and
                        // that record is skipped.
                        boolean underline2 = underlineValue > 0;
                        if (DEBUG) {
                            Log.d("PrintWord", "redoUnderlineOperation: Applying [" + start + "," + end + "] underline=" + underline2 + " (type: " + underlineValue + ")");
                        }
                        selectWp.applyUnderlineInRange(start, end, underline2, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "redoUnderlineOperation: Failed to parse record: " + str, e);
                }
            }
        }
        updatePagesAfterEditByRange(undoOperation.startOffset, undoOperation.endOffset);
    }

    public Control getControl() {
        return editorHost;
    }

    public int getCurrentPageIndex() {
        // Returns -1 until the list view exists.
        if (this.listView == null) {
            return -1;
        }
        return this.listView.getCurrentIndex();
    }

    public int getCurrentPageNumber() {
        return this.listView.getCurrentPageNumber();
    }

    public PageNode getCurrentPageView() {
        PageNode resultPageView = null;
        APageListItem cur = this.listView.getCurrentPageView();
        if (cur != null) {
            resultPageView = this.pageRoot.getPage(cur.getPageIndex());
        }
        return resultPageView;
    }

    public int getFitSizeState() {
        return this.listView.getFitSizeState();
    }

    public float getFitZoom() {
        return this.listView.getFitZoom();
    }

    public APageListView getListView() {
        return this.listView;
    }

    @Override
    public Rectangle[] getLongPressRectangleOnScreen() {
        // Both press coordinates must be positive. The same zero-sized rectangle is returned as
        // both the start and the end.
        if (this.downX2 <= 0.0f) {
            return null;
        }
        if (this.downY2 <= 0.0f) {
            return null;
        }
        Rectangle rectangle = new Rectangle();
        rectangle.x = (int) this.downX2;
        rectangle.y = (int) this.downY2;
        return new Rectangle[]{rectangle, rectangle};
    }

    @Override
    public Object getModel() {
        return this.pageRoot;
    }

    @Override
    public int getPageCount() {
        // Never below 1, so a document with no laid-out pages still counts as one page.
        return Math.max(this.pageRoot.getPageCount(), 1);
    }

    @Override
    public byte getPageListViewMovingPosition() {
        MainControl mainControl = this.editorHost.mainControl;
        return 1;
    }

    public int getSavedPageCount() {
        return 0;
    }

    @Override
    public Rectangle[] getSelectRectangleOnScreen() {
        Rectangle paramRectanlge = this.selectStartRectangle;
        // The same array is reused on every call, holding the start rectangle and then the end
        // rectangle.
        this.selectRectangles[0] = paramRectanlge;
        this.selectRectangles[1] = this.selectEndRectangle;
        return this.selectRectangles;
    }

    @Override
    public String getSelectText() {
        String selectText = null;
        if (hasWordControl()) {
            ControlHolder selectMoveDocumentModel = this.pageRoot;
            if (((Word) selectMoveDocumentModel.getControl().getView()).getHighlight() != null) {
                selectText = ((Word) selectMoveDocumentModel.getControl().getView()).getHighlight().getSelectText();
            }
        }
        return selectText;
    }

    public List<Integer> getSelectTextBgColors() {
        List<Integer> bgColors = null;
        if (hasWordControl()) {
            bgColors = FontCatalog.getInstance().bgColors;
        }
        return bgColors;
    }

    public List<Integer> getSelectTextFontColors() {
        List<Integer> fontColors = null;
        if (hasWordControl()) {
            fontColors = FontCatalog.getInstance().textColors;
        }
        return fontColors;
    }

    /**
     * Get actual font names of the current selection
     * Returns a list of unique font names for all characters in the selection
     */
    public List<String> getSelectTextFontNames() {
        List<String> fontNames = new ArrayList<>();
        
        // Without a selection, or without a word control, the current font's name is returned
        // alone, or an empty list when that name is empty.
        if (!hasWordControl() || !isHighlighted()) {
            // If there is no selection, return the current font
            int currentFontIndex = FontCatalog.getInstance().fontIndex;
            String currentFontName = FontCatalog.getInstance().getFontName(currentFontIndex);
            if (currentFontName != null && !currentFontName.isEmpty()) {
                fontNames.add(currentFontName);
                if (DEBUG) {
                    Log.d("PrintWord", "getSelectTextFontNames: found font - curSetFontIndex=" + currentFontIndex + ", name=" + currentFontName);
                }
            }
            return fontNames;
        }

        try {
            Word word = (Word) this.pageRoot.getControl().getView();
            long startOffset = word.getHighlight().getSelectStart();
            long endOffset = word.getHighlight().getSelectEnd();
            
            // Use a Set to store unique font indices
            HashSet<Integer> fontIndices = new HashSet<>();
            
            // Iterate through the selection range, one leaf view at a time
            int leafViewCount = 0;
            int tableLeafCount = 0;
            // The offsets are not swapped here, so when the start lies after the end the loop does
            // not run and the list stays empty.
            for (long off = startOffset; off < endOffset; off++) {
                boolean isLeafInTable = isOffsetInTable(off);
                ShapeBase leafView = getLeafViewFromOffset(off);
                if (leafView != null) {
                    CharAttributes attr = leafView.style;
                    if (attr != null) {
                        int fontIndex = attr.fontIndex;
                        // If this font index hasn't been processed yet, add it to the list
                        if (!fontIndices.contains(fontIndex)) {
                            fontIndices.add(fontIndex);
                            String fontName = FontCatalog.getInstance().getFontName(fontIndex);
                            if (fontName != null && !fontName.isEmpty()) {
                                fontNames.add(fontName);
                                leafViewCount++;
                                if (isLeafInTable) {
                                    tableLeafCount++;
                                }
                                if (DEBUG) {
                                    String tableMarker = isLeafInTable ? " (in table)" : "";
                                    Log.d("PrintWord", "getSelectTextFontNames: found font - index=" + fontIndex + ", name=" + fontName + tableMarker);
                                }
                            }
                        }
                    }
                    long leafEnd = leafView.endOffset;
                    long next = leafEnd > off ? leafEnd : off + 1;
                    // Subtract one because the loop's own increment follows, so the scan resumes
                    // exactly at the leaf's end offset. For example, a leaf spanning [4, 10) seen
                    // at offset 4 sets off to 9, and the next pass reads offset 10. When the end
                    // offset does not pass the current offset, the scan still moves forward by
                    // one, so it cannot loop forever.
                    off = next - 1;  // -1 because the loop will++
                }
            }
            
            if (DEBUG) {
                int normalLeafCount = leafViewCount - tableLeafCount;
                Log.d("PrintWord", "getSelectTextFontNames: processed " + leafViewCount + " LeafViews (table: " + tableLeafCount + ", normal: " + normalLeafCount + ") in range [" + startOffset + ", " + endOffset + "]");
                Log.d("PrintWord", "getSelectTextFontNames: found " + fontNames.size() + " different fonts");
            }
        } catch (Exception e) {
            Log.e("PrintWord", "getSelectTextFontNames error: " + e.getMessage());
        }
        
        return fontNames;
    }

    public float getZoom() {
        return this.pageListView.getZoom();
    }

    @Override
    public final void onCurrentPageChanged() {
        MainControl mainControl = this.editorHost.mainControl;
    }

    public final int[] getScrollPositionForOffset(int pageIndex, long offset) {
        LayoutNode pageNode = pageRoot.getPage(pageIndex);
        if (pageNode == null) {
            return null;
        }
        Rectangle rect = this.modelToView(pageIndex, offset, new Rectangle(), false);
        if (rect == null) {
            return null;
        }
        // Coordinates are relative to the page and clamped at 0. For example, rect.x 30 on a page
        // at x 50 gives 0.
        int scrollX = Math.max(0, (int)((double)rect.x - pageNode.x));
        int scrollY = Math.max(0, (int)((double)rect.y - pageNode.y));
        return new int[]{scrollX, scrollY};
    }

    @Override
    public final void onTouchPoint(float scrollX, float scrollY) {
        if (this.pageListView == null) {
            return;
        }
        CursorState cursorState = CursorState.getInstance();
        APageListItem pageItem;
        // With a negative cursor position there is no hit test, and the page where the selection
        // starts is used.
        if (cursorState.cursorOffset >= 0L) {
            pageItem = this.getPageItemAtPoint(scrollX, scrollY);
        } else {
            pageItem = this.startItem;
        }
        if (pageItem == null) {
            return;
        }
        this.pageListView.setMoveLocation(scrollX, scrollY, pageItem);
    }

    public final Rectangle getScreenLocationByOffset(long offset) {
        // Returns null for a negative offset, a missing view or root, an offset on no page, a page
        // item not laid out, or any exception.
        if (offset < 0L) return null;

        APageListView pageListView = this.pageListView;
        if (pageListView == null) return null;

        ControlHolder pageRoot = this.pageRoot;
        if (pageRoot == null) return null;

        try {
            float scale = pageListView.getZoom();

            // 查找 offset 所在的页面
            LayoutNode pageNode = null;
            int pageIndex = 0;
            int pageCount = pageRoot.getPageCount();

            for (int i = 0; i < pageCount; i++) {
                LayoutNode p = pageRoot.getPage(i);
                if (p == null) {
                    continue;
                }
                long pageStart = p.startOffset;
                long pageEnd = p.endOffset;

                // Both page ends are inclusive. An offset on the boundary shared by two pages
                // resolves to the earlier page.
                if (offset >= pageStart && offset <= pageEnd) {
                    pageNode = p;
                    pageIndex = i;
                    break;
                }
            }

            if (pageNode == null) {
                return null;
            }

            APageListItem pageItem = pageListView.getPageItem(pageIndex);
            if (pageItem == null) {
                if (debugLogging) {
                    Log.e("PrintWord", "getScreenLocationByOffset: pageItem is null for page " + pageIndex);
                }
                return null;
            }

            // 计算屏幕坐标
            Rectangle viewRect = new Rectangle();
            this.modelToView(pageIndex, offset, viewRect, false);

            Rectangle screenRect = new Rectangle();
            // The position is moved by half the scaled caret size. For example, page left 100,
            // docX 50, zoom 2 and width 4 give x = 100 + 100 + 4 = 204.
            float shadowWidth = viewRect.width * scale / 2.0f;
            float shadowHeight = viewRect.height * scale / 2.0f;

            // 基于页面位置计算屏幕坐标
            double pageLeft = pageItem.getLeft();
            double pageTop = pageItem.getTop();

            double docX = (double) viewRect.x - pageNode.x;
            double docY = (double) viewRect.y - pageNode.y;

            screenRect.x = (int)(pageLeft + docX * scale + shadowWidth);
            screenRect.y = (int)(pageTop + docY * scale + shadowHeight);
            screenRect.width = (int)(viewRect.width * (double) scale);
            screenRect.height = (int)(viewRect.height * (double) scale);

            if (debugLogging) {
                Log.d("PrintWord", "getScreenLocationByOffset: calculated screenRect=" + screenRect);
            }

            return screenRect;
        } catch (Exception e) {
            Log.e("PrintWord", "getScreenLocationByOffset error: offset=" + offset, e);
            return null;
        }
    }

    public final void restoreParagraphAttributesFromSegments(Document doc,
            List<TextSegment> segments, long startShortPos) {
        // Nothing to merge without a document or when there are no segments.
        if (doc == null || segments.isEmpty()) return;

        try {
            // Starts at -1, which cannot equal a paragraph start of zero or more, so the first
            // paragraph reached is always merged.
            long paraStartShort = -1; // 上一个段落的起始位置
            long shortPos = startShortPos;

            // Only the first segment with attributes in each paragraph is merged. Later segments
            // in the same paragraph are skipped. For example, segments "ab" and "cd" starting at
            // 10 inside a paragraph that starts at 8 are looked up at 10 and 12, and only "ab" is
            // merged.
            for (TextSegment segment : segments) {
                Attribute2 segAttr = segment.paraAttr;
                if (segAttr != null) {
                    // 从 Document 获取该位置对应的段落节点
                    DocumentNode docNode = doc.getParagraph(shortPos);
                    if (docNode != null && docNode.getAttribute() != null) {
                        // 如果是新段落（位置变了），合并段落属性
                        long currentParaStart = docNode.getStartOffset();
                        // A change of paragraph start marks the first segment seen in a new
                        // paragraph.
                        if (currentParaStart != paraStartShort) {
                            paraStartShort = currentParaStart;

                            // 把 segment 中保存的段落属性合并到 Document 中当前段落的属性
                            Attribute2 docParaAttr = docNode.getAttribute();

                            docParaAttr.mergeFrom(segAttr);

                            if (this.debugLogging) {
                                AttributeUtil attrUtil = AttributeUtil.INSTANCE;
                                // Integer.MIN_VALUE means the attribute is not set. It is logged
                                // as 0.
                                int indentInit = docNode.getAttribute().getValue((short)4098, true);
                                if (indentInit == Integer.MIN_VALUE) {
                                    indentInit = 0;
                                }
                                Log.d("PrintWord", "restoreParagraphAttributesFromSegments: merged para attrs at paraStart="
                                    + currentParaStart
                                    + ", align=" + attrUtil.getParaAlign(docNode.getAttribute())
                                    + ", indentLeft=" + attrUtil.getLeftIndent(docNode.getAttribute())
                                    + ", indentInit=" + indentInit
                                    + ", before=" + attrUtil.getSpaceBefore(docNode.getAttribute())
                                    + ", after=" + attrUtil.getSpaceAfter(docNode.getAttribute())
                                    + ", lineSpace=" + attrUtil.getLineSpacing(docNode.getAttribute()));
                            }
                        }
                    }
                }

                // 移动到下一个 segment
                shortPos += segment.text.length();
            }
        } catch (Exception e) {
            // A failure stops the merge partway. Paragraphs already merged stay merged.
            Log.e("PrintWord", "restoreParagraphAttributesFromSegments: error", e);
        }
    }

    @Override
    public final void onConfigChanged() {
        MainControl mainControl = this.editorHost.mainControl;
    }

    public final ArrayList getSelectTextFontSizes(long selectStart, long selectEnd) {
        ArrayList fontSizes = new ArrayList();

        // 验证选区有效性
        if (selectEnd < 0 || selectStart >= selectEnd) {
            return fontSizes;
        }

        // 兼容性检查：没有 Word 控制时
        if (!this.hasWordControl()) {
            // 兼容模式：尝试从当前字体大小获取（如果有）
            float currentFontSize = FontCatalog.getInstance().getCurSelectFontSize();
            // Sizes of zero or less are treated as unknown and left out.
            if (currentFontSize > 0) {
                fontSizes.add(currentFontSize);
                if (this.debugLogging) {
                    Log.d("PrintWord", "handleAdjustTextSize getSelectTextFontSizes: found font size - curSelectFontSize=" + currentFontSize);
                }
            }
            return fontSizes;
        }

        try {
            java.util.HashSet uniqueFontSizes = new java.util.HashSet();

            // 使用 LeafView 直接遍历，只返回有效文字的 LeafView
            int leafCount = 0;
            int tableLeafCount = 0;
            long currentPos = selectStart;

            // 直接从起始位置开始遍历 LeafView
            while (currentPos < selectEnd) {
                // 检查当前位置是否在 Table 中
                boolean isInTable = this.isOffsetInTable(currentPos);
                ShapeBase leafView = this.getLeafViewFromOffset(currentPos);
                if (leafView != null) {
                    // 只处理有有效文字的 LeafView
                    if (ScanHelpers.hasVisibleChars(leafView.getText())) {
                        CharAttributes charAttr = leafView.style;
                        if (charAttr != null) {
                            // charAttr.overrideFontSize 大于 0 时优先使用
                            float fontSize = charAttr.fontSize;
                            float curSelectFontSize = charAttr.overrideFontSize;
                            if (curSelectFontSize > 0) {
                                fontSize = curSelectFontSize;
                            }
                            // 收集唯一的字体大小
                            if (!uniqueFontSizes.contains(fontSize)) {
                                uniqueFontSizes.add(fontSize);
                                fontSizes.add(fontSize);
                                leafCount++;
                                if (isInTable) {
                                    tableLeafCount++;
                                }
                            }
                        }
                    }

                    // 移动到下一个 LeafView 的起始位置
                    long shortPos = leafView.element.getEndOffset();
                    // A leaf whose end does not pass the current position would loop forever, so
                    // the position is forced forward by one.
                    if (shortPos <= currentPos) {
                        // 防止死循环，如果短字符位置没有前进，则前进1
                        currentPos++;
                    } else {
                        currentPos = shortPos;
                    }
                } else {
                    // 找不到 LeafView，前进1个位置继续查找
                    currentPos++;
                }
            }

            if (this.debugLogging) {
                Log.d("PrintWord", "handleAdjustTextSize getSelectTextFontSizes: processed "
                    + leafCount + " LeafViews (table: " + tableLeafCount
                    + ", normal: " + (leafCount - tableLeafCount) + ") in range [" + selectStart + ", " + selectEnd + "]");
                Log.d("PrintWord", "handleAdjustTextSize getSelectTextFontSizes: found " + fontSizes.size() + " different font sizes");
            }
        } catch (Exception e) {
            // On error the sizes gathered so far are still returned.
            Log.e("PrintWord", "handleAdjustTextSize getSelectTextFontSizes error: " + e.getMessage());
        }

        return fontSizes;
    }

    public final void safeScrollToPage(int zeroBasedPageIndex, String from) {
        APageListView pageList = this.pageListView;
        if (pageList == null) {
            return;
        }

        try {
            // The page list counts pages from 1, so the zero-based index is shifted. Any throwable
            // is logged and ignored.
            pageList.finishPageScroll(zeroBasedPageIndex + 1);
        } catch (Throwable th) {
            Log.w("PrintWord", "safeScrollToPage: scrollToPage failed, from=" + from + ", page=" + (zeroBasedPageIndex + 1), th);
        }
    }

    @Override
    public final void onCurrentPageBitmap(APageListItem pageItem, Bitmap bitmap) {
        if (this.getControl() == null) {
            return;
        }
        if (!(this.getParent() instanceof Word)) {
            return;
        }
        EditorControl editorControl = this.editorHost;
        PageViewFactory scroller = editorControl.getPageViewFactory();
        // The flag is cleared before the check, so if this call scrolls and returns early, the
        // next call renders.
        if (scroller.scrollPending) {
            scroller.scrollPending = false;
            int pageIndex = pageItem.getPageIndex();
            LayoutNode pageNode = this.pageRoot.getPage(pageIndex);
            if (pageNode == null) {
                return;
            }
            Highlight highlight = ((Word)this.getParent()).getHighlight();
            Rectangle rect = this.modelToView(pageIndex, highlight.getSelectStart(), new Rectangle(), false);
            rect.x -= pageNode.x;
            rect.y -= pageNode.y;
            APageListView pageList = this.pageListView;
            if (!pageList.isPointInCurrentPage(rect.x, rect.y)) {
                // When the selection start is off screen, the view scrolls there and this call
                // renders nothing.
                pageList.scrollToPoint(rect.x, rect.y);
                return;
            }
        }
        // Rendering is posted to the UI thread through View.post, after the current layout pass.
        this.post(new Runnable(){

            @Override
            public final void run() {
                APageListItem item = pageItem;
                PrintWord word = PrintWord.this;
                try {
                    DocumentInfo controlInfo = word.getControl().getDocumentInfo();
                    if (controlInfo != null) {
                        // The size is limited to the smaller of this view and the page item.
                        int width = Math.min(word.getWidth(), item.getWidth());
                        int height = Math.min(word.getHeight(), item.getHeight());
                        PageBitmapProvider provider = (PageBitmapProvider)controlInfo;
                        Bitmap pageBitmap = provider.getBitmap(width, height);
                        if (pageBitmap == null) return;
                        if (word.getParent() instanceof Word) {
                            Highlight highlight = ((Word)word.getParent()).getHighlight();
                            // The highlight is hidden while the page is drawn, so it does not
                            // appear in the image, and it is shown again afterwards.
                            highlight.setVisible(false);
                        }
                        if (pageBitmap.getWidth() == width && pageBitmap.getHeight() == height) {
                            Canvas canvas = new Canvas(pageBitmap);
                            // -1 is 0xFFFFFFFF, opaque white.
                            canvas.drawColor(-1);
                            float f = word.pageListView.getZoom();
                            PageNode pageNode = word.pageRoot.getPage(item.getPageIndex());
                            if (pageNode != null) {
                                canvas.save();
                                canvas.translate(-pageNode.x * f, -pageNode.y * f);
                                int pageLeft = item.getLeft();
                                int pageTop = item.getTop();
                                // The offset is 0 when the page's left edge is on screen, and
                                // equal to the edge when it is off to the left. For example, left
                                // -30 gives -30 and left 40 gives 0.
                                int leftOffset = -(Math.max(pageLeft, 0) - pageLeft);
                                int topOffset = -(Math.max(pageTop, 0) - pageTop);
                                pageNode.draw(canvas, leftOffset, topOffset, f);
                                canvas.restore();
                                int quadLeftOffset = -(Math.max(pageLeft, 0) - pageLeft);
                                int quadTopOffset = -(Math.max(pageTop, 0) - pageTop);
                                canvas.translate(quadLeftOffset, quadTopOffset);
                                word.editorHost.mainControl.renderer.getOverlay().draw(canvas, item.getPageIndex(), f);
                            }
                        } else {
                            PageNode pageNode = word.pageRoot.getPage(item.getPageIndex());
                            if (pageNode != null) {
                                float scaleX = (float)pageBitmap.getWidth() / width;
                                float scaleY = (float)pageBitmap.getHeight() / height;
                                // The smaller ratio keeps the aspect ratio. For example, a
                                // 1000x800 target with a 500x500 bitmap gives 0.5 and 0.625, so
                                // 0.5 is used.
                                float scale = Math.min(scaleX, scaleY);
                                float displayZoom = word.pageListView.getZoom() * scale;
                                int pageLeft = (int)(item.getLeft() * scale);
                                int pageTop = (int)(item.getTop() * scale);
                                Canvas canvas = new Canvas(pageBitmap);
                                canvas.save();
                                canvas.drawColor(-1);
                                canvas.translate(-pageNode.x * displayZoom, -pageNode.y * displayZoom);
                                int leftOffset = -(Math.max(pageLeft, 0) - pageLeft);
                                int topOffset = -(Math.max(pageTop, 0) - pageTop);
                                pageNode.draw(canvas, leftOffset, topOffset, displayZoom);
                                canvas.restore();
                                int quadLeftOffset = -(Math.max(pageLeft, 0) - pageLeft);
                                int quadTopOffset = -(Math.max(pageTop, 0) - pageTop);
                                canvas.translate(quadLeftOffset, quadTopOffset);
                                word.editorHost.mainControl.renderer.getOverlay().draw(canvas, item.getPageIndex(), displayZoom);
                            }
                        }
                        if (word.getParent() instanceof Word) {
                            Highlight highlight = ((Word)word.getParent()).getHighlight();
                            highlight.setVisible(true);
                        }
                        provider.onBitmapDrawn(pageBitmap);
                    }
                }
                catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Returns null only when there is no current page. When nothing else matches, the current page
     * is returned.
     */
    public final APageListItem getPageItemAtPoint(float x, float y) {
        APageListView plv = this.pageListView;
        APageListItem item = plv.getCurrentPageView();
        if (item == null) {
            return item;
        }
        Rect r = new Rect();
        item.getHitRect(r);
        int intX = (int)x;
        int intY = (int)y;
        if (!r.contains(intX, intY)) {
            // A point below the current page searches forward and a point above searches backward.
            // A point beside the page, within its vertical span, keeps the current page.
            if (y > r.bottom) {
                for (int index = plv.getCurrentIndex() ; index < plv.getPageCount() ; ++index) {
                    APageListItem candidate = plv.getPageItem(index);
                    if (candidate == null) continue;
                    Rect rect = new Rect();
                    candidate.getHitRect(rect);
                    if (rect.contains(intX, intY)) return candidate;
                    // A page also matches when the point lies within its band along the scroll
                    // axis, even outside its hit rect. This covers gaps between pages.
                    if (!plv.isHorizontalMode() && y >= (float)rect.top && y <= (float)rect.bottom) return candidate;
                    if (plv.isHorizontalMode() && x >= (float)rect.left && x <= (float)rect.right) return candidate;
                }
            } else if (y < r.top) {
                for (int index = plv.getCurrentIndex() ; index >= 0 ; --index) {
                    APageListItem candidate = plv.getPageItem(index);
                    if (candidate == null) continue;
                    Rect rect = new Rect();
                    candidate.getHitRect(rect);
                    if (rect.contains(intX, intY)) return candidate;
                    if (!plv.isHorizontalMode() && y >= (float)rect.top && y <= (float)rect.bottom) return candidate;
                    if (plv.isHorizontalMode() && x >= (float)rect.left && x <= (float)rect.right) return candidate;
                }
            }
        }
        return item;
    }

    public final void saveContentAnchorForAttribute(EditOperation bean, long targetPos, Document doc) {
        if (bean == null) return;

        // 保存目标位置前后各 20 个字符作为锚点
        long charsBefore = 20;
        long charsAfter = 20;

        try {
            // 往前获取文本
            long beforeStart = Math.max(0, targetPos - charsBefore);
            String targetTextBefore = doc.getText(beforeStart, targetPos);
            bean.targetTextBefore = targetTextBefore;

            // 往后获取文本
            long afterEnd = Math.min(doc.getLength(), targetPos + charsAfter);
            String targetTextAfter = doc.getText(targetPos, afterEnd);
            bean.targetTextAfter = targetTextAfter;

            if (this.debugLogging) {
                Log.d("PrintWord", "saveContentAnchorForAttribute: offset=" + targetPos
                    + ", beforeText='" + (targetTextBefore.length() > 10 ? targetTextBefore.substring(targetTextBefore.length() - 10) : targetTextBefore)
                    + "', afterText='" + (targetTextAfter.length() > 10 ? targetTextAfter.substring(0, 10) : targetTextAfter) + "'");
            }
        } catch (Exception e) {
            Log.e("PrintWord", "saveContentAnchorForAttribute: failed to save anchor", e);
            // Both anchors are reset, so the bean never keeps one side without the other.
            bean.targetTextBefore = "";
            bean.targetTextAfter = "";
        }
    }

    @Override
    public final boolean isPageReady() {
        MainControl mainControl = this.editorHost.mainControl;
        return true;
    }

    public final void handleAdjustTextSize(int state) {
        if (this.debugLogging) {
            // State 1 means increase. Any other value means decrease.
            String actionStr = (state == 1) ? "INCREASE" : "DECREASE";
            Log.d("PrintWord", "handleAdjustTextSize called - state=" + actionStr);
        }

        try {
            // 检查 control
            EditorControl editorControl = this.editorHost;
            if (editorControl == null || this.pageRoot == null) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "handleAdjustTextSize: control or pageRoot is null");
                }
                return;
            }

            // 获取 word - editorHost 是 EditorControl 类型
            Word word = editorControl.word;
            if (word == null || word.getHighlight() == null) {
                if (this.debugLogging) {
                    Log.e("PrintWord", "handleAdjustTextSize: word or highlight is null");
                }
                return;
            }

            // 获取选区位置
            Highlight highlight = word.getHighlight();
            long selectStart = highlight.getSelectStart();
            long selectEnd = highlight.getSelectEnd();

            if (this.debugLogging) {
                Log.d("PrintWord", "handleAdjustTextSize: selectStart=" + selectStart + ", selectEnd=" + selectEnd);
            }

            // 检查是否有选区（支持无选区时修改默认字号）
            if (selectStart < 0 || selectEnd < 0 || selectStart >= selectEnd) {
                // 没有选区时，修改默认字号
                if (selectStart == 0 && selectEnd == 0) {
                    // 获取当前字号
                    float currentFontSize = FontCatalog.getInstance().getCurrentFontSize();

                    if (currentFontSize <= 0) {
                        // 优先使用当前点击位置的字号
                        long currentPos = CursorState.getInstance().cursorOffset;
                        if (currentPos < 0) {
                            currentPos = CursorState.getInstance().cursorOffset;
                        }
                        if (currentPos >= 0) {
                            currentFontSize = getAttributeDelta(currentPos);
                        }
                    }

                    if (currentFontSize <= 0) {
                        return;
                    }

                    // An unchanged result means the size is already at a limit, so nothing is
                    // dispatched.
                    float newFontSize = calculateAdjustedFontSize(currentFontSize, (state == 1));

                    if (newFontSize == currentFontSize) {
                        if (this.debugLogging) {
                            Log.w("PrintWord", "handleAdjustTextSize: font size at boundary, no change");
                        }
                        return;
                    }

                    // 更新默认字号
                    FontCatalog fontCatalog = FontCatalog.getInstance();
                    // The flag must be set along with the size, or the stored size is not treated
                    // as a chosen value.
                    fontCatalog.selectFontSizeSet = true;
                    fontCatalog.selectFontSize = newFontSize;

                    if (this.editorHost != null) {
                        this.editorHost.mainControl.actionDispatcher.dispatch(null, false);
                    }
                }
                return;
            }

            // 获取所有不同的字号
            ArrayList fontSizesArray = getSelectTextFontSizes(selectStart, selectEnd);

            if (fontSizesArray.isEmpty()) {
                if (this.debugLogging) {
                    Log.w("PrintWord", "handleAdjustTextSize: no font sizes found in selection");
                }
                return;
            }

            if (this.debugLogging) {
                Log.d("PrintWord", "handleAdjustTextSize: found " + fontSizesArray.size() + " different font sizes: " + fontSizesArray);
            }

            // 1. 计算新字号并构建映射
            LinkedHashMap fontSizeChanges = new LinkedHashMap();
            boolean hasChange = false;

            java.util.Iterator iterator = fontSizesArray.iterator();
            while (iterator.hasNext()) {
                float oldFontSize = ((Float) iterator.next()).floatValue();
                float newFontSize = this.calculateAdjustedFontSize(oldFontSize, (state == 1));

                fontSizeChanges.put(oldFontSize, newFontSize);

                if (newFontSize != oldFontSize) {
                    hasChange = true;
                }

                if (this.debugLogging) {
                    Log.d("PrintWord", "handleAdjustTextSize: fontSize " + oldFontSize + " -> " + newFontSize);
                }
            }

            // Nothing is applied when every size is already at its limit.
            if (!hasChange) {
                if (this.debugLogging) {
                    Log.w("PrintWord", "handleAdjustTextSize: no font size can be adjusted (all at boundary)");
                }
                return;
            }

            // 2. 收集所有新字号并判断是否能统一
            ArrayList allNewFontSizes = new ArrayList(fontSizeChanges.values());

            // 先尝试检测统一字号
            FontCatalog fontCatalog = FontCatalog.getInstance();
            float targetSize = ((Float) allNewFontSizes.get(0)).floatValue();
            // The catalog shows one size when all new sizes agree. When they differ it shows -1,
            // meaning mixed.
            if (fontCatalog.isUniform(targetSize, allNewFontSizes)) {
                // 可以统一，设置 curSelectFontSize 用于显示
                fontCatalog = FontCatalog.getInstance();
                targetSize = ((Float) allNewFontSizes.get(0)).floatValue();
                fontCatalog.selectFontSizeSet = true;
                fontCatalog.selectFontSize = targetSize;
            } else {
                // 不能统一，将 curSelectFontSize 设为 -1
                fontCatalog = FontCatalog.getInstance();
                fontCatalog.selectFontSizeSet = true;
                fontCatalog.selectFontSize = -1;
            }

            // 3. 应用字号更改
            this.applyFontSizeAdjustment(selectStart, selectEnd, fontSizeChanges);

        } catch (Throwable th) {
            // Throwable is caught so a failed adjustment never reaches the caller.
            Log.e("PrintWord", "handleAdjustTextSize: exception occurred", th);
        }
    }

    public final void saveEdit() {
        // This task is posted before any early return, so it runs even when the save is skipped.
        UiTaskRunnable saveTask = new UiTaskRunnable(this, 15);
        handler.post(saveTask);

        if (Constants.saveDisabled) {
            handler.post(new ActionRunnable(this, 0));
            return;
        }

        float memoryUsage = this.getMemoryUsageRatio();

        if (this.debugLogging) {
            try {
                Runtime runtime = Runtime.getRuntime();
                long maxMemory = runtime.maxMemory();
                long totalMemory = runtime.totalMemory();
                long freeMemory = runtime.freeMemory();
                // Used memory is total minus free. The percentage is taken against the maximum
                // heap. For example, 300MB used of 512MB max logs 58.6%.
                long usedMemory = totalMemory - freeMemory;
                Log.d("PrintWord", String.format("%s - Memory: %.1f%%, Used: %dMB, Free: %dMB, Max: %dMB",
                    "saveEdit: start", Float.valueOf((float) usedMemory / maxMemory * 100.0F),
                    Long.valueOf(usedMemory / 1024L / 1024L), Long.valueOf(freeMemory / 1024L / 1024L),
                    Long.valueOf(maxMemory / 1024L / 1024L)));
            } catch (Throwable th) {
                Log.e("PrintWord", "saveEdit logMemoryStatus: error", th);
            }
        }

        // Above 85% use the save is dropped and the user is notified, rather than starting a large
        // save.
        if (memoryUsage > 0.85f) {
            if (this.debugLogging) {
                Log.w("PrintWord", "saveEdit: Memory usage too high ("
                    + String.format("%.1f", memoryUsage * 100) + "%), aborting save to prevent ANR");
            }
            handler.post(new MemoryErrorNotifier(this, memoryUsage));
            return;
        }

        // EditModule 必须已初始化才能保存
        if (!MiscUtils.isInstanceSet()) {
            if (this.debugLogging) {
                Log.w("PrintWord", "saveEdit: edit module not available, skipping save");
            }
            return;
        }

        ExecutorHolder dispatcher = ExecutorProvider.get();
        // Held in a one-element array so the anonymous runnable can pass it by reference.
        final boolean[] saveAsNewFile = new boolean[] { false };

        // Runs on an executor thread. The UI is updated only through messages and runnables posted
        // to the handler.
        Runnable saveRunnable = new Runnable() {
            @Override
            public final void run() {
                try {
                    // 通知 UI 开始保存
                    handler.sendEmptyMessage(1015);
                } catch (Throwable th) {
                    Log.e("PrintWord", "saveEdit: failed to send START_SAVE message", th);
                }

                Word word;
                if (PrintWord.this.hasWordControl()) {
                    word = (Word)PrintWord.this.pageRoot.getControl().getView();
                } else {
                    if (PrintWord.this.debugLogging) {
                        Log.w("PrintWord", "saveEdit: not word control");
                    }
                    PrintWord.sendSaveErrorSafely(PrintWord.this, "error", saveAsNewFile);
                    return;
                }

                String filePath = word.getFilePath();

                if (PrintWord.this.debugLogging) {
                    Log.d("PrintWord", "saveEdit: delegating to EditModule, filePath=" + filePath
                        + ", beans=" + PrintWord.this.undoStack.size());
                }

                // Copied so that edits added during the save are not part of this save. The count
                // lets exactly the saved entries be removed when it finishes.
                List beansCopy = new ArrayList(PrintWord.this.undoStack);
                final int beanCount = beansCopy.size();

                MiscUtils.instance.saveDocument(filePath, beansCopy,
                    new PrintWordSaveCallback(PrintWord.this, saveAsNewFile) {
                        @Override
                        public final void onFinished() {
                            int savedCount = beanCount;
                            PrintWord outer = PrintWord.this;
                            try {
                                // Uses the count captured before the save, not the list's size
                                // now, which may have grown.
                                outer.handler.post(new DeferredTaskRunnable(this, savedCount, 3));
                                outer.handler.sendEmptyMessage(1017);
                                if (outer.debugLogging) {
                                    Log.d("PrintWord", "saveEdit: FINISH_SAVE sent, removed " + savedCount + " bean(s) from saveBeanList");
                                }
                            } catch (Throwable th) {
                                Log.e("PrintWord", "saveEdit: failed to send FINISH_SAVE", th);
                            }
                        }
                    },
                    new PrintWordSaveMonitor() {
                        @Override
                        public final boolean isDebugLogging() {
                            return PrintWord.this.debugLogging;
                        }

                        @Override
                        public final Document getDocument() {
                            ControlHolder root = PrintWord.this.pageRoot;
                            return root != null ? root.word.getDocument() : null;
                        }

                        @Override
                        public final void onSaveStarted() {
                        }
                    });
            }
        };

        // The executor is initialized before use.
        dispatcher.ensureInitialized();
        dispatcher.executor.execute(saveRunnable);
    }

    /** Font size of one text range before and after a size change, kept for undo. */
    public static final class FontSizeRecord {
        public long start;
        public long end;
        public float fromSize;
        public float newSize;

        /**
         * Delegates to the no-arg constructor; the int is not used.
         */
        public FontSizeRecord(int ignored) {
            this();
        }

        public FontSizeRecord() {}
    }

    @Override
    public final boolean handleAction(View eventSource, MotionEvent event1, MotionEvent event2, float distX, float distY, byte eventType, float eventParam) {
        // While events are blocked, only type 15, which calls saveEdit, still runs.
        if (isEventBlocked() && eventType != 15) {
            return true;
        }

        Rectangle endRect = this.endTouchPoint;
        Rectangle startRect = this.startTouchPoint;
        EditorControl control = this.wpControl;
        APageListView listView = this.pageListView;
        boolean debugMode = this.debugLogging;
        ControlHolder docView = this.docView;

        // Down event. Records the down point and, when handles show, decides whether a handle was
        // grabbed.
        if (eventType == 1) {
            if (event1 == null) {
                return true;
            }
            if (listView == null) {
                return true;
            }
            this.startX = event1.getX();
            this.startY = event1.getY();
            if (listView.isHandleVisible()) {
                if (!isEditingAllowed()) {
                    return true;
                }
                float downTouchX = this.startX;
                // A down exactly at x 0 or y 0 counts as unset and skips the handle hit test.
                if (downTouchX != 0.0f) {
                    float downTouchY = this.startY;
                    if (downTouchY != 0.0f) {
                        boolean handleStartHit = this.startAreaRect.contains((int) downTouchX, (int) downTouchY)
                                || isPointNearRectangle(this.startX, this.startY, startRect, true);
                        boolean handleEndHit = false;
                        // The start handle is tested first, so a touch where both handle areas
                        // overlap grabs the start handle.
                        if (!handleStartHit) {
                            if (this.endAreaRect.contains((int) this.startX, (int) this.startY) || isPointNearRectangle(this.startX, this.startY, endRect, false)) {
                                handleEndHit = true;
                            }
                        }

                        if (debugMode) {
                            Log.w("BugTrace", "ON_DOWN HANDLE-HIT down=("
                                    + ((int) this.startX) + "," + ((int) this.startY) + ")"
                                    + " hitStart=" + handleStartHit + " hitEnd=" + handleEndHit
                                    + " startArea=" + this.startAreaRect.toShortString()
                                    + " endArea=" + this.endAreaRect.toShortString()
                                    + " startLoc=(" + startRect.x + "," + startRect.y + ")"
                                    + " endLoc=(" + endRect.x + "," + endRect.y + ")"
                                    + " isChangeSelectArea=" + listView.isChangingSelectArea()
                                    + " hasSelectText=" + listView.hasSelectText()
                                    + " hasLongPress=" + listView.hasLongPress());
                        }

                        if (handleStartHit) {
                            // Example: start handle at x 100, finger at 110 gives downX -10. The
                            // finger at 150 then places the handle at 140.
                            this.downX = startRect.x - this.startX;
                            float handleY;
                            // The vertical anchor is the handle's top edge or its bottom edge,
                            // depending on the flag.
                            if (FeatureFlags.handleAtTop) {
                                handleY = startRect.y;
                            } else {
                                handleY = startRect.y + startRect.height;
                            }
                            this.downY = handleY - this.startY;
                            this.handleGrabCount++;
                            this.isTouchStartHand = true;
                            listView.setIsChangeSelectArea(true);
                            if (control != null) {
                                control.getEditorCore().onHandleGrab();
                            }
                            View controlView;
                            Highlight hl;
                            if (docView != null && docView.getControl() != null
                                    && (controlView = docView.getControl().getView()) instanceof Word) {
                                hl = ((Word) controlView).getHighlight();
                            } else {
                                hl = null;
                            }
                            // Snapshot of the selection so a drag that finds no offset can keep
                            // the old bounds; -1 marks none.
                            if (hl != null) {
                                this.startOffset = hl.getSelectStart();
                                this.endOffset = hl.getSelectEnd();
                                setSelectionItem(this.startOffset, true);
                                setSelectionItem(this.endOffset, false);
                            } else {
                                this.startOffset = -1L;
                                this.endOffset = -1L;
                            }
                        } else if (handleEndHit) {
                            // Opposite sign to the start handle. Example: handle at x 200, finger
                            // at 205 gives downX 5. The finger at 260 maps to 255.
                            this.downX = this.startX - endRect.x;
                            this.downY = this.startY - endRect.y;
                            this.handleGrabCount++;
                            this.isTouchEndHand = true;
                            listView.setIsChangeSelectArea(true);
                            if (control != null) {
                                control.getEditorCore().onHandleGrab();
                            }
                            View controlView;
                            Highlight hl;
                            if (docView != null && docView.getControl() != null
                                    && (controlView = docView.getControl().getView()) instanceof Word) {
                                hl = ((Word) controlView).getHighlight();
                            } else {
                                hl = null;
                            }
                            if (hl != null) {
                                this.startOffset = hl.getSelectStart();
                                this.endOffset = hl.getSelectEnd();
                                setSelectionItem(this.startOffset, true);
                                setSelectionItem(this.endOffset, false);
                                int startLocX = startRect.x;
                                hl.getSelectEnd();
                                hl.getSelectStart();
                            } else {
                                this.startOffset = -1L;
                                this.endOffset = -1L;
                            }
                        }
                    }
                }
            }
        } else if (event1 != null && event2 != null && eventType == 4) {
            if (control != null) {
                control.getEditorCore().onScroll();
            }

            if (!isTextSelectEnabled() && listView != null) {
                PageListState pageListStateTmp = listView.gestureState;
                if (pageListStateTmp != null && pageListStateTmp.isSelecting()) {
                    return true;
                }
            }

            if (listView == null) {
                return true;
            }
            PageListState pageListStateTmp = listView.gestureState;
            // Outside the selecting state a scroll is not a selection drag. A second finger turns
            // selection off and clears the two-finger trace.
            if (pageListStateTmp == null || !pageListStateTmp.isSelecting()) {
                if (event2.getPointerCount() > 1) {
                    listView.enableSelection(false);
                    this.pageListView.updateSelectionRects(null, null, this.twoFingerTraceStart, this.twoFingerTraceEnd, false, false);
                }
                return true;
            }
            if (!isEditingAllowed()) {
                return true;
            }
            this.selecting = true;
            if (((Word) docView.getControl().getView()).getHighlight() == null) {
                return true;
            }

            // Start-handle drag: the handle position is the finger plus the grab gap.
            if (this.isTouchStartHand) {
                float touchX = event2.getX() + this.downX;
                float touchY = event2.getY() + this.downY;
                APageListItem itemAtTouch = getPageItemAtPoint(touchX, touchY);
                if (itemAtTouch != null) {
                    listView.setMoveLocation(touchX, touchY, itemAtTouch);
                }
                // The page the start handle was on takes precedence, so a finger in the gap
                // between pages still hits that page's text.
                APageListItem refItem = this.startAreaItem;
                if (refItem == null) {
                    refItem = itemAtTouch;
                }
                // When no offset is found at the finger, a retry uses the locked Y. The retry runs
                // only if that Y is non-negative and differs from the finger's Y.
                if ((this.scrollStartOffset = findByLocation(touchX, touchY, refItem, false)) < 0L) {
                    float lockedY = getEdgeOffset(true);
                    if (lockedY >= 0.0f && lockedY != touchY) {
                        long fallbackOffset = findByLocation(touchX, lockedY, refItem, false);
                        if (debugMode) {
                            Log.d("PrintWord", "ON_SCROLL isTouchStartHand offset=-1, retry with lockedY=" + lockedY + ", offset=" + fallbackOffset);
                        }
                        if (fallbackOffset >= 0L) {
                            this.scrollStartOffset = fallbackOffset;
                        }
                    }
                }
                // A different page under the finger that yields an offset wins. This lets the
                // handle move onto another page.
                if (itemAtTouch != null && itemAtTouch != refItem) {
                    long crossOffset = findByLocation(touchX, touchY, itemAtTouch, false);
                    if (crossOffset >= 0L) {
                        this.scrollStartOffset = crossOffset;
                    }
                }
                // Last fallbacks: the offset from the grab, then the highlight's current start.
                if (this.scrollStartOffset < 0L) {
                    long pendingOffset = this.startOffset;
                    if (pendingOffset >= 0L) {
                        this.scrollStartOffset = pendingOffset;
                    }
                }
                if (debugMode) {
                    LogHelper.appendAndLog(new StringBuilder("ON_SCROLL isTouchStartHand findByLocation startOffset = "), this.scrollStartOffset,
                            "PrintWord");
                }
                if (this.scrollStartOffset == -1L) {
                    this.scrollStartOffset = ((Word) docView.getControl().getView()).getHighlight().getSelectStart();
                    if (debugMode) {
                        LogHelper.appendAndLog(new StringBuilder("ON_SCROLL isTouchStartHand findByLocation startOffset = -1, Highlight().getSelectStart() = "),
                                this.scrollStartOffset, "PrintWord");
                    }
                }
                Highlight hl = ((Word) docView.getControl().getView()).getHighlight();
                long oldSelectStart = hl.getSelectStart();
                long oldSelectEnd = hl.getSelectEnd();
                // Dragging the start handle past the end turns it into the end handle
                if (this.scrollStartOffset >= oldSelectEnd) {
                    long anchorStart;
                    // The new anchor is the long-pressed word's start when one is active,
                    // otherwise the old end. The old end then becomes the fixed start after the
                    // swap below.
                    if (!this.isLongPress || (anchorStart = this.longPressStart) < 0L) {
                        anchorStart = oldSelectEnd;
                    }
                    if (debugMode) {
                        StringBuilder builder = new StringBuilder("isTouchStartHand crossed selectEnd: startOffset=");
                        builder.append(this.scrollStartOffset);
                        StringHelper.appendBetween(oldSelectStart, ", oldSelect=[", ",", builder);
                        Log.w("BugTrace",
                                builder.append(oldSelectEnd).append("], isLongPress=").append(this.isLongPress).append(", longPressRange=[")
                                .append(this.longPressStart).append(",").append(this.longPressEnd).append("], anchorStart=").append(anchorStart)
                                .append(" -> swap to isTouchEndHand").toString());
                    }
                    this.isTouchStartHand = false;
                    this.isTouchEndHand = true;
                    // The grab gap was measured for the start handle with the opposite sign, so it
                    // is dropped rather than reused.
                    this.downX = 0.0f;
                    this.downY = 0.0f;
                    APageListItem lastStartItem = this.startAreaItem;
                    if (lastStartItem != null) {
                        this.endAreaItem = lastStartItem;
                    }
                    this.scrollStartOffset = anchorStart;
                }
                // hyperlink stays set only when the leaf carries a hyperlink index that resolves
                // in the document's hyperlink table.
                if (this.scrollStartOffset >= 0L && (this.hyperlink = docView.getDocument().getLeaf(this.scrollStartOffset)) != null) {
                    int hyperlinkIndex = AttributeUtil.getInstance().getHyperlinkId(this.hyperlink.getAttribute());
                    if (hyperlinkIndex >= 0) {
                        if (control.getDocumentData().getHyperlinks().getHyperlink(hyperlinkIndex) == null) {
                            this.hyperlink = null;
                        }
                    } else {
                        this.hyperlink = null;
                    }
                }
            } else if (this.isTouchEndHand) {
                // End-handle drag: the start stays where the highlight has it.
                this.scrollStartOffset = ((Word) docView.getControl().getView()).getHighlight().getSelectStart();
                if (debugMode) {
                    LogHelper.appendAndLog(new StringBuilder("ON_SCROLL isTouchEndHand startOffset = "), this.scrollStartOffset, "PrintWord");
                }
            } else {
                // A plain scroll over an existing selection without a long press goes to the
                // editor core unchanged.
                if (isHighlighted() && !listView.hasLongPress()) {
                    listView.requestLayout();
                    setFocusLocation(false);
                    if (control != null) {
                        control.getEditorCore().handleTouch(eventSource, event1, eventType);
                        return false;
                    }
                    return true;
                }
                // A new anchor is chosen only while none is set for this gesture.
                if (this.scrollStartOffset == -1L) {
                    long pressStart;
                    // For a valid long-press word, only the page is found here; the anchor comes
                    // from the word range further down.
                    if (this.isLongPress && (pressStart = this.longPressStart) >= 0L && this.longPressEnd > pressStart) {
                        if ((this.startAreaItem = getPageItemAtPoint(event1.getX(), event1.getY())) == null) {
                            this.startAreaItem = getPageItemAtPoint(event2.getX(), event2.getY());
                        }
                    } else {
                        this.startAreaItem = getPageItemAtPoint(event1.getX(), event1.getY());
                        // A fresh selection clears the cursor and old selection, then anchors at
                        // the gesture's start point. It falls back to the current point if the
                        // start point hits no text.
                        CursorState.getInstance().setOffset(-1L, true);
                        resetSelection(true);
                        this.scrollStartOffset = findByLocation(event1.getX(), event1.getY(), this.startAreaItem, false);
                        if (debugMode) {
                            LogHelper.appendAndLog(new StringBuilder("ON_SCROLL startSelectText startOffset = "), this.scrollStartOffset, "PrintWord");
                        }
                        if (this.scrollStartOffset == -1L) {
                            this.startAreaItem = getPageItemAtPoint(event2.getX(), event2.getY());
                            this.scrollStartOffset = findByLocation(event2.getX(), event2.getY(), this.startAreaItem, false);
                            if (debugMode) {
                                LogHelper.appendAndLog(new StringBuilder("ON_SCROLL startSelectText findByLocation e1 startOffset = -1, findByLocation.e2 startOffset = "),
                                        this.scrollStartOffset, "PrintWord");
                            }
                        }
                        if (this.scrollStartOffset >= 0L && (this.hyperlink = docView.getDocument().getLeaf(this.scrollStartOffset)) != null) {
                            int hyperlinkIndex = AttributeUtil.getInstance().getHyperlinkId(this.hyperlink.getAttribute());
                            if (hyperlinkIndex >= 0) {
                                if (control.getDocumentData().getHyperlinks().getHyperlink(hyperlinkIndex) == null) {
                                    this.hyperlink = null;
                                }
                            } else {
                                this.hyperlink = null;
                            }
                        }
                    }
                }
            }

            // A second finger cancels selection. This happens after the anchor bookkeeping and
            // before any highlight change.
            if (event2.getPointerCount() > 1) {
                listView.enableSelection(false);
                return true;
            }

            long endOffsetTmp;
            boolean crossedPage;
            // Start-handle drag keeps the highlight's end.
            if (this.isTouchStartHand) {
                endOffsetTmp = ((Word) docView.getControl().getView()).getHighlight().getSelectEnd();
                if (debugMode) {
                    Log.d("PrintWord", "ON_SCROLL isTouchStartHand endOffset = " + endOffsetTmp);
                }
                crossedPage = false;
            } else {
                float touchX = event2.getX();
                float touchY = event2.getY();
                if (this.isTouchEndHand) {
                    // Subtracts the end-handle gap stored at the down event. The result is kept
                    // for auto-scroll.
                    touchX = event2.getX() - this.downX;
                    touchY = event2.getY() - this.downY;
                    this.curTouchX = touchX;
                    this.curTouchY = touchY;
                }
                APageListItem itemAtTouch2 = getPageItemAtPoint(touchX, touchY);
                listView.setMoveLocation(touchX, touchY, itemAtTouch2);
                if (this.isTouchEndHand) {
                    APageListItem refItem2 = this.endAreaItem;
                    if (refItem2 == null) {
                        refItem2 = itemAtTouch2;
                    }
                    // Same lookup order as the start handle: anchor page, then locked Y, then the
                    // page under the finger.
                    long offsetAtTouch2 = findByLocation(touchX, touchY, refItem2, false);
                    long anchorOffset;
                    if (offsetAtTouch2 < 0L) {
                        float lockedY2 = getEdgeOffset(false);
                        if (lockedY2 >= 0.0f && lockedY2 != touchY) {
                            anchorOffset = findByLocation(touchX, lockedY2, refItem2, false);
                            if (debugMode) {
                                StringBuilder builder = new StringBuilder("ON_SCROLL isTouchEndHand offset=-1, retry with lockedY=")
                                        .append(lockedY2).append(", offset=").append(anchorOffset).append(", anchorPage=");
                                DebugLog.appendAndLog(refItem2 != null ? refItem2.getPageIndex() : -1, "PrintWord", builder);
                            }
                            if (anchorOffset < 0L) {
                                anchorOffset = offsetAtTouch2;
                            }
                        } else {
                            anchorOffset = offsetAtTouch2;
                        }
                    } else {
                        anchorOffset = offsetAtTouch2;
                    }
                    if (itemAtTouch2 != null && itemAtTouch2 != refItem2) {
                        long crossOffset2 = findByLocation(touchX, touchY, itemAtTouch2, false);
                        if (crossOffset2 >= 0L) {
                            long curStart = ((Word) docView.getControl().getView()).getHighlight().getSelectStart();
                            // Example: start 50 and a cross-page offset of 40 give end 51, so the
                            // selection never collapses.
                            endOffsetTmp = Math.max(crossOffset2, curStart + 1L);
                            if (debugMode) {
                                StringBuilder builder = new StringBuilder("CROSS-PAGE-END anchorPage=");
                                builder.append(refItem2 != null ? refItem2.getPageIndex() : -1);
                                builder.append(" touchPage=");
                                builder.append(itemAtTouch2.getPageIndex());
                                builder.append(" endEy=");
                                builder.append((int) touchY);
                                builder.append(" endEx=");
                                builder.append((int) touchX);
                                builder.append(" anchorOffset=");
                                builder.append(anchorOffset);
                                StringHelper.appendBetween(crossOffset2, " crossOffset=", " selectStart=", builder);
                                Log.w("BugTrace",
                                        builder.append(curStart).append(" selectEnd=")
                                        .append(((Word) docView.getControl().getView()).getHighlight().getSelectEnd())
                                        .append(" endOffset=").append(endOffsetTmp).toString());
                            }
                            // Marks a page crossing, so the end page item is not re-derived from
                            // the offset below.
                            crossedPage = true;
                        } else {
                            endOffsetTmp = anchorOffset;
                            crossedPage = false;
                        }
                    } else {
                        endOffsetTmp = anchorOffset;
                        crossedPage = false;
                    }
                    // When nothing was found, the end from the previous drag step is reused.
                    if (endOffsetTmp < 0L && this.endOffset >= 0L) {
                        if (debugMode) {
                            Log.w("BugTrace", "LAST-VALID-END fallback lastValid=" + this.endOffset
                                    + " touchPage=" + (itemAtTouch2 != null ? itemAtTouch2.getPageIndex() : -1)
                                    + " anchorPage=" + (refItem2 != null ? refItem2.getPageIndex() : -1)
                                    + " selectStart=" + ((Word) docView.getControl().getView()).getHighlight().getSelectStart()
                                    + " selectEnd=" + ((Word) docView.getControl().getView()).getHighlight().getSelectEnd());
                        }
                        endOffsetTmp = this.endOffset;
                    }
                } else {
                    endOffsetTmp = findByLocation(touchX, touchY, itemAtTouch2, false);
                    crossedPage = false;
                }
                if (debugMode) {
                    Log.d("PrintWord", "ON_SCROLL isTouchStartHand false, endOffset = " + endOffsetTmp);
                }
                // -1 keeps the highlight's current end.
                if (endOffsetTmp == -1L) {
                    endOffsetTmp = ((Word) docView.getControl().getView()).getHighlight().getSelectEnd();
                    if (debugMode) {
                        Log.d("PrintWord", "ON_SCROLL isTouchStartHand false, endOffset = -1, Highlight().getSelectEnd() endOffset = " + endOffsetTmp);
                    }
                }
                // The end handle always stays at least one character after the start
                if (this.isTouchEndHand && endOffsetTmp <= ((Word) docView.getControl().getView()).getHighlight().getSelectStart()) {
                    // Example: start 80 and a computed end of 75 give end 81.
                    long curStartCheck = ((Word) docView.getControl().getView()).getHighlight().getSelectStart();
                    endOffsetTmp = curStartCheck + 1L;
                    if (debugMode) {
                        Log.w("BugTrace", "isTouchEndHand CLAMP endEy=" + ((int) touchY) + " endEx=" + ((int) touchX)
                                + " selectStart=" + curStartCheck
                                + " selectEnd=" + ((Word) docView.getControl().getView()).getHighlight().getSelectEnd()
                                + " endOffset=" + endOffsetTmp);
                    }
                }
                // After a long press the pressed word stays inside the selection
                if (this.isLongPress && this.scrollStartOffset == -1L && endOffsetTmp >= 0L) {
                    // Example with word [10,15]: a drag to 5 gives [5,15], to 20 gives [10,20],
                    // and to 12 gives [10,15]. isLongPress is cleared so only the first drag step
                    // does this.
                    long pressStart = this.longPressStart;
                    if (endOffsetTmp < pressStart) {
                        this.scrollStartOffset = endOffsetTmp;
                        endOffsetTmp = this.longPressEnd;
                    } else {
                        long pressEnd = this.longPressEnd;
                        if (endOffsetTmp >= pressEnd) {
                            this.scrollStartOffset = pressStart;
                        } else {
                            this.scrollStartOffset = pressStart;
                            endOffsetTmp = pressEnd;
                        }
                    }
                    this.isLongPress = false;
                } else if (this.scrollStartOffset == -1L || endOffsetTmp == -1L) {
                    listView.requestLayout();
                    return true;
                }
                // Handle drags keep their own end page; other drags track the page under the
                // finger.
                if (!this.isTouchEndHand) {
                    this.endAreaItem = itemAtTouch2;
                }
            }

            if (((Word) docView.getControl().getView()).getHighlight() != null) {
                // A backward drag is stored with start ≤ end, and the page items swap to match.
                if (this.scrollStartOffset > endOffsetTmp) {
                    if (debugMode) {
                        LogHelper.appendAndLog(StringBuilders.newBuilder("ON_SCROLL set High start end , startOffset = ", ", endOffset = ", endOffsetTmp),
                                this.scrollStartOffset, "PrintWord");
                    }
                    ((Word) docView.getControl().getView()).getHighlight().setSelectStart(endOffsetTmp);
                    ((Word) docView.getControl().getView()).getHighlight().setSelectEnd(this.scrollStartOffset);
                    APageListItem tmp = this.startAreaItem;
                    this.startAreaItem = this.endAreaItem;
                    this.endAreaItem = tmp;
                } else {
                    if (debugMode) {
                        Log.d("PrintWord", "ON_SCROLL set High start end , startOffset = " + this.scrollStartOffset + ", endOffset = " + endOffsetTmp);
                    }
                    ((Word) docView.getControl().getView()).getHighlight().setSelectStart(this.scrollStartOffset);
                    ((Word) docView.getControl().getView()).getHighlight().setSelectEnd(endOffsetTmp);
                }

                // Re-read from the highlight so the fallbacks in later steps see the stored order.
                Highlight hl2 = ((Word) docView.getControl().getView()).getHighlight();
                if (hl2 != null) {
                    this.startOffset = hl2.getSelectStart();
                    this.endOffset = hl2.getSelectEnd();
                    if (this.isTouchStartHand) {
                        setSelectionItem(this.startOffset, true);
                    }
                    if (this.isTouchEndHand && !crossedPage) {
                        setSelectionItem(this.endOffset, false);
                    }
                }

                listView.requestLayout();
                if (this.isTouchStartHand || this.isTouchEndHand) {
                    EditorControl currentControl = this.wpControl;
                    if (currentControl != null) {
                        currentControl.editor.renderer.invalidate();
                    }
                    setFocusLocation(false);
                }
            }
            event2.getY();
        } else if (eventType == 5) {
            if (listView != null) {
                PageListState ps = listView.gestureState;
                APageListView stateListView;
                boolean hasSelected;
                if (ps != null && (stateListView = ps.listView) != null) {
                    hasSelected = stateListView.hasSelectText();
                } else {
                    hasSelected = false;
                }
                if (hasSelected) {
                    boolean onStartHandle = this.startAreaRect.contains((int) this.startX, (int) this.startY) || isPointNearRectangle(this.startX, this.startY, startRect, true);
                    boolean onEndHandle = this.endAreaRect.contains((int) this.startX, (int) this.startY) || isPointNearRectangle(this.startX, this.startY, endRect, false);
                    if (onStartHandle || onEndHandle) {
                        if (control != null && this.startX != -1.0f && this.startY != -1.0f) {
                            control.getEditorCore().onLongPress(this.startX, this.startY);
                        }
                        return false;
                    }
                    if (isTouchInSelectedTextArea(this.startX, this.startY)) {
                        return false;
                    }
                }
            }

            // Exceptions from re-selecting are caught, so the long press falls through to reset
            // instead of failing.
            boolean gestured = false;
            if (this.startX != -1.0f && this.startY != -1.0f) {
                try {
                    gestured = checkLongPressSetHighLight(this.startX, this.startY);
                } catch (Throwable thr) {
                    Log.w("PrintWord", "ON_LONG_PRESS reselect error", thr);
                    gestured = false;
                }
            }
            if (gestured) {
                EditorControl currentControl = this.wpControl;
                if (currentControl != null) {
                    currentControl.editor.renderer.invalidate();
                }
                setFocusLocation(false);
                if (control != null) {
                    control.getEditorCore().onLongPress(this.startX, this.startY);
                }
                return false;
            }
            // No word was selected at the press point, so any old selection is cleared.
            resetSelection(true);
            if (control != null && this.startX != -1.0f && this.startY != -1.0f) {
                control.getEditorCore().onLongPress(this.startX, this.startY);
            }
        } else if (eventType == 18) {
            resetSelection(true);
        } else if (eventType == 11) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.STRIKE_THROUGH, null, true);
            }
        } else if (eventType == 20) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.STRIKE_THROUGH, null, false);
            }
        } else if (eventType == 13) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.UNDERLINE, Color.BLACK, true);
            }
        } else if (eventType == 21) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.UNDERLINE, Color.BLACK, false);
            }
        } else if (eventType == 14) {
            if (isEditingAllowed()) {
                List<Integer> fontSettings = FontCatalog.getInstance().getColorList();
                if (fontSettings != null && fontSettings.size() == 1 && fontSettings.get(0).intValue() == -1) {
                    return true;
                }
                applyHighlight(-1);
            }
        } else if (eventType == 23) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.BOLD, null, true);
            }
        } else if (eventType == 24) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.BOLD, null, false);
            }
        } else if (eventType == 25) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.ITALIC, null, true);
            }
        } else if (eventType == 26) {
            if (isEditingAllowed()) {
                long[] range = getCurrentSelectionRange();
                if (range != null) applyFormatting(range[0], range[1], FormatType.ITALIC, null, false);
            }
        } else if (eventType == 27) {
            if (isEditingAllowed()) {
                // Only sizes from 1 to 1638 are accepted. Others return false without reaching the
                // editor core.
                if (eventParam < 1.0f || eventParam > 1638.0f) {
                    return false;
                }
                if (control != null) {
                    try {
                        if (((Word) control.getView()).getHighlight() != null) {
                            long selStart = ((Word) control.getView()).getHighlight().getSelectStart();
                            long rawSelEnd = ((Word) control.getView()).getHighlight().getSelectEnd();
                            // A selection reaching the document end leaves out the final character
                            long selEnd = rawSelEnd == docView.getDocument().getLength() && rawSelEnd > 0L ? rawSelEnd - 1L : rawSelEnd;
                            if (selEnd > selStart) {
                                // Without the MiscUtils instance there is no text edit manager, so
                                // nothing changes and false is returned.
                                if (!MiscUtils.isInstanceSet()) {
                                    return false;
                                }
                                TextEditor textEditMgr = MiscUtils.instance.createTextEditManager(control);
                                ArrayList<FontSizeRecord> fontSizeRecords = new ArrayList<>();
                                int textLeafCount = 0;

                                // Walks the selection leaf by leaf. Non-text leaves and failed
                                // lookups advance by one offset. Example: selection [5,30] and
                                // leaf [0,12] record [5,12] and continue at 12.
                                long pos = selStart;
                                while (pos < selEnd) {
                                    try {
                                        DocumentNode node = docView.getDocument().getLeaf(pos);
                                        if (node instanceof TextLeaf) {
                                            TextLeaf textLeaf = (TextLeaf) node;
                                            long leafStart = textLeaf.getStartOffset();
                                            long leafEnd = textLeaf.getEndOffset();
                                            long recStart = Math.max(pos, selStart);
                                            long recEnd = Math.min(leafEnd, selEnd);

                                            if (recStart < recEnd) {
                                                float fromSize;
                                                try {
                                                    // The old size is scaledSize when positive, else
                                                    // size. It defaults to 12 when no leaf view or
                                                    // attributes are available.
                                                    ShapeBase leafView = getLeafViewFromOffset(pos);
                                                    CharAttributes charAttributes;
                                                    if (leafView == null || (charAttributes = leafView.style) == null) {
                                                        fromSize = 12.0f;
                                                    } else {
                                                        fromSize = charAttributes.scaledSize > 0.0f ? charAttributes.scaledSize : charAttributes.fontSize;
                                                    }
                                                } catch (Exception e) {
                                                    if (debugMode) {
                                                        Log.w("PrintWord", "ON_SET_TEXT_SIZE: failed to get CharAttr at offset " + pos + ", using default fontSize=12.0");
                                                    }
                                                    fromSize = 12.0f;
                                                }

                                                FontSizeRecord record = new FontSizeRecord(0);
                                                record.start = recStart;
                                                record.end = recEnd;
                                                record.fromSize = fromSize;
                                                record.newSize = eventParam;
                                                fontSizeRecords.add(record);
                                                textLeafCount++;

                                                if (debugMode) {
                                                    Log.d("PrintWord", "ON_SET_TEXT_SIZE: recorded range ["
                                                            + recStart + ", " + recEnd + "]" + " (leafRange=[" + leafStart + "," + leafEnd + "])"
                                                            + " originalSize=" + fromSize
                                                            + " newSize=" + eventParam);
                                                }
                                            }

                                            // Guarantees progress; a leaf ending at or before pos
                                            // would otherwise loop forever.
                                            if (leafEnd <= pos) {
                                                leafEnd = pos + 1L;
                                            }
                                            pos = leafEnd;
                                            continue;
                                        }
                                    } catch (Exception e) {
                                        Log.e("PrintWord", "ON_SET_TEXT_SIZE: error at offset " + pos, e);
                                    }
                                    pos = pos + 1L;
                                }

                                if (debugMode) {
                                    Log.d("PrintWord", "ON_SET_TEXT_SIZE: processed " + textLeafCount + " LeafViews"
                                            + " (table: 0, normal: " + textLeafCount + ")"
                                            + " in range [" + selStart + ", " + selEnd + "]");
                                    Log.d("PrintWord", "ON_SET_TEXT_SIZE: collected " + fontSizeRecords.size() + " font size ranges");
                                }

                                // Sizes within 0.01 count as equal. An empty record list never
                                // counts as a match, so selections without text leaves still get
                                // the size applied.
                                boolean allSizeMatch = true;
                                for (FontSizeRecord record : fontSizeRecords) {
                                    if (Math.abs(record.fromSize - eventParam) > 0.01f) {
                                        allSizeMatch = false;
                                        break;
                                    }
                                }
                                if (allSizeMatch && !fontSizeRecords.isEmpty()) {
                                    if (debugMode) {
                                        Log.d("PrintWord", "ON_SET_TEXT_SIZE: all LeafViews already have target font size " + eventParam + ", skip setting");
                                    }
                                    return true;
                                }

                                // An undo record is built only after the size change succeeded.
                                if (!textEditMgr.applyFontSizeInRange(selStart, selEnd, eventParam)) {
                                    if (debugMode) {
                                        Log.w("PrintWord", "ON_SET_TEXT_SIZE: applyFontSizeInRange failed");
                                    }
                                } else {
                                    EditOperation op = new EditOperation();
                                    op.setStart(selStart);
                                    op.setEnd(selEnd);
                                    op.type = 1;
                                    op.formatCode = FormatType.FONT_SIZE.ordinal();
                                    op.begin();

                                    for (FontSizeRecord record : fontSizeRecords) {
                                        // Each range is stored as "start:end:fromSize:newSize",
                                        // for example "5:12:12.0:18.0".
                                        String recordStr = record.start + ":" + record.end + ":" + record.fromSize + ":" + record.newSize;
                                        ((ArrayDeque) op.getFormatRecords()).offer(recordStr);
                                        if (debugMode) {
                                            Log.d("PrintWord", "ON_SET_TEXT_SIZE: saved record: " + recordStr);
                                        }
                                    }

                                    if (!fontSizeRecords.isEmpty()) {
                                        // The operation's single font size is the first range's
                                        // old size.
                                        op.setFontSize(fontSizeRecords.get(0).fromSize);
                                    }

                                    if (control.getView() instanceof Word) {
                                        op.setSelectText(((Word) control.getView()).getHighlight().getSelectText());
                                    }

                                    try {
                                        DocumentNode startNode = docView.getDocument().getParagraph(selStart);
                                        DocumentNode endNode = docView.getDocument().getParagraph(selEnd);
                                        if (startNode != null) {
                                            int startColumn = docView.getDocument().getColumn(selStart);
                                            int startRow = docView.getDocument().getRow(selStart);
                                            op.setStartColumn(startColumn);
                                            op.setStartRow(startRow);
                                            op.setStartNodeStart(startNode.getStartOffset());
                                            op.setStartNodeEnd(startNode.getEndOffset());
                                            DocumentNode tableLeaf = ((WPDocument) docView.getDocument()).getParagraph(selStart);
                                            if (tableLeaf instanceof TableElement) {
                                                // Indent is the column relative to the start column
                                                // of the enclosing table cell.
                                                op.setStartIndent(startColumn - docView.getDocument().getColumn(((LeafElement) tableLeaf).getStartOffset()));
                                            }
                                        }
                                        if (endNode != null) {
                                            int endColumn = docView.getDocument().getColumn(selEnd);
                                            op.setEndRow(docView.getDocument().getRow(selEnd));
                                            op.setEndNodeStart(endNode.getStartOffset());
                                            op.setEndNodeEnd(endNode.getEndOffset());
                                            DocumentNode tableLeaf = ((WPDocument) docView.getDocument()).getParagraph(selEnd);
                                            if (tableLeaf instanceof TableElement) {
                                                op.setEndIndent(endColumn - docView.getDocument().getColumn(((LeafElement) tableLeaf).getStartOffset()));
                                            }
                                        }
                                    } catch (Throwable ignored) {
                                        // position details for undo are optional
                                    }

                                    // Pushed before the listener is told the new stack sizes, so
                                    // the counts include this operation.
                                    addTextEditOperation(op);
                                    onEditOperChange(redoOperations.size(), undoOperations.size(), op, false);
                                    refreshWordState();
                                }
                            }
                        }
                    } catch (Throwable thr) {
                        if (debugMode) {
                            Log.e("PrintWord", "ON_SET_TEXT_SIZE: exception", thr);
                        }
                    }
                }
            }
        } else if (eventType == 28) {
            // eventParam is truncated to an int.
            if (isEditingAllowed()) handleAdjustTextSize((int) eventParam);
        } else if (eventType == 29) {
            if (isEditingAllowed()) {
                if (eventParam < 0.0f) {
                    if (!debugMode) return false;
                    try {
                        Log.e("PrintWord", "ON_TEXT_FONT: failed to set font, invalid font index");
                        return false;
                    } catch (Exception e) {
                        Log.e("PrintWord", "ON_TEXT_FONT: failed to set font", e);
                        if (control != null) e.getMessage();
                    }
                } else {
                    // The font index is eventParam truncated; negative values are rejected above.
                    int fontIndex = (int) eventParam;
                    try {
                        boolean success = applyFontName(fontIndex);
                        if (debugMode) Log.e("PrintWord", "ON_TEXT_FONT: applyFontNameWithModelAPI success= " + success);
                    } catch (Exception e) {
                        Log.e("PrintWord", "ON_TEXT_FONT: failed to set font", e);
                        if (control != null) e.getMessage();
                    }
                }
            }
        } else if (eventType == 30) {
            if (isEditingAllowed()) {
                int fontColor = (int) eventParam;
                List<Integer> curTextFont = FontCatalog.getInstance().getFontList();
                // Skipped only when the catalog reports exactly one value equal to the requested
                // color. A null or empty list still applies it.
                if (curTextFont != null && curTextFont.size() == 1 && curTextFont.get(0).intValue() == fontColor) {
                    if (debugMode) Log.d("PrintWord", "All selection already has target font color 0x" + Integer.toHexString(fontColor) + ", skipping");
                    return true;
                }
                setFontColor(fontColor);
            }
        } else if (eventType == 31) {
            if (isEditingAllowed()) {
                int curParaAlignState = checkParaAlignState();
                if (debugMode) Log.d("PrintWord", "onEventMethod: ON_PARA_ALIGNMENT triggered alignment = " + eventParam + ", curParaAlignState = " + curParaAlignState);
                // The int state is compared with the float parameter. An equal alignment does
                // nothing, so repeating the event has no effect.
                if (curParaAlignState != eventParam) {
                    applyParagraphAlignment((int) eventParam);
                }
            }
        } else if (eventType == 32) {
            if (isEditingAllowed()) {
                handleParagraphIndent(true);
            }
        } else if (eventType == 33) {
            if (isEditingAllowed()) {
                handleParagraphIndent(false);
            }
        } else if (eventType == 34) {
            if (isEditingAllowed()) {
                int paraListState = checkParaListState();
                if (debugMode) {
                    FormulaDebugLog.logWithValue(paraListState, "onEventMethod: ON_PARA_BULLET_LIST triggered, paraListState = ", "PrintWord");
                }
                // State 0 means the paragraph is already a bullet list, so the event toggles the
                // list off.
                if (paraListState == 0) {
                    if (debugMode) {
                        Log.d("PrintWord", "onEventMethod: Current paragraph is bullet list, clearing list style");
                    }
                    applyParagraphList(0);
                } else {
                    applyParagraphList(1);
                }
            }
        } else if (eventType == 35) {
            if (isEditingAllowed()) {
                int paraListState = checkParaListState();
                if (debugMode) {
                    FormulaDebugLog.logWithValue(paraListState, "onEventMethod: ON_PARA_NUMBERED_LIST triggered, paraListState = ", "PrintWord");
                }
                // State 1 means the paragraph is already numbered, so the event toggles the list
                // off.
                if (paraListState == 1) {
                    if (debugMode) {
                        Log.d("PrintWord", "onEventMethod: Current paragraph is number list, clearing list style");
                    }
                    applyParagraphList(0);
                } else {
                    applyParagraphList(2);
                }
            }
        } else if (eventType == 36) {
            if (isEditingAllowed()) {
                if (debugMode) {
                    Log.d("PrintWord", "onEventMethod: ON_PARA_LIST_CLEAR triggered");
                }
                applyParagraphList(0);
            }
        } else if (eventType == 12) {
            // Clears the cursor and both undo and redo stacks.
            setCursorOffset(-1L, false);
            clearEditOperations();
        } else if (eventType == 16) {
            performUndo();
        } else if (eventType == 17) {
            performRedo();
        } else if (eventType == 15) {
            saveEdit();
        } else if (eventType == 19) {
            // Auto-scroll during a handle drag. The content moves under a still finger, so the
            // handle offset is recomputed.
            if (this.isTouchStartHand || this.isTouchEndHand) {
                if (this.startX != 0.0f && this.startY != 0.0f && isEditingAllowed()
                        && docView.getControl().getView() instanceof Word) {
                    Highlight hl = ((Word) docView.getControl().getView()).getHighlight();
                    if (hl != null) {
                        if (this.isTouchEndHand) {
                            // Uses the last adjusted end position, or the down point when none was
                            // recorded (negative).
                            float scrollTouchX = this.curTouchX >= 0.0f ? this.curTouchX : this.startX;
                            float scrollTouchY = this.curTouchY >= 0.0f ? this.curTouchY : this.startY;
                            APageListItem scrollItem = getPageItemAtPoint(scrollTouchX, scrollTouchY);
                            APageListItem endAnchor = this.endAreaItem != null ? this.endAreaItem : scrollItem;
                            long newOffset = findByLocation(scrollTouchX, scrollTouchY, endAnchor, false);
                            long crossPageOffset;
                            boolean crossedNewPage;
                            if (scrollItem != null && endAnchor != null && scrollItem != endAnchor
                                    && (crossPageOffset = findByLocation(scrollTouchX, scrollTouchY, scrollItem, false)) >= 0L) {
                                // Same start + 1 clamp as a cross-page drag.
                                newOffset = Math.max(crossPageOffset, hl.getSelectStart() + 1L);
                                crossedNewPage = true;
                            } else {
                                crossedNewPage = false;
                            }
                            if (newOffset < 0L) {
                                newOffset = this.endOffset;
                            }
                            // A finger in the upper half means the selection is being shrunk
                            boolean isShrinking = scrollTouchY >= 0.0f && scrollTouchY < listView.getHeight() / 2.0f;

                            if (debugMode) {
                                Log.w("BugTrace", "AUTO-SCROLL-END curEx=" + ((int) scrollTouchX) + " curEy=" + ((int) scrollTouchY)
                                        + " anchorPage=" + (endAnchor != null ? endAnchor.getPageIndex() : -1)
                                        + " fingerPage=" + (scrollItem != null ? scrollItem.getPageIndex() : -1)
                                        + " didCross=" + crossedNewPage
                                        + " intendingShrink=" + isShrinking
                                        + " newEnd=" + newOffset
                                        + " selectStart=" + hl.getSelectStart()
                                        + " selectEnd=" + hl.getSelectEnd());
                            }

                            // While shrinking, an offset past the current end is ignored. Example:
                            // height 1000, finger at y 300, end 100 and new offset 120 leave the
                            // end at 100.
                            if (newOffset >= 0L && newOffset > hl.getSelectStart()
                                    && !(isShrinking && newOffset > hl.getSelectEnd())) {
                                hl.setSelectEnd(newOffset);
                                this.endOffset = newOffset;
                                listView.requestLayout();
                            }
                        } else if (this.isTouchStartHand) {
                            // The start handle is re-evaluated at the down point. It falls back to
                            // the start page item when no page is found there.
                            APageListItem scrollItem = getPageItemAtPoint(this.startX, this.startY);
                            if (scrollItem == null) {
                                scrollItem = this.startAreaItem;
                            }
                            long newOffset = findByLocation(this.startX, this.startY, scrollItem, false);
                            if (newOffset < 0L) {
                                newOffset = this.startOffset;
                            }
                            // The new start must stay before the end.
                            if (newOffset >= 0L && newOffset < hl.getSelectEnd()) {
                                hl.setSelectStart(newOffset);
                                this.startOffset = newOffset;
                                setSelectionItem(newOffset, true);
                                listView.requestLayout();
                            }
                        }
                    }
                }
                setFocusLocation(false);
            }
        } else {
            Handler delayHandler = this.handler;
            // Finger up on a tap. The tap is delivered 150 ms later as message 1019, so a double
            // tap can cancel it.
            if (eventType == 3 && event1 != null && event1.getAction() == 1 && !listView.hasLongPress()) {
                long curTime = System.currentTimeMillis();
                long lastTap = this.lastClickTime;
                // A tap right after a double tap is dropped
                if (lastTap > 0L && curTime - lastTap < 300L) {
                    delayHandler.removeMessages(1019);
                    return true;
                }
                // Any earlier pending tap is dropped, so only the latest tap is delivered.
                delayHandler.removeMessages(1019);
                delayHandler.sendMessageDelayed(delayHandler.obtainMessage(1019, new float[] {event1.getX(), event1.getY()}), 150L);
            } else if (eventType == 8) {
                delayHandler.hasMessages(1019);
                delayHandler.removeMessages(1019);
                this.lastClickTime = System.currentTimeMillis();
                if (FeatureFlags.zoomFitOnDoubleTap) {
                    applyZoomFit();
                } else {
                    if (listView == null) return true;
                    // In edit mode a double tap selects at the down point instead of zooming.
                    if (listView.isEditMode()) {
                        control.getEditorCore().onDoubleTap();
                        checkLongPressSetHighLight(this.startX, this.startY);
                        return true;
                    }
                    // Double tap cycles the zoom through 1x, 2x and 3x of the fit zoom
                    float zoomJoin = listView.isFitWidth() ? listView.getFitZoom(0) : listView.getFitZoom(1);
                    // Example with fit zoom 0.5: the levels are 0.5, 1.0 and 1.5. At 0.5 it goes
                    // to 1.0, and at 1.0 to 1.5. At 1.5 or below 0.5 it returns to 0.5. Between
                    // 0.5 and 1.0 it goes to 1.0, and any other value goes to 1.5. Equality uses a
                    // 0.001 tolerance.
                    float curZoom = listView.getZoom();
                    float zoom1 = zoomJoin * 2.0f;
                    float zoom2 = 3.0f * zoomJoin;
                    if (Math.abs(zoomJoin - curZoom) < 0.001d) {
                        zoomJoin = zoom1;
                    } else if (Math.abs(zoom1 - curZoom) < 0.001d) {
                        zoomJoin = zoom2;
                    } else if (!(Math.abs(zoom2 - curZoom) < 0.001d) && !(curZoom < zoomJoin)) {
                        if (curZoom > zoomJoin && curZoom < zoom1) {
                            zoomJoin = zoom1;
                        } else {
                            zoomJoin = zoom2;
                        }
                    }

                    // The scroll handle is reset before the zoom changes.
                    ScrollHandleListener scrollBarRef = listView.scrollHandleListener;
                    if (scrollBarRef != null) {
                        scrollBarRef.reset();
                    }

                    listView.setZoom(zoomJoin);
                }
            } else if (event1 != null && event1.getAction() == 1) {
                int grabCount = this.handleGrabCount;
                // With a tap pending, the task waits 160 ms, longer than the 150 ms tap delay, so
                // it runs after the tap. Otherwise it is posted at once.
                delayHandler.postDelayed(new PrintWordTask(this, grabCount, 7), delayHandler.hasMessages(1019) ? 160L : 0L);
            }
        }

        // Reached by every branch that did not return; the editor core sees the event too.
        if (control != null) {
            control.getEditorCore().handleTouch(eventSource, event1, eventType);
            return false;
        }
        return true;
    }

    public final void applyParagraphAlignment(int alignment) {
        if (debugLogging) {
            Log.d("PrintWord", "handleParagraphAlignment paragraphAlignment = " + alignment);
        }

        try {
            //获取当前文档
            Document document = pageRoot.word.getDocument();
            if (document == null) {
                return;
            }

            //获取用户选中文本区域的起始和结束偏移量
            long[] selectArea = getSelectArea();
            long startOffset = selectArea[0];
            long endOffset = selectArea[1];

            // 检查选择范围是否有效
            if (startOffset == -1 || endOffset == -1) {
                return;
            }

            //保存历史记录
            EditOperation alignmentOperation = new EditOperation();
            alignmentOperation.startOffset = startOffset;
            alignmentOperation.endOffset = endOffset;
            alignmentOperation.alignment = alignment;
            alignmentOperation.type = 4102;

            boolean hasEmptyLine = false;
            DocumentNode startNode = document.getLeaf(startOffset);
            if (startNode != null) {
                String startText = startNode.getText();
                // Only a start leaf whose text is exactly one line break counts as an empty line.
                if (startText != null &&
                        (startText.equals("\n") || startText.equals("\r") || startText.equals("\r\n"))) {
                    hasEmptyLine = true;
                    if (debugLogging) {
                        Log.d("PrintWord", "handleParagraphAlignment: selection starts with empty line at offset " + startOffset);
                    }
                }
            }

            // Iterate through the selection range using node navigation
            long currentOffset = startOffset;
            int paragraphCount = 0;
            //从startOffset节点循环遍历到endOffset节点，最多10000次
            int maxIterations = 10000;
            int iterationCount = 0;

            // The walk jumps from paragraph end to paragraph end and stops after 10000 lookups.
            // This caps the work even when every step advances only one offset.
            while (currentOffset <= endOffset && iterationCount < maxIterations) {
                iterationCount++;

                // 获取当前位置的文档节点
                DocumentNode currentNode = document.getParagraph(currentOffset);
                if (currentNode == null) {
                    break;
                }

                // 处理节点
                if (currentNode.getAttribute() != null) {
                    // 保存原始对齐方式用于撤销
                    Byte originalAlign = (byte) AttributeUtil.getParaAlign(currentNode.getAttribute());
                    // The pre-change alignment is stored under the node object itself. Undo looks
                    // it up by that node, so a paragraph replaced after this edit has no entry.
                    alignmentOperation.originalAlignments.put(currentNode, (originalAlign));

                    // 对空行段落的特殊处理
                    if (hasEmptyLine && paragraphCount == 0 && currentNode.getAttribute() == null) {
                        if (debugLogging) {
                            Log.w("PrintWord", "handleParagraphAlignment: empty line paragraph has null attributes");
                        }
                    }

                    // 设置段落对齐方式
                    AttributeUtil.setAlignment(currentNode.getAttribute(), (byte)alignment);
                    paragraphCount++;
                }


                // 移动到下一个节点
                long nextOffset = currentNode.getEndOffset();
                // A paragraph whose end does not pass the current offset would repeat the same
                // lookup forever, so the walk steps one offset instead. The undo and redo walks
                // below use the same rule, so all three visit the same paragraphs for an unchanged
                // document.
                if (nextOffset <= currentOffset) {
                    if (debugLogging) {
                        Log.w("PrintWord", "handleParagraphAlignment: zero-length paragraph at offset " + currentOffset
                                + ", forcing increment");
                    }
                    currentOffset += 1;
                } else {
                    currentOffset = nextOffset;
                }
            }

            undoStack.add(alignmentOperation);

            // Current page edit attributes are cleared only when the selection starts on such an
            // empty line.
            if (hasEmptyLine) {
                clearCurrentPageEditAttributes();

            }

            refreshWordState();

            // Layout is posted 50 ms after the state refresh rather than run inline.
            handler.postDelayed(new LayoutTask(this, 1), 50L);
            onEditOperChange(redoStack.size(), undoStack.size(), null, false);

            if (debugLogging) {
                Log.d("PrintWord", "handleParagraphAlignment: completed, updated " + paragraphCount + " paragraphs");
            }

        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("PrintWord", "handleParagraphAlignment e = " + e.getMessage());
        }
    }

    public final void scaleToCursorForIme(long cursorOffset) {
        APageListView pageListView2 = this.pageListView;
        if (pageListView2 != null && this.pageRoot != null) {
            if (this.debugLogging) {
                Log.w("BugTrace", "scaleToCursorForIme ENTRY cursorOffset=" + cursorOffset + " listH=" + pageListView2.getHeight() + " listW=" + pageListView2.getWidth() + " zoom=" + pageListView2.getZoom() + " imeVisible=" + this.cursorVisible + " needSkip=" + this.enabled);
            }
            if (cursorOffset >= 0) {
                int pageIndex = findPageIndexForOffset(cursorOffset);
                if (pageIndex >= 0) {
                    APageListItem pageListItem = pageListView2.getPageItem(pageIndex);
                    LayoutNode pageLoadingState = this.pageRoot.getPage(pageIndex);
                    Handler renamedHandler = this.handler;
                    // When the target page has no list item or page node yet, the view jumps to it
                    // and then polls. The first check runs at 200 ms, with up to three more 150 ms
                    // apart, so it gives up at about 650 ms. Once both exist, the whole method
                    // runs again against the loaded page.
                    if (pageListItem == null || pageLoadingState == null) {
                        pageListView2.setCurrentPage(pageIndex);
                        if (renamedHandler != null) {
                            // 页面尚未加载时，等待后重试定位
                            renamedHandler.postDelayed(new Runnable() {
                                public int attempts = 0;

                                @Override
                                public final void run() {
                                    // If the view has been detached in the meantime, the retry
                                    // chain ends silently.
                                    if (PrintWord.this.isViewAttached()) {
                                        APageListItem p = PrintWord.this.pageListView != null ? PrintWord.this.pageListView.getPageItem(pageIndex) : null;
                                        PageNode s = PrintWord.this.pageRoot != null ? PrintWord.this.pageRoot.getPage(pageIndex) : null;
                                        if (p != null && s != null) {
                                            Log.d("TAG_136", "scaleToCursorForIme: 页面跳转完成，重新执行定位");
                                            PrintWord.this.scaleToCursorForIme(cursorOffset);
                                        } else if (this.attempts < 3) {
                                            this.attempts++;
                                            Log.d("TAG_136", "scaleToCursorForIme: 等待页面加载，重试 " + this.attempts + "/3");
                                            Handler retryHandler = PrintWord.this.handler;
                                            if (retryHandler != null) {
                                                retryHandler.postDelayed(this, 150);
                                            }
                                        } else {
                                            Log.w("TAG_136", "scaleToCursorForIme: 页面加载超时，放弃定位");
                                        }
                                    }
                                }
                            }, 200);
                            return;
                        }
                        // Without a handler, only the page jump happens and no positioning
                        // follows.
                        return;
                    }
                    if (pageIndex != pageListView2.getCurrentIndex()) {
                        pageListView2.setCurrentIndex(pageIndex);
                    }
                    Rectangle rect = modelToView(pageIndex, cursorOffset, new Rectangle(), false);
                    if (rect == null) {
                        return;
                    }
                    // A zero-height caret rectangle is retried with the last modelToView argument
                    // set to true. The first result is kept unless the retry gives a positive
                    // height.
                    if (rect.height <= 0.0d) {
                        Rectangle retry = modelToView(pageIndex, cursorOffset, new Rectangle(), true);
                        if (retry != null && retry.height > 0.0d) {
                            if (this.debugLogging) {
                                Log.w("BugTrace", "scaleToCursorForIme: fallback isBack=true x=" + (double) retry.x + " h=" + (double) retry.height);
                            }
                            rect = retry;
                        }
                    }
                    // Both values are converted to page-local coordinates by removing the page
                    // node's offset. The vertical one also gets 40 extra pixels, and negatives are
                    // clamped to 0.
                    int cursorScrollY = (int) ((double) rect.x - pageLoadingState.x);
                    int cursorScrollY2 = (int) ((double) rect.y - pageLoadingState.y) + 40;
                    if (cursorScrollY < 0) {
                        cursorScrollY = 0;
                    }
                    if (cursorScrollY2 < 0) {
                        cursorScrollY2 = 0;
                    }
                    float zoom = pageListView2.getZoom();
                    int screenH = pageListView2.getMeasuredHeight();
                    // This converts to list-view pixels. With a page-local y of 300, zoom 1.5 and
                    // an item top of -100, it gives 350. On a 600 px tall list that is past the
                    // 300 px midpoint, so a pre-scroll happens.
                    float prePosY = cursorScrollY2 * zoom + pageListItem.getTop();
                    boolean cursorOffScreen = prePosY < 0.0f || prePosY > ((float) screenH);
                    boolean cursorInLowerHalf = prePosY > ((float) screenH) * 0.5f;
                    boolean needPreScroll = cursorOffScreen || cursorInLowerHalf;
                    if (this.debugLogging) {
                        Log.w("BugTrace", "scaleToCursorForIme prePos cursorScreenY=" + prePosY + " screenH=" + screenH + " zoom=" + zoom + " offScreen=" + cursorOffScreen + " lowerHalf=" + cursorInLowerHalf + " preScroll=" + needPreScroll);
                    }
                    if (needPreScroll) {
                        // The adjusting flag is raised before scrolling, and LayoutTask (mode 1) is
                        // posted 1500 ms later.
                        pageListView2.setImeAdjustingLayout(true);
                        pageListView2.scrollToPagePoint(cursorScrollY, cursorScrollY2);
                        if (renamedHandler != null) {
                            renamedHandler.postDelayed(new LayoutTask(this, 1), 1500);
                        }
                    }
                    // The zoom is read again because the pre-scroll may have run in between.
                    float zoom2 = pageListView2.getZoom();
                    this.lastCursorOffset = cursorScrollY;
                    this.mode = cursorScrollY2;
                    // dragging2 is never cleared in this class. Because of that, the listener
                    // keeps the zoom captured on the first call only.
                    if (!this.dragging2) {
                        // 只注册一次窗口插入监听
                        ImeInsetsListener insetsListener = new ImeInsetsListener(this, zoom2);
                        ViewCompat.setOnApplyWindowInsetsListener(pageListView2, insetsListener);
                        this.dragging2 = true;
                    }
                }
            }
        }
    }

    public final void redoParagraphAlignment(EditOperation operation) {
        if (debugLogging) {
            Log.d("PrintWord", "handleParagraphAlignmentRedo: starting redo operation");
        }

        if (this.editorHost == null) {
            Log.w("PrintWord", "handleParagraphAlignmentRedo: saveBean or control is null");
            return;
        }

        try {
            Document document = pageRoot.word.getDocument();
            if (document == null) {
                Log.w("PrintWord", "handleParagraphAlignmentUndo: document is null");
                return;
            }

            long currentOffset = operation.startOffset;
            long endOffset = operation.endOffset;
            int maxIterations = 10000;
            int iterationCount = 0;

            // The stored alignment is reapplied over the stored offset range. Neither stack is
            // touched here.
            while (currentOffset <= endOffset && iterationCount < maxIterations) {
                iterationCount++;
                DocumentNode currentNode = document.getParagraph(currentOffset);
                if (currentNode == null) {
                    break;
                }

                if (currentNode.getAttribute() != null) {
                    AttributeUtil.setAlignment(currentNode.getAttribute(), operation.alignment);
                }

                long nextOffset = currentNode.getEndOffset();
                if (nextOffset <= currentOffset) {
                    if (debugLogging) {
                        Log.w("PrintWord", "handleParagraphAlignmentRedo: zero-length paragraph at offset " + currentOffset
                                + ", forcing increment");
                    }
                    currentOffset += 1;
                } else {
                    currentOffset = nextOffset;
                }
            }

            if (debugLogging) {
                Log.d("PrintWord", "handleParagraphAlignmentRedo: redo operation completed");
            }
            refreshWordState();

        } catch (Exception e) {
            Log.e("PrintWord", "handleParagraphAlignmentRedo: error during redo", e);
            e.printStackTrace();
        }
    }

    public final void refreshHighlight(boolean moveFocus, boolean highlightChanged) {
        if (pageListView == null || handler == null || !isViewAttached()) {
            return;
        }

        EditorControl editorControl = editorHost;
        ControlHolder documentView = pageRoot;
        // When the control's view is not a Word, no highlight is read, and pages are refreshed
        // only if highlightChanged is true.
        if (documentView == null || documentView.getControl() == null || documentView.getControl().getView() == null || !(documentView.getControl().getView() instanceof Word)) {
            if (highlightChanged) {
                if (editorControl != null) {
                    editorControl.reader.pageLoader.refresh();
                }
            }
            return;
        }

        Highlight highlight = ((Word) documentView.getControl().getView()).getHighlight();
        if (highlight != null && highlight.isActive()) {
            long start = highlight.getSelectStart();
            long end = highlight.getSelectEnd();
            // The page list is invalidated only when the highlighted range actually changed, so
            // repeated calls with the same range do no redraw.
            if (start != anchorOffset2 || end != highlightEnd) {
                anchorOffset2 = start;
                highlightEnd = end;
                pageListView.invalidate();
            }
        }

        // Focus placement waits 16 ms and needs both start and end items. Otherwise it falls back
        // to a page refresh, but only when highlightChanged is true.
        if (highlight != null && highlight.isActive() && startItem != null && endItem != null) {
            handler.postDelayed(new FocusLocationUpdater(highlight, this, highlightChanged, moveFocus), 16L);
            return;
        }

        if (highlightChanged && editorControl != null) {
            editorControl.reader.pageLoader.refresh();
        }
    }

    @Override
    public final Rect getPageRect(int pageIndex) {
        ControlHolder documentView = this.pageRoot;
        LayoutNode pageLoadingState = documentView.getPage(pageIndex);
        // This returns the shared bounds2 instance, which is overwritten on every call. Callers
        // that keep the result must copy it.
        Rect outRect = this.bounds2;

        if (pageLoadingState != null) {
            outRect.set(0, 0, pageLoadingState.width, pageLoadingState.height);
        } else {
            // With no page node, the size comes from the first document node's page attributes,
            // scaled by Constants.scale and truncated to int. If that lookup fails, an empty rect
            // is returned.
            try {
                DocumentNode firstNode = documentView.word.getDocument().getParagraph(0L);
                Attribute2 attribute = firstNode.getAttribute();
                float width = AttributeUtil.getPageWidth(attribute) * Constants.scale;
                float height = AttributeUtil.getPageHeight(attribute) * Constants.scale;
                outRect.set(0, 0, (int) width, (int) height);
            } catch (Exception e) {
                e.printStackTrace();
                outRect.setEmpty();
            }
        }
        return outRect;
    }

    public final void undoParagraphAlignment(EditOperation operation) {
        if (debugLogging) {
            Log.d("PrintWord", "handleParagraphAlignmentUndo: starting undo operation");
        }

        if (this.editorHost == null) {
            Log.w("PrintWord", "handleParagraphAlignmentUndo: saveBean or control is null");
            return;
        }

        try {
            Document document = pageRoot.word.getDocument();
            if (document == null) {
                Log.w("PrintWord", "handleParagraphAlignmentUndo: document is null");
                return;
            }

            long currentOffset = operation.startOffset;
            long endOffset = operation.endOffset;
            int maxIterations = 10000;
            int iterationCount = 0;

            // Each paragraph gets back the alignment saved when the edit was applied. Offsets come
            // from that time, so the document must match its state right after the edit.
            while (currentOffset <= endOffset && iterationCount < maxIterations) {
                iterationCount++;
                DocumentNode currentNode = document.getParagraph(currentOffset);
                if (currentNode == null) {
                    break;
                }

                if (currentNode.getAttribute() != null) {
                    byte originalAlign;
                    try {
                        // Unboxing a missing map entry throws, so a paragraph with no recorded
                        // alignment falls into the catch and gets -1.
                        originalAlign = operation.originalAlignments.get(currentNode);
                    } catch (Exception e) {
                        String message = e.getMessage();
                        // 没有保存的对齐方式时使用 -1
                        originalAlign = -1;
                    }

                    AttributeUtil.setAlignment(currentNode.getAttribute(), originalAlign);
                }

                long nextOffset = currentNode.getEndOffset();
                if (nextOffset <= currentOffset) {
                    if (debugLogging) {
                        Log.w("PrintWord", "handleParagraphAlignmentUndo: zero-length paragraph at offset " + currentOffset
                                + ", forcing increment");
                    }
                    currentOffset += 1;
                } else {
                    currentOffset = nextOffset;
                }
            }

            if (debugLogging) {
                Log.d("PrintWord", "handleParagraphAlignmentUndo: undo operation completed");
            }
            refreshWordState();

        } catch (Exception e) {
            Log.e("PrintWord", "handleParagraphAlignmentUndo: error during undo", e);
            e.printStackTrace();
        }
    }

    public final void applyDefaultLayout() {
        applyParagraphList(1);
    }

    public final void undoBoldOperation(TextEditor edit, EditOperation operation) {
        if (operation.getFormatRecords() != null && !operation.getFormatRecords().isEmpty()) {
            // The loop runs over a copy, so it is unaffected if the records list changes while
            // bold ranges are being applied.
            List<String> recordsCopy = new ArrayList<>(operation.getFormatRecords());

            for (String record : recordsCopy) {
                try {
                    // 记录格式为 start:end:bold
                    String[] parts = record.split(":");
                    if (parts.length >= 3) {
                        long start = Long.parseLong(parts[0]);
                        long end = Long.parseLong(parts[1]);
                        // Any text other than "true", ignoring case, parses as false.
                        boolean originalBoldState = Boolean.parseBoolean(parts[2]);

                        if (debugLogging) {
                            Log.d("PrintWord", "undoBoldOperation: Restoring [" + start + "," + end + "] to bold=" + originalBoldState + " (from: " + parts[2] + ")");
                        }

                        edit.applyBoldInRange(start, end, originalBoldState, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "undoBoldOperation: Failed to parse record: " + record, e);
                }
            }
        } else {
            // With no records, the whole range is set to the opposite of the stored bold flag.
            boolean originalBoldState = operation.bold;

            if (debugLogging) {
                Log.d("PrintWord", "undoBoldOperation: Toggling entire range to bold=" + !originalBoldState);
            }

            edit.applyBoldInRange(operation.startOffset, operation.endOffset, !originalBoldState, false);
        }

        // Pages are updated over the full operation range in both branches, even when records
        // cover only parts of it.
        updatePagesAfterEditByRange(operation.startOffset, operation.endOffset);
    }

    /**
     * Indents or outdents every paragraph in the selection as one undoable operation. A list
     * paragraph that starts its list shifts its whole level through adjustSameLevelListIndent. Any
     * other list paragraph changes its level, clamped to 0..8. A non-list paragraph moves its left
     * indent by 360, clamped to 0..maxLeftIndent. For example, with a max of 720, 500 becomes 720
     * rather than 860, and 200 outdented becomes 0 rather than -160.
     */
    public final void handleParagraphIndent(boolean increaseIndent) {
        if (debugLogging) Log.d("PrintWord", "handleParagraphIndent: increaseIndent=" + increaseIndent
                + ", adjustLeft=" + (true)
                + ", adjustRight=" + (false));

        if (editorHost == null || pageRoot == null) {
            Log.w("PrintWord", "handleParagraphIndent: control or pageRoot is null");
            return;
        }

        try {
            Document document = pageRoot.word.getDocument();
            if (document == null) return;

            // 获取选中区域
            long[] selectArea = getSelectArea();
            long startOffset = selectArea[0];
            long endOffset = selectArea[1];
            // -1 in either slot means there is no usable selection; nothing is recorded.
            if (startOffset == -1 || endOffset == -1) return;

            // 第一阶段：准备操作对象
            EditOperation op = new EditOperation();
            op.startOffset = startOffset;
            op.endOffset = endOffset;
            // Redo reads the direction back from the sign of this value, so it must stay nonzero.
            op.indentDelta = increaseIndent ? 360 : -360;
            op.paragraphOp = true;
            // 4097：段落缩进操作
            op.type = 4097;

            // 获取文档索引
            try {
                // A failed or throwing index lookup leaves startIndex at -1; the indent still goes
                // ahead.
                int startPoiIndex = document.getPoiIndex(startOffset);
                int endPoiIndex = document.getPoiIndex(endOffset);
                if (startPoiIndex >= 0 && endPoiIndex >= 0) {
                    op.startIndex = startPoiIndex;
                    if (debugLogging) Log.d("PrintWord", "handleParagraphIndent: startPoiIndex-endPoiIndex: " + "[" + startPoiIndex + ", " + endPoiIndex + "]"+" for offset range " + "[" + startOffset + ", " + endOffset + "]");
                } else {
                    op.startIndex = -1;
                    if (debugLogging) Log.w("PrintWord", "handleParagraphIndent: fail get Index: " + "startIndex=" + startPoiIndex + ", endIndex=" + endPoiIndex);
                }
            } catch (Exception e) {
                op.startIndex = -1;
                if (debugLogging) Log.w("PrintWord", "handleParagraphIndent: fail get Index: e="+e.getMessage());
            }

            // 已由同级列表缩进处理过的段落
            HashSet<DocumentNode> processedParagraphs = new HashSet<>();
            // 标记是否因达到上限而无法继续缩进
            int grayNotice = 0;

            // 第二阶段：更改对应当前段落属性
            int iCount = 0;
            final int max = 10000;
            // The 10000 cap ends the walk even if paragraph offsets stop advancing.
            while (startOffset <= endOffset && iCount < max) {
                iCount++;
                // 获取当前段落
                DocumentNode paragraph = document.getParagraph(startOffset);
                // Stops at the first node without attributes; later paragraphs in the range stay
                // unchanged but the operation is still pushed.
                if (paragraph == null || paragraph.getAttribute() == null) break;

                // 记录原始左右缩进
                int leftIndent = AttributeUtil.INSTANCE.getLeftIndent(paragraph.getAttribute());
                int rightIndent = AttributeUtil.INSTANCE.getRightIndent(paragraph.getAttribute());
                // Originals are stored before any change so undo can put them back. Both maps keep
                // visit order.
                op.leftIndents.put(paragraph, leftIndent);
                op.rightIndents.put(paragraph, rightIndent);

                // 先看列表格式
                int listId = AttributeUtil.INSTANCE.getListId(paragraph.getAttribute());
                int listLevel = AttributeUtil.INSTANCE.getListLevel(paragraph.getAttribute());
                boolean inListChecked = (listId >= 0 && listLevel >= 0);
                // adjustSameLevelListIndent adds the paragraphs it changes to this set. This keeps
                // a second selected paragraph of the same list from being shifted again.
                if (inListChecked && processedParagraphs.contains(paragraph)) {
                    // 已处理过的段落只记录当前左缩进
                    op.leftIndent = AttributeUtil.INSTANCE.getLeftIndent(paragraph.getAttribute());
                } else if (inListChecked) {

                    // 检查是否是该列表的第一个段落
                    boolean isFirstInList = false;
                    // Walks backwards paragraph by paragraph. The same list id means this is not
                    // the first item. A non-list paragraph, or reaching offset 0, means it is the
                    // first. Paragraphs of other lists and nodes without attributes are stepped
                    // over.
                    if (paragraph.getAttribute() != null) {
                        int listIdTmp = AttributeUtil.INSTANCE.getListId(paragraph.getAttribute());
                        if (listIdTmp >= 0) {
                            isFirstInList = true;
                            long paragraphStart = paragraph.getStartOffset();
                            if (paragraphStart > 0) {
                                int checkCount = 0;
                                long prevOffset = paragraphStart - 1;
                                while (prevOffset >= 0 && checkCount++ < max) {
                                    DocumentNode prevNode = document.getParagraph(prevOffset);
                                    if (prevNode == null) {
                                        break;
                                    }
                                    if (prevNode.getAttribute() == null) {
                                        // 跳到更前一个偏移
                                        long newPrev = prevNode.getStartOffset();
                                        if (newPrev <= 0) break;
                                        prevOffset = newPrev - 1;
                                        continue;
                                    }

                                    int prevListId = AttributeUtil.INSTANCE.getListId(prevNode.getAttribute());

                                    if (prevListId == listIdTmp) {
                                        // 找到相同列表ID的前一个段落，说明不是第一个
                                        isFirstInList = false;
                                        break;
                                    } else if (prevListId < 0) {
                                        // 前面不是任何列表，说明当前段落是列表的开始
                                        break;
                                    }

                                    long newPrev = prevNode.getStartOffset();
                                    if (newPrev <= 0) break;
                                    prevOffset = newPrev - 1;
                                }
                            }
                        }
                    }

                    // A false return marks that the level could not move further.
                    if (isFirstInList) {
                        // 列表第一段：按同级列表调整缩进
                        if (!adjustSameLevelListIndent(document, increaseIndent, op.indentDelta, listId, listLevel, op, processedParagraphs)) {
                            grayNotice = 1;
                        }
                    } else {
                        // 不是列表的第一个段落时调整列表级别，并记录原级别方便undo恢复
                        op.listLevels.put(paragraph, listLevel);

                        if (increaseIndent) {
                            // 策略1：增加缩进，列表级别+1，超过最大8则不变
                            int newListLevel = Math.min(8, listLevel + 1);
                            if (newListLevel != listLevel) {
                                AttributeUtil.INSTANCE.setListLevel(paragraph.getAttribute(), newListLevel);
                                // Called only when the level really changed.
                                clearNumberAttributes(document, listId);
                            }else{
                                grayNotice = 1;
                            }
                        } else {
                            // 策略2：减少缩进，列表级别-1，为负数则等于0
                            int newListLevel = Math.max(0, listLevel - 1);
                            if (newListLevel != listLevel) {
                                AttributeUtil.INSTANCE.setListLevel(paragraph.getAttribute(), newListLevel);
                                clearNumberAttributes(document, listId);
                            }else{
                                grayNotice = 1;
                            }
                        }
                        // 记录当前左缩进
                        op.leftIndent = leftIndent;
                    }
                }

                // List paragraphs never get their left indent changed here.
                if (!inListChecked){
                    int newLeftIndent = leftIndent + op.indentDelta;
                    newLeftIndent = Math.max(0, newLeftIndent);

                    // 计算最大允许的左缩进值，确保至少留出空间给一个字符
                    int maxLeftIndent = calculateMaxLeftIndent(document, startOffset, rightIndent);

                    // 如果是增加缩进且已达到最大值，则跳过该段落
                    if (increaseIndent && leftIndent >= maxLeftIndent) {
                        if (debugLogging) Log.d("PrintWord", "handleParagraphIndent: left indent already at maximum (" + leftIndent + " >= " + maxLeftIndent + "), not increasing further");
                        grayNotice = 1;
                        op.leftIndent = leftIndent;
                    } else {
                        if (newLeftIndent > maxLeftIndent) {
                            // 如果计算后的值超过最大允许值，则设置为最大允许值
                            if (debugLogging) Log.d("PrintWord", "handleParagraphIndent: capping left indent from " + newLeftIndent + " to max " + maxLeftIndent);
                            newLeftIndent = maxLeftIndent;
                        }

                        AttributeUtil.INSTANCE.setLeftIndent(paragraph.getAttribute(), newLeftIndent);
                        op.leftIndent = newLeftIndent;
                        if (debugLogging) Log.d("PrintWord", "handleParagraphIndent: paragraph at offset=" + startOffset + ", oldLeftIndent=" + leftIndent + ", newLeftIndent=" + newLeftIndent);
                    }
                }

                // 移动到下一个段落
                long lastOffset = paragraph.getEndOffset() + 1;
                startOffset = lastOffset;
            }

            // 添加到撤销栈
            undoStack.add(op);

            // 检查是否达到左缩进最大值（至少保留一个字符的空间）
            if (debugLogging && grayNotice == 1) {
                Log.w("PrintWord", "handleParagraphIndent: Some paragraphs have reached the maximum indent limit. No further indentation is allowed to ensure at least one character remains visible.");
            }

            // 更新状态
            refreshWordState();
            // Refreshes the undo and redo counts after the push.
            onEditOperChange(redoStack.size(), undoStack.size(), null, false);
            
            if (debugLogging) Log.d("PrintWord", "handleParagraphIndent: completed");
        } catch (Exception e) {
            // Every failure is only logged; attributes changed before it stay changed.
            Log.e("PrintWord", "handleParagraphIndent: error", e);
            e.printStackTrace();
        }
    }

    /**
     * Restores font colors from records of the form "start:end:color", e.g. "10:25:255" recolors
     * 10..25 with 255. Records with fewer than three parts are skipped silently. Unparsable ones
     * are logged and skipped without stopping the rest. Pages in the operation's range are
     * refreshed even when there are no records.
     */
    public final void undoFontColor(TextEditor editor, EditOperation op) {
        // 记录格式为 "起始:结束:颜色"
        if (op.getFormatRecords() != null && !op.getFormatRecords().isEmpty()) {
            List<String> recordsCopy = new ArrayList<>(op.getFormatRecords());
            for (String record : recordsCopy) {
                try {
                    String[] parts = record.split(":");
                    if (parts.length >= 3) {
                        long segStart = Long.parseLong(parts[0]);
                        long segEnd = Long.parseLong(parts[1]);
                        int originalColor = Integer.parseInt(parts[2]);
                        if (debugLogging) Log.d("PrintWord", "undoFontColorOperation: Restoring [" + segStart + "," + segEnd + "] to color=" + originalColor);
                        editor.applyFontColorInRange(segStart, segEnd, originalColor, false);
                    }
                } catch (Exception inner) {
                    Log.e("PrintWord", "undoFontColorOperation: Failed to parse record: " + record, inner);
                }
            }
        } else {
            Log.w("PrintWord", "undoFontColorOperation: No origin color data");
        }
        updatePagesAfterEditByRange(op.startOffset, op.endOffset);
    }

    /**
     * Reapplies a paragraph indent from the stored originals rather than from stored results. The
     * same clamping as the first edit gives the same outcome if layout limits are unchanged.
     */
    public final void redoParagraphIndent(EditOperation op) {
        if (debugLogging) Log.d("PrintWord", "handleParagraphIndentRedo: starting redo operation");
        
        if (editorHost == null || pageRoot == null) {
            Log.w("PrintWord", "handleParagraphIndentRedo: invalid parameters");
            return;
        }
        
        try {
            // 获取文档
            Document document = pageRoot.word.getDocument();
            if (document == null) {
                Log.w("PrintWord", "handleParagraphIndentRedo: document is null");
                return;
            }
            
            // 恢复操作参数
            int indentDelta = op.indentDelta;
            // A delta of 0 would count as an outdent.
            boolean increaseIndent = indentDelta > 0;
            LinkedHashMap<DocumentNode, Integer> leftIndents = op.leftIndents;
            LinkedHashMap<DocumentNode, Integer> listLevels = op.listLevels;
            HashSet<Integer> modifiedListIds = new HashSet<>();

            // 第一步：重新应用列表级别并清理列表编号属性
            if (op.paragraphOp && listLevels != null) {
                for (Map.Entry<DocumentNode, Integer> entry : listLevels.entrySet()) {
                    DocumentNode paragraph = entry.getKey();
                    Integer originalListLevel = entry.getValue();

                    if (paragraph == null || paragraph.getAttribute() == null || originalListLevel == null) {
                        continue;
                    }
                    
                    // 重新计算级别：增加缩进+1，减少缩进-1
                    int targetListLevel = increaseIndent ? Math.min(8, originalListLevel + 1) : Math.max(0, originalListLevel - 1);
                    
                    // 更新属性
                    if (targetListLevel != originalListLevel) {
                        AttributeUtil.INSTANCE.setListLevel(paragraph.getAttribute(), targetListLevel);

                        // 获取并标记列表ID为需要清理
                        int listId = AttributeUtil.INSTANCE.getListId(paragraph.getAttribute());
                        if (listId >= 0) {
                            modifiedListIds.add(listId);
                        }
                    }
                    
                    if (debugLogging) Log.d("PrintWord", "handleParagraphIndentRedo: listLevel " + originalListLevel + " -> " + targetListLevel + " offset=" + paragraph.getStartOffset());
                }
                
                // 清理所有相关列表ID的数字属性
                for (int listId : modifiedListIds) {
                    clearNumberAttributes(document, listId);
                }
            }
            
            // 只对未调整列表级别的段落重新应用左缩进
            if (op.paragraphOp && leftIndents != null) {
                for (Map.Entry<DocumentNode, Integer> entry : leftIndents.entrySet()) {
                    DocumentNode paragraph = entry.getKey();
                    Integer savedLeftIndent = entry.getValue();
                    
                    if (paragraph == null || paragraph.getAttribute() == null) {
                        continue;
                    }
                    
                    // 跳过调整过列表级别的段落，不改变其左缩进
                    if (savedLeftIndent == null || (listLevels != null && listLevels.containsKey(paragraph))) {
                        continue;
                    }
                    
                    // 计算左缩进最大值
                    int currentRightIndent = AttributeUtil.INSTANCE.getRightIndent(paragraph.getAttribute());
                    int rightIndentForLimit = currentRightIndent;
                    int maxLeftIndent = calculateMaxLeftIndent(document, paragraph.getStartOffset(), rightIndentForLimit);

                    int targetLeftIndent;
                    if (increaseIndent) {
                        // 增加缩进：已在最大值则跳过
                        if (savedLeftIndent >= maxLeftIndent) {
                            continue;
                        }
                        targetLeftIndent = Math.min(maxLeftIndent, savedLeftIndent + indentDelta);
                    } else {
                        // 减少缩进
                        targetLeftIndent = Math.max(0, savedLeftIndent + indentDelta);
                    }
                    
                    if (targetLeftIndent != savedLeftIndent) {
                        AttributeUtil.INSTANCE.setLeftIndent(paragraph.getAttribute(), targetLeftIndent);
                        // Only paragraphs still in a list get attribute 4117 set.
                        if (AttributeUtil.INSTANCE.getListId(paragraph.getAttribute()) >= 0) {
                            paragraph.getAttribute().setAttribute((short) 4117, 1);
                        }
                        // Ends holding the value of the last paragraph that changed.
                        op.leftIndent = targetLeftIndent;
                        if (debugLogging) Log.d("PrintWord", "handleParagraphIndentRedo: leftIndent " + savedLeftIndent + " -> " + targetLeftIndent + " offset=" + paragraph.getStartOffset());
                    }
                }
            }
            
            if (debugLogging) Log.d("PrintWord", "handleParagraphIndentRedo: redo operation completed");
            refreshWordState();
            
        } catch (Exception e) {
            Log.e("PrintWord", "handleParagraphIndentRedo: error during redo", e);
            e.printStackTrace();
        }
    }

    public final void undoFontName(TextEditor editor, EditOperation op) {
        // 记录格式为 "起始:结束:字体索引"
        if (op.getFormatRecords() != null && !op.getFormatRecords().isEmpty()) {
            List<String> recordsCopy = new ArrayList<>(op.getFormatRecords());
            for (String record : recordsCopy) {
                try {
                    String[] parts = record.split(":");
                    if (parts.length >= 3) {
                        long segStart = Long.parseLong(parts[0]);
                        long segEnd = Long.parseLong(parts[1]);
                        int originalFontIndex = Integer.parseInt(parts[2]);
                        if (debugLogging) Log.d("PrintWord", "undoFontNameOperation: Restoring [" + segStart + "," + segEnd + "] to fontIndex=" + originalFontIndex);
                        editor.applyFontNameInRange(segStart, segEnd, originalFontIndex, false);
                    }
                } catch (Exception inner) {
                    Log.e("PrintWord", "undoFontNameOperation: Failed to parse record: " + record, inner);
                }
            }
        } else {
            Log.w("PrintWord", "undoFontNameOperation: No origin font data");
        }
        updatePagesAfterEditByRange(op.startOffset, op.endOffset);
    }

    /**
     * Pushes an edit onto the undo stack and empties the redo stack. A delete can instead merge
     * into the previous delete. Backspace: last deleted "c" at [5,6], new deletes "b" at [4,5];
     * since 5 == last.startOffset the entry becomes "bc" at [4,6]. Forward delete: both start at
     * 5, so the text is appended and the end offset is taken from the new op.
     */
    public final void addTextEditOperation(EditOperation op) {
        // 将新操作添加到undo栈
        // 1) 若为删除操作（16385），尝试与上一条删除做“连续删除合并”
        if (op.type == 16385 && !undoStack.isEmpty()) {
            EditOperation last = (EditOperation) undoStack.get(undoStack.size() - 1);
            // 基础判定：两次都是删除、非忽略、有被删文本且不含换行，位置索引相同
            if (last != null && last.type == 16385
                    && !last.ignored && !op.ignored
                    && last.deletedText != null && !last.deletedText.isEmpty()
                    && op.deletedText != null && !op.deletedText.isEmpty()
                    && !containsLineBreak(last.deletedText)
                    && !containsLineBreak(op.deletedText)
                    && last.startIndex == op.startIndex
                    && last.pageIndex == op.pageIndex
                    && last.blockIndex == op.blockIndex) {
                // 时间窗与长度检查，避免跨越较长停顿将不同动作误并
                long dt = op.timestamp - last.timestamp;
                // A negative gap, more than 1500 ms, or more than 200 combined characters starts a
                // new entry instead.
                if (dt >= 0 && dt <= 1500
                        && last.deletedText.length() + op.deletedText.length() <= 200) {
                    // 规则1：Backspace 连续删除（光标在右侧）：new.endOffset == last.startOffset 且 new.startOffset < new.endOffset
                    boolean isBackspace = (op.endOffset == last.startOffset) && (op.startOffset < op.endOffset);
                    // 规则2：前向删除（Delete） 连续删除（光标在左侧）：new.startOffset == last.startOffset 且 new.endOffset > new.startOffset
                    boolean isForwardDelete = (op.startOffset == last.startOffset) && (op.endOffset > op.startOffset);
                    if (isBackspace || isForwardDelete) {
                        if (isBackspace) {
                            // 合并删除文本：把新删除的文本前置到 last.deletedText
                            last.deletedText = op.deletedText + last.deletedText;
                            last.startOffset = op.startOffset;
                            // Backspace extends the range to the left, so only prefix fields move.
                            // They are replaced only when the new op carries them.
                            if (op.prefixBefore != null) {
                                last.prefixBefore = op.prefixBefore;
                            }
                            if (op.prefixAfter != null) {
                                last.prefixAfter = op.prefixAfter;
                            }
                            // Backspace 模式：new 在左，last 在右
                            mergeContent(last, op, true);
                        } else {
                            // 合并删除文本：把新删除的文本追加到 last.deletedText 之后
                            last.deletedText = last.deletedText + op.deletedText;
                            last.endOffset = op.endOffset;
                            // Forward delete extends the range to the right, so only suffix fields
                            // move.
                            if (op.suffixBefore != null) {
                                last.suffixBefore = op.suffixBefore;
                            }
                            if (op.suffixAfter != null) {
                                last.suffixAfter = op.suffixAfter;
                            }
                            // Forward Delete 模式：new 在右，last 在左
                            mergeContent(last, op, false);
                        }
                        // 更新时间戳与快照
                        last.timestamp = op.timestamp;
                        // Keeps the snapshot in step with the merged text so undo restores all of
                        // it.
                        if (last.snapshot != null) {
                            last.snapshot.text = last.deletedText;
                            last.snapshot.extra = last.extraText;
                        }
                        Log.w("BugTrace", "addTextEditOperation: MERGE delete prev=["
                                + last.startOffset + "," + last.endOffset + "], deleted.len=" + last.deletedText.length()
                                + ", mode=" + (isBackspace ? "BACKSPACE" : "FORWARD"));
                        // A merge counts as a new edit, so redo history is dropped as well.
                        redoStack.clear();

                        if (debugLogging) Log.d("PrintWord", "addTextEditOperation: MERGED into prev, undo size=" + undoStack.size());
                        if (editorHost != null) {
                            EditOperation toolbarLastOp = undoStack.isEmpty() ? null :
                                    (EditOperation) undoStack.get(undoStack.size() - 1);
                            editorHost.view.toolbar.updateCounts(redoStack.size(), undoStack.size());
                            updateInfoAfterDelete(toolbarLastOp);
                        }
                        // The merged op is not pushed; the stack size stays the same.
                        return;
                    }
                }
            }
        }
        // 2) 常规推入
        undoStack.add(op);

        if (debugLogging) {
            Log.d("PrintWord", "addTextEditOperation: push op=" + op.type +
                    ", start=" + op.startOffset + ", end=" + op.endOffset +
                    ", deleted='" + op.deletedText + "', insert='" + op.insertedText + "'");
            Log.d("PrintWord", "addTextEditOperation: undo size=" + undoStack.size() + ", redo size=" + redoStack.size());
        }
        
        // 清空redo栈，因为新操作后之前的redo记录被丢弃
        redoStack.clear();

        if (debugLogging) Log.d("PrintWord", "addTextEditOperation: cleared redo stack");

        // 限制undo栈大小
        if (undoStack.size() > 100) {
            // Push comes before the cap check, so at 100 entries the oldest is dropped and the
            // size stays 100.
            undoStack.remove(0);
        }
        
        if (editorHost != null) {
            editorHost.view.toolbar.updateCounts(redoStack.size(), undoStack.size());
            // Runs for every pushed type, not only deletes.
            updateInfoAfterDelete(op);
        }
    }

    /**
     * Undoes a paragraph indent in order: list levels first, then one clearNumberAttributes per
     * affected list, then left and right indents. Every recorded paragraph gets its original
     * values back, list ones included. Any failure is only logged.
     */
    public final void undoParagraphIndent(EditOperation op) {
        if (debugLogging) Log.d("PrintWord", "handleParagraphIndentUndo: starting undo operation");
        
        if (editorHost == null || pageRoot == null) {
            Log.w("PrintWord", "handleParagraphIndentUndo: invalid parameters");
            return;
        }
        
        try {
            // 获取文档
            Document document = pageRoot.word.getDocument();
            if (document == null) {
                Log.w("PrintWord", "handleParagraphIndentUndo: document is null");
                return;
            }
            
            // 恢复操作参数
            LinkedHashMap<DocumentNode, Integer> leftIndents = op.leftIndents;
            LinkedHashMap<DocumentNode, Integer> rightIndents = op.rightIndents;
            LinkedHashMap<DocumentNode, Integer> listLevels = op.listLevels;
            HashSet<Integer> modifiedListIds = new HashSet<>();

            // 第一步：先恢复列表级别（如果有的话）并清除旧的列表属性
            if (listLevels != null) {
                for (Map.Entry<DocumentNode, Integer> entry : listLevels.entrySet()) {
                    DocumentNode paragraph = entry.getKey();
                    Integer originalListLevel = entry.getValue();

                    if (paragraph == null || paragraph.getAttribute() == null || originalListLevel == null) {
                        continue;
                    }

                    // 恢复原始级别
                    AttributeUtil.INSTANCE.setListLevel(paragraph.getAttribute(), originalListLevel);

                    // 获取并标记列表ID为需要清理
                    int listId = AttributeUtil.INSTANCE.getListId(paragraph.getAttribute());
                    if (listId >= 0) {
                        modifiedListIds.add(listId);
                    }

                    if (debugLogging) Log.d("PrintWord", "handleParagraphIndentUndo: restored listLevel to " + originalListLevel + " offset=" + paragraph.getStartOffset());
                }
            }

            // 清理所有相关列表ID的数字属性
            for (int listId : modifiedListIds) {
                clearNumberAttributes(document, listId);
            }

            // 第二步：恢复左缩进，保存的是原始值
            if (leftIndents != null) {
                for (Map.Entry<DocumentNode, Integer> entry : leftIndents.entrySet()) {
                    DocumentNode paragraph = entry.getKey();
                    Integer originalLeftIndent = entry.getValue();

                    if (paragraph == null || paragraph.getAttribute() == null || originalLeftIndent == null) {
                        continue;
                    }

                    // 直接恢复到原始左缩进值
                    AttributeUtil.INSTANCE.setLeftIndent(paragraph.getAttribute(), originalLeftIndent);

                    if (debugLogging) Log.d("PrintWord", "handleParagraphIndentUndo: restored leftIndent=" + originalLeftIndent + " offset=" + paragraph.getStartOffset());
                }
            }
            
            // 恢复右缩进（如果有的话）
            if (rightIndents != null) {
                for (Map.Entry<DocumentNode, Integer> entry : rightIndents.entrySet()) {
                    DocumentNode paragraph = entry.getKey();
                    Integer originalRightIndent = entry.getValue();

                    if (paragraph == null || paragraph.getAttribute() == null || originalRightIndent == null) {
                        continue;
                    }

                    // 直接恢复到原始右缩进值
                    AttributeUtil.INSTANCE.setRightIndent(paragraph.getAttribute(), originalRightIndent);

                    if (debugLogging) Log.d("PrintWord", "handleParagraphIndentUndo: restored rightIndent=" + originalRightIndent + " offset=" + paragraph.getStartOffset());
                }
            }
            if (debugLogging) Log.d("PrintWord", "handleParagraphIndentUndo: undo operation completed");
            refreshWordState();
            
        } catch (Exception e) {
            Log.e("PrintWord", "handleParagraphIndentUndo: error during undo", e);
            e.printStackTrace();
        }
    }

    /**
     * The background is mirrored onto pageListView when it exists, so the page list is not drawn
     * over the frame's background in a different color.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        View view = pageListView;
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        View view = pageListView;
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        View view = pageListView;
        if (view != null) {
            view.setBackgroundResource(resid);
        }
    }

    /**
     * Writes the static PictureKit.INSTANCE, so the setting applies to every view that reads it,
     * not just this one.
     */
    @Override
    public void setDrawPictrue(boolean draw) {
        PictureKit kit = PictureKit.INSTANCE;
        kit.enabled = draw;
    }

    public void setFitSize(int mode) {
        pageListView.setFitSize(mode);
    }

    public void setFocusLocation(boolean focus) {
        updateFocusLocation(focus, false);
    }

    /**
     * Restores font sizes from the operation's "start:end:originSize" records, one range per
     * record. The origin records must be an ArrayDeque: any other Queue makes the cast throw
     * ClassCastException. The affected range is always redrawn, even when nothing was restored.
     */
    public final void undoFontSize(TextEditor textEditor, EditOperation operation) {
        Queue<String> originValues = operation.getFormatRecords();
        boolean debug = this.debugLogging;
        if (originValues != null && !((ArrayDeque) operation.getFormatRecords()).isEmpty()) {
            // The loop works on a copy, so applying a size cannot disturb iteration over the
            // operation's own queue.
            List<String> recordsCopy = new ArrayList<String>(operation.getFormatRecords());

            for (String record : recordsCopy) {
                try {
                    // each record is "start:end:originSize"
                    String[] parts = record.split(":");
                    // Records with fewer than three fields are skipped without a log. A record
                    // that fails to parse is logged, and the remaining records still run.
                    if (parts.length >= 3) {
                        long startPos = Long.parseLong(parts[0]);
                        long endPos = Long.parseLong(parts[1]);
                        float originSize = Float.parseFloat(parts[2]);

                        if (debug) {
                            Log.d(
                                    "PrintWord", "undoFontSizeOperation: Restoring ["
                                    + startPos + "," + endPos + "] to size=" + originSize);
                        }
                        textEditor.applyFontSizeInRange(startPos, endPos, originSize, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "undoFontSizeOperation: Failed to parse record: " + record, e);
                }
            }
        } else {

            // With no records, the whole start..end range falls back to originFontSize, but only
            // if that size is positive.
            float originSize = operation.originFontSize;
            if (originSize > 0) {
                if (debug) {
                    Log.d("PrintWord", "undoFontSizeOperation: Restoring entire range to size=" + originSize);
                }
                textEditor.applyFontSizeInRange(operation.startOffset, operation.endOffset, originSize, false);
            } else {
                Log.w("PrintWord", "undoFontSizeOperation: No origin size data");
            }
        }
        updatePagesAfterEditByRange(operation.startOffset, operation.endOffset);
    }

    /**
     * Zooms pageListView from fromZoom to toZoom around an anchor point given in list coordinates.
     * When the caret can be located, its position replaces the anchorX/anchorY passed in. A
     * fromZoom of zero or less means "start from the list's current zoom".
     */
    public final void animateZoom(float fromZoom, float toZoom, int anchorX, int anchorY) {
        APageListView list = pageListView;
        if (list == null) {
            return;
        }
        if (fromZoom <= 0.0f) {
            fromZoom = list.getZoom();
        }
        long cursorOffset = CursorState.getInstance().cursorOffset;
        if (debugLogging) {
            StringBuilder sb = new StringBuilder();
            sb.append("animateZoom ENTRY from=").append(fromZoom)
                    .append(" to=").append(toZoom)
                    .append(" inAnchor=(").append(anchorX).append(",").append(anchorY).append(")")
                    .append(" cursorOffset=").append(cursorOffset)
                    .append(" listH=").append(list.getHeight())
                    .append(" listW=").append(list.getWidth());
            Log.w("BugTrace", sb.toString());
        }
        boolean cursorAnchored = false;

        ControlHolder ph = pageRoot;
        if (cursorOffset >= 0 && ph != null) {
            int pageIdx = findPageIndexForOffset(cursorOffset);
            if (pageIdx >= 0) {
                LayoutNode pg = ph.getPage(pageIdx);
                APageListItem item = list.getPageItem(pageIdx);
                if (pg != null && item != null) {
                    Rectangle lineRect = modelToView(pageIdx, cursorOffset, new Rectangle(), false);
                    // A caret box with no height cannot anchor a zoom, so the box on the other
                    // side of the offset is tried. It is used only if it has a real height.
                    if (lineRect != null && lineRect.height <= 0.0) {
                        // an empty caret box falls back to the box before the offset
                        Rectangle backRect = modelToView(pageIdx, cursorOffset, new Rectangle(), true);
                        if (backRect != null && backRect.height > 0.0) {

                            lineRect = backRect;
                            if (debugLogging) {
                                Log.w("BugTrace", "animateZoom: fallback isBack=true x=" + (double) lineRect.x
                                        + " h=" + (double) lineRect.height);
                            }
                        }
                    }
                    if (lineRect != null) {

                        // Maps the caret from document space into the list: subtract the page
                        // origin, clamp to 0, scale by the zoom, then add the page item's offset.
                        // Example: lineRect.x 150, pg.x 50, zoom 1.5, item left 20 gives anchorX
                        // 100 * 1.5 + 20 = 170.
                        int localX = (int) ((double) lineRect.x - pg.x);
                        int localY = (int) ((double) lineRect.y - pg.y);
                        localX = localX < 0 ? 0 : localX;
                        localY = localY < 0 ? 0 : localY;

                        // The 0.0001 floor keeps a zero zoom from collapsing every anchor onto the
                        // item's corner.
                        float currentZoom = Math.max(list.getZoom(), 0.0001f);
                        anchorX = (int) (localX * currentZoom) + item.getLeft();
                        anchorY = (int) (localY * currentZoom) + item.getTop();
                        cursorAnchored = true;
                    }
                }
            }
        }

        // Differences under 0.001 are applied at once with no animation. A caret-anchored zoom
        // already keeps the caret in place, so the view scrolls to the caret only when no anchor
        // was found.
        if (Math.abs(toZoom - fromZoom) < 0.001f) {
            int finalX = anchorX;
            int finalY = anchorY;
            list.applyZoom(true, finalX, toZoom, finalY);

            long offset = CursorState.getInstance().cursorOffset;
            if (offset >= 0) {
                int pageIdx = findPageIndexForOffset(offset);
                if (pageIdx >= 0) {
                    APageListItem item = list.getPageItem(pageIdx);
                    if (item != null && !cursorAnchored) {
                        scrollToCaretOffset(item, offset);
                    }
                }
            }
            return;
        }
        pageListView.updateSelectionRects(null, null, 0, 0, false, false);
        if (isHighlighted()) {
            Word word = (Word) pageRoot.getControl().getView();
            Highlight highlight = word.getHighlight();
            if (highlight != null) {
                highlight.setVisible(false);
            }
        }

        // The running animation has to be cancelled before the layer type is read below. Its
        // cancel listener puts back inputMode and clears dirty. Doing this later would overwrite
        // the saved layer type with the temporary one.
        ValueAnimator valueAnimator = animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
            animator = null;
        }

        // A layer type other than 2 is saved in inputMode, and dirty is set. Whichever listener
        // runs first (end or cancel) then restores it exactly once. If the list was already at 2,
        // dirty stays false and nothing is restored.
        int currentLayerType = list.getLayerType();
        if (currentLayerType != 2) {
            inputMode = currentLayerType;
            list.setLayerType(2, null);
            dirty = true;
        } else {
            dirty = false;
        }
        pendingZoom = -1.0f;

        ValueAnimator anim = ValueAnimator.ofFloat(fromZoom, toZoom);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(180);
        anim.addUpdateListener(new ZoomAnimationListener(this, anchorX, anchorY));
        // Copied to a final local so the anonymous listener can capture it.
        final boolean cursorAnchoredFinal = cursorAnchored;
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (pageListView == null) {
                    return;
                }

                long cursorPos = CursorState.getInstance().cursorOffset;
                updateTriggerCursorRedraw(cursorPos);

                // The cancel path restores the layer type and drops the animator reference but
                // does no scrolling. A newer zoom, or whatever cancelled this one, owns the
                // position.
                if (dirty) {
                    pageListView.setLayerType(inputMode, null);
                    dirty = false;
                }
                PrintWord.this.animator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                APageListView listView = pageListView;
                if (listView == null) {
                    return;
                }

                // The layer type is restored and the animator cleared before any early return
                // below, so a caret off every page still leaves the list in its original state.
                if (dirty) {
                    listView.setLayerType(inputMode, null);
                    dirty = false;
                }
                PrintWord.this.animator = null;

                long offset = CursorState.getInstance().cursorOffset;
                if (offset < 0) {
                    return;
                }

                int pageIdx = findPageIndexForOffset(offset);
                if (pageIdx < 0) {
                    return;
                }

                APageListItem item = listView.getPageItem(pageIdx);
                if (item == null) {
                    return;
                }

                if (debugLogging) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("animateZoom END listH=").append(listView.getHeight())
                            .append(" zoom=").append(listView.getZoom())
                            .append(" imeVisible=").append(cursorVisible)
                            .append(" pageItem.top=").append(item.getTop())
                            .append(" pageItem.left=").append(item.getLeft());
                    Log.w("BugTrace", sb.toString());
                }

                // cursorVisible picks the keyboard-aware path. Otherwise the view scrolls to the
                // caret only when the zoom was not anchored on it.
                if (cursorVisible) {
                    APageListView view = pageListView;
                    if (view != null && pageRoot != null && offset >= 0) {

                        int imeHeight = 0;
                        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
                        if (insets != null) {
                            WindowInsetsCompat controller = insets;
                            if (controller.isVisible(WindowInsetsCompat.Type.ime())) {
                                imeHeight = controller.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                            }
                        }

                        // With no imeHeight inset the plain scroll to the caret is enough.
                        if (imeHeight <= 0) {

                            scrollToCaretOffset(item, offset);
                        } else {

                            int[] windowLocation = new int[2];
                            view.getLocationInWindow(windowLocation);
                            int viewTopInWindow = windowLocation[1];

                            int rootHeight = view.getRootView().getHeight();
                            int imeTopInWindow = rootHeight - imeHeight;

                            // The usable height runs from the list's top to the top of the inset,
                            // and never exceeds the list height. If the inset covers the whole
                            // list, the full height is used. A 120 px floor keeps the thirds below
                            // meaningful.
                            int available = Math.min(imeTopInWindow - viewTopInWindow, view.getHeight());
                            if (available <= 0) {
                                available = view.getHeight();
                            }
                            available = Math.max(available, 120);

                            int[] pos = PrintWord.this.getScrollPositionForOffset(item.getPageIndex(), offset);
                            if (pos != null) {

                                int pageLocalY = pos[1];
                                float zoom = Math.max(view.getZoom(), 0.0001f);

                                // pos[1] is page-local, so it is scaled by the zoom and offset by
                                // the page item's top to get a list-relative y.
                                float cursorScreenY = item.getTop() + pageLocalY * zoom;

                                // keep the cursor within the upper two thirds of the space above the keyboard
                                int comfortTop = available / 3;
                                int comfortBottom = (2 * available) / 3;

                                if (cursorScreenY <= comfortBottom) {

                                    if (debugLogging) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("ensureCursorVisibleAboveKeyboard SKIP available=").append(available)
                                                .append(" cursorScreenY=").append(cursorScreenY)
                                                .append(" comfort=[").append(comfortTop).append(",").append(comfortBottom).append("]")
                                                .append(" pageLocalY=").append(pageLocalY);
                                        Log.w("BugTrace", sb.toString());
                                    }
                                } else {

                                    // A caret below the band is scrolled so it lands exactly on
                                    // comfortBottom. A negative scrollDelta moves the content up.
                                    int targetY = comfortBottom;
                                    float cursorPageScreenY = pageLocalY * zoom;
                                    int targetTop = (int) (targetY - cursorPageScreenY);
                                    int scrollDelta = targetTop - item.getTop();

                                    if (scrollDelta != 0) {
                                        // Duration is 0.7 ms per pixel, at least 400 ms. Example:
                                        // a 500 px delta gives 350, raised to 400; 1000 px gives
                                        // 700.
                                        int duration = (int) (Math.abs(scrollDelta) * 0.7f);
                                        duration = Math.max(400, duration);

                                        if (debugLogging) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("ensureCursorVisibleAboveKeyboard SCROLL available=").append(available)
                                                    .append(" cursorScreenY=").append(cursorScreenY)
                                                    .append(" comfort=[").append(comfortTop).append(",").append(comfortBottom).append("]")
                                                    .append(" targetY=").append(targetY)
                                                    .append(" scrollDelta=").append(scrollDelta)
                                                    .append(" duration=").append(duration);
                                            Log.w("BugTrace", sb.toString());
                                        }
                                        PageListState scroller = view.gestureState;
                                        if (scroller != null) {
                                            Scroller scroller2 = scroller.scroller;
                                            if (scroller2 != null && scroller.listView != null) {
                                                // startScroll begins at 0,0, so lastX/lastY are
                                                // reset to match before the scroll is posted.
                                                scroller.lastScrollX = 0;
                                                scroller.lastScrollY = 0;
                                                scroller2.startScroll(0, 0, 0, scrollDelta, duration);
                                                scroller.startScrolling();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (!cursorAnchoredFinal) {

                    scrollToCaretOffset(item, offset);
                }

                // The caret is refreshed after the scroll so it is drawn at the new zoom.
                if (editorControl != null) {
                    editorControl.editor.caret.refresh();
                }
                updateTriggerCursorRedraw(offset);
            }
        });
        animator = anim;
        anim.start();
    }

    @Override
    public void setLoadDataListener(LoadDataListener listener) {
        pageRoot.loadDataListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        refreshPageView(pageListView.getCurrentPageView(), null);
    }

    /**
     * Applies list type listType to every paragraph in the selection and pushes one undo entry.
     * listType 0 clears list membership. 1 and 2 create a new list, with ordered set only for 2. A
     * selection with either end at -1 does nothing.
     */
    public final void applyParagraphList(int listType) {
        if (debugLogging) {
            Log.d("PrintWord", "handleParagraphList: listType=" + listType);
        }

        if (editorControl == null || pageRoot == null) {
            Log.w("PrintWord", "handleParagraphList: control or pageRoot is null");
            return;
        }

        try {
            Document document = pageRoot.word.getDocument();
            if (document == null) {
                return;
            }

            long[] range = getSelectArea();
            long startPos = range[0];
            long endPos = range[1];

            if (startPos == -1 || endPos == -1) {
                return;
            }

            EditOperation operation = new EditOperation();
            operation.startOffset = startPos;
            operation.endOffset = endPos;
            operation.listType = listType;
            operation.type = 4109;

            int newListID = -1;
            if (listType > 0) {

                // The ID is the clock in milliseconds modulo 100000, so it is between 0 and 99999.
                // If that ID already has list data, the existing entry is reused unchanged rather
                // than replaced.
                newListID = (int) (System.currentTimeMillis() % 100000);

                ListManager listManage = editorControl.editor.model.getListManager();
                if (listManage != null) {

                    if (listManage.getListData(newListID) == null) {

                        FontEntry newListData = new FontEntry();
                        newListData.id = newListID;
                        newListData.ordered = (listType == 2);

                        SharedText[] listTexts = new SharedText[9];
                        for (int i = 0; i < 9; i++) {
                            SharedText levelText = new SharedText();
                            levelText.startAt = 1;

                            if (listType == 1) {
                                levelText.numberFormat = 0x17;
                                levelText.text = new char[]{0x2022};
                            } else if (listType == 2) {
                                levelText.numberFormat = 0;
                                levelText.text = new char[]{0, '.'};
                            }

                            // Nine levels are built. Each level indents a further 360 with a -360
                            // first-line hang, so level 0 sits at 360 and level 8 at 3240.
                            levelText.indent = (i + 1) * 360;
                            levelText.firstLineIndent = -360;
                            levelText.alignment = 0;
                            levelText.suffix = 0;
                            levelText.restart = 0;
                            listTexts[i] = levelText;
                        }
                        newListData.levels = listTexts;
                        ((LinkedHashMap) listManage.listDataMap).put(newListID, newListData);

                        if (debugLogging) {
                            Log.d("PrintWord", "handleParagraphList: created and registered ListData with ID=" + newListID);
                        }
                    }
                } else if (debugLogging) {
                    Log.w("PrintWord", "handleParagraphList: ListManage is null, cannot register ListData");
                }
            }

            operation.listId = newListID;
            operation.listLevel = 0;

            int maxIterations = 10000;
            int iteration = 0;
            DocumentNode currentPara;
            // steps from one paragraph to the next
            for (long offset = startPos; offset <= endPos && iteration < maxIterations;
                    offset = currentPara.getEndOffset()) {
                iteration++;
                currentPara = document.getParagraph(offset);
                if (currentPara == null || currentPara.getAttribute() == null) {
                    break;
                }

                int origListID = AttributeUtil.getListId(currentPara.getAttribute());
                int origListLevel = AttributeUtil.getListLevel(currentPara.getAttribute());

                // The original ID and level are keyed by paragraph node before being overwritten,
                // so undo can restore each paragraph individually.
                operation.originListIds.put(currentPara, origListID);
                operation.originListLevels.put(currentPara, origListLevel);

                if (listType == 0) {

                    AttributeUtil.setListId(currentPara.getAttribute(), -1);
                    AttributeUtil.setListLevel(currentPara.getAttribute(), -1);

                    if (debugLogging) {
                        Log.d("PrintWord", "handleParagraphList: cleared list for paragraph at offset=" + offset);
                    }
                } else {

                    if (currentPara.getAttribute() != null) {
                        int level = 0;
                        AttributeUtil.setListId(currentPara.getAttribute(), newListID);
                        AttributeUtil.setListLevel(currentPara.getAttribute(), level);

                        if (debugLogging) {
                            Log.d("PrintWord", "handleParagraphList: set list type=" + listType
                                    + ", listID=" + newListID + " for paragraph at offset=" + offset);
                        }
                    } else if (debugLogging) {
                        Log.w("PrintWord", "handleParagraphList: paragraph attribute is null at offset=" + offset);
                    }
                }
            }

            // The entry is pushed even if the loop changed no paragraph. The undo/redo state is
            // refreshed after the document has been redrawn.
            undoStack.add(operation);
            refreshWordState();

            onEditOperChange(redoStack.size(), undoStack.size(), null, false);

            if (debugLogging) {
                Log.d("PrintWord", "handleParagraphList: completed");
            }
        } catch (Exception e) {
            Log.e("PrintWord", "handleParagraphList: error", e);
            e.printStackTrace();
        }
    }

    /**
     * Replays a list operation from its stored start, end, type, ID and level. It leaves undoStack
     * and redoStack as they are.
     */
    public final void redoParagraphList(EditOperation operation) {
        if (debugLogging) {
            Log.d("PrintWord", "handleParagraphListRedo: starting redo operation");
        }

        if (editorControl == null || pageRoot == null) {
            Log.w("PrintWord", "handleParagraphListRedo: invalid parameters");
            return;
        }

        try {
            Document document = pageRoot.word.getDocument();
            if (document == null) {
                Log.w("PrintWord", "handleParagraphListRedo: document is null");
                return;
            }

            long startPos = operation.startOffset;
            long endPos = operation.endOffset;
            int listType = operation.listType;
            int listID = operation.listId;
            int listLevel = operation.listLevel;

            // List data removed since the original edit is rebuilt with the same ID and levels.
            // This only happens for an ID above 0, so an operation whose ID is 0 is replayed
            // without re-registering.
            if (listID > 0 && listType > 0) {
                ListManager listManage = editorControl.editor.model.getListManager();
                if (listManage != null) {
                    if (listManage.getListData(listID) == null) {

                        FontEntry newListData = new FontEntry();
                        newListData.id = listID;
                        newListData.ordered = (listType == 2);

                        SharedText[] listTexts = new SharedText[9];
                        for (int i = 0; i < 9; i++) {
                            SharedText levelText = new SharedText();
                            levelText.startAt = 1;

                            if (listType == 1) {
                                levelText.numberFormat = 0x17;
                                levelText.text = new char[]{0x2022};
                            } else if (listType == 2) {
                                levelText.numberFormat = 0;
                                levelText.text = new char[]{0, '.'};
                            }

                            levelText.indent = (i + 1) * 360;
                            levelText.firstLineIndent = -360;
                            levelText.alignment = 0;
                            levelText.suffix = 0;
                            levelText.restart = 0;
                            listTexts[i] = levelText;
                        }
                        newListData.levels = listTexts;
                        ((LinkedHashMap) listManage.listDataMap).put(listID, newListData);

                        if (debugLogging) {
                            Log.d("PrintWord", "handleParagraphListRedo: re-registered ListData with ID=" + listID);
                        }
                    }
                }
            }

            int maxIterations = 10000;
            int iteration = 0;
            DocumentNode currentPara;
            // Same paragraph walk and 10000-step limit as applyParagraphList.
            for (long offset = startPos; offset <= endPos && iteration < maxIterations;
                    offset = currentPara.getEndOffset()) {
                iteration++;
                currentPara = document.getParagraph(offset);
                if (currentPara == null || currentPara.getAttribute() == null) {
                    break;
                }

                if (listType == 0) {

                    AttributeUtil.setListId(currentPara.getAttribute(), -1);
                    AttributeUtil.setListLevel(currentPara.getAttribute(), -1);

                    if (debugLogging) {
                        Log.d("PrintWord", "handleParagraphListRedo: cleared list");
                    }
                } else {

                    AttributeUtil.setListId(currentPara.getAttribute(), listID);
                    AttributeUtil.setListLevel(currentPara.getAttribute(), listLevel);

                    if (debugLogging) {
                        Log.d("PrintWord", "handleParagraphListRedo: restored list type=" + listType
                                + ", listID=" + listID + ", level=" + listLevel);
                    }
                }
            }

            if (debugLogging) {
                Log.d("PrintWord", "handleParagraphListRedo: redo operation completed");
            }

            refreshWordState();

        } catch (Exception e) {
            Log.e("PrintWord", "handleParagraphListRedo: error during redo", e);
            e.printStackTrace();
        }
    }

    /**
     * Same record scheme as undoFontSize, with "start:end:originColor". There is no whole-range
     * fallback, so an operation without records restores nothing but is still redrawn.
     */
    public final void undoHighlight(TextEditor textEditor, EditOperation operation) {
        if (operation.getFormatRecords() != null && !((ArrayDeque) operation.getFormatRecords()).isEmpty()) {
            List<String> recordsCopy = new ArrayList<String>(operation.getFormatRecords());

            for (String record : recordsCopy) {
                try {
                    // each record is "start:end:originColor"
                    String[] parts = record.split(":");
                    if (parts.length >= 3) {
                        long startPos = Long.parseLong(parts[0]);
                        long endPos = Long.parseLong(parts[1]);
                        int originColor = Integer.parseInt(parts[2]);

                        if (debugLogging) {
                            Log.d("PrintWord", "undoHighlightOperation: Restoring ["
                                    + startPos + "," + endPos + "] to color=" + originColor);
                        }
                        textEditor.applyHighlightColorInRange(startPos, endPos, originColor, false);
                    }
                } catch (Exception e) {
                    Log.e("PrintWord", "undoHighlightOperation: Failed to parse record: " + record, e);
                }
            }
        } else {
            Log.w("PrintWord", "undoHighlightOperation: No origin data, cannot restore highlight");
        }
        updatePagesAfterEditByRange(operation.startOffset, operation.endOffset);
    }

    /**
     * Colors the current selection. Without one, nothing happens.
     */
    public final void setFontColor(int color) {
        long[] range = getCurrentSelectionRange();
        if (range == null) {
            return;
        }
        applyFormatting(range[0], range[1], FormatType.FONT_COLOR, color, true);
    }


    public final void undoItalic(TextEditor job,EditOperation save)
    {
        // 分两条路径处理：按范围恢复 vs 全局切换

        if (save.getFormatRecords() != null && !((ArrayDeque)save.getFormatRecords()).isEmpty())
        {

            // 按范围恢复斜体状态

            ArrayList stateSnapshot = new ArrayList(save.getFormatRecords());

            for (Object o : stateSnapshot)

            {

                String rangeStateStr = (String) o;

                try

                {

                    // Each record has the form "start:end:flag". A record with fewer than three
                    // fields is skipped.
                    String[] rangeState = rangeStateStr.split(":");

                    if (rangeState.length >= 3)

                    {

                        long start = Long.parseLong(rangeState[0]);

                        long end = Long.parseLong(rangeState[1]);

                        // Boolean.parseBoolean yields false for anything other than "true",
                        // ignoring case, so a malformed flag removes italic rather than failing.
                        boolean isItalic = Boolean.parseBoolean(rangeState[2]);


                        if (debugLogging)
                        {

                            Log.d(TAG, "undoItalicOperation: Restoring [" + start + "," + end + "] to italic=" + isItalic + " (from: " + rangeState[2] + ")");

                        }

                        job.applyItalicInRange(start, end, isItalic, false);

                    }

                }

                catch (Exception e)

                {

                    Log.e(TAG, "undoItalicOperation: Failed to parse record: " + rangeStateStr, e);

                }

            }

        }

        else

        {

            // 全局切换斜体

            boolean currentItalic = save.appliedState;

            if (debugLogging) { LogFormatter.appendFlagAndLog(new StringBuilder("undoItalicOperation: Toggling entire range to italic="), !currentItalic, TAG); }

            job.applyItalicInRange(

                    save.startOffset,

                    save.endOffset,

                    !currentItalic,

                    false

            );

        }

        // 修改后刷新视图

        updatePagesAfterEditByRange(save.startOffset, save.endOffset);

    }

    // 运用字体名
    public final boolean applyFontName(int fontNameIndex)
    {
        long []selectionRange=this.getCurrentSelectionRange();

        // 空校验
        if (selectionRange == null)
        {
            // With no selection, nothing is applied and false is returned.
            return false;
        }
        return this.applyFormatting(selectionRange[0],selectionRange[1], FormatType.FONT_NAME, fontNameIndex, true);
    }

    // 取消列表
    public final void undoParagraphList(EditOperation save)
    {
        if (debugLogging)
        {

            Log.d(TAG, "handleParagraphListUndo: starting undo operation");

        }

        if (editorHost == null || pageRoot == null)
        {

            Log.w(TAG, "handleParagraphListUndo: invalid parameters");

            return;

        }


        try
        {

            Document doc = pageRoot.word.getDocument();

            if (doc == null)
            {

                Log.w(TAG, "handleParagraphListUndo: document is null");

                return;

            }

            long selectStart = save.startOffset;

            long selectEnd = save.endOffset;

            // 遍历所有受影响的段落

            long pos = selectStart;

            // Each pass handles one paragraph, so the counter caps the walk at 10000 paragraphs
            // even if offsets stop advancing.
            int safetyCounter = 0;

            final int MAX_ITERATIONS = 10000; // 防止无限循环

            // The end offset is inclusive, so the paragraph containing selectEnd is restored too.
            while (pos <= selectEnd && safetyCounter < MAX_ITERATIONS)
            {

                safetyCounter++;


                // 获取当前段落的节点

                DocumentNode node = doc.getParagraph(pos);

                // A missing paragraph or attribute set ends the walk. Paragraphs already restored
                // keep their restored values.
                if (node == null || node.getAttribute() == null)
                {

                    break;

                }


                // 恢复列表相关属性

                Integer oldListId;
                // The list ID and the list level are restored independently. A paragraph with no
                // saved entry keeps its current value.
                try
                {
                    oldListId = save.originListIds.get(node);
                }
                catch (Exception e)
                {
                    // 没有可用的记录时不恢复
                    oldListId = null;
                }
                if (oldListId != null) {
                    AttributeUtil.INSTANCE.setListId(node.getAttribute(), oldListId);
                    if (debugLogging) {
                        Log.d(TAG, "handleParagraphListUndo: restored list ID to " + oldListId);
                    }
                }


                Integer oldListLevel = null;
                try
                {
                    oldListLevel = save.originListLevels.get(node);
                }
                catch (Exception e)
                {
                    // 没有可用的记录时不恢复
                }

                if (oldListLevel != null)

                {

                    AttributeUtil.INSTANCE.setListLevel(node.getAttribute(), oldListLevel);

                    if (debugLogging) { Log.d(TAG, "handleParagraphListUndo: restored list level to " +oldListLevel); }

                }


                // 移动到下一个段落

                pos = node.getEndOffset();

            }


            if (debugLogging) { Log.d(TAG, "handleParagraphListUndo: undo operation completed"); }


            // 刷新页面视图

            refreshWordState();

        }

        catch (Exception e)

        {

            Log.e(TAG, "handleParagraphListUndo: error during undo", e);

            e.printStackTrace();

        }

    }

    public final void undoStrikeThrough(TextEditor job,EditOperation save)
    {
        // 分两条路径处理：按范围恢复 vs 全局切换


        if (save.getFormatRecords() != null && !((ArrayDeque)save.getFormatRecords()).isEmpty())
        {

            // 按范围恢复删除线状态

            ArrayList stateSnapshot = new ArrayList(save.getFormatRecords());

            for (Object o : stateSnapshot)
            {
                String rangeStateStr = (String) o;
                try
                {
                    String[] rangeState = rangeStateStr.split(":");
                    // Same record layout as italic: "start:end:flag". Shorter records are ignored.
                    if (rangeState.length >= 3)
                    {
                        long start = Long.parseLong(rangeState[0]);
                        long end = Long.parseLong(rangeState[1]);
                        boolean isStrikeThrough = Boolean.parseBoolean(rangeState[2]);
                        if (debugLogging)
                        {
                            Log.d(TAG, "undoStrikeThroughOperation: Restoring [" + start + "," + end + "] to strike=" + isStrikeThrough + " (from: " + rangeState[2] + ")");
                        }
                        job.applyStrikeThroughInRange(start, end, isStrikeThrough, false);

                    }

                }
                catch (Exception e)
                {
                    Log.e(TAG, "undoStrikeThroughOperation: Failed to parse record: " + rangeStateStr, e);

                }

            }

        }
        else
        {
            // 全局切换删除线
            boolean currentStrikeThrough = save.appliedState;
            if (debugLogging) { LogFormatter.appendFlagAndLog(new StringBuilder("undoStrikeThroughOperation: Toggling entire range to strike="), !currentStrikeThrough, TAG); }
            job.applyStrikeThroughInRange(
                    save.startOffset,
                    save.endOffset,
                    !currentStrikeThrough,
                    false
            );
        }
        // 修改后刷新视图
        updatePagesAfterEditByRange(save.startOffset, save.endOffset);
    }

    public final void applyFontSizeAdjustment(long selectStart, long selectEnd, LinkedHashMap sizeMap)//字体大小调整
    {

        if (debugLogging)
        {

            Log.d(TAG, "applyFontSizeAdjustment: start=" + selectStart + ", end=" + selectEnd+ ", map=" + sizeMap);

        }


        try
        {

            Document doc = pageRoot.word.getDocument();

            if (doc == null)
            {

                Log.e(TAG, "applyFontSizeAdjustment: document is null");

                return;

            }

            // 如果结束位置在文档末尾，调整结束位置

            if (selectEnd == doc.getLength() && selectEnd > 0)
            {

                selectEnd = selectEnd - 1;

                if (debugLogging)
                {

                    Log.d(TAG, "applyFontSizeAdjustment: adjusted selectEnd to " + selectEnd);

                }

            }


            if (!MiscUtils.isInstanceSet())
            {
                Log.w(TAG, "applyFontSizeAdjustment: edit module not available");
                return;
            }

            TextEditor job1 = MiscUtils.instance.createTextEditManager(editorHost);
            if (job1 == null)
            {
                Log.e(TAG, "applyFontSizeAdjustment: failed to create TextEditManager");
                return;
            }


            // 第一步：收集所有需要调整的 LeafView 及其原始字体大小

            ArrayList leafViewData = new ArrayList(); // 存储 (fontSize, startOffset, endOffset)

            long pos = selectStart;

            int totalLeafViewCount = 0;

            int tableLeafViewCount = 0;


            while (pos < selectEnd)
            {

                try
                {
                    // Table membership only affects the counts in the debug log.
                    boolean isInTable = isOffsetInTable(pos);

                    // 获取该位置的 LeafView
                    ShapeBase leafView = getLeafViewFromOffset(pos);

                    if (leafView instanceof ShapeBase)
                    {

                        // 获取文本内容
                        String text = leafView.getText();
                        if (ScanHelpers.hasVisibleChars(text))
                        {
                            // 获取字体大小
                            CharAttributes attrs = leafView.style;
                            if (attrs != null)
                            {

                                float originalFontSize = attrs.fontSize;
                                // A positive override size takes precedence over the base size.
                                // Zero or negative means no override.
                                float actualFontSize = attrs.overrideFontSize > 0 ? attrs.overrideFontSize : originalFontSize;

                                // 检查该字体大小是否在映射中

                                Float newFontSize = (Float) sizeMap.get(actualFontSize);

                                // This compares the unboxed values, so a mapping to the same size
                                // is skipped and records nothing.
                                if (newFontSize != null && newFontSize != actualFontSize)
                                {

                                    // 记录这个 LeafView 的信息
                                    long leafViewStart = leafView.element.getStartOffset();
                                    long leafViewEnd = leafView.element.getEndOffset();
                                    // 与选择范围取交集，避免处理超出选择范围的内容
                                    long actualStart = Math.max(leafViewStart, selectStart);
                                    long actualEnd = Math.min(leafViewEnd, selectEnd);

                                    Anchor fontSizeData = new Anchor();

                                    fontSizeData.start = actualStart;
                                    fontSizeData.end = actualEnd;
                                    fontSizeData.fromSize = actualFontSize;
                                    fontSizeData.newSize = newFontSize;
                                    leafViewData.add(fontSizeData);

                                    totalLeafViewCount++;
                                    if (isInTable)
                                    {
                                        tableLeafViewCount++;
                                    }
                                    if (debugLogging)
                                    {
                                        Log.d(TAG, "applyFontSizeAdjustment: recorded adjustment ["
                                                + actualStart + ", " + actualEnd + "] from "
                                                + actualFontSize + " to " + newFontSize
                                                + (isInTable ? " (in table)" : ""));

                                    }

                                }

                            }

                        }

                    }
                    else
                    {
                        // A missing leaf, or one that is not a ShapeBase, advances a single
                        // offset.
                        pos = pos + 1;
                        continue;
                    }
                    // 移动到下一个 LeafView

                    long next = leafView.element.getEndOffset();
                    // If a leaf ends at or before pos, step forward by one so the scan always
                    // makes progress.
                    if (next <= pos)
                    {
                        next = pos + 1;
                    }
                    pos = next;
                }
                catch (Exception e)
                {
                    Log.e(TAG, "applyFontSizeAdjustment: error at offset " + pos, e);
                    // After a failure at one offset, the scan skips just that character and goes
                    // on.
                    pos = pos + 1;
                }
            }

            if (debugLogging)
            {
                Log.d(TAG, "applyFontSizeAdjustment: processed " + totalLeafViewCount + " LeafViews (table: " + tableLeafViewCount + ", normal: " + (totalLeafViewCount - tableLeafViewCount) + ") in range [" + selectStart + ", " + selectEnd + "]");
            }

            // 第二步：对收集到的 LeafView 进行字体大小调整

            if (leafViewData.isEmpty())
            {
                if (debugLogging)
                {

                    Log.w(TAG, "applyFontSizeAdjustment: no font sizes need adjustment");

                }

                return;

            }


            if (debugLogging)
            {

                Log.d(TAG, "applyFontSizeAdjustment: applying " + leafViewData.size() + " adjustments");

            }


            for (Object o : leafViewData)
            {
                Anchor data = (Anchor) o;
                boolean success = job1.applyFontSizeInRange(data.start, data.end, data.newSize);

                if (debugLogging && !success)

                {

                    Log.w(TAG, "applyFontSizeAdjustment: failed to apply font size " + data.newSize + " to range [" + data.start + ", " + data.end + "]");

                }
            }


            // 第三步：创建编辑记录并添加到undo列表
            EditOperation save = new EditOperation();
            save.startOffset = selectStart;
            save.endOffset = selectEnd;
            save.type = 1;
            save.formatCode = FormatType.FONT_SIZE.ordinal();
            for (Object value : leafViewData)
            {
                Anchor data = (Anchor) value;
                // Each record is "start:end:fromSize:newSize", for example "15:25:12.0:14.0".
                // Unlike the style undo records, this format has four fields.
                String fontSizeRecord = data.start + ":" +
                        data.end + ":" +
                        data.fromSize + ":" +
                        data.newSize;
                ((ArrayDeque)save.getFormatRecords()).offer(fontSizeRecord);
            }

            addTextEditOperation(save);

            ThreadLocal xx =BoundaryProbe.currentRange;
            long[] bounds = new long[2];

            bounds[0] = selectStart;

            bounds[1] = selectEnd;

            try
            {
                // The selection bounds are visible through the thread-local only while
                // refreshWordState runs. The finally block clears them, even if the refresh
                // throws, so later refreshes on this thread never see stale bounds.
                xx.set(bounds);
                refreshWordState();
            }
            finally
            {
                xx.remove();
            }
            if (debugLogging)

            {

                Log.d(TAG, "applyFontSizeAdjustment: completed, adjusted " + leafViewData.size() + " ranges");

            }

        }

        catch (Throwable e)

        {

            Log.e(TAG, "applyFontSizeAdjustment: exception occurred", e);

        }
    }

    public final void resetTextEditMode()
    {
        this.applyParagraphList(2);
    }

    public final void undoUnderline(TextEditor job,EditOperation save)
    {
        // 分两条路径处理：按范围恢复 vs 全局切换


        if (save.getFormatRecords() != null && !((ArrayDeque)save.getFormatRecords()).isEmpty())
        {

            // 按范围恢复下划线状态

            ArrayList stateSnapshot = new ArrayList(save.getFormatRecords());

            for (Object o : stateSnapshot)

            {

                String rangeStateStr = (String) o;

                try

                {

                    String[] rangeState = rangeStateStr.split(":");

                    if (rangeState.length >= 3)

                    {

                        long start = Long.parseLong(rangeState[0]);

                        long end = Long.parseLong(rangeState[1]);

                        // The third field is an underline type rather than a flag. Any positive
                        // type turns underline on, and zero or a negative value turns it off. A
                        // non-numeric type is caught below.
                        int savedUnderlineType = Integer.parseInt(rangeState[2]);

                        boolean enable = savedUnderlineType > 0;


                        if (debugLogging)

                        {

                            Log.d(TAG, "undoUnderlineOperation: Restoring [" + start + "," + end + "] to underline=" + enable + " (type: " + savedUnderlineType + ")");

                        }

                        job.applyUnderlineInRange(start, end, enable, false);

                    }

                }

                catch (Exception e)

                {

                    Log.e(TAG, "undoUnderlineOperation: Failed to parse record: "+ rangeStateStr, e);

                }

            }

        }

        else

        {

            // 全局切换下划线

            boolean currentlyUnderline = save.appliedState;

            if (debugLogging) { LogFormatter.appendFlagAndLog(new StringBuilder("undoUnderlineOperation: Toggling entire range to underline="), !currentlyUnderline, TAG); }

            job.applyUnderlineInRange(

                    save.startOffset,

                    save.endOffset,

                    !currentlyUnderline,

                    false

            );
        }
        // 修改后刷新视图

        updatePagesAfterEditByRange(save.startOffset, save.endOffset);
    }
    /**

     * 将格式应用到选中范围 - 使用模型 API
     *
     * @param startOffset 起始位置
     * @param endOffset 结束位置
     * @param ft 格式类型
     * @param value 格式的值
     * @param isAdd 是否添加该格式
     * @return 是否应用成功
     */
    public final boolean applyFormatting(long startOffset, long endOffset, FormatType ft, Integer value,
                                   boolean isAdd)
    {
        try
        {
            if (debugLogging)
            {
                Log.d(TAG, "applyFormattingWithModelAPI: START - type=" + ft + ", range=[" + startOffset + "," + endOffset + "], value=" + value + ", isAdd=" + isAdd);
            }
            if (!MiscUtils.isInstanceSet())
            {
                Log.w(TAG, "applyFormattingWithModelAPI: edit module not available");
                return false;
            }
            EditCallback formattingAPI = null;
            TextEditor job = MiscUtils.instance.createTextEditManager(editorHost);
            if (job == null)
            {
                Log.e(TAG, "applyFormattingWithModelAPI: TextEditManager is null");
                return false;
            }
            formattingAPI = job.getFormattingAPI();
            if (formattingAPI == null)
            {
                Log.e(TAG, "applyFormattingWithModelAPI: FormattingAPI is null");
                return false;
            }
            // 使用统一的格式应用方法
            FormatResult result = formattingAPI.applyFormattingToRange(startOffset, endOffset, ft, value, isAdd);

            if (!result.success)
            {
                // 应用失败
                Log.e(TAG, "applyFormattingWithModelAPI: failed - " + result.errorMessage);
                return false;
            }

            // 记录编辑操作（重要：必须记录到undoList）
            EditOperation saveBean = result.saveBean;
            // If the model returns no edit record, the change still succeeds but adds no undo
            // entry.
            if (saveBean != null)
            {
                this.undoStack.add(saveBean);
                if (debugLogging)
                {
                    Log.d(TAG, "applyFormattingWithModelAPI: added saveBean to undo list, size=" + this.undoStack.size());
                }
            }

            // 更新视图
            updatePagesAfterEditByRange(startOffset, endOffset);

            // 调用编辑回调
            this.onEditOperChange(this.redoStack.size(), this.undoStack.size(), null, false);

            if (debugLogging)
            {
                Log.d(TAG, "applyFormattingWithModelAPI: SUCCESS - processed " +
                        (result.records != null ? result.records.size() : 0) + " leaves");
            }

            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "applyFormattingWithModelAPI: ERROR", e);
            // Any exception makes the call report failure instead of propagating.
            return false;
        }
    }


    // 重做编辑
    public final void redoTextEdit(final EditOperation save)
    {

        if (editorHost == null) return;


        if (debugLogging)
        {

            StringBuilder builder = new StringBuilder("handleTextEditRedo: ENTRY opType=0x")
                    .append(Integer.toHexString(save.type & 0xFFFF)).append(", range=[").append(save.startOffset).append(",");

            BuilderUtil.appendValueAndLog(save.endOffset, "]", "BugTrace", builder);

        }


        // The selection is reset before the redo is posted to the handler.
        this.resetSelection(true);


        // These single-element arrays let the posted lambda update the flags and bounds. The
        // bounds value -1 marks them as not yet set.
        final boolean[] sanityCheckDone = {false};

        final boolean[] matchOk = {false};

        final boolean[] exceptionCaught = {false};

        final long[] selectBounds = {-1, -1};


        // 在 handler 中执行重做
        handler.post(() -> handleTextEditRedo(this, save, selectBounds, matchOk, sanityCheckDone, exceptionCaught));

    }

    /**
     * Re-anchors recorded edit operations after the document text changes. The edited operation is
     * pinned to the given offset first; every other entry in both lists is then re-located, so
     * each later lookup sees the edited one already in place. The whole pass is inside one try, so
     * an exception part-way leaves the remaining entries at their old anchors and is only logged.
     * Does nothing when there is no holder or no document.
     */
    public final void updateContentAnchorsAfterTextEdit(EditOperation bean, long offset) {
        ControlHolder pageRoot = this.pageRoot;
        if (pageRoot == null || pageRoot.word.getDocument() == null) {
            return;
        }
        try {
            Document document = pageRoot.word.getDocument();
            long length = document.getLength();
            saveContentAnchorForAttribute(bean, offset, document);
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
                    saveContentAnchorForAttribute(other, located, document);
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
                } else if (other.type == 16385) {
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
                saveContentAnchorForAttribute(other, fallback, document);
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
                    saveContentAnchorForAttribute(other, located, document);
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
                } else if (other.type == 16385) {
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
                saveContentAnchorForAttribute(other, fallback, document);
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
        applyFormatting(currentSelectionRange[0], currentSelectionRange[1], FormatType.HIGHLIGHT, color, apply);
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
                    .append(Integer.toHexString(bean.type & 0xffff)).append(", range=[").append(bean.startOffset)
                    .append(",");
            LogHelper.logWithLong(bean.endOffset, "], isExist=false", "BugTrace", builder);
        }
        resetSelection(true);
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
                if (pageListView != null) {
                    pageListView.notifyImeCursorChanged();
                }
                lastCursorOffset = cursorOffset;
            }
            // The callee receives the offset one position back; for example, offset 10 is passed
            // as 9.
            getFontInfoFromCursor(offset - 1L);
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
        if (pageRoot == null || pageRoot.word.getDocument() == null) {
            return;
        }
        try {
            ParagraphElement paragraph = pageRoot.word.getDocument().getParagraph(offset);
            boolean debugLog = debug;
            if (paragraph != null && paragraph.getAttribute() != null) {
                int specialIndent = bean.specialIndent;
                Attribute2 attribute = paragraph.getAttribute();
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

    /** Lays the document out again when relayout is set; then the page list is laid out and drawn anew. */
    public final void refreshLayout(boolean relayout, boolean redraw) {
        if (relayout && pageRoot != null && pageRoot.word != null) {
            pageRoot.word.refreshLayout();
        }
        if (pageListView != null) {
            pageListView.requestLayout();
            if (redraw) {
                pageListView.invalidate();
            }
        }
    }

    /** Moves the selection's handles (updateHandles) to the current highlight at once. */
    public final void updateFocusLocation(boolean updateHandles, boolean scrolling) {
        if (!hasWordControl() || pageRoot == null) {
            return;
        }
        Highlight highlight = ((Word) pageRoot.getControl().getView()).getHighlight();
        if (highlight != null) {
            new FocusLocationUpdater(highlight, this, updateHandles, scrolling).run();
        }
    }

    /** Redraws a page item of the list; with a bitmap, that page image is drawn first. */
    public final void refreshPageView(APageListItem item, Bitmap bitmap) {
        if (item == null) {
            return;
        }
        if (bitmap != null) {
            onCurrentPageBitmap(item, bitmap);
        }
        item.invalidate();
    }

    /** Touches are held back while a save runs (MainHandler sets saving from 1015 to 1016/1017). */
    public final boolean isEventBlocked() {
        return saving;
    }

    /** Text can be selected on a Word view. */
    public final boolean isTextSelectEnabled() {
        return hasWordControl();
    }

    /** Brings up the soft keyboard on the page list for typing at offset. */
    public final void requestInputAt(long offset) {
        if (pageListView == null || offset < 0L) {
            return;
        }
        pageListView.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(pageListView, 0);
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
        APageListItem item = getPageItemAtPoint(this.downX, this.downY);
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
                    LayoutNode header = page.headerView;
                    // The bounds are half-open, so a point on the right or bottom edge of the
                    // header is outside it.
                    boolean inHeader = header != null
                            && pageX >= header.x && pageX < header.x + header.width
                            && pageY >= header.y && pageY < header.y + header.height;
                    LayoutNode footer = page.footerView;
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
        long offset = findByLocation(this.downX, this.downY, item, true);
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
                    float snapY = ScreenMath.INSTANCE.toScreen(line.getHeight() / 2.0F + lineAbsY, page.y, zoom, top);
                    if (debugLog) {
                        Log.w("BugTrace",
                                MessageBuilder.withInt(lineAbsY,
                                "updateEditCursorOnClick: blank snap nearest lineAbsY=", " lineH=")
                                .append(line.getHeight()).append(" lineRange=[").append(line.getStartOffset())
                                .append(",").append(line.getEndOffset()).append("] snapScreenY=").append(snapY)
                                .append(" docY=").append(docY).toString());
                    }
                    offset = findByLocation(this.downX, snapY, item, true);
                    if (debugLog) {
                        Log.w("BugTrace", "updateEditCursorOnClick: blank rule2 offset=" + offset);
                    }
                    if (offset == -1L) {
                        LayoutNode lastLeaf = line.getLastLeaf();
                        // Last resort is the end of the line's last leaf, but only for a LeafView
                        // of that type; any other leaf leaves the offset at -1.
                        if (lastLeaf instanceof ShapeBase && lastLeaf.getType() == 7) {
                            LayoutNode leaf = lastLeaf;
                            offset = leaf.endOffset;
                            String text = ((ShapeBase) lastLeaf).getText();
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
                                    LayoutNode adjacent = leaf.previous;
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
                Document document = pageRoot.word.getDocument();
                if (document != null) {
                    ParagraphElement paragraph = document.getParagraph(offset);
                    if (paragraph != null) {
                        boolean inShape = paragraph instanceof ParagraphElement
                                && isShapeParagraph(paragraph);
                        ParagraphElement nextParagraph;
                        boolean beforeShape;
                        // A paragraph of length 1 or less, which holds at most its terminator,
                        // directly followed by a shape paragraph counts as being before the shape.
                        if (!inShape && paragraph.getEndOffset() - paragraph.getStartOffset() <= 1L
                                && (nextParagraph = document.getParagraph(paragraph.getEndOffset())) != null
                                && nextParagraph.getStartOffset() != paragraph.getStartOffset()
                                && nextParagraph instanceof ParagraphElement) {
                            beforeShape = isShapeParagraph(nextParagraph);
                        } else {
                            beforeShape = false;
                        }
                        boolean afterShape = false;
                        // The cursor at the start of a paragraph counts as after a shape when the
                        // paragraph just before is a shape, or is an empty paragraph that itself
                        // follows a shape.
                        if (!inShape && !beforeShape && offset == paragraph.getStartOffset() && offset > 0L) {
                            ParagraphElement previous = document.getParagraph(offset - 1L);
                            if (previous != null && previous.getStartOffset() != paragraph.getStartOffset()) {
                                if (previous instanceof ParagraphElement
                                        && isShapeParagraph(previous)) {
                                    afterShape = true;
                                } else if (previous.getEndOffset() - previous.getStartOffset() <= 1L
                                        && previous.getStartOffset() > 0L) {
                                    ParagraphElement beforePrevious = document.getParagraph(previous.getStartOffset() - 1L);
                                    afterShape = beforePrevious instanceof ParagraphElement
                                            && isShapeParagraph(beforePrevious);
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
                                ParagraphElement previous = document.getParagraph(start - 1L);
                                if (previous == null) {
                                    break;
                                }
                                long previousStart = previous.getStartOffset();
                                long previousLength = previous.getEndOffset() - previousStart;
                                if (previousStart >= start) {
                                    break;
                                }
                                if (previous instanceof ParagraphElement
                                        && isShapeParagraph(previous) || previousLength <= 1L) {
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
        // The page list asks for the first page's bounds while it is built.
        bounds2 = new Rect();
        pageListView = new APageListView(context, this);
        // The same 3.3 double-tap zoom limit is stored in the field and handed to the page list,
        // so they must be changed together.
        pageListView.setDoubleTapMaxZoom(3.3F);
        handleWidth = getResources().getDimensionPixelSize(R.dimen.pdf_popup_gap);
        handleHeight = getResources().getDimensionPixelSize(R.dimen.wp_handle_height);
        handleMargin = getResources().getDimensionPixelSize(R.dimen.wp_handle_margin);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SANS_SERIF);
        // Text size is in pixels.
        paint.setTextSize(24.0F);
        // The rest of this class names the same state in other ways; those names share it.
        debugLog = debug;
        debugLogging = debug;
        DEBUG_LOG_ENABLED = debug;
        DEBUG = debug;
        drawRect = new Rect();
        hitRect = new Rect();
        startAreaRect = new Rect();
        endAreaRect = new Rect();
        cursorRects = handleRects;
        startRect = startHandleRect;
        endRect = endHandleRect;
        selectRectangles = handleRects;
        selectStartRectangle = startHandleRect;
        selectEndRectangle = endHandleRect;
        caretRect = new Rectangle();
        anchorRect = new Rectangle();
        startTouchPoint = new Rectangle();
        endTouchPoint = new Rectangle();
        longPressRunnable = longPressTask;
        taskFlags = attributeStates;
        undoStack = beanList;
        redoStack = backBeanList;
        undoOperations = beanList;
        redoOperations = backBeanList;
        maxZoom = doubleTapMaxZoom;
        minZoom = doubleTapMaxZoom;
        editorControl = editorHost;
        wpControl = editorHost;
        pageData = pageRoot;
        docView = pageRoot;
        listView = pageListView;
        mAttributeStates = attributeStates;
        pageNumberPaint = paint;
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
