package app.layout;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.google.android.spw.edit.wp.LogFormatter;
import com.google.android.spw.system.IControl;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.Word;
import edit.AffectedRangeRecorder;
import highlight.HighLight;
import java.util.HashMap;
import java.util.Map;
import model.AttributeUtil;
import model.Document;
import model.DocumentNode;
import office.layout.LayoutHelper;
import view.CharAttributes;
import view.HeaderFooter;
import view.LayoutContext;
import view.LayoutView;
import view.LineStyle;
import view.PageGeometry;
import wordmodel.WP_Document;

public final class PageLayouter {

    public Document document;
    public ParagraphView breakPara;
    public SectionLayout sectionLayout;
    public boolean hasPendingPage;
    public boolean finalizing;
    public transient DeferredTask callback;

    /** 调试日志开关 */
    public final boolean DEBUG;

    public volatile boolean crossPageChanged;
    public int pageCount;
    public transient volatile boolean incrementalInProgress;
    public transient long lastLayoutTime;
    public transient int incrementalBuiltPages;

    /** 顶层页布局容器 */
    public DocumentView pageContainer;
    public LayoutContext layoutCursor;
    public PageGeometry pageGeometry;
    public LineStyle frameState;
    public TableLayout tableLayout;
    public TableLayout hfTableLayout;

