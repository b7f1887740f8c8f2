package com.google.android.spw.edit.wp;

import editing.AdChoices;
import app.misc.CursorState;
import app.misc.TextEditor;
import app.misc.WordEditBridge;

import wpmodel.Document;
import wpmodel.TableElement;
import wpmodel.StyleSpan2;
import wpmodel.TableRow;

import docmodel.AttributeUtil;
import docmodel.AttributeReader;
import docmodel.Attribute2;
import docmodel.ElementList;
import docmodel.DocumentNode;
import docmodel.TextLeaf;
import docmodel.Paragraph;
import docmodel.SpecialLeaf;
import com.google.android.spw.system.ReaderControl;
import android.util.Log;

/**
 * WordEditBridge 之上的文本编辑业务门面。
 *
 * @see #insertText(String, long, Attribute2, long) 插入文本
 */
public class TextEditManager implements TextEditor {

    /** TextEditManager 的调试日志开关。 */
    private final boolean enableLog;

    /** 交互所使用的 ReaderControl；可为 null。 */
    private ReaderControl control;

    /** 编辑器操作使用的当前文档。 */
    private Document document;

    /** 通用内容编辑桥接；可为 null。 */
    private WordEditBridge wordEditBridge;

    /**
     * 当前待插入的特殊 Leaf 类型（为 1 时创建 SpecialLeaf）。
     * 用于标记下一次创建 Leaf 时需要的类型，按线程独立保存。
     */
    private final ThreadLocal<Short> pendingSpecialLeafType;

