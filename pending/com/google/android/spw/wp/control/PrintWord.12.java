package com.google.android.spw.wp.control;

import app.misc.TextSegment;
import app.misc.CursorState;
import app.misc.MiscUtils;
import app.misc.SaveCallback;
import app.misc.SaveMonitor;

import app.layout.ShapeBase;
import app.layout.ControlHolder;
import app.layout.PageNode;

import highlight.Highlight;

import document.AttributeUtil;
import document.AttributeReader;
import document.Attribute2;
import document.Document;
import document.DocumentNode;

import text.CharAttributes;
import text.LayoutNode;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;

import app.scan.ScanHelpers;

import font.FontCatalog;
import constants.Constants;
import executor.ExecutorHolder;
import executor.ExecutorProvider;
import app.reader.tasks.UiTaskRunnable;
import app.home.DeferredTaskRunnable;
import bitmap.PageBitmapProvider;
import info.DocumentInfo;
import edit.EditOperation;
import listener.EditOperationHandler;

import com.google.android.spw.system.MainControl;
import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.edit.focus.EditorControl;
import focus.PageViewFactory;
import app.edit.focus.ActionRunnable;
import app.edit.focus.MemoryErrorNotifier;

/**
 * A page-list view host for a document that also handles edit operations. The undo list is
 * copy-on-write so the background save can copy it while the UI thread keeps adding to it.
 */
public class PrintWord extends FrameLayout implements EditOperationHandler {
    public static final int isControlReady;
    public final boolean debugLogging;
    public final CopyOnWriteArrayList undoStack;
    public final Rect bounds;
    public final MainHandler handler;
    public APageListView pageListView;
    public ControlHolder pageRoot;
    public int columnIndex;
    public long pendingOffset;
    public long lastOffset;
    public APageListItem startItem;
    public APageListItem endItem;
    public final Rectangle caretRect;
    public final Rectangle anchorRect;
    public float zoomLevel;
    public float pinchScale;
    public int anchorIndex;
    public int baseY;
    public boolean ready;
    public boolean enabled;
    public long anchorOffset3;
    public long endOffset;
    public boolean dirty2;
    public boolean dragging;
    public volatile long dragEndTimeMillis;
    public final Rectangle[] lineRects;
    public long cachedEnd;
    public EditorControl editorHost;
    public int handleGrabCount;
    /**
     * Volatile so a flag set on one thread is seen by code running on another.
     */
    public volatile boolean cancelled;
    public volatile boolean[] attributeStates;

    public float getZoom() {
        return this.pageListView.getZoom();
    }

    @Override
    public final void onViewUpdated() {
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
        if (cursorState.position >= 0L) {
            pageItem = this.getPageItemAtPoint(scrollX, scrollY);
        } else {
            pageItem = this.startItem;
        }
        if (pageItem == null) {
            return;
        }
        this.pageListView.processTouchPoint(scrollX, scrollY, pageItem);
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
                Attribute2 segAttr = segment.attributes;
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

                            ((AttributeReader) docParaAttr).mergeFrom(segAttr);

                            if (this.debugLogging) {
                                AttributeUtil attrUtil = AttributeUtil.INSTANCE;
                                // Integer.MIN_VALUE means the attribute is not set. It is logged
                                // as 0.
                                int indentInit = ((AttributeReader) docNode.getAttribute()).getIntValue((short)4098, true);
                                if (indentInit == Integer.MIN_VALUE) {
                                    indentInit = 0;
                                }
                                Log.d("PrintWord", "restoreParagraphAttributesFromSegments: merged para attrs at paraStart="
                                    + currentParaStart
                                    + ", align=" + attrUtil.getAlignment(docNode.getAttribute())
                                    + ", indentLeft=" + attrUtil.getIndentLeft(docNode.getAttribute())
                                    + ", indentInit=" + indentInit
                                    + ", before=" + attrUtil.getSpaceBefore(docNode.getAttribute())
                                    + ", after=" + attrUtil.getSpaceAfter(docNode.getAttribute())
                                    + ", lineSpace=" + attrUtil.getLineSpace(docNode.getAttribute()));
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
    public final void onViewReset() {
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
                        CharAttributes charAttr = leafView.charAttributes;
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
            pageList.scrollToPage(zeroBasedPageIndex + 1);
        } catch (Throwable th) {
            Log.w("PrintWord", "safeScrollToPage: scrollToPage failed, from=" + from + ", page=" + (zeroBasedPageIndex + 1), th);
        }
    }

    @Override
    public final void exportPageImage(APageListItem pageItem, Bitmap bitmap) {
        if (this.getControl() == null) {
            return;
        }
        if (!(this.getParent() instanceof Word)) {
            return;
        }
        EditorControl editorControl = this.editorHost;
        PageViewFactory scroller = (PageViewFactory)editorControl.getPageViewFactory();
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
            if (!pageList.isPointVisible(rect.x, rect.y)) {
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
    public final boolean isViewReady() {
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
                        long currentPos = CursorState.getInstance().position;
                        if (currentPos < 0) {
                            currentPos = CursorState.getInstance().position;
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
                    new SaveCallback() {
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
                    new SaveMonitor() {
                        @Override
                        public final boolean isDebugLogging() {
                            return PrintWord.this.debugLogging;
                        }

                        @Override
                        public final Document getDocument() {
                            ControlHolder root = PrintWord.this.pageRoot;
                            return root != null ? root.documentView.getDocument() : null;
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

}