    /**
     * 文本编辑后重新排版指定页面；能在页内找到受影响段落时，只重排该段落及其后的段落。
     */
    public final void layoutPageAfterTextEdit(PageView page) {
        long editStartTime = SystemClock.uptimeMillis();
        if (DEBUG) {
            Log.w("WPLayouter", "layoutPageAfterTextEdit: ========== START ========== page=" + page.getPageNumber() + ", timestamp=" + editStartTime + "ms, thread=" + Thread.currentThread().getName());
        }
        // 文档已被修改，清除缓存的排版状态
        if (breakPara != null) {
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: clearing breakPara cache due to text edit");
            }
            breakPara = null;
        }
        if (tableLayout != null) {
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: resetting tableLayout state");
            }
            tableLayout.reset();
        }
        if (hfTableLayout != null) {
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: resetting hfTableLayout state");
            }
            hfTableLayout.reset();
        }
        long startBefore = page.getStartOffset();
        long endBefore = page.getEndOffset();
        if (DEBUG) {
            Log.w("WPLayouter", "layoutPageAfterTextEdit: BEFORE - page " + page.getPageNumber() + " range=[" + startBefore + "," + endBefore + "]");
        }

        // 在布局前先重置 SelectRect
        try {
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: attempting to resetSelectRect...");
            }
            IControl c = pageContainer.getControl();
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: root.getControl() = " + (c != null ? c.getClass().getSimpleName() : "null"));
            }
            // The instanceof test also rejects a null control.
            if (c instanceof IControl) {
                View v = c.getView();
                if (DEBUG) {
                    Log.d("WPLayouter", "layoutPageAfterTextEdit: control.getView() = " + (v != null ? v.getClass().getSimpleName() : "null"));
                }
                if (v instanceof Word) {
                    HighLight highlight = ((Word) v).getHighlight();
                    if (DEBUG) {
                        Log.d("WPLayouter", "layoutPageAfterTextEdit: got highlight = " + (highlight != null ? highlight.getClass().getSimpleName() : "null"));
                    }
                    if (highlight != null) {
                        highlight.resetSelectRect();
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: resetSelectRect called SUCCESS (BEFORE layout)");
                        }
                    } else {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: highlight is null");
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: view is not Word instance, view=" + v);
                    }
                }
            } else {
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: control is not IControl instance");
                }
            }
        } catch (Throwable t) {
            Log.e("WPLayouter", "layoutPageAfterTextEdit: EXCEPTION in reset select rect", t);
        }

        if (DEBUG) {
            Log.d("WPLayouter", "layoutPageAfterTextEdit: starting layout for page " + page.getPageNumber());
            Log.d("WPLayouter", "layoutPageAfterTextEdit start: page=" + page.getPageNumber() + ", start=" + page.getStartOffset() + ", end=" + page.getEndOffset());
        }

        // 排版前先同步 page 的尺寸和页边距
        try {
            long dirtyStart = page.getStartOffset();
            // Geometry is read at the page's start offset, so settings that apply at this page are
            // used for its layout.
            AttributeUtil.instance().loadPageGeometry(dirtyStart, pageGeometry);

            HeaderFooter hdr = page.getHeader();
            if (hdr != null) {
                // Whenever there is a header, the top margin first grows by the header spacing. It
                // is then raised to header height plus spacing when that is larger and still
                // inside the page. Example: margin 100, spacing 20, header 150 gives 120, then
                // 170. A 50-high header leaves 120.
                int headerH = hdr.getLayoutSpan((byte) 1);
                int headerBottom = headerH + pageGeometry.headerSpacing;
                pageGeometry.topMargin += pageGeometry.headerSpacing;
                if (headerBottom > pageGeometry.topMargin && headerBottom < pageGeometry.height) {
                    pageGeometry.topMargin = headerBottom;
                }
            }
            // 应用页脚位置
            HeaderFooter ftr = page.getFooter();
            if (ftr != null) {
                int ftrY = ftr.getY();
                // If the footer starts above the bottom margin line, the bottom margin grows so
                // the body ends where the footer begins. Example: height 1000, bottom 80, footer y
                // 880 is above 920, so the bottom margin becomes 120.
                if (ftrY < pageGeometry.height - pageGeometry.bottomMargin) {
                    pageGeometry.bottomMargin = pageGeometry.height - ftrY;
                }
            }

            int fullW = pageGeometry.width;
            int fullH = pageGeometry.height;
            // The page view takes the same size and margins that the layout below uses.
            page.width = fullW;
            page.height = fullH;
            page.leftMargin = pageGeometry.leftMargin;
            page.topMargin = pageGeometry.topMargin;
            page.rightMargin = pageGeometry.rightMargin;
            page.bottomMargin = pageGeometry.bottomMargin;
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: synced page size/indent - size=" + pageGeometry.width + "x" + pageGeometry.height
                        + ", margins(L/T/R/B)=" + pageGeometry.leftMargin + "/" + pageGeometry.topMargin + "/" + pageGeometry.rightMargin + "/" + pageGeometry.bottomMargin
                        + ", header=" + (hdr != null ? "h=" + hdr.getLayoutSpan((byte) 1) : "none")
                        + ", footer=" + (ftr != null ? "y=" + ftr.getY() : "none"));
            }
        } catch (Throwable t) {
            Log.e("WPLayouter", "layoutPageAfterTextEdit: sync page size/indent failed", t);
        }

        page.getFloatingShapeCount();
        try {
            // Every paragraph laid out below collects its floating shapes again, so the page's
            // list starts empty. A failure here is ignored.
            page.clearFloatingShapes();
        } catch (Throwable _ignore) {
        }

        // 排版前保存段落的编辑属性，以便排版后恢复
        HashMap<Long, CharAttributes> editAttributes = new HashMap<>();
        // Attributes are saved while the old child views still exist, because those views are
        // removed before layout. They are put back after layout.
        saveEditAttributes(page, editAttributes);
        if (DEBUG) {
            Log.d("WPLayouter", "layoutPageAfterTextEdit: saved " + editAttributes.size() + " edit attributes (BEFORE offset adjustment)");
        }
        if (DEBUG) {
            Log.d("WPLayouter", "layoutPageAfterTextEdit: using saved offsets directly (post-operation, no adjustment needed)");
        }

        // 【调试】输出保存的属性详细内容
        if (DEBUG && !editAttributes.isEmpty()) {
            Log.d("WPLayouter", "==== [layoutPageAfterTextEdit] Saved Edit Attributes Details (AFTER adjustment) ====");
            int count = 0;
            for (Map.Entry<Long, CharAttributes> entry : editAttributes.entrySet()) {
                // Only the first 20 entries are logged.
                if (count++ < 20) { // 限制输出数量
                    Long saveOffset = entry.getKey();
                    CharAttributes ca = entry.getValue();
                    String ubuiHighlight = String.format("highlightEdit=0x%08X/highlight=0x%08X",
                            ca.highlightEdit, ca.highlight);
                    String underline = "underlineEdit=" + ca.underlineEdit + "/underline=" + ca.underline;

                    LogFormatter.appendAndLog(
                            new StringBuilder().append("  [").append(count).append("]").append(" offset=").append(saveOffset)
                            .append(", fontSize=").append(ca.fontSize)
                            .append(", fontIndex=").append(ca.fontIndex)
                            .append(", fontColor=").append(Integer.toHexString(ca.fontColor))
                            .append(", ").append(ubuiHighlight)
                            .append(", ").append(underline)
                            .append(", isBoldEdit=").append(ca.boldEdit).append("/isBold=").append(ca.bold)
                            .append(", isItalicEdit=").append(ca.italicEdit).append("/isItalic=").append(ca.italic)
                            .append(", isStrikeEdit=").append(ca.strikeEdit).append("/isStrike="), ca.strike, "WPLayouter");
                }
            }
            if (editAttributes.size() > 20) {
                Log.d("WPLayouter", "  ... and " + (editAttributes.size() - 20) + " more attributes");
            }
        }

        boolean layoutDone = false;
        try {
            // Normalize before copying so the restored copy holds the normalized values.
            CheckRecordContinuation.normalize(editAttributes);

            // 创建副本，排版后用于恢复
            HashMap<Long, CharAttributes> preservedAttributes = new HashMap<>(editAttributes);

            // 在 removeAllChildViews 之前设置 layoutInProgress 标记
            DocumentView container = pageContainer;
            // The flag is set before any child view is removed. It is left set when layout
            // completes, and the finally block clears it only on an early return or an error.
            if (container != null && container.getView() instanceof Word) {
                APageListView validPageListView = ((Word) pageContainer.getView()).getPageListView();
                if (validPageListView != null) {
                    validPageListView.setLayoutInProgress(true);
                    if (DEBUG) {
                        Log.w("WPLayouter", "[FLICKER-DIAG] setLayoutInProgress(true) BEFORE removeAllChildViews, timestamp=" + SystemClock.uptimeMillis() + "ms");
                    }
                }
            }

            long orgStart = page.getStartOffset();
            long orgEnd = page.getEndOffset();

            // 查找受影响范围起点所在的段落，作为增量重排的锚点；
            // 页首段落不作锚点，此时整页重排
            LayoutView firstParaBeforeEditCursor = null;
            long boundaryParaStart = -1L;
            int dyBeforeEditCursor = -1;
            // Incremental relayout is used only when the affected start lies inside [orgStart,
            // orgEnd). Its paragraph must also start after the page start and sit below the top
            // margin. Otherwise the anchor stays null and the whole page is laid out again.
            try {
                long[] bounds = AffectedRangeRecorder.affectedRange.get();
                // The recorded range is used only when it holds exactly two values, start and end.
                // Anything else means a full relayout.
                if (bounds != null && bounds.length == 2) {
                    long affectedStart = bounds[0];
                    if (affectedStart >= orgStart && affectedStart < orgEnd) {
                        for (LayoutView v = page.getChildView(); v != null; v = v.getNextView()) {
                            if (v instanceof ParagraphView) {
                                long pvStart = v.getStartOffset();
                                long pvEnd = v.getEndOffset();
                                if (pvStart <= affectedStart && affectedStart < pvEnd) {
                                    if (pvStart > orgStart && v.getY() > pageGeometry.topMargin) {
                                        firstParaBeforeEditCursor = v;
                                        boundaryParaStart = pvStart;
                                        // The new paragraph goes back at the old paragraph's y
                                        // without its top indent, so paragraphs above it keep
                                        // their positions.
                                        dyBeforeEditCursor = v.getY() - v.getTopIndent();
                                    }
                                    // The search stops at the first paragraph that contains the
                                    // affected start, even if it does not qualify as an anchor.
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                Log.w("WPLayouter", "incremental relayout setup failed: " + t.getMessage());
                dyBeforeEditCursor = -1;
                boundaryParaStart = -1L;
                firstParaBeforeEditCursor = null;
            }

            int leftMargin = pageGeometry.leftMargin;
            // The width available to content. Example: width 800, left 90, right 90 gives 620.
            int maxWidth2 = pageGeometry.width - leftMargin - pageGeometry.rightMargin;

            if (DEBUG) {
                Log.w("WPLayouter", "LAYOUT-DECISION | page=[" + orgStart + "," + orgEnd
                        + "] incremental=" + (firstParaBeforeEditCursor != null)
                        + " anchorStart=" + boundaryParaStart
                        + " anchorY=" + dyBeforeEditCursor
                        + " affRange=[" + (AffectedRangeRecorder.affectedRange.get() == null ? "null" : (AffectedRangeRecorder.affectedRange.get()[0] + "," + AffectedRangeRecorder.affectedRange.get()[1])) + "]");
            }

            long currentLayoutOffset = boundaryParaStart;
            int dy = dyBeforeEditCursor;
            int dd; // 剩余高度

            if (firstParaBeforeEditCursor == null) {
                // 整页重排：只清除当前页范围 [orgStart, orgEnd) 的 ViewContainer 映射
                try {
                    int cleared = pageContainer.getViewContainer().clearViewsInRange(orgStart, orgEnd);
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: cleared " + cleared + " old views from ViewContainer for CURRENT PAGE ONLY (range=[" + orgStart + "," + orgEnd + "])");
                    }
                } catch (Exception e) {
                    Log.e("WPLayouter", "layoutPageAfterTextEdit: error clearing old views from ViewContainer", e);
                }
                long rmStart = SystemClock.uptimeMillis();
                page.removeAllChildViews(pageContainer);
                if (DEBUG) {
                    Log.w("WPLayouter", "[FLICKER-DIAG] removeAllChildViews: page=" + page.getPageNumber() + ", cost=" + (SystemClock.uptimeMillis() - rmStart) + "ms, elapsed=" + (SystemClock.uptimeMillis() - editStartTime) + "ms since editStart");
                    Log.d("WPLayouter", "layoutPageAfterTextEdit removed children: page=" + page.getPageNumber());
                }
                currentLayoutOffset = page.getStartOffset();
                dy = pageGeometry.topMargin;
                // Full height for content. Example: 1000 − 120 − 100 = 780.
                dd = pageGeometry.height - dy - pageGeometry.bottomMargin;
            } else {
                // 增量重排：只清理锚点段落起至页尾的映射
                try {
                    // The kept paragraphs above the anchor stay mapped. Only the anchor onward is
                    // cleared.
                    int cleared = pageContainer.getViewContainer().clearViewsInRange(currentLayoutOffset, orgEnd);
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: [INCREMENTAL] cleared " + cleared
                                + " ViewContainer entries in range=[" + currentLayoutOffset + "," + orgEnd + "]");
                    }
                } catch (Throwable _t) {
                    Log.w("WPLayouter", "[INCREMENTAL] clearViewsInRange failed: " + _t.getMessage());
                }
                long rmStart = SystemClock.uptimeMillis();
                // 移除锚点段落及其之后的所有段落子视图，保留之前的段落
                int removedCount = 0;
                // Removes the anchor and every sibling after it, paragraph or not. Views before
                // the anchor stay on the page.
                for (LayoutView child = firstParaBeforeEditCursor; child != null; ) {
                    LayoutView next = child.getNextView();
                    page.removeView(child);
                    removedCount++;
                    child = next;
                }
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ⚡ INCREMENTAL relayout from para["
                            + currentLayoutOffset + ", *] anchorY=" + dy
                            + ", removed " + removedCount + " paragraph(s) (kept earlier paragraphs), removeCost="
                            + (SystemClock.uptimeMillis() - rmStart) + "ms");
                }
                // 重新收集保留段落上的浮动图形
                try {
                    // Floating shapes were all cleared before layout, so kept paragraphs must give
                    // theirs back or those shapes would vanish.
                    int beforeRecollect = page.getFloatingShapeCount();
                    for (LayoutView vv = page.getChildView(); vv != null; vv = vv.getNextView()) {
                        if (vv instanceof ParagraphView) {
                            collectFloatingObjects(page, (ParagraphView) vv, false);
                        }
                    }
                    int recollected = page.getFloatingShapeCount() - beforeRecollect;
                    if (DEBUG && recollected > 0) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: [INCREMENTAL] re-collected " + recollected + " floating shape(s) from kept paragraphs");
                    }
                } catch (Throwable _rc) {
                    Log.w("WPLayouter", "[INCREMENTAL] re-collect kept shapes failed: " + _rc.getMessage());
                }
                // Height left measured from the anchor's y, not from the top margin.
                dd = pageGeometry.height - dy - pageGeometry.bottomMargin;
            }

            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: currentLayoutOffset = " + currentLayoutOffset + ", incremental=" + (firstParaBeforeEditCursor != null) + ", dy=" + dy + ", spanH=" + dd);
            }
            // Lookups past the document end are treated as end of content.
            long maxEnd = document.getDocumentEnd();
            DocumentNode elem = document.getParagraph(currentLayoutOffset);
            if (elem == null) {
                // Up to 100 offsets after the start are tried for a paragraph.
                if (currentLayoutOffset < maxEnd) {
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: elem is null at offset " + currentLayoutOffset + ", maxEnd=" + maxEnd + ", trying to find next paragraph");
                    }
                    // 在maxEnd范围内查找，最多尝试100次
                    int findAttempts = 0;
                    long searchOffset = currentLayoutOffset + 1;
                    while (elem == null && searchOffset < maxEnd && findAttempts < 100) {
                        elem = document.getParagraph(searchOffset);
                        if (elem == null) {
                            searchOffset++;
                            findAttempts++;
                        } else {
                            if (DEBUG) {
                                Log.w("WPLayouter", "layoutPageAfterTextEdit: found paragraph at offset " + searchOffset + " (searched " + findAttempts + " positions)");
                            }
                            currentLayoutOffset = elem.getStartOffset();
                            break;
                        }
                    }
                    if (elem == null) {
                        if (DEBUG) {
                            Log.e("WPLayouter", "layoutPageAfterTextEdit: CRITICAL - cannot find any paragraph after offset " + currentLayoutOffset + ", setting page endOffset to maxEnd=" + maxEnd);
                        }
                        // On this early return the page reaches to the document end. Edit
                        // attributes are not restored and no follow-up relayout is scheduled.
                        page.setEndOffset(maxEnd);
                        pageContainer.getViewContainer().refresh();
                        return;
                    }
                } else {
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: elem is null and reached document end at offset " + currentLayoutOffset);
                    }
                    page.setEndOffset(maxEnd);
                    pageContainer.getViewContainer().refresh();
                    return;
                }
            }
            // 带表格属性(4107)的段落创建表格视图(9)，否则创建段落视图(5)
            ParagraphView curParaView;
            if (AttributeUtil.instance().hasAttribute(elem.getAttribute(), (short) 4107)) {
                // Table paragraphs are resolved through WP_Document, so the document must be one
                // for this branch.
                elem = ((WP_Document) document).getTableParagraph(currentLayoutOffset);
                curParaView = (ParagraphView) PageViewFactory.createView(pageContainer.getControl(), elem, null, 9);
            } else {
                curParaView = (ParagraphView) PageViewFactory.createView(pageContainer.getControl(), elem, null, 5);
            }
            page.appendChild(curParaView);
            // A paragraph continued from the previous page starts at the page offset, not at the
            // element start. Example: element [500,900] with page start 650 gives view [650,900].
            curParaView.setStartOffset(Math.max(currentLayoutOffset, elem.getStartOffset()));
            curParaView.setEndOffset(elem.getEndOffset());
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: starting layout loop - initial spanH=" + dd + ", pageHeight=" + pageGeometry.height + ", margins(T+B)=" + (pageGeometry.topMargin + pageGeometry.bottomMargin));
            }
            long layoutStartTime = System.currentTimeMillis();
            int breakType = 0;
            // True only for the first paragraph of this pass. The first paragraph is never dropped
            // for being empty.
            boolean paragraphProcessed = true;
            int layoutFlags = 1;
            int loopCount = 0;
            long paragraphStartOffset = -1;
            final int MAX_LOOP_COUNT = 1000;
            final long MAX_LAYOUT_TIME_MS = 3000; // 布局最大时间3秒
            // Layout runs while height remains, the document has not ended, and the last break
            // type is neither 3 nor 4.
            while (dd > 0 && currentLayoutOffset < maxEnd && breakType != 3 && breakType != 4) {
                loopCount++;
                // 防止无限循环
                if (loopCount > MAX_LOOP_COUNT) {
                    Log.e("WPLayouter", "layoutPageAfterTextEdit: infinite loop detected after " + MAX_LOOP_COUNT + " iterations, breaking");
                    break;
                }
                // 每10次检查一次耗时
                if (loopCount % 10 == 0) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - layoutStartTime > MAX_LAYOUT_TIME_MS) {
                        Log.e("WPLayouter", "layoutPageAfterTextEdit: layout time limit exceeded (" + (currentTime - layoutStartTime) + "ms > " + MAX_LAYOUT_TIME_MS + "ms), breaking after " + loopCount + " iterations");
                        break;
                    }
                }
                // 偏移未变化时退出循环
                if (currentLayoutOffset == paragraphStartOffset) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: offset not changing, currentLayoutOffset=" + currentLayoutOffset + ", breaking loop");
                    break;
                }
                paragraphStartOffset = currentLayoutOffset;
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Loop#" + loopCount + " - offset=" + currentLayoutOffset + ", spanH=" + dd + ", breakType=" + breakType);
                }

                curParaView.setLocation(leftMargin, dy);
                // 表格处理
                if (curParaView.getType() == 9) {
                    // A table view linked to a different element must not carry over the previous
                    // table's state.
                    if (curParaView.getLinkedView() != null && curParaView.getLinkedView().getElement() != elem) {
                        tableLayout.reset();
                    }
                    breakType = tableLayout.layoutTable(pageContainer.getControl(), document, pageContainer, layoutCursor, pageGeometry, frameState, (TableView) curParaView, currentLayoutOffset, leftMargin, dy, maxWidth2, dd, layoutFlags, breakPara != null);
                } else {
                    // 普通段落处理：先重置表格状态
                    tableLayout.reset();
                    AttributeUtil.instance().applyParagraphAttributes(pageContainer.getControl(), frameState, elem.getAttribute());
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ layoutPara BEFORE - para=[" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], spanH=" + dd + ", dy=" + dy);
                    }
                    breakType = LayoutHelper.layoutParaContent(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, curParaView, currentLayoutOffset, maxWidth2, dd, layoutFlags);
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ layoutPara AFTER - para=[" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], breakType=" + breakType);
                    }
                    // 零长度段落：按 elem 的真实 endOffset 修正后重新排版
                    long laidOutStart2 = curParaView.getStartOffset();
                    long laidOutEnd2 = curParaView.getEndOffset();
                    // A view that came back empty without a page-full break is widened to the
                    // element's end and laid out once more from the same offset.
                    if (laidOutStart2 == laidOutEnd2 && breakType != 1) {
                        long realEndOffset = elem.getEndOffset();
                        if (realEndOffset > laidOutStart2) {
                            curParaView.setEndOffset(realEndOffset);
                            if (DEBUG) {
                                Log.w("WPLayouter", "layoutPageAfterTextEdit: ✓ Fixed zero-length paragraph endOffset - was [" + laidOutStart2 + "," + laidOutEnd2 + "], now [" + laidOutStart2 + "," + realEndOffset + "]");
                            }
                            // paragraphStartOffset equals currentLayoutOffset at this point.
                            breakType = LayoutHelper.layoutParaContent(pageContainer.getControl(), document, layoutCursor, pageGeometry, frameState, curParaView, paragraphStartOffset, maxWidth2, dd, layoutFlags);
                            if (DEBUG) {
                                Log.w("WPLayouter", "layoutPageAfterTextEdit: ✓ Re-layouted paragraph - para=[" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], breakType=" + breakType + ", hasChild=" + (curParaView.getChildView() != null));
                            }
                        }
                    }
                }
                if (breakType != 3) {
                    finalizing = false;
                }
                int height = curParaView.getLayoutSpan((byte) 1); // 段落高度
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Para processed - height=" + height + ", range=[" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], breakType=" + breakType + ", spanH before=" + dd);
                }
                // For break types 3 and 4, a one-offset element counts as zero height. Example:
                // element [40,41].
                if (breakType == 3 || breakType == 4) {
                    if (elem.getEndOffset() - elem.getStartOffset() == 1L) {
                        height = 0;
                    }
                }

                // 非首段落且没有排出内容时，移除该段落并推进到下一段
                if (!paragraphProcessed && curParaView.getChildView() == null && breakPara == null) {
                    // With break type 1, the offset goes back to the view's start and the loop
                    // stops, so the page ends before this paragraph and the paragraph moves to the
                    // next page.
                    if (breakType == 1) {
                        currentLayoutOffset = curParaView.getStartOffset();
                        page.removeView(curParaView);
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit BREAK_LIMIT_NO_CHILD revert currentLayoutOffset=" + currentLayoutOffset + " paraStart=" + currentLayoutOffset);
                        }
                        break;
                    }
                    // An element of type 2 is skipped to its end. Any other element advances the
                    // offset by exactly one, so an empty paragraph cannot hold the loop at the
                    // same offset.
                    if (elem.getType() == 2) {
                        page.removeView(curParaView);
                        currentLayoutOffset = elem.getEndOffset();
                    } else {
                        page.removeView(curParaView);
                        // 零长度段落被删除后 offset 不会前进，手动推进 1
                        long oldOffset = currentLayoutOffset;
                        currentLayoutOffset++;
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: Zero-length paragraph deleted, advancing offset by 1: old=" + oldOffset + ", new=" + currentLayoutOffset);
                        }
                        elem = document.getParagraph(currentLayoutOffset);
                    }
                    if (elem == null || currentLayoutOffset >= maxEnd) {
                        // 没有更多段落，退出循环
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: Breaking loop - no more paragraphs (currentOffset=" + currentLayoutOffset + ", maxEnd=" + maxEnd + ", elem=" + (elem != null ? "exists" : "null") + ")");
                        }
                        break;
                    }
                    if (DEBUG) {
                        Log.d("WPLayouter", "layoutPageAfterTextEdit: Continuing with next paragraph at offset=" + currentLayoutOffset + ", elem range=[" + elem.getStartOffset() + "," + elem.getEndOffset() + "]");
                    }
                    if (AttributeUtil.instance().hasAttribute(elem.getAttribute(), (short) 4107)) {
                        elem = ((WP_Document) document).getTableParagraph(currentLayoutOffset);
                        curParaView = (ParagraphView) PageViewFactory.createView(pageContainer.getControl(), elem, null, 9);
                    } else {
                        curParaView = (ParagraphView) PageViewFactory.createView(pageContainer.getControl(), elem, null, 5);
                    }
                    if (curParaView == null) {
                        if (DEBUG) {
                            Log.e("WPLayouter", "layoutPageAfterTextEdit: Failed to create ParagraphView for next paragraph, breaking");
                        }
                        break;
                    }
                    // 确保段落不在当前页起始偏移之前
                    long pageStartOffset = page.getStartOffset();
                    // A paragraph that begins before this page's start would overlap the previous
                    // page, so layout stops instead of appending it.
                    if (elem.getStartOffset() < pageStartOffset) {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ⚠ Advanced paragraph [" + elem.getStartOffset() + "," + elem.getEndOffset() + "] is BEFORE current page start (" + pageStartOffset + "), this should NOT happen! Breaking to avoid corruption.");
                        }
                        break;
                    }
                    page.appendChild(curParaView);
                    curParaView.setStartOffset(elem.getStartOffset());
                    curParaView.setEndOffset(elem.getEndOffset());
                }

                // 表格视图不加入 ViewContainer
                if (curParaView.getType() == 9) {
                    if (DEBUG) {
                        Log.w("WPLayouter", "Skipped TABLE paragraph [" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "]");
                    }
                } else {
                    pageContainer.getViewContainer().add(curParaView);
                    if (DEBUG) {
                        Log.d("WPLayouter", "Added paragraph [" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "] to ViewContainer");
                    }
                }
                int beforeCount = page.getFloatingShapeCount();
                collectFloatingObjects(page, curParaView, false);
                if (DEBUG) {
                    int afterCount = page.getFloatingShapeCount();
                    if (afterCount > beforeCount) {
                        Log.d("WPLayouter", "layoutPageAfterTextEdit: collected " + (afterCount - beforeCount) + " floating shape(s) from para [" + curParaView.getStartOffset() + "," + curParaView.getEndOffset() + "], total shapes=" + afterCount);
                    }
                }
                // dy moves down before the page-full check, which undoes this if the paragraph is
                // removed.
                dy += height;

                // 计算下一段的起始偏移
                long nextOffset;
                DocumentNode paraElem = curParaView.getElement();
                if (paraElem == null) {
                    nextOffset = curParaView.getEndOffset();
                } else {
                    long laidOutEnd = curParaView.getEndOffset();
                    long modelEnd = paraElem.getEndOffset();
                    // 段落只排了一部分时按已排版结束位置推进，剩余部分留给下一页
                    if (laidOutEnd > currentLayoutOffset && laidOutEnd <= modelEnd) {
                        nextOffset = laidOutEnd;
                    } else {
                        nextOffset = modelEnd;
                    }
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit OFFSET_ADV laidOutEnd=" + laidOutEnd + " currentLayoutOffset=" + currentLayoutOffset + " modelEnd=" + modelEnd + " nextOffset=" + nextOffset + " breakType=" + breakType);
                    }
                    if (DEBUG && nextOffset != modelEnd) {
                        Log.d("WPLayouter", "layoutPageAfterTextEdit: advancing by laidOutEnd " + laidOutEnd + " instead of modelEnd " + modelEnd + " to preserve remainder for next page");
                    }
                    curParaView.setEndOffset(nextOffset);
                    // 空段落强制推进 offset，防止无限循环
                    if (curParaView.getStartOffset() == nextOffset && curParaView.getEndOffset() == nextOffset) {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: empty paragraph at offset " + nextOffset + ", forcing offset advancement by 1");
                        }
                        nextOffset = nextOffset + 1;
                        curParaView.setEndOffset(nextOffset);
                    }
                }
                dd -= height;
                boolean hasContent = nextOffset > curParaView.getStartOffset();
                // shouldContinue is computed before the break type 1 revert below and is false for
                // break type 1, so a full page always ends the loop.
                boolean shouldContinue = dd > 0 && nextOffset < maxEnd &&
                        breakType != 3 && breakType != 4 && breakType != 1;

                // 页面已满
                if (breakType == 1) {
                    long paraStart = curParaView.getStartOffset();
                    long paraEnd = curParaView.getEndOffset();
                    boolean hasChildView = curParaView.getChildView() != null;
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ BREAK_LIMIT detected - page is full");
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Para [" + paraStart + "," + paraEnd + "], hasChildView=" + hasChildView + ", paraHasContent=" + hasContent);
                    }
                    // The view is kept only if it placed child views and covers at least one
                    // offset. crossPageChanged records that content at the page boundary moved.
                    if (hasChildView && hasContent) {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Keeping partially laid out paragraph on current page");
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Current page will end at offset=" + nextOffset);
                        }
                        crossPageChanged = true;
                    } else {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Paragraph cannot fit at all, removing and reverting offset");
                        }
                        try {
                            page.removeView(curParaView);
                            if (DEBUG) {
                                Log.d("WPLayouter", "layoutPageAfterTextEdit: removed para from pageView");
                            }
                        } catch (Exception e) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: error removing para from pageView", e);
                        }
                        try {
                            pageContainer.getViewContainer().remove(curParaView);
                            if (DEBUG) {
                                Log.d("WPLayouter", "layoutPageAfterTextEdit: removed para from ViewContainer");
                            }
                        } catch (Exception e) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: error removing para from ViewContainer", e);
                        }
                        // Return the height added at "dy += height", then end the page at the
                        // paragraph's start so the whole paragraph moves on.
                        dy -= height;
                        dd += height;
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit BREAK_LIMIT_REVERT currentLayoutOffset=" + paraStart + ", dy=" + dy + ", spanH=" + dd
                                    + ", paraStart=" + paraStart + ", paraEnd=" + paraEnd + ", paraHasContent=" + hasContent
                                    + ", hasChildView=" + hasChildView);
                        }
                        nextOffset = paraStart;
                    }
                }

                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ After para - spanH=" + dd + " (consumed " + height + "), nextOffset=" + nextOffset + ", breakType=" + breakType + ", paraHasContent=" + hasContent + ", shouldContinue=" + shouldContinue);
                }
                if (!shouldContinue) {
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Stopping layout - shouldContinue=false");
                    }
                    // The offset where layout stopped becomes the page's end offset below.
                    currentLayoutOffset = nextOffset;
                    break;
                }
                if (DEBUG) {
                    Log.d("WPLayouter", "layoutPageAfterTextEdit: trying to get next paragraph at offset " + nextOffset + ", maxEnd=" + maxEnd);
                }
                DocumentNode currentElem = curParaView.getElement();
                elem = document.getParagraph(nextOffset);
                long nextStart;
                // Getting the same element back at nextOffset means the paragraph did not finish
                // on this page. In that case the page ends at the view's end offset.
                if (elem != null && currentElem != null && elem == currentElem) {
                    // 取到的是同一段落
                    currentLayoutOffset = curParaView.getEndOffset();
                    nextStart = elem.getEndOffset();
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Got SAME paragraph at offset " + nextOffset + ", para view [" + curParaView.getStartOffset() + "," + currentLayoutOffset + "], elem [" + elem.getStartOffset() + "," + nextStart + "]");
                    }
                    // 同一段落只排了一部分：在段落视图的结束偏移处结束本页
                    if (currentLayoutOffset >= 0 && currentLayoutOffset < nextStart) {
                        if (DEBUG) {
                            Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ Same paragraph partially laid out, para view endOffset=" + currentLayoutOffset + " < elem endOffset=" + nextStart + ", stopping layout at para view endOffset");
                        }
                        break;
                    }
                    // The whole paragraph was placed, and its model end reaches the document end,
                    // so there is nothing left to lay out.
                    if (nextStart >= maxEnd) {
                        if (DEBUG) {
                            Log.d("WPLayouter", "layoutPageAfterTextEdit: reached document end at offset " + nextStart);
                        }
                        currentLayoutOffset = nextOffset;
                        break;
                    }
                    elem = document.getParagraph(nextStart);
                    if (DEBUG) {
                        Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ After skipping same para, got paragraph at offset " + nextStart + ", range=["
                                + (elem != null ? elem.getStartOffset() : -1L) + "," + (elem != null ? elem.getEndOffset() : -1L) + "]");
                    }
                } else {
                    nextStart = nextOffset;
                }
                // If no paragraph starts at nextStart, one retry is made at the next offset before
                // layout ends.
                if (elem == null && nextStart < maxEnd) {
                    elem = document.getParagraph(nextStart + 1L);
                    if (elem != null) {
                        nextStart = elem.getStartOffset();
                        if (DEBUG) {
                            Log.d("WPLayouter", "layoutPageAfterTextEdit: found next paragraph at offset " + nextStart);
                        }
                    } else {
                        if (DEBUG) {
                            Log.d("WPLayouter", "layoutPageAfterTextEdit: no more paragraphs after offset " + nextStart);
                        }
                    }
                }
                if (elem != null && DEBUG) {
                    Log.d("WPLayouter", "layoutPageAfterTextEdit: got paragraph at offset " + nextStart + ", para range: " + elem.getStartOffset() + "-" + elem.getEndOffset());
                }
                if (elem != null) {
                    if (AttributeUtil.instance().hasAttribute(elem.getAttribute(), (short) 4107)) {
                        // 换到另一个表格时重置表格状态
                        if (elem != curParaView.getElement()) {
                            tableLayout.reset();
                        }
                        elem = ((WP_Document) document).getTableParagraph(nextStart);
                        curParaView = (ParagraphView) PageViewFactory.createView(pageContainer.getControl(), elem, null, 9);
                    } else {
                        curParaView = (ParagraphView) PageViewFactory.createView(pageContainer.getControl(), elem, null, 5);
                    }
                    if (curParaView == null) {
                        if (DEBUG) {
                            Log.e("WPLayouter", "continueIncrementalRelayout: Failed to create ParagraphView at offset " + nextStart);
                        }
                        // The page ends where the view could not be created.
                        currentLayoutOffset = nextStart;
                        break;
                    }
                    curParaView.setStartOffset(nextStart);
                    curParaView.setEndOffset(elem.getEndOffset());
                    page.appendChild(curParaView);
                    // Bit 1 of the layout flags is set only for the first paragraph of a pass. The
                    // break paragraph is also consumed once the next paragraph starts.
                    layoutFlags &= ~1;
                    breakPara = null;
                    currentLayoutOffset = nextStart;
                    // From here on, empty paragraphs are allowed to be removed by the check near
                    // the top of the loop.
                    paragraphProcessed = false;
                    continue;
                }
                if (DEBUG) {
                    Log.w("WPLayouter", "layoutPageAfterTextEdit: ★ No more paragraphs at offset " + nextStart + ", ending layout");
                }
                currentLayoutOffset = nextStart;
                break;
            }
            // 更新page的结束偏移
            if (DEBUG && currentLayoutOffset == page.getStartOffset()) {
                Log.w("WPLayouter", "layoutPageAfterTextEdit: setting page endOffset equals startOffset! offset=" + currentLayoutOffset + ", pageNumber=" + page.getPageNumber());
            }
            if (DEBUG) {
                Log.w("WPLayouter", "layoutPageAfterTextEdit: ★★★ LAYOUT COMPLETE ★★★ page=" + page.getPageNumber() + ", BEFORE range=[" + startBefore + "," + endBefore + "], AFTER range=[" + page.getStartOffset() + "," + currentLayoutOffset + "], loopCount=" + loopCount);
            }

            // 【诊断】检查本页是否几乎没有排出内容
            long contentLaidOut = currentLayoutOffset - page.getStartOffset();
            // Diagnostic only. The page end is still set from currentLayoutOffset.
            if (DEBUG && (contentLaidOut == 0L || contentLaidOut == 1L)) {
                Log.e("WPLayouter", "layoutPageAfterTextEdit: ★★★ WARNING ★★★ Page laid out ZERO or MINIMAL content! This may cause content to jump to next page. contentLaidOut=" + contentLaidOut);
            }

            // Only this page's end offset is updated here.
            page.setEndOffset(currentLayoutOffset);

            // Refresh after all adds and removes, and before attributes are restored on the new
            // views.
            pageContainer.getViewContainer().refresh();

            // 恢复编辑属性
            restoreEditAttributesToPage(page, preservedAttributes);
            if (DEBUG) {
                Log.d("WPLayouter", "layoutPageAfterTextEdit: restored " + preservedAttributes.size() + " edit attributes");
                Log.d("WPLayouter", "layoutPageAfterTextEdit: layout completed successfully, loopCount=" + loopCount + ", finalOffset=" + currentLayoutOffset);
                Log.d("WPLayouter", "layoutPageAfterTextEdit end: page=" + page.getPageNumber() + ", start=" + page.getStartOffset() + ", end=" + page.getEndOffset() + ", finalOffset=" + currentLayoutOffset + ", isEmpty=" + page.isEmpty());
                Log.d("WPLayouter", "layoutPageAfterTextEdit: floating shapes count=" + page.getFloatingShapeCount());
            }

            if (DEBUG) {
                Log.w("WPLayouter", "[FLICKER-DIAG] layoutPageAfterTextEdit: current page layout DONE, totalCost=" + (SystemClock.uptimeMillis() - editStartTime) + "ms, page=" + page.getPageNumber() + ", range=[" + page.getStartOffset()
                        + "," + page.getEndOffset() + "], isEmpty=" + page.isEmpty() + ", totalPages=" + (pageContainer != null && pageContainer.getPages() != null ? pageContainer.getPages().size() : -1));
            }
            // 监控布局耗时，>100ms 告警，>500ms 错误
            long totalCost = SystemClock.uptimeMillis() - editStartTime;
            // Over 500 ms is logged as an error and over 100 ms as a warning.
            if (totalCost > 500) {
                Log.e("WPLayouter", "[PERF] layoutPageAfterTextEdit SLOW: " + totalCost + "ms — high ANR risk! page=" + page.getPageNumber());
            } else if (totalCost > 100) {
                Log.w("WPLayouter", "[PERF] layoutPageAfterTextEdit slow: " + totalCost + "ms, page=" + page.getPageNumber());
            }
            // Set before scheduling, so if scheduling throws, the finally block leaves
            // layoutInProgress set.
            layoutDone = true;
            scheduleIncrementalRelayout(page);
        } catch (Exception e) {
            Log.e("WPLayouter", "layoutPageAfterTextEdit error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The active edit is cleared on every exit, including early returns and failures.
            CheckRecordContinuation.activeEdit = null;
            // 排版未完成（提前返回或出错）时清除 layoutInProgress 标记
            if (!layoutDone) {
                DocumentView container = pageContainer;
                if (container != null && container.getView() instanceof Word) {
                    APageListView validPageListView = ((Word) pageContainer.getView()).getPageListView();
                    if (validPageListView != null && validPageListView.isLayoutInProgress()) {
                        validPageListView.setLayoutInProgress(false);
                        if (DEBUG) {
                            Log.w("WPLayouter", "[FLICKER-DIAG] setLayoutInProgress(false) in finally (early return or error path)");
                        }
                    }
                }
            }
        }
    }
}