    /**
     * 更新表格行及其单元格（StyleSpan）的偏移。
     *
     * <p>
     * 遍历表格的所有行的所有单元格，按插入或删除调整位于 changeOffset 之后或跨越它的偏移。
     * </p>
     *
     * @param table  要更新的表格元素
     * @param changeOffset  偏移变化的起始位置
     * @param changeAmount  偏移变化的量
     * @param isInsert  true 表示插入，false 表示删除
     */
    private void updateTableInternalElementOffsets(TableElement table, long changeOffset, long changeAmount, boolean isInsert) {
        try {
            ElementList rows = table.rows;
            // A table with no row list is left as it is. Only children that are TableRow are
            // adjusted, and inside them only StyleSpan2 cells.
            if (rows == null) return;

            for (int i = 0; i < rows.size; i++) {
                DocumentNode row = rows.get(i);
                if (row instanceof TableRow) {
                    TableRow tableRow = (TableRow) row;
                    long rowStart = tableRow.start;
                    long rowEnd = tableRow.end;

                    // 处理行本身的偏移更新
                    if (isInsert) {
                        // Insert rule: a row that starts strictly after changeOffset moves whole.
                        // A row that starts at or before it only grows if it ends after it. For
                        // example, inserting 5 at 10 turns row [12,20] into [17,25] and row
                        // [10,20] into [10,25]. Row [5,10] is unchanged.
                        if (rowStart > changeOffset) {
                            // 行在插入位置之后，更新行偏移
                            tableRow.start = rowStart + changeAmount;
                            tableRow.end = rowEnd + changeAmount;
                        } else if (rowEnd > changeOffset) {
                            // 行跨越插入位置，更新行结束偏移
                            tableRow.end = rowEnd + changeAmount;
                        }
                    } else {
                        // Delete rule: the removed range is [changeOffset, changeOffset +
                        // changeAmount). A row starting at or after its end moves back by
                        // changeAmount. For example, deleting 5 at 10 turns [15,30] into [10,25].
                        if (rowStart >= changeOffset + changeAmount) {
                            // 行完全在删除范围之后，更新行偏移
                            tableRow.start = rowStart - changeAmount;
                            tableRow.end = rowEnd - changeAmount;
                        } else if (rowEnd > changeOffset) {
                            // 行跨越删除位置，调整行偏移
                            if (rowStart >= changeOffset) {
                                // A row starting inside the deleted range is clamped to start at
                                // changeOffset. A row that starts before the range keeps its
                                // start.
                                tableRow.start = changeOffset;
                            }
                            if (rowEnd <= changeOffset + changeAmount) {
                                // A row ending inside the deleted range is cut back to
                                // changeOffset. A row wholly inside the range becomes empty and is
                                // not removed. For example, deleting 5 at 10 turns [12,14] into
                                // [10,10], [8,12] into [8,10] and [8,20] into [8,15].
                                tableRow.end = changeOffset;
                            } else {
                                tableRow.end = rowEnd - changeAmount;
                            }
                        }
                    }

                    // 处理行内单元格的偏移更新
                    for (int j = 0; j < tableRow.cells.size; j++) {
                        DocumentNode cell = tableRow.cells.get(j);
                        if (cell instanceof StyleSpan2) {
                            StyleSpan2 styleSpan = (StyleSpan2) cell;
                            long cellStart = styleSpan.start;
                            long cellEnd = styleSpan.end;

                            if (isInsert) {
                                // Cells follow the same insert rule as rows. A cell that starts
                                // exactly at changeOffset keeps its start and only its end grows.
                                if (cellStart > changeOffset) {
                                    styleSpan.start = cellStart + changeAmount;
                                    styleSpan.end = cellEnd + changeAmount;
                                    if (enableLog) {
                                        android.util.Log.w("TextEditManager", "updateTableInternalElementOffsets: cell SHIFT BOTH [" + cellStart + "," + cellEnd + "] -> [" + styleSpan.start + "," + styleSpan.end + "] changeOffset=" + changeOffset);
                                    }
                                } else if (cellEnd > changeOffset) {
                                    styleSpan.end = cellEnd + changeAmount;
                                    if (enableLog) {
                                        android.util.Log.w("TextEditManager", "updateTableInternalElementOffsets: cell EXTEND END [" + cellStart + "," + cellEnd + "] -> [" + styleSpan.start + "," + styleSpan.end + "] changeOffset=" + changeOffset);
                                    }
                                } else {
                                    if (enableLog) {
                                        android.util.Log.w("TextEditManager", "updateTableInternalElementOffsets: cell UNCHANGED [" + cellStart + "," + cellEnd + "] changeOffset=" + changeOffset);
                                    }
                                }
                            } else {
                                // Cells follow the same delete rule as rows, including the
                                // clamping to changeOffset and empty cells being kept.
                                if (cellStart >= changeOffset + changeAmount) {
                                    styleSpan.start = cellStart - changeAmount;
                                    styleSpan.end = cellEnd - changeAmount;
                                } else if (cellEnd > changeOffset) {
                                    if (cellStart >= changeOffset) {
                                        styleSpan.start = changeOffset;
                                    }
                                    if (cellEnd <= changeOffset + changeAmount) {
                                        styleSpan.end = changeOffset;
                                    } else {
                                        styleSpan.end = cellEnd - changeAmount;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (enableLog) {
                android.util.Log.d("TextEditManager", "updateTableInternalElementOffsets: updated " + rows.size + " rows and their cells");
            }
        } catch (Exception e) {
            android.util.Log.e("TextEditManager", "updateTableInternalElementOffsets: error updating table internal elements", e);
        }
    }

    /**
     * 插入后更新所有表格的偏移。
     */
    private void updateTableOffsetsAfterInsert(long insertOffset, long insertAmount) {
        try {
            // The tables are fetched once, and each table's start and end are compared before any
            // change is made to it.
            ElementList tables = this.document.getTablesAt(0L);
            if (tables == null || tables.size == 0) {
                return;
            }

            if (enableLog) {
                android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: checking " + tables.size + " tables, insertOffset=" + insertOffset + ", insertAmount=" + insertAmount);
            }

            for (int i = 0; i < tables.size; i++) {
                DocumentNode tableElement = tables.get(i);
                if (tableElement != null) {
                    long startOffset = tableElement.getStart();
                    long endOffset = tableElement.getEnd();

                    // Unlike rows and cells, a table is also extended when it ends exactly at the
                    // insert offset. For example, inserting 3 at 20 turns table [10,20] into
                    // [10,23].
                    if (startOffset > insertOffset) {
                        // 表格在插入位置之后，整体后移
                        long newStart = startOffset + insertAmount;
                        tableElement.setStart(newStart);
                        long newEnd = endOffset + insertAmount;
                        tableElement.setEnd(newEnd);
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: updated table " + i + " (after insert) - range: " + startOffset + "-" + endOffset + " -> " + newStart + "-" + newEnd);
                        }
                    } else if (endOffset >= insertOffset) {
                        // 表格包含插入位置，更新结束偏移
                        long newEnd = endOffset + insertAmount;
                        tableElement.setEnd(newEnd);
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: updated table " + i + " (contains insert) - endOffset: " + endOffset + " -> " + newEnd);
                        }

                        // 用表格范围内带 4107 标记的段落的最大结束位置修正 endOffset
                        int paraCount = this.document.getParagraphCount(0L);
                        long realEnd = startOffset;
                        for (int j = 0; j < paraCount; j++) {
                            DocumentNode para = this.document.getChildAt(j, 0L);
                            if (para != null && para.getAttribute() != null) {
                                AttributeUtil.instance.getClass();
                                if (AttributeUtil.hasFlag(para.getAttribute(), (short) 4107)
                                        && para.getStart() >= startOffset && para.getStart() < tableElement.getEnd()
                                        && para.getEnd() > realEnd) {
                                    realEnd = para.getEnd();
                                }
                            }
                        }
                        // The comparison uses the end already moved by insertAmount, so the
                        // correction applies only when a flagged paragraph reaches past it.
                        if (realEnd > tableElement.getEnd()) {
                            if (enableLog) {
                                android.util.Log.w("TextEditManager", "updateTableOffsetsAfterInsert: table " + i + " endOffset correction: " + tableElement.getEnd() + " -> " + realEnd);
                            }
                            tableElement.setEnd(realEnd);
                        }
                    }

                    // 更新表格内部元素的偏移
                    if (tableElement instanceof TableElement) {
                        TableElement table = (TableElement) tableElement;
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: table " + i + " has " + (table.rows != null ? table.rows.size : 0) + " rows, table range=[" + tableElement.getStart() + "," + tableElement.getEnd() + "]");
                        }
                        // Rows and cells are adjusted after the table range, and with the original
                        // insertOffset, not with the corrected end.
                        updateTableInternalElementOffsets(table, insertOffset, insertAmount, true);
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: completed updating internal elements for table " + i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("TextEditManager", "updateTableOffsetsAfterInsert: error updating table offsets", e);
        }
    }

    /**
     * 原子性地更新所有表格偏移。
     */
    private void updateTableOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        // This follows the same rules as the insert path and the delete rules used for rows. It
        // has no paragraph-based end correction. Any exception stops the remaining tables, and
        // tables already updated keep their changes.
        try {
            // 在函数开始时获取一次表格列表引用
            ElementList tables = this.document.getTablesAt(0L);
            if (tables == null || tables.size == 0) {
                return;
            }

            if (enableLog) {
                android.util.Log.d("TextEditManager", "updateTableOffsetsAtomically: processing " + tables.size + " tables, changeOffset=" + changeOffset + ", changeAmount=" + changeAmount + ", isInsert=" + isInsert);
            }

            // 遍历所有表格，更新其开始和结束偏移
            for (int i = 0; i < tables.size; i++) {
                DocumentNode tableElement = tables.get(i);
                if (tableElement != null) {
                    long startOffset = tableElement.getStart();
                    long endOffset = tableElement.getEnd();

                    if (enableLog) {
                        android.util.Log.d("TextEditManager", "updateTableOffsetsAtomically: table " + i + " before update - range=[" + startOffset + "," + endOffset + "]");
                    }

                    // A table ending exactly at changeOffset is extended here as well, while a row
                    // with the same range is not.
                    if (isInsert) {
                        // 插入操作：更新在插入位置后的表格偏移
                        if (startOffset > changeOffset) {
                            // 表格在插入位置之后，完全移动
                            tableElement.setStart(startOffset + changeAmount);
                            tableElement.setEnd(endOffset + changeAmount);
                        } else if (endOffset >= changeOffset) {
                            // 表格包含插入位置，更新结束偏移
                            tableElement.setEnd(endOffset + changeAmount);
                        }
                    } else {
                        // 删除操作：更新在删除范围后的表格偏移
                        if (startOffset >= changeOffset + changeAmount) {
                            // 表格完全在删除范围之后，移动偏移
                            tableElement.setStart(startOffset - changeAmount);
                            tableElement.setEnd(endOffset - changeAmount);
                        } else if (endOffset > changeOffset) {
                            // 表格跨越删除范围，需要调整偏移
                            if (startOffset >= changeOffset) {
                                tableElement.setStart(changeOffset);
                            }
                            // For example, deleting 5 at 10 turns table [8,12] into [8,10],
                            // [12,14] into [10,10] and [8,20] into [8,15].
                            if (endOffset <= changeOffset + changeAmount) {
                                tableElement.setEnd(changeOffset);
                            } else {
                                tableElement.setEnd(endOffset - changeAmount);
                            }
                        }
                    }

                    if (enableLog) {
                        android.util.Log.d("TextEditManager", "updateTableOffsetsAtomically: updated table " + i + " - range: " + startOffset + "-" + endOffset + " -> " + tableElement.getStart() + "-" + tableElement.getEnd());
                    }

                    // 在更新表格偏移之后立即更新表格内部元素（StyleSpan）的偏移
                    if (tableElement instanceof TableElement) {
                        TableElement table = (TableElement) tableElement;
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAtomically: table " + i + " has " + (table.rows != null ? table.rows.size : 0) + " rows");
                        }
                        updateTableInternalElementOffsets(table, changeOffset, changeAmount, isInsert);
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("TextEditManager", "updateTableOffsetsAtomically: error updating table offsets", e);
        }
    }

    /**
     * 更新撤销/重做状态并通知监听器。
     */
    private void updateUndoRedoState() {
        try {
            // With no bridge, CursorState keeps its previous undo and redo flags.
            if (wordEditBridge == null) {
                return;
            }

            boolean newCanUndo = wordEditBridge.canUndo();
            boolean newCanRedo = wordEditBridge.canRedo();

            CursorState editState = CursorState.getInstance();
            boolean currentCanUndo = editState.canUndo;
            boolean currentCanRedo = editState.canRedo;

            // 如果状态发生变化，更新EditStateManager
            if (currentCanUndo != newCanUndo || currentCanRedo != newCanRedo) {
                editState.canUndo = newCanUndo;
                editState.canRedo = newCanRedo;

                for (AdChoices observer : editState.observers) {
                    try {
                        observer.getClass();
                    } catch (Exception e) {
                        Log.e("EditStateManager", "Error notifying undo/redo state change to observer", e);
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("TextEditManager", "updateUndoRedoState: error updating undo/redo state", e);
        }
    }

    /**
     * 校验删除范围是否合法。
     *
     * @param start 起始偏移
     * @param end   结束偏移（不含）
     * @return 删除范围有效返回 <code>true</code>
     */
    private boolean validateDeleteRange(long start, long end) {
        // end is exclusive. An empty range (start == end) is rejected. end == document length is
        // accepted, so the last character can be deleted.
        if (start < 0 || end < 0) {
            Log.e("TextEditManager", "validateDeleteRange: negative offset - start=" + start + ", end=" + end);
            return false;
        }
        if (start >= end) {
            Log.e("TextEditManager", "validateDeleteRange: start >= end - start=" + start + ", end=" + end);
            return false;
        }
        long docLength = this.document.getLength();
        if (end > docLength) {
            Log.e("TextEditManager", "validateDeleteRange: end offset exceeds document length - end=" + end + ", docLength=" + docLength);
            return false;
        }

        // 语义日志：记录删除上下文
        if (enableLog) {
            try {
                Log.w("TextEditManager", "validateDeleteRange: ===== CONTEXT VALIDATION =====");

                // 语义日志：获取删除范围前面的文本，帮助发现范围偏差
                if (start > 0) {
                    // The window is clamped to the document start. For example, start = 4 gives
                    // the range [0,4].
                    long contextStart = Math.max(0, start - 10); // 往前看10个字符
                    String beforeText = getTextInRange(contextStart, start);
                    Log.w("TextEditManager", "validateDeleteRange: text BEFORE delete range (offset " + contextStart + " to " +  start
                            + "): '" + beforeText.replace("\n", "\\n") + "'");

                    // 如果删除范围开始在单词中间，警告
                    if ( start > 0 && beforeText.length() > 0) {
                        char lastCharBefore = beforeText.charAt(beforeText.length() - 1);
                        if (lastCharBefore != '\n' && lastCharBefore != ' ') {
                            Log.w("TextEditManager", "validateDeleteRange:  WARNING - delete starts mid-word/character!");
                            Log.w("TextEditManager", "validateDeleteRange:  Last char before delete: '" + lastCharBefore
                                    + "' (U+" + Integer.toHexString(lastCharBefore) + ")");
                            Log.w("TextEditManager", "validateDeleteRange:  This might indicate incorrect selection range!");
                        }
                    }
                } else {
                    Log.w("TextEditManager", "validateDeleteRange: delete starts at document beginning (offset 0)");
                }

                // 语义日志：获取删除范围后面的文本作为对比
                if (end < docLength) {
                    // The window is clamped to the document length. For example, end = 95 with
                    // length 100 gives the range [95,100].
                    long contextEnd = Math.min(docLength, end + 10); // 往后看10个字符
                    String afterText = getTextInRange(end, contextEnd);
                    Log.w("TextEditManager", "validateDeleteRange: text AFTER delete range (offset " + end + " to " + contextEnd
                            + "): '" + afterText.replace("\n", "\\n") + "'");
                } else {
                    Log.w("TextEditManager", "validateDeleteRange: delete ends at document end");
                }

                Log.w("TextEditManager", "validateDeleteRange: ===== END CONTEXT =====");
            } catch (Exception e) {
                Log.w("TextEditManager", "validateDeleteRange: failed to log context", e);
            }
        }

        return true;
    }

    /**
     * 校验指定区域附近的文档一致性。
     *
     * <p>
     * 检查 offset 所在段落及其前后相邻段落的 Leaf 偏移。
     * </p>
     *
     * @param offset 修改位置
     * @return 一致性良好返回 <code>true</code>
     */
    private boolean validateDocumentConsistencyAround(long offset) {
        // A null document and any thrown error both count as consistent, so false only ever means
        // a bad leaf was actually found.
        if (this.document == null) {
            return true;
        }

        try {
            // 获取该偏移处的段落
            DocumentNode node = this.document.getNodeAt(offset);
            // When the node at offset is not a Paragraph, nothing is checked and the result is
            // true.
            if (node instanceof Paragraph) {
                Paragraph para = (Paragraph) node;

                // 验证段落内 Leaf 偏移一致性
                if (!validateLeafOffsetsInParagraph(para, para.start, para.end)) {
                    return false;
                }

                // 同时检查前一个和后一个段落
                long prevOffset = para.start - 1;
                if (prevOffset >= 0) {
                    DocumentNode prevNode = this.document.getNodeAt(prevOffset);
                    if (prevNode instanceof Paragraph) {
                        Paragraph prevPara = (Paragraph) prevNode;
                        if (prevNode != para) {
                            if (!validateLeafOffsetsInParagraph(prevPara, prevPara.start, prevPara.end)) {
                                return false;
                            }
                        }
                    }
                }

                // 检查段落后的下一个段落
                long nextOffset = para.end + 1;
                if (nextOffset < this.document.getLength()) {
                    DocumentNode nextNode = this.document.getNodeAt(nextOffset);
                    if (nextNode instanceof Paragraph) {
                        Paragraph nextPara = (Paragraph) nextNode;
                        if (nextNode != para) {
                            if (!validateLeafOffsetsInParagraph(nextPara, nextPara.start, nextPara.end)) {
                                return false;
                            }
                        }
                    }
                }
            }

            return true;
        } catch (Throwable t) {
            // 出错时视为一致
            if (enableLog) {
                Log.w("TextEditManager", "validateDocumentConsistencyAround: error, treat as consistent", t);
            }
            return true;
        }
    }

    /**
     * 校验插入位置是否有效。
     *
     * <p>语义说明：</p>
     * <ul>
     *   <li>offset < 0 → 无效</li>
     *   <li>offset > 文档长度 → 无效</li>
     *   <li>offset == 文档长度（文档末尾/空行）→ 有效</li>
     *   <li>offset 在已有段落内 → 有效</li>
     * </ul>
     */
    private boolean validateInsertPosition(long offset) {
        // 基础边界检查
        if (offset < 0) {
            // Only a negative offset or an offset past the document end returns false.
            Log.w("TextEditManager", "validateInsertPosition: offset < 0 - offset=" + offset);
            return false;
        }

        try {
            long documentLength = this.document.getLength();
            int paraCount = this.document.getParagraphCount(0L);

            if (enableLog) {
                Log.d("TextEditManager", "validateInsertPosition: checking offset=" + offset
                    + ", documentLength=" + documentLength + ", paraCount=" + paraCount);
            }

            // 情况1：文档为空，任何位置都允许插入
            if (documentLength <= 0) {
                Log.d("TextEditManager", "validateInsertPosition: document is empty, allowing insert at offset=" + offset);
                return true;
            }

            // 情况2：offset 超出文档末尾，无效
            if (offset > documentLength) {
                Log.w("TextEditManager", "validateInsertPosition: offset > documentLength - offset=" + offset
                    + ", documentLength=" + documentLength);
                return false;
            }

            // 情况3：offset 在文档末尾（空行），允许插入
            if (offset == documentLength) {
                Log.d("TextEditManager", "validateInsertPosition: allowing insert at document end (empty line)");
                return true;
            }

            // 情况4：offset 在已有段落内，允许插入
            // 尝试获取该位置的Leaf节点来验证
            DocumentNode leaf = this.document.getLeafAt(offset);
            // Whether or not the leaf is an empty-line leaf, the result is true; this branch only
            // changes the log message.
            if (leaf != null) {
                // 检查这是否是一个空行的Leaf
                if (isEmptyLineLeaf(leaf)) {
                    Log.d("TextEditManager", "validateInsertPosition: allowing insert in empty line at offset=" + offset);
                    return true;
                }
            }

            // 其他情况：允许插入
            Log.d("TextEditManager", "validateInsertPosition: position is valid - offset=" + offset);
            return true;

        } catch (Exception e) {
            // If the document cannot be read, the insert is allowed rather than blocked.
            Log.e("TextEditManager", "validateInsertPosition: error getting document length", e);
            // 无法验证时，允许插入
            return true;
        }
    }

    /**
     * 验证段落内所有 Leaf 的偏移一致性。
     *
     * <p>语义检查：确保每个Leaf的start < end，且所有Leaf的范围都在段落的 [start, end] 范围内。</p>
     *
     * @param paragraph 待检查段落
     * @param paraStart 段落开始偏移
     * @param paraEnd 段落结束偏移
     * @return 一致性良好返回 <code>true</code>
     */
    private boolean validateLeafOffsetsInParagraph(Paragraph paragraph, long paraStart, long paraEnd) {
        // Null leaves are skipped. The first leaf that is empty, inverted, or outside [paraStart,
        // paraEnd] makes the check fail, and the leaves after it are not examined. getLeafCount is
        // evaluated again on every iteration.
        for (int i = 0; i < getLeafCount(paragraph); i++) {
            DocumentNode leaf = paragraph.getLeaf(i);
            if (leaf == null) continue;

            long leafStart = leaf.getStart();
            long leafEnd = leaf.getEnd();

            // 检查1：Leaf 范围的合理性
            // leafStart 应该 >= paraStart，leafEnd 应该 <= paraEnd，leafStart < leafEnd
            if (leafStart < paraStart || leafEnd > paraEnd || leafStart >= leafEnd) {
                if (enableLog) {
                    Log.w("TextEditManager", "validateLeafOffsetsInParagraph: invalid leaf offsets - "
                            + "leafIndex=" + i
                            + ", start=" + leafStart + ", end=" + leafEnd
                            + ", paraStart=" + paraStart + ", paraEnd=" + paraEnd);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * 校验文档偏移一致性。
     */
    private void validateOffsetConsistency() {
        validateDocumentConsistency();
    }

    /**
     * 调整待执行操作的偏移。
     * 当前不做调整（改用 Scheme D 动态定位），仅检查 control 与 wordEditBridge。
     */
    @Override
    public void adjustPendingOperationsOffset(long changeOffset, long changeAmount, boolean isAddOperation) {
        // No offsets are changed on any path. The parameters are only logged, and the null checks
        // below only add warnings.
        if (enableLog) {
            Log.d("TextEditManager", "adjustPendingOperationsOffset: DISABLED for Scheme D");
            Log.d("TextEditManager", "  (changeOffset=" + changeOffset + ", changeAmount=" + changeAmount + ", isInsert=" + isAddOperation + ")");
            Log.d("TextEditManager", "  Using content anchors and deletedText for dynamic location instead");
        }

        if (this.control == null) {
            Log.w("TextEditManager", "adjustPendingOperationsOffset: control is null");
            return;
        }

        try {
            WordEditBridge bridge = this.wordEditBridge;
            if (bridge == null) {
                Log.w("TextEditManager", "adjustPendingOperationsOffset: wordEditBridge is null");
                return;
            }

            if (enableLog) {
                Log.d("TextEditManager", "adjustPendingOperationsOffset: SKIPPED (using Scheme D dynamic location)");
            }

        } catch (Exception e) {
            Log.e("TextEditManager", "adjustPendingOperationsOffset FAILED: " + e.getMessage(), e);
        }
    }

    /**
     * 在文档末尾追加文本。
     */
    public void appendText(String text, Attribute2 attr) {
        if (enableLog) {
            android.util.Log.d("TextEditManager", "appendText text = " + text);
        }
        // The text goes in at offset == document length, which validateInsertPosition accepts as
        // the document end.
        long offset = this.document.getLength();

        insertText(text, offset, attr, 0);
    }

    /**
     * 设置或取消指定范围的加粗。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param isBold 是否加粗
     * @return 操作是否成功
     */
    public boolean applyBoldInRange(long startOffset, long endOffset, boolean isBold) {
        return applyBoldInRange(startOffset, endOffset, isBold, true);
    }

    /**
     * 设置选中文字的颜色。
     * @param fontColor 目标颜色
     */
    public boolean applyFontColorInRange(long startOffset, long endOffset, int fontColor) {
        return applyFontColorInRange(startOffset, endOffset, fontColor, true);
    }

    /**
     * 设置选中文字的字体。
     * @param fontIndex 目标字体索引
     */
    public boolean applyFontNameInRange(long startOffset, long endOffset, int fontIndex) {
        return applyFontNameInRange(startOffset, endOffset, fontIndex, true);
    }

    /**
     * 设置选中文字的字体大小。
     * @param fontSize 目标字体大小
     */
    @Override
    public boolean applyFontSizeInRange(long startOffset, long endOffset, float fontSize) {
        return applyFontSizeInRange(startOffset, endOffset, fontSize, true);
    }

    /**
     * 设置或取消指定范围的高亮颜色。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param highlightColor 高亮颜色
     * @return 操作是否成功
     */
    public boolean applyHighlightColorInRange(long startOffset, long endOffset, int highlightColor) {
        return applyHighlightColorInRange(startOffset, endOffset, highlightColor, true);
    }

    /**
     * 设置或取消指定范围的斜体。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param isItalic 是否斜体
     * @return 操作是否成功
     */
    public boolean applyItalicInRange(long startOffset, long endOffset, boolean isItalic) {
        return applyItalicInRange(startOffset, endOffset, isItalic, true);
    }

    /**
     * 设置或取消指定范围的删除线。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param isStrikeThrough 是否删除线
     * @return 操作是否成功
     */
    public boolean applyStrikeThroughInRange(long startOffset, long endOffset, boolean isStrikeThrough) {
        return applyStrikeThroughInRange(startOffset, endOffset, isStrikeThrough, true);
    }

    /**
     * 设置或取消指定范围的下划线。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param isUnderline 是否下划线
     * @return 操作是否成功
     */
    public boolean applyUnderlineInRange(long startOffset, long endOffset, boolean isUnderline) {
        return applyUnderlineInRange(startOffset, endOffset, isUnderline, true);
    }

    /**
     * Attribute keys follow createFormattedCharAttr: 3 is the color, and 4 and 5 take 1 or 0 for
     * bold and italic. The defaults are 12.0f, opaque black, font index 0 and no underline.
     */
    public Attribute2 createDefaultCharAttr() {
        AttributeReader attr = new AttributeReader();
        AttributeUtil.instance.getClass();
        AttributeUtil.setFontSize(attr, 12.0f);

        // 文字颜色为黑色（ARGB）
        int textColor = 0xFF000000;

        // 0xFF000000 has alpha FF, so the text is fully opaque, and the RGB part is 0.
        attr.set((short) 3, textColor);

        attr.set((short) 4, 0); // 取消粗体
        attr.set((short) 5, 0); // 取消斜体

        AttributeUtil.setFontIndex(attr, 0);
        AttributeUtil.setUnderline(attr, false);
        return attr;
    }

    /**
     * Unlike createDefaultCharAttr, this sets neither the font index nor underline.
     */
    public Attribute2 createFormattedCharAttr(float fontSize, int color, boolean isBold, boolean isItalic) {
        AttributeReader attr = new AttributeReader();
        AttributeUtil.instance.getClass();
        AttributeUtil.setFontSize(attr, fontSize);
        attr.set((short) 3, color);
        attr.set((short) 4, isBold ? 1 : 0);
        attr.set((short) 5, isItalic ? 1 : 0);
        return attr;
    }

    /**
     * 创建叶子元素。
     *
     * @param text     文本内容
     * @param start    起始偏移
     * @param end      结束偏移
     * @param attr     样式属性
     * @return 构建好的叶子
     *
     * <p>当 pendingSpecialLeafType 为 1 时，创建 SpecialLeaf 而不是普通 TextLeaf。</p>
     *
     * @see #insertText(String, long, Attribute2, long)
     */
    public TextLeaf createLeafElement(String text, long start, long end, Attribute2 attr) {
        // 检查是否需要创建特殊 Leaf
        TextLeaf leaf;
        // The type is per thread and is not cleared here, so the value stays in effect for every
        // later call on the same thread until something resets it.
        Short pendingSpecialLeaf = this.pendingSpecialLeafType.get();

        // Only the value 1 selects SpecialLeaf. Null or any other value gives a plain TextLeaf.
        if (pendingSpecialLeaf != null && pendingSpecialLeaf.shortValue() == 1) {
            // 创建 SpecialLeaf
            leaf = new SpecialLeaf(text);
        } else {
            // 创建普通 TextLeaf
            leaf = new TextLeaf(text);
        }

        leaf.start = start;
        leaf.end = end;
        // The leaf stores the result of safeCloneAttribute, not attr itself. effectiveAttr is
        // logged separately because it may be null.
        Attribute2 effectiveAttr = leaf.attribute = safeCloneAttribute(attr);

        if (this.enableLog) {
            String leafClassName = leaf.getClass().getSimpleName();
            android.util.Log.d("TextEditManager", "createLeafElement: created leaf cls=" + leafClassName
                    + " text='" + text + "', offset=[" + start + "," + end + "], attr=" + (attr != null ? "provided" : "null")
                    + ", effectiveAttr=" + (effectiveAttr != null ? "set" : "null")
                    + ", pendingSpecialLeafType=" + pendingSpecialLeaf);
        }

        return leaf;
    }
}
