package com.google.android.spw.wp.control;

import app.misc.CursorState;
import app.misc.OffsetLocator;
import app.misc.TextEditor;

import app.layout.ControlHolder;

import highlight.Highlight;

import document.AttributeUtil;
import document.Attribute2;
import document.Document;
import document.DocumentNode;

import format.CharAttributes;
import android.util.Log;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.scan.ScanHelpers;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.system.beans.pagelist.SelectionState;
import undo.EditOperation;
import listener.EditOperationHandler;
import app.edit.focus.EditorControl;
import focus.VerticalAnimator;
import font.FontCatalog;
import entries.FontEntry;
import registry.FontRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * A frame that redoes font color, bold and font-name edits range by range, moves the highlight to
 * undo/redo ranges, and publishes caret attribute statistics to FontCatalog.
 */
public class PrintWord extends FrameLayout implements EditOperationHandler {

    private static final String TAG = "PrintWord";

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
    public final boolean debugLogging;

    public EditorControl editorHost;
    public APageListView pageListView;
    public ControlHolder pageRoot;
    public int anchorIndex;
    public int columnIndex;

    public long anchorOffset2;

    public long lastCursorOffset;
    public float zoomLevel;

    public final MainHandler handler;

    public final PageCallback pageCallback;

    public int baseY;

    public long highlightEnd;

    public boolean dirty;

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
        SelectionState selection = pageListView.selection;
        if (selection == null || !selection.hasSelection()) {
            return;
        }
        // 刷新高亮框
        if (((Word) this.pageRoot.getControl().getView()).getHighlight() != null) {
                ((Word) this.pageRoot.getControl().getView()).getHighlight().refresh();
        }
        // 重置当前选择状态
        pageListView.resetSelection(null,null,anchorIndex, columnIndex,false,false);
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
            if (page.editorView.getDocument() == null) return null;
            Document doc = page.editorView.getDocument();
            // 获取偏移处的叶子节点
            DocumentNode leaf = doc.getLeaf(offset);
            if (leaf == null) return null;
            // 只处理含文本的叶节点
            String leafText = leaf.getText();
            // Leaves without text return null, so the cursor scan skips over them.
            if (!ScanHelpers.hasText(leafText)) return null;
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
            ca.bold = AttributeUtil.getBold(parentAttr, attr);
            ca.italic = AttributeUtil.getItalic(parentAttr, attr);
            ca.underline = AttributeUtil.getUnderline(parentAttr, attr);
            ca.underlineStyle = AttributeUtil.getUnderlineStyle(parentAttr, attr);
            ca.strike = AttributeUtil.getStrike(parentAttr, attr);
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
        Queue<String> fontData = edit.getRecords();

        if (fontData != null && !edit.getRecords().isEmpty()) {
            // 使用存储的原始字体数据进行精准重做
            List<String> records = new ArrayList<>(edit.getRecords());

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

            textEditor.applyFontColorInRange(edit.start, edit.end, fontColor, false);
        }

        // 更新页面
        updatePagesAfterEditByRange(edit.start, edit.end);

    }

    /**
     * 精准重做加粗操作
     * 按照原始字体数据的记录数和范围，逐个重新应用
     */
    public final void redoBoldOperation(TextEditor textEditor, EditOperation edit) {
        Queue<String> fontData = edit.getRecords();

        if (fontData != null && !edit.getRecords().isEmpty()) {
            // 使用存储的原始字体数据进行精准重做
            List<String> records = new ArrayList<>(edit.getRecords());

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

            textEditor.applyBoldInRange(edit.start, edit.end, isBold, false);
        }

        // 更新页面
        updatePagesAfterEditByRange(edit.start, edit.end);
    }

    /**
     * 精准重做字体操作
     * 按照原始字体数据的记录数和范围，逐个重新应用
     */
    public final void redoFontNameOperation(TextEditor textEditor, EditOperation edit) {
        Queue<String> fontData = edit.getRecords();

        if (fontData != null && !edit.getRecords().isEmpty()) {
            // 使用存储的原始字体数据进行精准重做
            List<String> records = new ArrayList<>(edit.getRecords());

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

                textEditor.applyFontNameInRange(edit.start, edit.end, fontIndex, false);
            }else {
                Log.w(TAG, "redoFontNameOperation: No font data");
            }
        }

        // 更新页面
        updatePagesAfterEditByRange(edit.start, edit.end);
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
        Document doc = pageRoot.editorView.getDocument();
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
        long start = op.start;
        long end = op.end;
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
                    + ", rawRange=[" + op.start + "," + op.end + "]"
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
            h.reset();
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
                    word.getHighlight().reset();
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
                cursorOffset = CursorState.getInstance().offset;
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
                Document doc = this.pageRoot.editorView.getDocument();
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
            DocumentNode paraNode = this.pageRoot.editorView.getDocument().getParagraph(cursorOffset);
            if (paraNode != null && paraNode.getAttribute() != null) {
                int alignment = AttributeUtil.getAlignment(paraNode.getAttribute());
                paraAlignList.add(alignment);

                // 编号开关：0=关闭，1=开启，-1=无
                int listState = -1;
                int styleId = AttributeUtil.getListId(paraNode.getAttribute());
                // Numbering state is looked up only for positive list ids with a host present.
                // Otherwise it stays -1.
                if (styleId > 0 && editorHost != null) {
                    FontRegistry fontRegistry = editorHost.control.styles.getFontRegistry();
                    if (fontRegistry != null) {
                        FontEntry profile = fontRegistry.getEntry(styleId);
                        if (profile != null) {
                            listState = profile.enabled ? 1 : 0;
                        }
                    }
                }
                paraNumList.add(listState);

                if (debugLogging) Log.d(TAG, "getFontInfoFromCursor: alignment=" + alignment + ", listState=" + listState);
            }

            FontCatalog catalogMgr = FontCatalog.getInstance();
            try {
                // 设置属性状态
                attributeStates[0] = FontCatalog.isMixed(underlineList, 1);
                attributeStates[1] = FontCatalog.isMixed(strikeStateList, 1);
                // Highlight counts as mixed only when the first background color is not -1.
                // Entries are compared against that first value.
                attributeStates[2] = !bgColorList.isEmpty() && bgColorList.get(0) != -1 && !bgColorList.isEmpty() && FontCatalog.isMixed(bgColorList, bgColorList.get(0));
                attributeStates[3] = FontCatalog.isMixed(boldList, 1);
                attributeStates[4] = FontCatalog.isMixed(italicList, 1);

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
}
