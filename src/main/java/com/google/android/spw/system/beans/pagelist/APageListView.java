package com.google.android.spw.system.beans.pagelist;

import app.misc.CursorState;

import app.layout.ControlHolder;

import app.textedit.PageListBinding;

import selection.Highlight;

import model.Document;
import model.TextLeaf;

import app.pack.DispatchRunnable2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import app.scan.ScanHelpers;

import com.facebook.appevents.f_2;
import com.google.android.spw.java.awt.Dimension;
import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.CalloutView.CalloutView;
import com.google.android.spw.system.ReaderCallbacks;
import com.google.android.spw.viewer.widget.MagnifierContainer;
import com.google.android.spw.wp.control.PrintWord;
import com.google.android.spw.wp.control.Word;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import listener.EditOperationHandler;
import gesture.ScaleGestureHelper;
import pageview.PageView2;
import scroll.ScrollHandleListener;
import model.PageModel;
import constants.Constants;
import config.FeatureFlags;
import page.LoadDataListener;
import action.PageAction;

public class APageListView extends AdapterView<Adapter> implements PageView2 {

    public static final int GAP = Constants.pageGap;

    public boolean doRequestLayout = true;
    public Adapter adapter;
    public float zoom = 1.0f;
    public float baseZoom = 1.0f;
    public float previousFitZoom;
    public final SparseArray<APageListItem> pageViews = new SparseArray<>(6);
    public final LinkedList<APageListItem> recycledViews = new LinkedList<>();
    public PageListBinding binding;
    public int currentIndex;
    public FrameLayout pageHost;
    public PageListState gestureState;
    public ScrollHandleListener scrollHandleListener;
    public ReaderCallbacks inputListener = null;
    public boolean initZoom;

    public boolean layoutReady;
    public long lastZoomTimestamp = 0L;
    public float doubleTapMaxZoom = 3.0f;

    public boolean configChanged;
    public CalloutView calloutView;

    public float itemStride = 0;

    public boolean pendingRecenter;
    public boolean needRestorePopAfterZoom = false;
    public boolean skipLayout = false;
    public boolean allowZoom = true;

    // 🔥 MAGNIFIER - Variabili per lente di ingrandimento
    public float moveX = -1, moveY = -1;
    public Bitmap magnifierBitmap;
    public MagnifierContainer magnifierContainer;

    // Anti-layout-loop guard
    public volatile boolean layoutInProgress = false;
    public volatile long layoutStartTime = 0L;

    // Change select area state
    public boolean changingSelectArea = false;
    public boolean dirtyFlag = false;
    // true while the keyboard adjusts the layout: the first/last page is not pinned
    // and the gap below the last page is not filled
    public boolean imeAdjustingLayout = false;
    public boolean singlePageFit = true;
    public boolean gridLayout = false;

    // The text caret, in this view's coordinates.
    private float cursorX;
    private float cursorY;
    private float cursorHeight;
    private boolean cursorVisible;
    private final Paint cursorPaint = new Paint();
    {
        cursorPaint.setColor(0xFF1A73E8);
    }

    public final void resetBinding(String source, Throwable e) {
        if (binding == null) return;
        binding.owner.handler = binding.handler;
        binding.callbacks.restore();
        binding.listView.dirtyFlag = false;
    }

    // 🔥 MAGNIFIER - Metodi helper per drawing
    /**
     * Crea bitmap vuota per il magnifier.
     * Usa una bitmap fissa per le operazioni del magnifier.
     */
    public static Bitmap createMagnifierBitmap() {
        try {
            final int WIDTH = 400;
            final int HEIGHT = 400;
            Bitmap bitmap = null;
            bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Log.w("APageListView", "Failed to create magnifier bitmap", e);
            return null;
        }
    }

    private List<View> getNextViews() {
        List<View> viewsToLayout = new ArrayList<>();
        int currentHeight = getHeight() * 2;
        for (int i = currentIndex + 1; currentHeight > 0 && i < getAdapter().getCount(); i++) {
            View child = obtainPageView(i);
            if (child == null) break;
            if (child.getMeasuredHeight() == 0)
                break;

            currentHeight -= child.getMeasuredHeight();
            viewsToLayout.add(child);
        }
        return viewsToLayout;
    }

    private List<View> getPreviousViews() {
        List<View> viewsToLayout = new ArrayList<>();
        int currentHeight = getHeight() * 2;

        for (int i = currentIndex - 1; currentHeight > 0 && i >= 0; i--) {
            View child = obtainPageView(i);
            if (child == null)
                return viewsToLayout;
            if (child.getMeasuredHeight() == 0)
                return viewsToLayout;
            currentHeight -= child.getMeasuredHeight();
            viewsToLayout.add(child);
        }

        return viewsToLayout;
    }

    public static Point clampToRect(Rect rect) {
        return new Point(
                Math.min(Math.max(0, rect.left), rect.right),
                Math.min(Math.max(0, rect.top), rect.bottom)
        );
    }

    /**
     * Notifies the InputMethodManager of the current cursor position so the IME
     * can manage its composition context.
     */
    public final void notifyImeCursorChanged() {
        if (inputListener == null) return;
        try {
            int cursorOffset = (int) CursorState.getInstance().cursorOffset;
            if (cursorOffset < 0) return;
            InputMethodManager imm =
                    (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.updateSelection(this, cursorOffset, cursorOffset, -1, -1);
            }
        } catch (Throwable t) {
            Log.w("BugTrace", "notifyImeCursorChanged failed: " + t.getMessage());
        }
    }

    public final void postItemUpdate(APageListItem child) {
        if (child == null) return;
        post(new ItemUpdateRunnable(child));
    }

