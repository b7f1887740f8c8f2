package com.google.android.spw.wp.control;

import manage.ListManager;

import highlight.Highlight;

import document.AttributeUtil;
import document.Document;
import document.DocumentNode;

import page.HeaderFooter;
import page.LoadDataListener;

import app.misc.CursorState;
import app.misc.FormatType;
import app.misc.TextEditor;

import app.dispatch.PictureKit;

import app.layout.ControlHolder;

import app.edit.focus.EditorControl;
import app.edit.focus.ZoomAnimationListener;

import Y.M_2;
import Y.a0_2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.system.beans.pagelist.PageListScroller;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import undo.EditOperation;
import contract.EditOperationHandler;

import list.FontEntry;
import list.SharedText;

public class PrintWord extends FrameLayout implements EditOperationHandler {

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
        Queue<String> originValues = operation.getOriginRecords();
        boolean debug = this.debugLogging;
        if (originValues != null && !((ArrayDeque) operation.getOriginRecords()).isEmpty()) {
            // The loop works on a copy, so applying a size cannot disturb iteration over the
            // operation's own queue.
            List<String> recordsCopy = new ArrayList<String>(operation.getOriginRecords());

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
                textEditor.applyFontSizeInRange(operation.start, operation.end, originSize, false);
            } else {
                Log.w("PrintWord", "undoFontSizeOperation: No origin size data");
            }
        }
        redrawRange(operation.start, operation.end);
    }

    public final Rect bounds;
    public final Rectangle[] lineRects;
    public float pendingZoom;
    public EditorControl editorControl;
    public Paint paint;
    public ControlHolder pageRoot;
    public APageListItem pageItem;
    public APageListItem lastPageItem;
    public DocumentNode currentParagraph;
    public final boolean debugLogging;
    public boolean pendingLayout;
    public int currentPage;
    public float lastTouchX;
    public float lastTouchY;
    public final PageHandler pageHandler;
    public long lastEventTime;
    public float baseZoom;
    public boolean zooming;
    public boolean cursorVisible;
    public long lastCursorOffset;
    public final CopyOnWriteArrayList undoStack;
    public final CopyOnWriteArrayList redoStack;
    public int columnIndex;
    public int anchorIndex;
    public int baseY;
    public APageListView pageListView;
    public final Rect bounds2;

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
        long cursorOffset = CursorState.getInstance().offset;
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
            int pageIdx = getPageIndex(cursorOffset);
            if (pageIdx >= 0) {
                HeaderFooter pg = ph.getPage(pageIdx);
                APageListItem item = list.getPageItem(pageIdx);
                if (pg != null && item != null) {
                    Rectangle lineRect = getCursorRect(pageIdx, cursorOffset, new Rectangle(), false);
                    // A caret box with no height cannot anchor a zoom, so the box on the other
                    // side of the offset is tried. It is used only if it has a real height.
                    if (lineRect != null && lineRect.height <= 0.0) {
                        // an empty caret box falls back to the box before the offset
                        Rectangle backRect = getCursorRect(pageIdx, cursorOffset, new Rectangle(), true);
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

            long offset = CursorState.getInstance().offset;
            if (offset >= 0) {
                int pageIdx = getPageIndex(offset);
                if (pageIdx >= 0) {
                    APageListItem item = list.getPageItem(pageIdx);
                    if (item != null && !cursorAnchored) {
                        scrollToCursor(item, offset);
                    }
                }
            }
            return;
        }
        pageListView.resetState(null, null, 0, 0, false, false);
        if (hasHighlight()) {
            Word word = (Word) pageRoot.getControl().getView();
            Highlight highlight = word.getHighlight();
            if (highlight != null) {
                highlight.hide();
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

                long cursorPos = CursorState.getInstance().offset;
                updateCursor(cursorPos);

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

                long offset = CursorState.getInstance().offset;
                if (offset < 0) {
                    return;
                }

                int pageIdx = getPageIndex(offset);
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
                        a0_2 insets = M_2.e_2.a(view);
                        if (insets != null) {
                            a0_2.j_2 controller = insets.a;
                            if (controller.p(8)) {
                                imeHeight = controller.f(8).d;
                            }
                        }

                        // With no imeHeight inset the plain scroll to the caret is enough.
                        if (imeHeight <= 0) {

                            scrollToCursor(item, offset);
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

                            int[] pos = PrintWord.this.getCursorPosition(item.getPageIndex(), offset);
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
                                        PageListScroller scroller = view.scrollHandler;
                                        if (scroller != null) {
                                            Scroller scroller2 = scroller.scroller;
                                            if (scroller2 != null && scroller.target != null) {
                                                // startScroll begins at 0,0, so lastX/lastY are
                                                // reset to match before the scroll is posted.
                                                scroller.lastX = 0;
                                                scroller.lastY = 0;
                                                scroller2.startScroll(0, 0, 0, scrollDelta, duration);
                                                scroller.postScroll();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (!cursorAnchoredFinal) {

                    scrollToCursor(item, offset);
                }

                // The caret is refreshed after the scroll so it is drawn at the new zoom.
                if (editorControl != null) {
                    editorControl.editor.caret.refresh();
                }
                updateCursor(offset);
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
        updatePageItem(pageListView.getCurrentPageView(), null);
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
            Document document = pageRoot.documentView.getDocument();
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
            operation.start = startPos;
            operation.end = endPos;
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
                    offset = currentPara.getEndOffset() + 1) {
                iteration++;
                currentPara = document.getParagraph(offset);
                if (currentPara == null || currentPara.getAttribute() == null) {
                    break;
                }

                int origListID = AttributeUtil.getListType(currentPara.getAttribute());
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
            refreshDocument();

            updateUndoRedoState(redoStack.size(), undoStack.size(), null, false);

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
            Document document = pageRoot.documentView.getDocument();
            if (document == null) {
                Log.w("PrintWord", "handleParagraphListRedo: document is null");
                return;
            }

            long startPos = operation.start;
            long endPos = operation.end;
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
                    offset = currentPara.getEndOffset() + 1) {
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

            refreshDocument();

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
        if (operation.getOriginRecords() != null && !((ArrayDeque) operation.getOriginRecords()).isEmpty()) {
            List<String> recordsCopy = new ArrayList<String>(operation.getOriginRecords());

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
        redrawRange(operation.start, operation.end);
    }

    /**
     * Colors the current selection. Without one, nothing happens.
     */
    public final void setFontColor(int color) {
        long[] range = getCurrentSelectionRange();
        if (range == null) {
            return;
        }
        applyFormat(range[0], range[1], FormatType.FONT_COLOR, color, true);
    }

    /**
     * Holds the running zoom animation. Both listeners null it when they finish.
     */
    public ValueAnimator animator;
    public int inputMode;
    /**
     * True only while animateZoom has changed the list's layer type and still has to put back
     * inputMode.
     */
    public boolean dirty;
}
