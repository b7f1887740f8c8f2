package com.google.android.spw.wp.control;

import android.util.Log;
import android.widget.FrameLayout;

import callback.PageListListener;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;

import app.misc.CursorState;

import document.Document;
import document.DocumentNode;

import layout.HeaderFooter;
import layout.LayoutNode;

import app.layout.ControlHolder;
import app.layout.PageLayouter;
import app.layout.ShapeBase;

/**
 * Frame that turns a document offset into an on-screen caret in the page list and, after a text
 * edit, scrolls so the caret stays in view. Every failure path hides the caret with
 * updateCursor(0, 0, 0, false) rather than leaving it at a stale spot.
 */
public class PrintWord extends FrameLayout implements PageListListener {

    // ==================== 组件引用 ====================

    /** 页面根视图 */
    public ControlHolder pageRoot;
    /** 页面列表视图 */
    public APageListView pageListView;

    // ==================== 光标自动跟踪相关 ====================

    /** 光标拖动状态标志 */
    public volatile boolean cursorDragging;
    /** 上次触发确保可见性的时间 */
    public long cachedStart;
    public long lastCursorOffset;
    /** 光标拖动结束时间（用于防止拖动后自动跟随） */
    public volatile long dragEndTimeMillis;
    /** 文本编辑触发标志 */
    public volatile boolean cancelled;

    /** 调试日志开关 */
    public final boolean debugLogging;

    public final SelectionListener selectionListener;
    public float zoomLevel;
    public float downX2;
    public long pendingOffset;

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
        HeaderFooter pageView = pageRoot.getPageView(pageIndex);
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
                Log.d("PrintWord", "findLeafViewByOffset: START searching for offset=" + cursorOffset + ", isCursorContainerEndOffset=" + CursorState.getInstance().containerEndOffset);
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
                mRootView = mRootView.getNext();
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
                            Document doc = root.container.getDocument();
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
                LayoutNode nextView = cursorLeafView.nextView;
                if (nextView != null) {
                    HeaderFooter leafContainer = cursorLeafView.parent;
                    LayoutNode nextLeafParent = nextView.getParent();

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

                HeaderFooter targetPageView = pageRoot.getPageView(targetPageIndex);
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
}