    /** Redraws every page item shown, as after an undo or redo. */
    public final void refreshPages() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof APageListItem) {
                postItemUpdate((APageListItem) child);
            } else {
                child.invalidate();
            }
        }
    }

    public final void moveToPreviousPage() {
        if (currentIndex == 0)
            return;
        APageListItem child = null;
        if (pageViews != null) {
            child = pageViews.get(currentIndex - 1);
        }
        if (child != null) {
            currentIndex--;
            gestureState.snapToPage(child);
        }
        if (calloutView != null) {
            calloutView.setIndex(getCurrentPageNumber());
        }
    }

    public final void clearMagnifier(boolean resetMove) {
        moveX = -1;
        moveY = -1;
        if (magnifierBitmap != null && !magnifierBitmap.isRecycled()) {
            magnifierBitmap.recycle();
            magnifierBitmap = null;
        }

        if (magnifierContainer != null) {
            magnifierContainer.update(magnifierBitmap, moveX, moveY, 0, getZoom());
        }

        if (resetMove) {
            requestLayout();
        }
    }

    public final void finishPageScroll(int targetPage) {
        if (itemStride == 0 && !isSinglePageFit()) {
            int deltaY = gestureState != null ? gestureState.offsetY : 0;
            APageListItem child = pageViews.get(currentIndex);
            if (child != null) {
                scrollPageIfNeeded(child, deltaY);
            }
        }
        if (isPageIdle()) {
            pendingRecenter = true;
        }
        setCurrentPage(targetPage - 1);
    }

    public final void checkLongPressHighlight() {
        if (pageHost == null || !(pageHost instanceof PrintWord)) {
            return;
        }

        PrintWord printWord = (PrintWord) pageHost;
        CursorState cursorState = CursorState.getInstance();
        long offset = cursorState.cursorOffset;
        if (printWord.debugLogging) {
            Log.e("PrintWord", "selectCursorText cursorOffset = " + offset);
        }
        ControlHolder pageRoot = printWord.pageRoot;

        APageListItem pageView;
        try {
            if (!printWord.isReady()) {
                return;
            }
            APageListView pageListView = printWord.pageListView;
            if (pageListView == null) {
                return;
            }
            if (!printWord.hasWordControl()) {
                return;
            }
            if (printWord.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: offset = " + offset);
            }
            if (offset < 0) {
                return;
            }
            int pageIndex = printWord.findPageIndexForOffset(offset);
            if (printWord.debugLogging) {
                Log.e("PrintWord", "checkLongPressSetHighLight: pageIndex = " + pageIndex);
            }
            if (pageIndex < 0) {
                return;
            }

            Document document = pageRoot.word.getDocument();
            if (document == null) {
                return;
            }

            // Verifica se l'offset punta ad un newline
            try {
                String charAtOffset = document.getText(offset, offset + 1);
                if (charAtOffset != null && !charAtOffset.isEmpty()) {
                    char ch = charAtOffset.charAt(0);
                    boolean isNewlineAtOffset = (ch == '\n' || ch == '\r' || ch == '\u000B');

                    if (isNewlineAtOffset) {
                        model.LeafElement leafDocument = printWord.getLeafDocumentFromOffset(offset);
                        if (leafDocument instanceof TextLeaf) {
                            TextLeaf textLeaf = (TextLeaf) leafDocument;
                            String leafText = textLeaf.getText();
                            long leafStartOffset = textLeaf.startOffset;
                            long leafEndOffset = textLeaf.endOffset;

                            boolean atLeafEnd = offset >= leafEndOffset - 1;
                            boolean atLeafStart = (int) (offset - leafStartOffset) == 0;

                            if (atLeafStart) {
                                if (leafStartOffset > 0) {
                                    offset = leafStartOffset - 1;
                                }
                            } else if (atLeafEnd && leafText != null && !leafText.isEmpty()) {
                                for (int i = leafText.length() - 1; i >= 0; i--) {
                                    char c = leafText.charAt(i);
                                    if (c != '\n' && c != '\r') {
                                        offset = leafStartOffset + i;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("PrintWord", "checkLongPressSetHighLight: error checking newline, using original offset", e);
            }

            long wordStartOffset = printWord.findWordBoundaryStart(offset, document);
            long wordEndOffset = printWord.findWordBoundaryEnd(offset, document);

            if (wordStartOffset < 0 || wordEndOffset <= wordStartOffset) {
                if (printWord.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: invalid boundary range");
                }
                return;
            }

            // Get selected text using document.getText()
            try {
                String selectedText = document.getText(wordStartOffset, wordEndOffset);
                if (printWord.debugLogging) {
                    Log.e("PrintWord", "checkLongPressSetHighLight: selectedText from document.getText() = '" + selectedText + "'");
                }
                if (selectedText == null || selectedText.trim().isEmpty()) {
                    if (printWord.debugLogging) {
                        Log.e("PrintWord", "checkLongPressSetHighLight: selected text is empty or whitespace only");
                    }
                    return;
                } else if (!ScanHelpers.hasVisibleChars(selectedText)) {
                    if (printWord.debugLogging) {
                        Log.e("PrintWord", "checkLongPressSetHighLight: selected text has no valid content");
                    }
                    return;
                }
            } catch (Exception e) {
                Log.e("PrintWord", "checkLongPressSetHighLight: error validating selected text", e);
                return;
            }

            Word aWord = (Word) pageRoot.getControl().getView();
            Highlight highlight = aWord.getHighlight();
            if (highlight == null) {
                return;
            }

            CursorState.getInstance().setOffset(-1, true);
            highlight.clear();
            highlight.setSelectStart(wordStartOffset);
            highlight.setSelectEnd(wordEndOffset);

            pageView = pageListView.getPageViewAt(pageIndex);
            printWord.startItem = pageView;
            printWord.endItem = pageView;
            printWord.dragging = true;
            printWord.anchorOffset = wordStartOffset;
            printWord.dragEndOffset = wordEndOffset;
            printWord.lastOffset = -1;

            if (pageView == null) {
                return;
            }
        } catch (Exception e2) {
            Log.e("PrintWord", "checkLongPressSetHighLight: e2", e2);
            return;
        }
        pageView.invalidate();
        printWord.refreshHighlight(true, true);
    }

    public final void notifyScrollHandle(float currentPosition, float maxScrollDistance, float totalDistance, boolean isLastPosition) {
        if (scrollHandleListener != null) {
            scrollHandleListener.onScrollChanged(currentPosition, maxScrollDistance, totalDistance, isLastPosition);
        }
    }

    public final void scrollToPoint(int x, int y) {

        if (x < 0 && y < 0) return;

        APageListItem child = getCurrentPageView();
        if (child == null) return;

        float zoom = this.zoom;
        x = (int) (x * zoom);
        y = (int) (y * zoom);

        x = -(x - getMeasuredWidth() / 2);
        y = -(y - getMeasuredHeight() / 4);

        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        int left = x;
        int top = y;
        int right = x + w;
        int bottom = y + h;
        Rect bounds = computeRect(child, left, top, right, bottom);
        int newLeft = bounds.left;
        int newTop = bounds.top;

        int scrollX = newLeft - child.getLeft();
        int scrollY = newTop - child.getTop();
        if (scrollX != 0 || scrollY != 0) {
            if (gestureState != null && gestureState.scroller != null && gestureState.listView != null) {
                gestureState.lastScrollX = 0;
                gestureState.lastScrollY = 0;
                gestureState.scroller.startScroll(0, 0, scrollX, scrollY, 1);
                gestureState.startScrolling();
            }
        }
    }

    public final void layoutAfterScroll(int x, int y) {
        if (x < 0 && y < 0) {
            return;
        }

        APageListItem child = getCurrentPageView();
        if (child != null && !isPointInCurrentPage(x, y)) {
            APageListItem previousChild;
            APageListItem nextChild;
            int xpos;
            int ypos;

            // 转为原图上缩放后的坐标
            float zoom = this.zoom;
            x = (int) (x * zoom);
            y = (int) (y * zoom);

            if (x > 0) {
                xpos = -(x + getMeasuredWidth() > child.getMeasuredWidth() ? child.getMeasuredWidth() - getMeasuredWidth() : x);
            } else {
                xpos = 0;
            }

            if (y > 0) {
                ypos = -(y + getMeasuredHeight() > child.getMeasuredHeight() ? child.getMeasuredHeight() - getMeasuredHeight() : y);
            } else {
                ypos = 0;
            }

            Point offsetXY = getPageOffset(child);
            int left = xpos;
            int top = ypos;
            int right = xpos + child.getMeasuredWidth();
            int bottom = ypos + child.getMeasuredHeight();

            if (child.getMeasuredHeight() <= getMeasuredHeight()) {
                Point xy = clampToRect(computeBounds(left, top, right, bottom));
                top += xy.y;
                bottom += xy.y;
            }

            child.layout(left, top, right, bottom);

            // Relayout the child views above or below using the new center.
            int gap = GAP;
            previousChild = null;
            if (currentIndex > 0) {
                if (pageViews != null) previousChild = pageViews.get(currentIndex - 1);
                if (previousChild != null) {
                    int offset = getPageOffset(previousChild).x + gap + offsetXY.x;
                    int centerSum = bottom + top;
                    previousChild.layout(left - previousChild.getMeasuredWidth() - offset,
                            (centerSum - previousChild.getMeasuredHeight()) / 2,
                            left - offset, (previousChild.getMeasuredHeight() + centerSum) / 2);
                }
            }

            nextChild = null;
            if (adapter != null && currentIndex + 1 < adapter.getCount()) {
                if (pageViews != null) nextChild = pageViews.get(currentIndex + 1);
                if (nextChild != null) {
                    Point nextOffset = getPageOffset(nextChild);
                    int offset = offsetXY.x + gap + nextOffset.x;
                    int centerSum = bottom + top;
                    nextChild.layout(right + offset, (centerSum - nextChild.getMeasuredHeight()) / 2,
                            nextChild.getMeasuredWidth() + right + offset,
                            (nextChild.getMeasuredHeight() + centerSum) / 2);
                }
            }

            postItemUpdate(child);

            requestLayout();
        }
    }

    public final void setMoveLocation(float x, float y, APageListItem child) {
        if (child == null) {
            return;
        }

        if (child.getControl() != null && child.getControl().isBusy()) {
            return;
        }

        moveX = x;
        moveY = y;

        Bitmap newBitmap = null;
        try {
            newBitmap = createMagnifierBitmap();
            if (newBitmap != null) {
                // 绘制放大镜内容
                drawMagnifierContent(newBitmap, child, x, y);

                // 更新放大镜容器
                updateMagnifier(newBitmap, x, y);

                // 原子性更新
                synchronized (this) {
                    // 回收旧bitmap
                    if (magnifierBitmap != null && !magnifierBitmap.isRecycled()) {
                        magnifierBitmap.recycle();
                    }
                    magnifierBitmap = newBitmap;
                }
                // 不回收newBitmap，防止UI线程还在绘制
                newBitmap = null;
            }

        } catch (OutOfMemoryError e) {
            // OOM时回收旧bitmap
            if (magnifierBitmap != null && !magnifierBitmap.isRecycled()) {
                magnifierBitmap.recycle();
                magnifierBitmap = null;
            }

        } catch (Exception e) {
            Log.e("APageListView", "Error in setMoveLocation", e);
        } finally {
            // 只回收未成功赋值的newBitmap
            if (newBitmap != null && !newBitmap.isRecycled()) {
                newBitmap.recycle();
            }
            requestLayout();
        }
    }

    public final void updateSelectionRects(Rectangle left, Rectangle
            right, int bgColor, int fontColor, boolean showLeftRight, boolean showBottom) {
        if (scrollHandleListener != null) {
            if (PageListState.zooming) {
                scrollHandleListener.onSelectionRectsChanged(null, null, false, false);
            } else {
                scrollHandleListener.onSelectionRectsChanged(left, right, showLeftRight, showBottom);
            }
        }
    }

    /** 设置缩放并通知手势状态 */
    public final void setZoomAndNotify(float newZoom) {
        applyZoom(true, Integer.MIN_VALUE, newZoom, Integer.MIN_VALUE);
        gestureState.updateZoom(newZoom);
    }

    public final void setZoom(float newZoom, boolean animated) {
        applyZoom(animated, Integer.MIN_VALUE, newZoom, Integer.MIN_VALUE);
    }

    public final void applyZoom(final boolean animate, int neededFocusX, final float newz, int neededFocusY) {
        if (!allowZoom) {
            return;
        }

        lastZoomTimestamp = System.currentTimeMillis();
        int nz = (int) (newz * 10000000);
        int oz = (int) (zoom * 10000000);
        if (nz == oz) {
            return;
        }

        initZoom = true;

        if (neededFocusX == Integer.MIN_VALUE && neededFocusY == Integer.MIN_VALUE) {
            neededFocusX = getMeasuredWidth() / 2;
            neededFocusY = getMeasuredHeight() / 2;
        }

        float oldZoom = this.zoom;
        this.zoom = newz;

        if (pageHost != null) {
            ((EditOperationHandler) pageHost).onZoomChanged();
        }

        // Aggiorna la vista
        post(new Runnable() {
            @Override
            public void run() {
                if (animate) {
                    APageListView innerListView = APageListView.this;
                    APageListItem lpv = innerListView.getCurrentPageView();
                    if (lpv != null) {
                        innerListView.postItemUpdate(lpv);
                    }
                }
            }
        });

        if (animate) {
            APageListItem item = getCurrentPageView();
            int leftd = 0;
            int topd = 0;
            if (item != null) {
                leftd = item.getLeft();
                topd = item.getTop();
            }
            float zoomFactor = this.zoom / oldZoom;
            int desiredX = (neededFocusX - (leftd + gestureState.offsetX));
            int desiredY = (neededFocusY - (topd + gestureState.offsetY));

            gestureState.offsetX = (int) ((float) desiredX - (float) desiredX * zoomFactor);
            gestureState.offsetY = (int) ((float) desiredY - (float) desiredY * zoomFactor);

            requestLayout();

            APageListView innerListView = this;
            innerListView.post(new Runnable() {
                @Override
                public void run() {
                    SparseArray<APageListItem> pageViews = innerListView.pageViews;
                    if (pageViews != null && innerListView.currentIndex >= 0) {
                        APageListItem child = innerListView.pageViews.get(innerListView.currentIndex);
                        if (child != null) {
                            innerListView.gestureState.snapToPage(child);
                        }
                    }
                    if (innerListView.isPageReady()) {
                        innerListView.postDelayed(new f_2(this, 9), 50L);
                    }
                }
            });
        }
    }

    public final void setCurrentPage(int pageNumber) {
        if (pageNumber >= 0 && adapter != null && pageNumber < adapter.getCount()) {
            currentIndex = pageNumber;
            class SetCurrentPageRunnable implements Runnable {
                int pageNumber = 0;
                SetCurrentPageRunnable(int pageNumber) {
                    this.pageNumber = pageNumber;
                }

                @Override
                public void run() {
                    if (this.pageNumber == currentIndex) {
                        pendingRecenter = true;
                    }
                    requestLayout();
                }
            }

            postDelayed(new SetCurrentPageRunnable(pageNumber), 1L);
            if (pageHost != null) {
                ((EditOperationHandler) pageHost).onCurrentPageChanged();
            }
        }
    }

    public final Point centerOffset(View child) {
        return new Point((getWidth() - child.getMeasuredWidth()) / 2, (getHeight() - child.getMeasuredHeight()) / 2);
    }

    /** 更新放大镜显示内容 */
    public final void updateMagnifier(Bitmap bitmap, float x, float y) {
        if (magnifierContainer == null)
            return;

        int[] locations = new int[2];
        getLocationInWindow(locations);
        int top = locations[1];

        if (top < 0)
            top = 0;

        try {
            magnifierContainer.update(bitmap, x, y, top, getZoom());
        } catch (Exception e) {
            Log.e("APageListView", "Failed to update magnifier container", e);
        }
    }

    public final void scrollPageIfNeeded(APageListItem item, int totalMoveY) {
        float viewHeight = (float) getHeight();
        itemStride = viewHeight / getAdapter().getCount();

        if (totalMoveY < 0) {
            if (currentIndex + 1 < getAdapter().getCount()) {
                if (item.getBottom() - totalMoveY <= itemStride * (currentIndex + 1)) {
                    post(new PageAction(item, 4));
                    post(gestureState);
                    currentIndex += 1;
                }
            }
        } else if (currentIndex > 0) {
            if (item.getTop() + totalMoveY >= itemStride * currentIndex) {
                post(new PageAction(item, 4));
                post(gestureState);
                currentIndex -= 1;
            }
        }
    }

    public final boolean copySelectedText() {
        String text = getSelectText();
        if (TextUtils.isEmpty(text) || getContext() == null) {
            return false;
        }
        try {
            ((ClipboardManager) getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Docx", text));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final APageListItem obtainPageView(int position) {
        APageListItem child = null;

        if (pageViews != null) {
            child = pageViews.get(position);
        }

        if (child == null) {
            if (adapter != null) {
                child = (APageListItem) adapter.getView(position, recycledViews.size() != 0 ? (View) recycledViews.removeFirst() : null, this);

                if (child != null) {
                    LayoutParams params = child.getLayoutParams();
                    // Aggiungi child alla gerarchia
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }
                    addViewInLayout(child, 0, params, true);
                    // Aggiungi child alla lista
                    if (pageViews != null) {
                        pageViews.append(position, child);
                    }
                    // Misura il child
                    child.measure(MeasureSpec.EXACTLY | (int) (child.getPageWidth() * zoom), MeasureSpec.EXACTLY | (int) (child.getPageHeight() * zoom));
                }
            }
        }
        return child;
    }

    public final void releaseAllViews() {
        layoutReady = false;
        layoutInProgress = false;

        if (gestureState != null) {
            gestureState.release();
        }

        // 通知adapter释放它引用的所有资源
        if (adapter instanceof APageListAdapter) {
            APageListAdapter adapterImpl = (APageListAdapter) adapter;
            adapterImpl.dispose();
        }

        // 🔥 释放所有pageViews中的子项目
        if (pageViews != null) {
            final int n = pageViews.size();
            for (int i = 0; i < n; i++) {
                APageListItem item = pageViews.valueAt(i);
                item.release();
            }
            pageViews.clear();
        }

        // 🔥 释放recycledViews中的所有视图
        if (recycledViews != null) {
            for (APageListItem recycledView : recycledViews) {
                recycledView.release();
            }
            recycledViews.clear();
        }
    }

    /** 绘制放大镜内容 */
    public final void drawMagnifierContent(Bitmap bitmap, APageListItem child, float x, float y) {

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // 放大镜显示父布局的内容，没有父布局时只显示child
        ViewParent parent = getParent();

        if (parent instanceof View) {
            View parentView = (View) parent;

            int[] pageloc = new int[2]; //the [2] array will be loaded with a coordinate {x,y} relative to the Screen
            parentView.getLocationOnScreen(pageloc);
            int[] listviewLoc = new int[2]; //the [2] array will be loaded with a coordinate {x,y} relative to the Screen
            getLocationOnScreen(listviewLoc);

            float offsetX = listviewLoc[0] - pageloc[0];
            float offsetY = listviewLoc[1] - pageloc[1];
            float moveX = x + offsetX;
            float moveY = y + offsetY;
            canvas.translate(-(moveX - 200), -(moveY - 200));

            parentView.draw(canvas);

        } else {
            float leftx = x - child.getLeft();
            float lefty = y - child.getTop();

            canvas.translate(-(leftx - 200), -(lefty - 200));
            child.draw(canvas);
        }
    }

    public final void onPageBitmapReady(APageListItem child, Bitmap bmp) {
        // Solo per la pagina corrente e a scroll fermo
        if (pageHost != null && child.getPageIndex() == currentIndex && !(gestureState.touching || !gestureState.scroller.isFinished())) {
            ((EditOperationHandler) pageHost).onCurrentPageBitmap(child, bmp);
        }
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    public Size getCacheItemSize() {
        Size itemPageSize = getItemPageSize();// 获取单个页面的原始图片宽高
        float pageRatio = itemPageSize.getWidth() * 1.0f / itemPageSize.getHeight(); // 算出页面的宽高比
        int newHeight = (int) (getMeasuredWidth() / pageRatio);// 计算渲染到屏幕的单个页面尺寸
        return new Size(getMeasuredWidth(), newHeight);
    }

    public int getCachePageCount() {
        Size size = getCacheItemSize();
        int x = size.getHeight();
        float y = getMeasuredHeight() * 1.0f / x; // 计算出屏幕高度能放下几份单个页面
        if (y > 2.3) {
            return 5;
        }
        return 3;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentPageNumber() {
        return currentIndex + 1;
    }

    public APageListItem getCurrentPageView() {
        if (pageViews != null) {
            return pageViews.get(currentIndex);
        }
        return null;
    }

    public int getDisplayedPageIndex() {
        return currentIndex;
    }

    public float getDoubleTapMaxZoom() {
        return doubleTapMaxZoom;
    }

    public int getFitSizeState() {
        View child = getCurrentPageView();
        if (child != null) {
            int wDiff = Math.abs(child.getMeasuredWidth() - getMeasuredWidth());
            int hDiff = Math.abs(child.getMeasuredHeight() - getMeasuredHeight());
            if (wDiff < 2 && hDiff < 2) {
                return 3;
            }
            if (wDiff < 2 && hDiff >= 2) {
                return 2;
            }
            if (wDiff >= 2 && hDiff < 2) {
                return 1;
            }
        }
        return 0;
    }

    public float getFitZoom() {
        return computeFitZoom(0);
    }

    /** 按适配方式（0 适配宽度，1 适配页面）计算的缩放。 */
    public float getFitZoom(int fitMode) {
        return computeFitZoom(fitMode);
    }

    public final float getZoomFor(int fitMode) {
        return computeFitZoom(fitMode);
    }

    /** 设置缩放（带动画）并通知手势状态。 */
    public final void setZoom(float newZoom) {
        setZoomAndNotify(newZoom);
    }

    public final APageListItem getPageItem(int index) {
        return getPageViewAt(index);
    }

    public final void scrollToPagePoint(int x, int y) {
        scrollToPoint(x, y);
    }

    public int getGap() {
        return GAP;
    }

    public int getItemHeight() {
        APageListItem child = getCurrentPageView();
        if (child != null) {
            return child.getMeasuredHeight();
        }
        return (int) Constants.defaultPageHeight;
    }

    public Size getItemPageSize() {
        Object model = getModel();
        if (model instanceof PageModel) {
            Dimension pageDimension = ((PageModel) model).pageSize;
            return new Size(pageDimension.width, pageDimension.height);
        }
        return new Size(getMeasuredWidth(), getMeasuredHeight());
    }

    public long getLastZoomTimestamp() {
        return lastZoomTimestamp;
    }

    public Rectangle[] getLongPressRectangleOnScreen() {
        if (pageHost == null) {
            return null;
        }
        return ((EditOperationHandler) pageHost).getLongPressRectangleOnScreen();
    }

    public PageListState.Analyzed getMode() {
        return gestureState != null ? gestureState.mode : null;
    }

    public Object getModel() {
        return pageHost == null ? null : ((EditOperationHandler) pageHost).getModel();
    }

    public boolean getNeedRestorePopAfterZoom() {
        return needRestorePopAfterZoom;
    }

    public int getPageCount() {
        return pageHost == null ? 1 : ((EditOperationHandler) pageHost).getPageCount();
    }

    public EditOperationHandler getPageListViewListener() {
        return (EditOperationHandler) pageHost;
    }

    public Rectangle[] getSelectRectangleOnScreen() {
        if (pageHost == null) {
            return null;
        }
        return ((EditOperationHandler) pageHost).getSelectRectangleOnScreen();
    }

    public String getSelectText() {
        if (pageHost == null) {
            return "";
        }
        return ((EditOperationHandler) pageHost).getSelectText();
    }

    /** Some text of the document is selected. */
    public final boolean hasSelectText() {
        return !TextUtils.isEmpty(getSelectText());
    }

    public List<Integer> getSelectTextBgColors() {
        if (pageHost == null || !(pageHost instanceof PrintWord)) {
            return null;
        }
        return ((PrintWord) pageHost).getSelectTextBgColors();
    }

    public List<Integer> getSelectTextFontColors() {
        if (pageHost == null || !(pageHost instanceof PrintWord)) {
            return null;
        }
        return ((PrintWord) pageHost).getSelectTextFontColors();
    }

    public List<String> getSelectTextFontNames() {
        if (pageHost == null || !(pageHost instanceof PrintWord)) {
            return new ArrayList<>();
        }
        return ((PrintWord) pageHost).getSelectTextFontNames();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    public PageView2 getView() {
        return this;
    }

    public float getZoom() {
        return zoom;
    }

    public final int pagesSpan(int pageCount) {
        int height;
        if (pageCount <= 0) {
            return 0;
        }

        APageListItem child = getCurrentPageView();
        int gap = GAP;
        if (child != null) {
            height = (child.getMeasuredHeight() + gap) * pageCount;
        }
        else {
            height = (gap + (int) Constants.defaultPageHeight) * pageCount;
        }
        return height;
    }

    public final float computeFitZoom(int fitMode) {
        if (pageHost != null && currentIndex >= 0 && currentIndex < ((EditOperationHandler) pageHost).getPageCount()) {
            if (FeatureFlags.fitToView) {
                Rect pageSize = ((EditOperationHandler) pageHost).getPageRect(currentIndex);
                int vw = getWidth();
                int vh = getHeight();

                // 如果为0，取父视图宽高
                ViewParent parent = getParent();
                while (vw == 0 && parent != null && parent instanceof View) {
                    vw = ((View) parent).getWidth();
                    vh = ((View) parent).getHeight();
                    parent = parent.getParent();
                }

                if (vw == 0 || vh == 0) {
                    return 1.0f;
                }

                float zoom = Constants.maxZoom / 10000;
                float scale = 1.0f;
                if (fitMode == 0) {
                    scale = Math.min((float) vw / (float) pageSize.width(), (float) vh / (float) pageSize.height());
                } else if (fitMode == 1) {
                    scale = vw / (float) pageSize.width();
                } else if (fitMode == 2) {
                    scale = vh / (float) pageSize.height();
                }

                // 要避免无意义的放大
                if (scale < 1.0f) {
                    return scale;
                } else {
                    return scale > zoom ? zoom : scale;
                }
            } else {
                return baseZoom;
            }
        }
        return 1.0f;
    }

    public final APageListItem getPageViewAt(int index) {
        if (pageViews != null) {
            try {
                return pageViews.get(index);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public final APageListItem findPageViewAt(float x, float y) {
        if (Float.isNaN(x) || Float.isNaN(y)) {
            return null;
        }
        int count = getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof APageListItem && child.getVisibility() == View.VISIBLE) {
                if (x >= child.getLeft() && x <= child.getRight() && y >= child.getTop() && y <= child.getBottom()) {
                    return (APageListItem) child;
                }
            }
        }

        if (pageViews != null) {
            for (int i = pageViews.size() - 1; i >= 0; i--) {
                APageListItem pageView = pageViews.valueAt(i);
                if (pageView != null && pageView.getParent() == this && pageView.getVisibility() == View.VISIBLE) {
                    if (x >= pageView.getLeft() && x <= pageView.getRight() && y >= pageView.getTop() && y <= pageView.getBottom()) {
                        return pageView;
                    }
                }
            }
        }

        return null;
    }

    public final Point getPageOffset(View child) {
        int dx = Math.max((getMeasuredWidth() - child.getMeasuredWidth()) / 2, 0);
        int dy = pagesSpan(getPageCount());
        if (dy < getMeasuredHeight()) {
            dy = (getMeasuredHeight() - dy) / 2;
        } else {
            dy = GAP;
        }
        return new Point(dx, dy);
    }

    public final Rect computeBounds(int left, int top, int right, int bottom) {
        int leftMin = getMeasuredWidth() - right;
        int leftMax = -left;

        int topMin = getMeasuredHeight() - bottom;
        int topMax = -top;

        if (leftMin > leftMax) {
            leftMin = (leftMax + leftMin) / 2;
            leftMax = leftMin;
        }

        if (topMin > topMax) {
            topMin = (topMax + topMin) / 2;
            topMax = topMin;
        }

        return new Rect(leftMin, topMin, leftMax, topMax);
    }

    public final Rect getPageBounds(APageListItem child) {
        int left = child.getLeft() + gestureState.offsetX;
        int top = child.getTop() + gestureState.offsetY;
        int right = child.getLeft() + child.getMeasuredWidth() + gestureState.offsetX;
        int bottom = child.getTop() + child.getMeasuredHeight() + gestureState.offsetY;
        return computeBounds(left, top, right, bottom);
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;

        int orientation = newConfig.orientation;
        if (pageHost != null) {
            ((EditOperationHandler) pageHost).onConfigChanged();
        }
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = 131073;
        outAttrs.imeOptions = 0x12000000;
        class LightInputConnection extends BaseInputConnection {

            // Tracking stato composing
            private final StringBuilder composingText = new StringBuilder();
            private boolean composing = false;

            // Anti-doppio-inserimento: traccia l'ultimo testo committato
            private boolean justCommitted = false;
            private String lastCommitted = "";

            // Batch editing support
            private int batchDepth = 0; // nesting counter
            private final StringBuilder batchBuffer = new StringBuilder();

            LightInputConnection() {
                super(APageListView.this, true);
            }

            /**
             * Invia il testo finale al callback, con supporto batch.
             */
            private void sendText(CharSequence text) {
                if (text == null || text.length() == 0) return;

                // Se in modalità batch, accumula
                if (batchDepth > 0) {
                    batchBuffer.append(text);
                    return;
                }

                if (inputListener != null) {
                    inputListener.insertText(text.toString());
                }
            }

            @Override
            public boolean beginBatchEdit() {
                if (batchDepth == 0) {
                    batchBuffer.setLength(0);
                }
                batchDepth++;
                return super.beginBatchEdit();
            }

            @Override
            public boolean endBatchEdit() {
                if (batchDepth > 0) batchDepth--;

                if (batchDepth == 0 && batchBuffer.length() > 0) {
                    String batchText = batchBuffer.toString();
                    if (inputListener != null) {
                        inputListener.insertText(batchText);
                    }
                    batchBuffer.setLength(0);
                }

                return super.endBatchEdit();
            }

            @Override
            public boolean commitCompletion(CompletionInfo text) {
                if (text == null || text.getText() == null) {
                    return super.commitCompletion(text);
                }
                if (inputListener == null) {
                    return super.commitCompletion(text);
                }

                CharSequence completionText = text.getText();
                sendText(completionText);

                composingText.setLength(0);
                composing = false;
                justCommitted = false;
                lastCommitted = "";
                return true;
            }

            @Override
            public boolean commitCorrection(CorrectionInfo correctionInfo) {
                if (correctionInfo == null || correctionInfo.getNewText() == null) {
                    return super.commitCorrection(correctionInfo);
                }
                if (inputListener == null) {
                    return super.commitCorrection(correctionInfo);
                }

                CharSequence oldText = correctionInfo.getOldText();
                int oldLen = oldText != null ? oldText.length() : 0;
                if (oldLen > 0) {
                    inputListener.deleteText(oldLen);
                }
                CharSequence newText = correctionInfo.getNewText();
                sendText(newText);

                composingText.setLength(0);
                composing = false;
                justCommitted = false;
                lastCommitted = "";
                return true;
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Se il testo è vuoto o null, ignora
                if (text == null || text.length() == 0) {
                    composingText.setLength(0);
                    composing = false;
                    justCommitted = false;
                    lastCommitted = "";
                    return true;
                }

                // Ignora commitText se è il duplicato esatto di quello appena finalizzato
                if (justCommitted && text.toString().equals(lastCommitted)) {
                    justCommitted = false;
                    lastCommitted = "";
                    composingText.setLength(0);
                    composing = false;
                    return true;
                }

                // Reset flag duplicato
                justCommitted = false;
                lastCommitted = "";

                // 1. Invia testo committato via batch-aware sendText
                sendText(text);

                // 2. Pulisci lo stato composing locale
                composingText.setLength(0);
                composing = false;

                return true;
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                int textLen = (text != null) ? text.length() : 0;

                if (text == null || text.length() == 0) {
                    boolean wasComposing = composing;
                    if (wasComposing && inputListener != null) {
                        Log.w("BugTrace", "IME-COMPOSING \u2192 onComposingTextChanged(\"\") cleared");
                    }
                    composingText.setLength(0);
                    composing = false;
                    return true;
                }

                // Aggiorna lo stato composing
                composing = true;
                composingText.setLength(0);
                composingText.append(text);

                return super.setComposingText(text, newCursorPosition);
            }

            @Override
            public boolean finishComposingText() {
                if (composing) {
                    if (composingText.length() > 0) {
                        String composedText = composingText.toString();
                        sendText(composedText);
                        // Traccia l'ultimo testo committato per ignorare un commitText successivo identico
                        lastCommitted = composedText;
                        justCommitted = true;
                    }
                    composingText.setLength(0);
                    composing = false;
                }
                return super.finishComposingText();
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int keyCode = event.getKeyCode();

                    // ENTER key → newline (return true, senza chiamare super)
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (inputListener != null) {
                            inputListener.insertText("\n");
                        }
                        return true;
                    }

                    // DELETE / BACKSPACE key → delete last character (return true, senza chiamare super)
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (inputListener != null) {
                            inputListener.deleteBackward();
                            composingText.setLength(0);
                            composing = false;
                            justCommitted = false;
                            lastCommitted = "";
                        }
                        return true;
                    }

                    // Fallback: KeyEvent char input (for IMEs that use sendKeyEvent instead of commitText)
                    int unicodeChar = event.getUnicodeChar();
                    if (unicodeChar != 0) {
                        if (inputListener != null) {
                            inputListener.insertText(String.valueOf((char) unicodeChar));
                            return true;
                        }
                    }
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Gestisce il backspace inviato dall'IME
                if (inputListener != null && beforeLength > 0) {
                    inputListener.deleteText(beforeLength);
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
                if (inputListener != null && beforeLength > 0) {
                    inputListener.deleteText(beforeLength);
                    return true;
                }
                return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
            }

            @Override
            public boolean performEditorAction(int actionCode) {
                if (inputListener == null) return super.performEditorAction(actionCode);

                // Done, Go e Send inseriscono un a capo, come KEYCODE_ENTER
                if (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_GO || actionCode == EditorInfo.IME_ACTION_SEND) {
                    inputListener.insertText("\n");
                    return true;
                }

                return super.performEditorAction(actionCode);
            }

            @Override
            public CharSequence getSelectedText(int flags) {
                return null;
            }
            @Override
            public CharSequence getTextBeforeCursor(int n, int flags) {
                return "";
            }
            @Override
            public CharSequence getTextAfterCursor(int n, int flags) {
                return "";
            }
        }
        return new LightInputConnection();
    }

    @Override
    public final void onLayout(boolean changed, int i1, int i2, int i3, int i4) {

        super.onLayout(changed, i1, i2, i3, i4);

        if (isInEditMode()) return;
        if (!layoutReady) {
            return;
        }
        if (pageHost == null) return;

        APageListItem lpv = null;
        if (isPageIdle()) {

            if (!skipLayout) {
                if (pageViews != null) {
                    lpv = pageViews.get(currentIndex);
                }

                if (adapter != null && gestureState != null) {
                    LinkedList<APageListItem> recycler = recycledViews;
                    int gap = GAP;
                    float dragX;
                    float maxDragX;

                    if (lpv != null && !pendingRecenter) {
                        dragX = currentIndex * 1.0f * (lpv.getMeasuredWidth() + gap) - (lpv.getLeft() - gap);
                        maxDragX = adapter.getCount() * (lpv.getMeasuredWidth() + gap) + gap - getMeasuredWidth();
                        if (Math.abs(lpv.getLeft()) < lpv.getMeasuredWidth()) {
                            Point xy = getPageOffset(lpv);

                            if (lpv.getLeft() + lpv.getMeasuredWidth() + xy.x + gap / 2 + gestureState.offsetX < getMeasuredWidth() / 2
                                    && (currentIndex + 1) < adapter.getCount() && !gestureState.freeScroll) {
                                // 向前跳一页
                                post(new PageAction(lpv, 4));
                                post(gestureState);
                                currentIndex += 1;
                            } else if (lpv.getLeft() - xy.x - gap / 2 + gestureState.offsetX >= getMeasuredWidth() / 2
                                    && currentIndex > 0 && !gestureState.freeScroll) {
                                // 向后跳一页
                                post(new PageAction(lpv, 4));
                                post(gestureState);
                                currentIndex -= 1;
                            }
                        }
                        //清理其他页面，只保留前后两页
                        if (pageViews != null) {
                            int childCount = pageViews.size();
                            // removing items on multiple iterations may mess up the indices
                            // so collect them first
                            int[] toDelete = new int[childCount];
                            for (int i = 0; i < childCount; i++) {
                                toDelete[i] = pageViews.keyAt(i);
                            }
                            for (int i = 0; i < childCount; i++) {
                                if (toDelete[i] < (currentIndex - 1) || toDelete[i] > currentIndex + 1) {
                                    APageListItem pageView = pageViews.get(toDelete[i]);
                                    pageView.recycle();
                                    recycler.add(pageView);
                                    removeViewInLayout(pageView);
                                    pageViews.remove(toDelete[i]);
                                }
                            }
                        }
                    } else {
                        pendingRecenter = false;

                        gestureState.offsetX = 0;
                        gestureState.offsetY = 0;
                        boolean removedCurrent = false;
                        //清理其他页面，只保留前后两页
                        if (pageViews != null) {
                            int childCount = pageViews.size();
                            int[] toDelete = new int[childCount];
                            for (int i = 0; i < childCount; i++) {
                                toDelete[i] = pageViews.keyAt(i);
                            }
                            for (int i = 0; i < childCount; i++) {
                                if (toDelete[i] < (currentIndex - 1) || toDelete[i] > currentIndex + 1) {
                                    APageListItem pageView = pageViews.get(toDelete[i]);
                                    pageView.recycle();
                                    recycler.add(pageView);
                                    removeViewInLayout(pageView);
                                    pageViews.remove(toDelete[i]);
                                    if (toDelete[i] == currentIndex) {
                                        removedCurrent = true;
                                    }
                                }
                            }
                        }
                        int currentPageZoom = (int) (zoom * 100);
                        if (currentPageZoom != 100 || !removedCurrent) {
                            post(gestureState);
                        }
                        dragX = 0;
                        maxDragX = 0;
                    }

                    boolean newPageLoaded = lpv == null;
                    lpv = obtainPageView(currentIndex);
                    Point offsetXY = getPageOffset(lpv);

                    int left;
                    int top;
                    if (newPageLoaded) {
                        left = offsetXY.x;
                        top = offsetXY.y;
                    } else {
                        left = lpv.getLeft() + gestureState.offsetX;
                        top = lpv.getTop() + gestureState.offsetY;
                    }
                    gestureState.offsetX = 0;
                    gestureState.offsetY = 0;

                    int right = left + lpv.getMeasuredWidth();
                    int bottom = top + lpv.getMeasuredHeight();

                    if (!gestureState.touching && gestureState.scroller.isFinished()) {
                        Point xy = clampToRect(computeBounds(left, top, right, bottom));
                        right += xy.x;
                        left += xy.x;
                        top += xy.y;
                        bottom += xy.y;
                    } else if (lpv.getMeasuredHeight() <= getMeasuredHeight()) {
                        Point centerXY = clampToRect(computeBounds(left, top, right, bottom));
                        if (configChanged) {
                            gestureState.freeScroll = false;
                        }
                        if (!gestureState.freeScroll) {
                            right += centerXY.x;
                            left += centerXY.x;
                        }
                        top += centerXY.y;
                        bottom += centerXY.y;
                    } else {
                        Point xy = clampToRect(computeBounds(left, top, right, bottom));
                        if (!gestureState.freeScroll) {
                            left += xy.x;
                            right += xy.x;
                        }
                        top += xy.y;
                        bottom += xy.y;
                    }

                    lpv.layout(left, top, right, bottom);

                    // Relayout the child views above or below using the new center.
                    if (currentIndex > 0) {//重绘之前一页
                        APageListItem prevlpv = obtainPageView(currentIndex - 1);
                        int offset = getPageOffset(prevlpv).x + gap + offsetXY.x;
                        int centerSum = bottom + top;
                        prevlpv.layout(left - prevlpv.getMeasuredWidth() - offset, (centerSum - prevlpv.getMeasuredHeight()) / 2,
                                left - offset, (prevlpv.getMeasuredHeight() + centerSum) / 2);
                    }

                    if (currentIndex + 1 < adapter.getCount()) {//重绘之后一页
                        APageListItem nextlpv = obtainPageView(currentIndex + 1);
                        Point nextOffsetXY = getPageOffset(nextlpv);
                        int offset = offsetXY.x + gap + nextOffsetXY.x;
                        int centerSum = bottom + top;
                        nextlpv.layout(right + offset, (centerSum - nextlpv.getMeasuredHeight()) / 2,
                                nextlpv.getMeasuredWidth() + right + offset, (nextlpv.getMeasuredHeight() + centerSum) / 2);
                    }

                    APageListItem possiblenlv = lpv;
                    if (pageViews != null) {
                        possiblenlv = pageViews.get(currentIndex);
                    }
                    if (possiblenlv != null) {
                        dragX = currentIndex * 1.0f * (possiblenlv.getMeasuredWidth() + gap) - (possiblenlv.getLeft() - gap);
                        maxDragX = adapter.getCount() * (possiblenlv.getMeasuredWidth() + gap) + gap - getMeasuredWidth();
                    }

                    if (possiblenlv != null && possiblenlv.getMeasuredWidth() > 0) {
                        float progress;
                        if (maxDragX > 0) {
                            progress = dragX / maxDragX;
                        } else {
                            progress = 0;
                        }
                        if (progress < 0) {
                            progress = 0;
                        } else if (progress > 1) {
                            progress = 1;
                        }
                        if (progress != 0 || getCurrentIndex() == 0) {
                            ScrollHandleListener slLoader1 = scrollHandleListener;
                            if (slLoader1 != null) {
                                slLoader1.onPageScrolled(currentIndex + 1, dragX, gestureState.touching);
                            }
                        }
                    }
                }
            }
        } else if (!skipLayout && !layoutInProgress && adapter != null && gestureState != null) {
            LinkedList<APageListItem> recycler = recycledViews;

            int localDragX = gestureState.offsetX;
            int localDragY = gestureState.offsetY;

            if (pageViews != null && (localDragX != 0 || localDragY != 0)) {
                APageListItem dragged = pageViews.get(currentIndex);
                if (dragged != null) {
                    if (isSinglePageFit()) {
                        currentIndex = 0;
                    } else {
                        scrollPageIfNeeded(dragged, localDragY);
                    }
                }
            }

            if (pageViews != null) {
                lpv = pageViews.get(currentIndex);
            }
            if (lpv != null && !pendingRecenter && !isSinglePageFit()) {
                int firstPage = currentIndex - 1;
                int lastPage = currentIndex + 1;
                if (lpv.getTop() > 0) {
                    int yOffsetFromTop = lpv.getTop() / (lpv.getMeasuredHeight() + GAP) + 1;
                    firstPage = currentIndex - yOffsetFromTop - 1;
                }
                if (firstPage < 0) {
                    firstPage = 0;
                }
                if (lpv.getBottom() < getMeasuredHeight()) {//要预加载后面的页
                    int yOffsetFromBottom = (getMeasuredHeight() - lpv.getBottom()) / (lpv.getMeasuredHeight() + GAP) + 1;
                    lastPage = currentIndex + yOffsetFromBottom + 1;
                }
                if (lastPage >= adapter.getCount()) {
                    lastPage = adapter.getCount() - 1;
                }

                if (pageViews != null) {
                    int childCount = pageViews.size();
                    // removing items on multiple iterations may mess up the indices
                    // so collect them first
                    int[] toDelete = new int[childCount];
                    for (int i = 0; i < childCount; i++) {
                        toDelete[i] = pageViews.keyAt(i);
                    }
                    for (int i = 0; i < childCount; i++) {
                        if (toDelete[i] < firstPage || toDelete[i] > lastPage) {
                            APageListItem pageView = pageViews.get(toDelete[i]);
                            pageView.recycle();
                            recycler.add(pageView);
                            removeViewInLayout(pageView);
                            pageViews.remove(toDelete[i]);
                        }
                    }
                }
            } else if (pageViews != null) {
                int childCount = pageViews.size();
                int range = getCachePageCount();//只保留当前页附近的缓存页
                int[] toDelete = new int[childCount];
                for (int i = 0; i < childCount; i++) {
                    toDelete[i] = pageViews.keyAt(i);
                }
                for (int i = 0; i < childCount; i++) {
                    int toD = toDelete[i];
                    if (toD < currentIndex - (range / 2) || toD > currentIndex + (range / 2)) {
                        APageListItem pageView = pageViews.get(toD);
                        pageView.recycle();
                        recycler.add(pageView);
                        removeViewInLayout(pageView);
                        pageViews.remove(toDelete[i]);
                    }
                }
            }

            boolean newPageLoaded = lpv == null;
            APageListItem child = obtainPageView(currentIndex);

            isSinglePageFit();

            Point xy = new Point(Math.max((getWidth() - child.getMeasuredWidth()) / 2, 0),
                    Math.max((getHeight() - child.getMeasuredHeight()) / 2, 0));

            // A page just loaded starts at 0,0; otherwise it keeps its position plus the pending offset.
            int left = 0;
            int top = 0;
            if (newPageLoaded || pendingRecenter) {
                pendingRecenter = false;
                int height = getMeasuredHeight();
                if (isSinglePageFit() && currentIndex != 0) {
                    currentIndex = 0;
                    child = obtainPageView(currentIndex);
                }
            } else {
                if (child.getLeft() == 0 && child.getTop() == 0) {
                    left = gestureState.offsetX;
                    top = gestureState.offsetY;
                } else {
                    left = child.getLeft() + gestureState.offsetX;
                    top = child.getTop() + gestureState.offsetY;
                }
            }

            gestureState.offsetX = 0;
            gestureState.offsetY = 0;

            Rect bounds = computeRect(child, left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left = bounds.left;
            top = bounds.top;
            int right = bounds.right;
            int bottom = bounds.bottom;

            child.layout(left, top, right, bottom);

            // Relayout the child views above or below using the new center.
            int xpos1 = left - centerOffset(child).x;
            int gap = GAP;
            List<View> nextViews = getNextViews();
            for (View v : nextViews) {
                if (v != null) {
                    int left3 = centerOffset(v).x + xpos1;
                    int top3 = bottom + gap;
                    v.layout(left3, top3, left3 + v.getMeasuredWidth(), top3 + v.getMeasuredHeight());
                    gap = gap + v.getMeasuredHeight() + GAP;
                }
            }

            // 最后一页底部留白时，将所有页面下移
            if (!isSinglePageFit() && !imeAdjustingLayout) {
                APageListItem lastlpv = pageViews.get(getAdapter().getCount() - 1);
                if (lastlpv != null && lastlpv.getBottom() < getHeight()) {
                    int trySpace = getHeight();
                    int videoOffset = trySpace - lastlpv.getBottom();
                    gestureState.offsetX = gestureState.offsetX;
                    gestureState.offsetY = videoOffset;
                }
            }

            // 如果当前页被滚动进行了修正，需要重新布局
            int correctLeft = gestureState.offsetX;
            int correctTop = gestureState.offsetY;
            if (correctLeft != 0 || correctTop != 0) {
                top += correctTop;
                child.layout(left + correctLeft, top, right + correctLeft, bottom + correctTop);

                for (View v : nextViews) {
                    v.layout(v.getLeft() + correctLeft, v.getTop() + correctTop, v.getRight() + correctLeft, v.getBottom() + correctTop);
                }
                gestureState.offsetX = 0;
                gestureState.offsetY = 0;
            }

            int topG = GAP;
            for (View v : getPreviousViews()) {
                if (v != null) {
                    Point xy1 = centerOffset(v);
                    int left3 = xpos1 + xy1.x;
                    int top3 = top - topG - v.getMeasuredHeight();
                    v.layout(left3, top3, left3 + v.getMeasuredWidth(), top - topG);
                    topG = topG + v.getMeasuredHeight() + GAP;
                }
            }

            if (child.getMeasuredHeight() > 0) {
                int index = currentIndex;
                View possiblenlv = getCurrentPageView();
                float pageProgress;
                if (possiblenlv != null) {
                    float startY = itemStride * index;
                    int possiblenlvHeight = possiblenlv.getMeasuredHeight();
                    int possiblenlvTop = possiblenlv.getTop();
                    int nextCurrentIndex = index + 1;
                    float nextPageOffset = nextCurrentIndex < getAdapter().getCount() ? itemStride * nextCurrentIndex : getHeight();
                    float currentPageHeight = possiblenlvHeight - (nextPageOffset - startY);
                    float currentDragDistance = startY - possiblenlvTop;
                    if (index != 0) {
                        currentPageHeight += (float) GAP;
                        currentDragDistance += (float) GAP;
                    }
                    pageProgress = currentDragDistance / (currentPageHeight == 0.0f ? 1.0f : currentPageHeight);
                } else {
                    pageProgress = 0.0f;
                }

                float dragX = currentIndex * 1.0f * itemStride / getHeight();
                dragX = pageProgress * itemStride / getHeight() + dragX;
                float clamped = dragX < 0 ? 0 : (dragX > 1 ? 1 : dragX);

                if ((clamped != 0 || getCurrentIndex() == 0)
                        && (!(dragX > 1) || getCurrentIndex() == getAdapter().getCount() - 1)) {
                    float maxRealDragX = currentIndex * 1.0f * (child.getMeasuredHeight() + GAP) - child.getTop();
                    ScrollHandleListener slLoader1 = scrollHandleListener;
                    if (slLoader1 != null) {
                        boolean touching = gestureState != null ? gestureState.touching : false;
                        slLoader1.onPageScrolled(currentIndex + 1, maxRealDragX, touching);
                    }
                }
            }
        }

        invalidate();
        if (configChanged) {
            configChanged = false;
            APageListItem current = getCurrentPageView();
            if (current != null) {
                postItemUpdate(current);
            }
        }
    }

    /**
     * @param widthMeasureSpec
     *            horizontal space requirements as imposed by the parent. The
     *            requirements are encoded with
     *            {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec
     *            vertical space requirements as imposed by the parent. The
     *            requirements are encoded with
     *            {@link android.view.View.MeasureSpec}.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Try to measure all the children.
        int childcnt = getChildCount();

        for (int i = 0; i < childcnt; i++) {
            View child = getChildAt(i);
            if (child instanceof APageListItem) {
                APageListItem lpv = (APageListItem) child;
                lpv.measure(MeasureSpec.EXACTLY | (int) (lpv.getPageWidth() * zoom),
                        MeasureSpec.EXACTLY | (int) (lpv.getPageHeight() * zoom));

            }
        }
    }

    /**
     * @param w
     *            New width of the view.
     * @param h
     *            New height of the view.
     * @param oldw
     *            Old width of the view.
     * @param oldh
     *            Old height of the view.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float newZoom = 0.0f;
        if (isPageIdle()) {
            newZoom = computeFitZoom(0);
        }
        else
        {
            newZoom = computeFitZoom(1);
        }
        if (FeatureFlags.fitToView)
        {
            Constants.minZoom = 0.5f;
            PageListState.maxZoom = 10.0f;
        }
        else
        {
            Constants.minZoom = newZoom / 2.0f;
            PageListState.maxZoom = newZoom * 10.0f;
        }
        if (configChanged && !gridLayout) { //仅用于旋转
            setZoom(newZoom, true);
            layoutReady = false;  //避免在旋转还没完成时，layout已经执行了,无法调整放大比例
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutReady = true;
                    pendingRecenter = true;
                    requestLayout();
                }
            }, 1L);

            if (pageHost != null) {
                ((EditOperationHandler) pageHost).onZoomChanged();
            }
        } else if (isPageIdle() && pageViews != null) { //正常resize条件触发
            APageListItem lpv = pageViews.get(currentIndex);
            if ((zoom / previousFitZoom == 1) || ((zoom == 1) && (lpv != null) && (lpv.getMeasuredHeight() < getMeasuredHeight()))) {
                // Keep fitting while the zoom still equals the previous fit zoom
                setZoom(newZoom, true);
            }
        }

        // 用于判断fitsize是否改变
        previousFitZoom = newZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        APageListItem child = getCurrentPageView();

        event.getAction();

        if ((child != null) && (child.getControl() != null) && (child.getControl().getInteraction() != null)
                && (child.getControl().getInteraction().getState() != null)
                && (child.getControl().getInteraction().getState().mode != 0))
            return false;

        PageListState gestureState1 = gestureState;
        if (gestureState1 != null) {
            gestureState1.pointerCount = event.getPointerCount();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    gestureState1.downX = event.getX();
                    gestureState1.downY = event.getY();
                    gestureState1.freeScroll = false;
                    gestureState1.touching = true;
                    gestureState1.flinging = false;
                    View host = gestureState1.listView;
                    if (host != null) {
                        if (gestureState1.pointerCount >= 2) {
                            host.removeCallbacks(gestureState1.longPressRunnable);
                        }
                        else {
                            gestureState1.downEvent = event;
                            host.postDelayed(gestureState1.longPressRunnable, 300L);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    gestureState1.multiTouch = true;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float disX = Math.abs(event.getX() - gestureState1.downX);
                    float disY = Math.abs(event.getY() - gestureState1.downY);
                    if (disX > 10.0f || disY > 10.0f) {
                        View host = gestureState1.listView;
                        if (host != null) {
                            host.removeCallbacks(gestureState1.longPressRunnable);
                        }
                    }

                    if (gestureState1.pointerCount >= 2)
                        gestureState1.multiTouch = true;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    View host = gestureState1.listView;
                    if (host != null) {
                        host.removeCallbacks(gestureState1.longPressRunnable);
                    }
                    gestureState1.downX = -1.0f;
                    gestureState1.downY = -1.0f;
                    gestureState1.canFling = true;
                    gestureState1.touching = false;
                    gestureState1.multiTouch = false;
                    gestureState1.touchReleased = true;
                    APageListView listView = gestureState1.listView;
                    if (listView != null) {
                        APageListItem current = listView.getCurrentPageView();
                        if (current != null) {
                            if (gestureState1.scroller.isFinished() && !gestureState1.flinging) {
                                EditOperationHandler listener = gestureState1.listView.getPageListViewListener();
                                if (listener != null && listener.getPageListViewMovingPosition() == 0) {
                                    gestureState1.snapToPage(current);
                                } else {
                                    // 页面越界时回弹
                                    APageListView owner = gestureState1.listView;
                                    View page = owner.getCurrentPageView();
                                    if (page != null) {
                                        int index = owner.getCurrentIndex();
                                        int pageCount = owner.getPageCount();
                                        int span = owner.pagesSpan(pageCount);
                                        int dx;
                                        if (page.getWidth() > owner.getWidth()) {
                                            int overLeft = (int) page.getX();
                                            int overRight = (int) (page.getX() + page.getWidth() - owner.getWidth());
                                            if (page.getX() > 0.0f) {
                                                dx = -overLeft;
                                            } else if (page.getX() + page.getWidth() < owner.getWidth()) {
                                                dx = -overRight;
                                            } else {
                                                dx = 0;
                                            }
                                        } else {
                                            dx = 0;
                                        }
                                        int dy;
                                        if (owner.getHeight() > span) {
                                            int pageTop = (int) page.getY();
                                            if (index != 0) {
                                                pageTop -= owner.getGap() + page.getMeasuredHeight();
                                            }
                                            dy = (owner.getHeight() - span) / 2 + -pageTop;
                                        } else if (index == 0 && page.getY() > owner.getGap()) {
                                            dy = -((int) page.getY() - owner.getGap());
                                        } else if (index == pageCount - 1
                                                && page.getY() + page.getHeight() < owner.getHeight() - owner.getGap()) {
                                            dy = owner.getHeight() - owner.getGap() - (int) page.getY() - page.getHeight();
                                        } else {
                                            dy = 0;
                                        }
                                        gestureState1.lastScrollX = 0;
                                        gestureState1.lastScrollY = 0;
                                        gestureState1.scroller.startScroll(0, 0, dx, dy, 400);
                                        gestureState1.startScrolling();
                                    }
                                }
                            }
                            if (gestureState1.scroller.isFinished() && gestureState1.zoomChanged) {
                                EditOperationHandler listener = gestureState1.listView.getPageListViewListener();
                                if (listener != null) {
                                    listener.setDrawPictrue(true);
                                }
                                gestureState1.listView.postItemUpdate(current);
                            }
                        }
                    }
                    gestureState1.flinging = false;
                    gestureState1.zoomChanged = false;
                    gestureState1.animator.cancel();
                    if (gestureState1.scroller.isFinished()) {
                        PageListState.zooming = false;
                        View invalidated = gestureState1.listView;
                        if (invalidated != null) {
                            invalidated.postInvalidate();
                        }
                        gestureState1.onGestureEnd("ACTION_UP");
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    gestureState1.scaling = false;
                    if (gestureState1.listView.isFitMode()) {
                        gestureState1.endGesture();
                    }
                    gestureState1.touchReleased = true;
                    gestureState1.multiTouch = false;
                    break;
            }

            ScaleGestureHelper xgd1 = gestureState1.scaleDetector;
            scale:
            if (xgd1 != null) {
                event.getEventTime();
                int event_action = event.getActionMasked();

                if (xgd1.quickScaleEnabled) {
                    xgd1.gestureDetector.onTouchEvent(event);
                }

                int count = event.getPointerCount();

                boolean primaryDownOrOnStylus = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
                boolean anchoredScaleCancelled = xgd1.anchoredScaleMode == 2 && !primaryDownOrOnStylus;
                boolean shouldAbort = event_action == MotionEvent.ACTION_UP || event_action == MotionEvent.ACTION_CANCEL
                        || anchoredScaleCancelled;

                PageListState inProgress = xgd1.listener;

                if (event_action == MotionEvent.ACTION_DOWN || shouldAbort) {
                    if (xgd1.inProgress) {
                        inProgress.onScaleEnd();
                        xgd1.inProgress = false;
                        xgd1.initialSpan = 0;
                        xgd1.anchoredScaleMode = 0;
                    } else if (xgd1.inAnchoredScaleMode() && shouldAbort) {
                        xgd1.inProgress = false;
                        xgd1.initialSpan = 0;
                        xgd1.anchoredScaleMode = 0;
                    }

                    if (shouldAbort) {
                        break scale;
                    }
                }

                if (!xgd1.inProgress && xgd1.stylusScaleEnabled && !xgd1.inAnchoredScaleMode() && !shouldAbort && primaryDownOrOnStylus) {
                    xgd1.anchoredScaleStartX = event.getX();
                    xgd1.anchoredScaleStartY = event.getY();
                    xgd1.anchoredScaleMode = 2;
                    xgd1.initialSpan = 0;
                }

                boolean pointerChanged = event_action == MotionEvent.ACTION_DOWN || event_action == MotionEvent.ACTION_POINTER_UP
                        || event_action == MotionEvent.ACTION_POINTER_DOWN || anchoredScaleCancelled;
                boolean pointerUp = (event_action == MotionEvent.ACTION_POINTER_UP);

                int skipIndex = pointerUp ? event.getActionIndex() : -1;
                float sumX, sumY;
                int div;
                if (pointerUp) {
                    div = count - 1;
                } else
                    div = count;

                if (xgd1.inAnchoredScaleMode()) {
                    sumX = xgd1.anchoredScaleStartX;
                    sumY = xgd1.anchoredScaleStartY;
                    float y = event.getY();
                    if (y < sumY) {
                        xgd1.eventAboveStart = true;
                    } else {
                        xgd1.eventAboveStart = false;
                    }
                } else {
                    sumX = 0;
                    sumY = 0;
                    for (int index = 0; index < count; index++) {
                        if (skipIndex != index) {
                            sumX += event.getX(index);
                            sumY += event.getY(index);
                        }
                    }

                    sumX = sumX / (float) div;
                    sumY = sumY / (float) div;
                }

                float devSumX = 0;
                float devSumY = 0;

                for (int index = 0; index < count; index++) {
                    if (skipIndex != index) {
                        devSumX += Math.abs(event.getX(index) - sumX);
                        devSumY += Math.abs(event.getY(index) - sumY);
                    }
                }

                float spanX = devSumX / (float) div * 2.0f;
                float spanY = 2.0f * (devSumY / (float) div);

                if (!xgd1.inAnchoredScaleMode()) {
                    spanY = (float) Math.hypot(spanX, spanY);
                }
                boolean wasInProgress = xgd1.inProgress;

                xgd1.focusX = sumX;
                xgd1.focusY = sumY;
                int minSpan = xgd1.minSpan;
                if (!xgd1.inAnchoredScaleMode() && xgd1.inProgress && (spanY < minSpan || pointerChanged)) {
                    inProgress.onScaleEnd();
                    xgd1.inProgress = false;
                    xgd1.initialSpan = spanY;
                }
                if (pointerChanged) {
                    xgd1.currentSpan = spanY;
                    xgd1.previousSpan = spanY;
                    xgd1.initialSpan = spanY;
                }

                int touchSlop = xgd1.inAnchoredScaleMode() ? xgd1.spanSlop : minSpan;
                if (!xgd1.inProgress && spanY >= touchSlop && (wasInProgress || Math.abs(spanY - xgd1.initialSpan) > xgd1.spanSlop)) {
                    xgd1.currentSpan = spanY;
                    xgd1.previousSpan = spanY;
                    inProgress.onScaleBegin();
                    EditOperationHandler listener = inProgress.listView.getPageListViewListener();
                    if (inProgress.pointerCount > 1 && (listener == null || listener.isZoomEnabled())) {
                        inProgress.scaling = true;
                        inProgress.offsetY = 0;
                        inProgress.offsetX = 0;
                        inProgress.canFling = false;
                    }
                    xgd1.inProgress = true;
                }
                if (event_action == MotionEvent.ACTION_MOVE) {
                    xgd1.currentSpan = spanY;

                    if (xgd1.inProgress) {
                        inProgress.listView.updateSelectionRects(null, null, 0, 0, false, false);

                        APageListView slv = inProgress.listView;

                        EditOperationHandler listener = slv.getPageListViewListener();

                        if (inProgress.pointerCount > 1 && (listener == null || listener.isZoomEnabled()) && !slv.gridLayout) {
                            inProgress.touching = true;

                            float oldz = slv.getZoom();
                            float newzUCompensazioneDout;
                            if (slv.getWidth() > slv.getHeight()) {
                                newzUCompensazioneDout = Math.min(Math.max(xgd1.getScaleFactor() * slv.getZoom(), Constants.minZoom),
                                        PageListState.maxZoom);
                            } else {
                                Log.e("zoom---onScale--1", xgd1.getScaleFactor() * slv.getZoom() + "--" + slv.getFitZoom());
                                newzUCompensazioneDout = Math.min(Math.max(xgd1.getScaleFactor() * slv.getZoom(), Constants.minZoom),
                                        PageListState.maxZoom);
                            }

                            if ((int) (newzUCompensazioneDout * 10000000) != (int) (10000000 * oldz)) {
                                inProgress.zoomChanged = true;

                                float curNewzoom = newzUCompensazioneDout / oldz;
                                slv.setZoom(newzUCompensazioneDout, false);
                                Log.e("zoom---onScale--2", "" + newzUCompensazioneDout);
                                APageListItem lpv = slv.getCurrentPageView();
                                if (lpv != null) {
                                    //当前点与页面位置距离
                                    int currentEventX = (int) xgd1.focusX - (lpv.getLeft() + inProgress.offsetX);
                                    int currentEventY = (int) xgd1.focusY;
                                    int currentPageTop = lpv.getTop();
                                    int oldOffsetY = inProgress.offsetY;
                                    float oldOffsetX = inProgress.offsetX;
                                    //减去 放大缩小的距离
                                    float fx = currentEventX;
                                    inProgress.offsetX = (int) (fx - fx * curNewzoom + oldOffsetX);
                                    float fy = currentEventY - (currentPageTop + oldOffsetY);
                                    inProgress.offsetY = (int) (fy - curNewzoom * fy + oldOffsetY);

                                    slv.requestLayout();
                                    if (slv.isFitMode()) {
                                        slv.post(new com.facebook.internal.f_2(inProgress, 6));
                                    }
                                }
                            }
                            inProgress.updateZoom(newzUCompensazioneDout);
                        }
                    }

                    xgd1.previousSpan = xgd1.currentSpan;
                }
            }

            if (!gestureState1.scaling) {
                GestureDetector gd2 = gestureState1.gestureDetector;
                if (gd2 != null)
                    gd2.onTouchEvent(event);
            }
        }

        if (pageHost != null) {
            ((EditOperationHandler) pageHost).handleAction(this, event, null, -1, -1, (byte) 0, -1);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adjusts the bounds of the current page: centers it horizontally when it fits,
     * otherwise keeps the view filled, and pins the first and last page vertically.
     */
    public final Rect computeRect(APageListItem lpv, int xpos, int ypos, int x1, int y1) {
        boolean useCenter = false;

        if (lpv.getMeasuredWidth() == 0 && lpv.getMeasuredHeight() == 0) {
            return new Rect(0, 0, 0, 0);
        }

        int h_or_b = y1; // bottom

        if (lpv.getMeasuredWidth() > getWidth()) {
            if (xpos > 0) {
                x1 = x1 - xpos;
                xpos = 0;
            }
            if (x1 < getWidth()) {
                xpos = xpos + getWidth() - x1;
                x1 = getWidth();
            }
        } else {
            int newXPos = (getWidth() - lpv.getMeasuredWidth()) / 2;
            if (xpos != newXPos) {
                x1 = x1 + newXPos - xpos;
                xpos = newXPos;
            }
        }
        useCenter = gestureState != null && (gestureState.touching || PageListState.zooming);
        // 键盘弹出时，除非正在触摸或缩放，不调整首末页的位置
        if (!imeAdjustingLayout || useCenter) {
            if (currentIndex == 0) {
                if (getAdapter().getCount() <= 3) {
                    int layoutHeight = 0;
                    for (int index = 0; index < getAdapter().getCount(); index++) {
                        //将所有的页面累加
                        View child = obtainPageView(index);
                        if (child != null) {
                            layoutHeight += child.getMeasuredHeight() + GAP;
                        }
                    }

                    if (layoutHeight > 0 && layoutHeight < getMeasuredHeight()) {
                        ypos = (getMeasuredHeight() - layoutHeight) / 2;
                        h_or_b = ypos + lpv.getMeasuredHeight();

                    } else if (ypos > 0) {
                        h_or_b = h_or_b - ypos;
                        ypos = 0;
                    }
                } else {
                    if (ypos > 0) {
                        h_or_b = h_or_b - ypos;
                        ypos = 0;
                    }
                }
            }
            if (currentIndex == getAdapter().getCount() - 1) {
                if (getAdapter().getCount() <= 3) {
                    int layoutHeight = 0;
                    for (int index = 0; index < getAdapter().getCount(); index++) {
                        //将所有的页面累加
                        View child = obtainPageView(index);
                        if (child != null) {
                            layoutHeight += child.getMeasuredHeight() + GAP;
                        }
                    }

                    if (layoutHeight > 0 && layoutHeight < getHeight()) {
                        h_or_b = (getMeasuredHeight() + layoutHeight) / 2;
                        ypos = h_or_b - lpv.getMeasuredHeight();

                    } else if (h_or_b < getMeasuredHeight()) {
                        ypos = ypos + getMeasuredHeight() - h_or_b;
                        h_or_b = getMeasuredHeight();
                    }
                } else {
                    if (h_or_b < getMeasuredHeight()) {
                        ypos = ypos + getMeasuredHeight() - h_or_b;
                        h_or_b = getMeasuredHeight();
                    }
                }
            }
        }

        return new Rect(xpos, ypos, x1, h_or_b);
    }

    /** Tells the user that an edit could not be done: the message in a dialog, the error in the log. */
    public final void showErrorDialog(String message, Throwable error) {
        Log.e("APageListView", message, error);
        new android.app.AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Moves the text caret to (x, y) in this view, height tall, and shows or hides it. */
    public final void updateCursor(float x, float y, float height, boolean visible) {
        cursorX = x;
        cursorY = y;
        cursorHeight = height;
        cursorVisible = visible;
        invalidate();
    }

    /** The caret is drawn over the pages. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (cursorVisible && cursorHeight > 0) {
            float width = 2f * getResources().getDisplayMetrics().density;
            canvas.drawRect(cursorX, cursorY, cursorX + width, cursorY + cursorHeight, cursorPaint);
        }
    }

    /** The last touch became a long press. */
    public final boolean hasLongPress() {
        return gestureState != null && gestureState.longPressed;
    }

    /** A layout of the list is pending, so an edit needs the pages laid out again. */
    public final boolean needsRelayout() {
        return isLayoutRequested();
    }

    /** The selection handles show: the Word view has highlighted text. */
    public final boolean isHandleVisible() {
        return pageHost instanceof PrintWord && ((PrintWord) pageHost).isHighlighted();
    }

    /** The list shows a Word document in its print (page) layout. */
    public final boolean isPrintMode() {
        return pageHost instanceof PrintWord;
    }

    /** Turns text selection by dragging on or off. */
    public final void enableSelection(boolean enabled) {
        if (gestureState != null) {
            gestureState.selecting = enabled;
        }
    }

    public final boolean isLayoutInProgress() {
        return layoutInProgress;
    }

    /** A scroll, fling or snap of the pages is still moving. */
    public final boolean isScrolling() {
        return gestureState != null && !gestureState.scroller.isFinished();
    }

    /** The current page fills the list's width (getFitSizeState 2 or 3). */
    public final boolean isFitWidth() {
        int state = getFitSizeState();
        return state == 2 || state == 3;
    }

    public final boolean isChangingSelectArea() {
        return changingSelectArea;
    }

    public final boolean isEditMode() {
        return gestureState != null ? gestureState.selecting : false;
    }

    public final boolean isFitMode() {
        return gestureState != null ? gestureState.editMode : false;
    }

    @Override
    public final void requestLayout() {
        if (!doRequestLayout)
            return;
        else
            super.requestLayout();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setAllowZoom(boolean allowZoom) {
        this.allowZoom = allowZoom;
    }

    public void setCalloutView(CalloutView calloutView) {
        this.calloutView = calloutView;
    }

    public void setCurrentIndex(int currentPageNumber) {
        if (currentPageNumber >= 0 && currentPageNumber < getPageCount()) {
            currentIndex = currentPageNumber;
        }
    }

    public void setDoRequstLayout(boolean isInValidate) {
        doRequestLayout = isInValidate;
    }

    public void setDoubleTapMaxZoom(float maxZoom) {
        doubleTapMaxZoom = maxZoom;
    }

    public void setEditModel(boolean editModel) {
        if (gestureState != null) {
            gestureState.editMode = editModel;
        }
    }

    public void setFitSize(int mode) {
        setZoom(computeFitZoom(mode), true);
        postInvalidate();
    }

    /** The pages are stacked top to bottom; this list has no side-by-side mode. */
    public boolean isHorizontalMode() {
        return false;
    }

    public void setGridLayout(boolean value) {
        gridLayout = value;
    }

    public void setImeAdjustingLayout(boolean value) {
        imeAdjustingLayout = value;
    }

    public void setInitZoom(boolean initZoom) {
        this.initZoom = initZoom;
    }

    public void setInputListener(ReaderCallbacks listener) {
        inputListener = listener;
    }

    public void setIsChangeSelectArea(boolean value) {
        changingSelectArea = value;
    }

    public void setLayoutInProgress(boolean value) {
        layoutInProgress = value;
        layoutStartTime = value ? SystemClock.uptimeMillis() : 0;
    }

    /**
     * Returns layoutInProgress; when it has been true for more than 5 seconds
     * it is considered stuck, cleared and false is returned.
     */
    public final boolean isLayoutStuck() {
        if (layoutInProgress && layoutStartTime > 0) {
            long elapsed = SystemClock.uptimeMillis() - layoutStartTime;
            if (elapsed > 5000) {
                layoutInProgress = false;
                layoutStartTime = 0;
                return false;
            }
        }
        return layoutInProgress;
    }

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        if (pageHost != null) {
            ((EditOperationHandler) pageHost).setLoadDataListener(loadDataListener);
        }
    }

    public void setMagnifierContainer(MagnifierContainer container) {
        this.magnifierContainer = container;
    }

    public void setMode(PageListState.Analyzed mode) {
        if (gestureState != null) {
            gestureState.mode = mode;
        }
    }

    public void setNeedRestorePopAfterZoom(boolean need) {
        needRestorePopAfterZoom = need;
    }

    public void setScrollHandleListener(ScrollHandleListener listener) {
        scrollHandleListener = listener;
    }

    /**
     * 设置选中文字大小
     * @param fontSize
     */
    public void setSelectTextAdjustTextSize(float fontSize) {
        if (pageHost == null) {
            return;
        }
        ((EditOperationHandler) pageHost).handleAction(this, null, null, -1, -1, (byte) 27, fontSize);
    }

    /**
     * 设置选中的文字为粗体
     * @param isBold
     */
    public void setSelectTextBold(boolean isBold) {
        if (pageHost == null) {
            return;
        }
        ((EditOperationHandler) pageHost).handleAction(this, null, null, -1, -1, isBold ? (byte) 23 : (byte) 24, -1);
    }

    /**
     * 设置选中的前景色
     * @param color
     */
    public void setSelectTextColor(int color) {
        if (pageHost == null) {
            return;
        }
        ((EditOperationHandler) pageHost).handleAction(this, null, null, -1, -1, (byte) 30, color);
    }

    /**
     * 设置选中的文字为删除线
     * @param isDeleteLine
     */
    public void setSelectTextDeleteLine(boolean isDeleteLine) {
        if (pageHost == null) {
            return;
        }
        ((EditOperationHandler) pageHost).handleAction(this, null, null, -1, -1, isDeleteLine ? (byte) 11 : (byte) 20, -1);
    }

    /**
     * 设置选中文字字体
     * @param fontName
     */
    public void setSelectTextFont(int fontName) {
        if (pageHost == null) {
            return;
        }
        ((EditOperationHandler) pageHost).handleAction(this, null, null, -1, -1, (byte) 29, (float) fontName);
    }

    /**
     * 设置选中的文字为斜体
     * @param isItalic
     */
    public void setSelectTextItalic(boolean isItalic) {
        if (pageHost == null) {
            return;
        }
        ((EditOperationHandler) pageHost).handleAction(this, null, null, -1, -1, isItalic ? (byte) 25 : (byte) 26, (float) -1);
    }

    /**
     * 设置段落对齐方式
     * @param align
     */
    public void setSelectTextParaAlignment(byte align) {
        if (pageHost == null) {
            return;
        }
        ((EditOperationHandler) pageHost).handleAction(this, null, null, -1, -1, (byte) 31, (float) align);
    }

    /**
     * 设置选中的文字为下划线
     * @param isUnderLine
     */
    public void setSelectTextUnderLine(boolean isUnderLine) {
        if (pageHost == null) {
            return;
        }
        ((EditOperationHandler) pageHost).handleAction(this, null, null, -1, -1, isUnderLine ? (byte) 13 : (byte) 21, (float) -1);
    }

    public void setSkipLayout(boolean skip) {
        this.skipLayout = skip;
    }

    /**
     * 判断所有页面是否能同时显示在视图中
     * @return
     */
    public final boolean isSinglePageFit() {
        boolean fit = false;
        if (adapter != null) {
            if (pageHost != null && isPageIdle()) {
                fit = adapter.getCount() <= 1 ? true : false;
            }
            else {
                // 页面滚动时，按当前页高度估算所有页面的总高度
                APageListItem child = getCurrentPageView();
                if (child == null) return singlePageFit;

                int layoutHeight = (child.getMeasuredHeight() + GAP) * adapter.getCount() + GAP;
                fit = (float) layoutHeight < getMeasuredHeight();
            }
        }
        singlePageFit = fit;
        return fit;
    }

    public final boolean isPageIdle() {
        if (pageHost == null) {
            return false;
        }
        return ((EditOperationHandler) pageHost).getPageListViewMovingPosition() == 0;
    }

    public final boolean isPointInCurrentPage(int x, int y) {
        // 预期坐标
        float zoom = this.zoom;
        x = (int) (x * zoom);
        y = (int) (y * zoom);

        // 当前页码的可显示范围
        APageListItem child = getCurrentPageView();
        if (child == null) return false;

        int offsetX = child.getLeft();
        int offsetY = child.getTop();
        offsetX = Math.max(offsetX, 0);
        offsetY = Math.max(offsetY, 0);
        offsetX = offsetX - child.getLeft();
        offsetY = offsetY - child.getTop();

        if (offsetX >= (offsetX + getMeasuredWidth())) {
            return false;
        }

        if (offsetY >= (offsetY + getMeasuredHeight())) {
            return false;
        }

        if (x < offsetX || x >= (offsetX + getMeasuredWidth())) {
            return false;
        }

        if (y < offsetY || y >= (offsetY + getMeasuredHeight())) {
            return false;
        }

        return true;
    }

    public final boolean isPageReady() {
        if (pageHost == null) {
            return false;
        }
        return ((EditOperationHandler) pageHost).isPageReady();
    }

    public final boolean canScroll() {
        if (gestureState == null || gestureState.multiTouch) {
            return false;
        }

        if (gestureState.editMode || gestureState.selecting) {
            return true;
        }

        boolean result = false;
        APageListView listView = gestureState.listView;

        if (listView != null) {
            result = listView.isPageReady();
        }

        return result;
    }

    public final void goToNextPage() {
        if (adapter == null) return;
        if (currentIndex + 1 >= adapter.getCount()) return;

        APageListItem child = null;
        if (pageViews != null) {
            child = pageViews.get(currentIndex + 1);
        }
        if (child != null) {
            currentIndex = currentIndex + 1;
            gestureState.snapToPage(child);
        } else {
            currentIndex = currentIndex + 1;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    APageListView slv = APageListView.this;
                    slv.pendingRecenter = true;
                    slv.requestLayout();
                }
            }, 1L);

            if (pageHost != null) {
                ((EditOperationHandler) pageHost).onCurrentPageChanged();
            }
        }

        if (calloutView != null) {
            calloutView.setIndex(getCurrentPageNumber());
        }
    }

    public APageListView(Context context) {
        super(context);
    }

    public APageListView(Context context, EditOperationHandler pageHost) {
        super(context);
        boolean debug = Constants.debug;

        this.pageHost = (FrameLayout) pageHost;
        gestureState = new PageListState(this);

        adapter = new APageListAdapter(this, null); // 默认adapter，之后可由setAdapter替换
        setLongClickable(true);

        postDelayed(
                new DispatchRunnable2(this, 4),
                100L);

        Rect size = pageHost.getPageRect(0);
        int w = size.width();
        int h = size.height();
        // 获取基础比例
        double hp = Constants.defaultPageHeight * 0.1;
        double wp = (h * 0.1);
        float heightZoom = (float) ((hp - wp) / wp) + 1.0f;
        double ww = Constants.defaultPageWidth * 0.1;
        double wh = (w * 0.1);
        float widthZoom = (float) ((ww - wh) / wh) + 1.0f;

        if (heightZoom < 1.0f && widthZoom < 1.0f)
            zoom = widthZoom;
        else {
            zoom = Math.min(heightZoom, widthZoom);
        }
        baseZoom = previousFitZoom = zoom;

        int orient = getResources().getConfiguration().orientation;
    }
}
