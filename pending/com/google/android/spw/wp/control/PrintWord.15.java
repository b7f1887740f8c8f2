package com.google.android.spw.wp.control;

import app.misc.TextEditor;

import app.layout.ControlHolder;

import app.model.AttributeReader;
import app.model.AttributeUtil;
import app.model.Document;
import app.model.DocumentNode;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.widget.FrameLayout;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.undo.EditOperation;

import app.handlers.EditOperationHandler;

import app.edit.focus.EditorControl;

/**
 * Page host that edits the document and keeps the undo and redo stacks of EditOperation entries.
 * Paragraph indent changes are recorded by original values, so undo restores those values and redo
 * recomputes the change from them.
 */
public class PrintWord extends FrameLayout implements EditOperationHandler {
    // 控制持有者
    public ControlHolder pageRoot;

    /**
     * Holds EditOperation entries, oldest first. addTextEditOperation caps it at 100 entries by
     * dropping the oldest. Being copy-on-write, it can be iterated while another thread adds
     * entries without a ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList undoStack;

    /**
     * Emptied whenever addTextEditOperation pushes or merges a new edit.
     */
    public final CopyOnWriteArrayList redoStack;

    public long anchorOffset;
    public Paint paint;
    public final Rect bounds2;
    public boolean enabled;
    public EditorControl editorHost;
    public APageListView pageListView;
    public final SelectionListener selectionListener;

    // 当前缩放级别
    public float zoomLevel;

    public volatile boolean[] attributeStates;
    public APageListItem endItem;

    // 是否输出调试日志
    public final boolean debugLogging;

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
            Document document = pageRoot.pageView.getDocument();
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
                DocumentNode paragraph = document.getNodeAt(startOffset);
                // Stops at the first node without attributes; later paragraphs in the range stay
                // unchanged but the operation is still pushed.
                if (paragraph == null || paragraph.getAttribute() == null) break;

                // 记录原始左右缩进
                int leftIndent = AttributeUtil.instance.getLeftIndent(paragraph.getAttribute());
                int rightIndent = AttributeUtil.instance.getRightIndent(paragraph.getAttribute());
                // Originals are stored before any change so undo can put them back. Both maps keep
                // visit order.
                op.leftIndents.put(paragraph, leftIndent);
                op.rightIndents.put(paragraph, rightIndent);

                // 先看列表格式
                int listId = AttributeUtil.instance.getListId(paragraph.getAttribute());
                int listLevel = AttributeUtil.instance.getListLevel(paragraph.getAttribute());
                boolean inListChecked = (listId >= 0 && listLevel >= 0);
                // adjustSameLevelListIndent adds the paragraphs it changes to this set. This keeps
                // a second selected paragraph of the same list from being shifted again.
                if (inListChecked && processedParagraphs.contains(paragraph)) {
                    // 已处理过的段落只记录当前左缩进
                    op.leftIndent = AttributeUtil.instance.getLeftIndent(paragraph.getAttribute());
                } else if (inListChecked) {

                    // 检查是否是该列表的第一个段落
                    boolean isFirstInList = false;
                    // Walks backwards paragraph by paragraph. The same list id means this is not
                    // the first item. A non-list paragraph, or reaching offset 0, means it is the
                    // first. Paragraphs of other lists and nodes without attributes are stepped
                    // over.
                    if (paragraph.getAttribute() != null) {
                        int listIdTmp = AttributeUtil.instance.getListId(paragraph.getAttribute());
                        if (listIdTmp >= 0) {
                            isFirstInList = true;
                            long paragraphStart = paragraph.getStartOffset();
                            if (paragraphStart > 0) {
                                int checkCount = 0;
                                long prevOffset = paragraphStart - 1;
                                while (prevOffset >= 0 && checkCount++ < max) {
                                    DocumentNode prevNode = document.getNodeAt(prevOffset);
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

                                    int prevListId = AttributeUtil.instance.getListId(prevNode.getAttribute());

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
                                AttributeUtil.instance.setListLevel(paragraph.getAttribute(), newListLevel);
                                // Called only when the level really changed.
                                clearNumberAttributes(document, listId);
                            }else{
                                grayNotice = 1;
                            }
                        } else {
                            // 策略2：减少缩进，列表级别-1，为负数则等于0
                            int newListLevel = Math.max(0, listLevel - 1);
                            if (newListLevel != listLevel) {
                                AttributeUtil.instance.setListLevel(paragraph.getAttribute(), newListLevel);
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

                        AttributeUtil.instance.setLeftIndent(paragraph.getAttribute(), newLeftIndent);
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
        if (op.getRecords() != null && !op.getRecords().isEmpty()) {
            List<String> recordsCopy = new ArrayList<>(op.getRecords());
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
            Document document = pageRoot.pageView.getDocument();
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
                        AttributeUtil.instance.setListLevel(paragraph.getAttribute(), targetListLevel);

                        // 获取并标记列表ID为需要清理
                        int listId = AttributeUtil.instance.getListId(paragraph.getAttribute());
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
                    int currentRightIndent = AttributeUtil.instance.getRightIndent(paragraph.getAttribute());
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
                        AttributeUtil.instance.setLeftIndent(paragraph.getAttribute(), targetLeftIndent);
                        // Only paragraphs still in a list get attribute 4117 set.
                        if (AttributeUtil.instance.getListId(paragraph.getAttribute()) >= 0) {
                            ((AttributeReader) paragraph.getAttribute()).setAttribute((short) 4117, 1);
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
        if (op.getRecords() != null && !op.getRecords().isEmpty()) {
            List<String> recordsCopy = new ArrayList<>(op.getRecords());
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
                long dt = op.timeMillis - last.timeMillis;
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
                        last.timeMillis = op.timeMillis;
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
            Document document = pageRoot.pageView.getDocument();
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
                    AttributeUtil.instance.setListLevel(paragraph.getAttribute(), originalListLevel);

                    // 获取并标记列表ID为需要清理
                    int listId = AttributeUtil.instance.getListId(paragraph.getAttribute());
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
                    AttributeUtil.instance.setLeftIndent(paragraph.getAttribute(), originalLeftIndent);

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
                    AttributeUtil.instance.setRightIndent(paragraph.getAttribute(), originalRightIndent);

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
}
