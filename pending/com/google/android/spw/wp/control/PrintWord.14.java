package com.google.android.spw.wp.control;

import app.misc.TextEditor;

import layout.DocumentView;
import app.layout.PageNode;

import highlight.Highlight;

import document.Attribute2;
import document.AttributeUtil;
import document.Document;
import document.DocumentNode;

import views.BaseView;

import Y.M_2;
import Y.V_2;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.ReaderActivity;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import common.Constants;

import app.edit.focus.EditorControl;
import app.edit.focus.FocusLocationUpdater;
import app.edit.focus.ImeInsetsListener;
import focus.ImeLayoutResetTask;
import app.edit.focus.LayoutTask;

import listener.EditOperationHandler;

import undo.EditOperation;

/**
 * Page-list host that applies and reverses edit operations. The undo and redo stacks are
 * copy-on-write lists, so they can be read while entries are being added.
 */
public class PrintWord extends FrameLayout implements EditOperationHandler {
    public static final int isControlReady;
    public final CopyOnWriteArrayList redoStack;
    public int lastCursorOffset;
    public long pendingOffset;
    public APageListItem startItem;
    public long highlightEnd;
    public long endOffset;

    public long anchorOffset2;

    public long anchorIndex;
    public final CopyOnWriteArrayList undoStack;
    public float zoomLevel;
    public APageListItem endItem;
    public int activeTouchSlot;
    public DocumentView pageRoot;
    public int mode;
    public final Rect bounds2;
    public float pendingZoom;
    public boolean cursorVisible;
    public boolean enabled;
    public float pinchScale;
    public final MainHandler handler;
    public APageListView pageListView;
    public final boolean debugLogging;
    public float downX;
    public final SelectionListener selectionListener;
    public boolean ready;
    public int firstVisiblePage;
    public boolean dragging2;
    public int currentListState;
    public EditorControl editorHost;
    public int savedScrollX;
    public int savedScrollY;

    public final void applyParagraphAlignment(int alignment) {
        if (debugLogging) {
            Log.d("PrintWord", "handleParagraphAlignment paragraphAlignment = " + alignment);
        }

        try {
            //获取当前文档
            Document document = pageRoot.model.getDocument();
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
                    Byte originalAlign = (byte) AttributeUtil.getAlignment(currentNode.getAttribute());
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
                long nextOffset = currentNode.getEnd();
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
                    APageListItem pageListItem = pageListView2.getListItem(pageIndex);
                    BaseView pageLoadingState = this.pageRoot.getPageNode(pageIndex);
                    Handler renamedHandler = this.handler;
                    // When the target page has no list item or page node yet, the view jumps to it
                    // and then polls. The first check runs at 200 ms, with up to three more 150 ms
                    // apart, so it gives up at about 650 ms. Once both exist, the whole method
                    // runs again against the loaded page.
                    if (pageListItem == null || pageLoadingState == null) {
                        pageListView2.jumpToPage(pageIndex);
                        if (renamedHandler != null) {
                            // 页面尚未加载时，等待后重试定位
                            renamedHandler.postDelayed(new Runnable() {
                                public int attempts = 0;

                                @Override
                                public final void run() {
                                    // If the view has been detached in the meantime, the retry
                                    // chain ends silently.
                                    if (PrintWord.this.isViewAttached()) {
                                        APageListItem p = PrintWord.this.pageListView != null ? PrintWord.this.pageListView.getListItem(pageIndex) : null;
                                        PageNode s = PrintWord.this.pageRoot != null ? PrintWord.this.pageRoot.getPageNode(pageIndex) : null;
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
                    int cursorScrollY = (int) ((double) rect.x - pageLoadingState.offsetX);
                    int cursorScrollY2 = (int) ((double) rect.y - pageLoadingState.offsetY) + 40;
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
                        // The adjusting flag is raised before scrolling, and ImeLayoutResetTask is
                        // posted 1500 ms later.
                        pageListView2.setImeAdjustingLayout(true);
                        pageListView2.scrollToPagePosition(cursorScrollY, cursorScrollY2);
                        if (renamedHandler != null) {
                            renamedHandler.postDelayed(new ImeLayoutResetTask(this, 1), 1500);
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
                        WeakHashMap<View, V_2> animatorMap = M_2.a;
                        M_2.d_2.m(pageListView2, insetsListener);
                        this.dragging2 = true;
                    }
                }
            }
        }
    }

    @Override
    public final boolean isReady() {
        // This always returns true. editorHost is dereferenced first, so it must be non-null.
        ReaderActivity reader = this.editorHost.reader;
        return true;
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
            Document document = pageRoot.model.getDocument();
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

                long nextOffset = currentNode.getEnd();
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
        DocumentView documentView = pageRoot;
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
            long start = highlight.getStart();
            long end = highlight.getEnd();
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
        DocumentView documentView = this.pageRoot;
        BaseView pageLoadingState = documentView.getPageNode(pageIndex);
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
                DocumentNode firstNode = documentView.model.getDocument().findNodeAt(0L);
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
            Document document = pageRoot.model.getDocument();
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

                long nextOffset = currentNode.getEnd();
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
        if (operation.getRecords() != null && !operation.getRecords().isEmpty()) {
            // The loop runs over a copy, so it is unaffected if the records list changes while
            // bold ranges are being applied.
            List<String> recordsCopy = new ArrayList<>(operation.getRecords());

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
}
