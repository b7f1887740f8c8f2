package com.google.android.spw.edit.wp;

import app.misc.CursorState;
import app.misc.TextEditor;

import text.LogMessageBuilder;

import model.AttributeUtil;
import model.Attribute2;
import model.DocumentNode;
import model.Paragraph;
import model.TextLeaf;
import android.util.Log;

import docmodel.Document;

import app.dispatch6.MultiCallback;

import format.LogAppender;

import logging.ErrorLogger;

import undo.EditOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps paragraph, leaf and section offsets in step after text edits. Most methods dereference
 * document without a null check, so it must be set before they run.
 */
public class TextEditManager implements TextEditor {

    private static final String TAG = "TextEditManager";

    /**
     * Gates most diagnostic output. A few messages in the offset updates are logged regardless.
     */
    private final boolean enableLog;

    /**
     * the document model being edited, used for updating the model after editing
     * may be null if document model is not available
     *
     */
    private Document document;

    /**
     * 当前插入的元素列表，用于在更新偏移量时跳过新插入的元素
     */
    private List<TextLeaf> currentInsertedLeaves = new ArrayList<>();

    /**
     * Try to exit list mode when press Enter on an empty list paragraph.
     *
     * Behavior:
     *  - If paragraph is empty and has listID/listLevel, then:
     *    - clear listID/listLevel
     *    - record as single EditOperation into undoList (include attribute snapshot)
     *
     * @return true if handled
     */
    private boolean tryExitEmptyListItemOnEnter(long paraStart) {
        try {
            if (document == null) {
                return false;
            }
            DocumentNode node = document.getNodeAt(paraStart);
            if (!(node instanceof Paragraph)) {
                return false;
            }
            Paragraph p = (Paragraph) node;
            Attribute2 attr = p.attribute;
            if (attr == null) {
                return false;
            }
            AttributeUtil au = AttributeUtil.instance;
            int listId = au.getListId(attr);
            int listLevel = au.getListLevel(attr);
            // A paragraph counts as a list item when either value is non-negative. Both must be
            // negative to fall through to normal Enter handling.
            if (listId < 0 && listLevel < 0) {
                return false;
            }

            long pStart = p.start;
            long pEnd = p.end;
            String ptext = "";
            // The last offset of the paragraph is left out of the emptiness check. For [10,11],
            // lastOffset is 10, which is not > 10, so no text is read and the paragraph counts as
            // empty. Whitespace-only text such as [10,13] holding two spaces also counts as empty.
            long lastOffset = pEnd - 1;
            if (lastOffset > pStart) {
                ptext = document.getText(pStart, lastOffset);
            }
            boolean isEmpty = (ptext == null || ptext.trim().isEmpty());
            if (!isEmpty) {
                return false;
            }

            if (enableLog) {
                Log.w(TAG, "tryExitEmptyListItemOnEnter: HIT" + " listID=" + listId
                        + ", listLevel=" + listLevel
                        + ", para=[" + pStart + "," + pEnd + "]");
            }

            EditOperation opUndo = new EditOperation();
            opUndo.type = 4109;
            opUndo.startOffset = pStart;
            opUndo.cursorOffset = pStart;
            opUndo.flags = 0;
            opUndo.pendingListId = -1;
            opUndo.pendingListLevel = -1;
            // The old list values are stored in the undo entry before they are cleared below, so
            // undo can restore both.
            opUndo.listIdByParagraph.put(p, Integer.valueOf(listId));
            opUndo.listLevelByParagraph.put(p, Integer.valueOf(listLevel));
            // A failure here leaves the snapshot and range fields unset, but the operation is
            // still recorded and the list values are still cleared.
            try {
                opUndo.snapshot = document.snapshotAt(p.start);
                opUndo.oldStart = pStart;
                opUndo.oldEnd = pEnd;
                opUndo.newStart = pStart;
                opUndo.newEnd = pEnd;
                opUndo.timestamp = System.currentTimeMillis();
            } catch (Throwable ignored) {
                // ignore
            }

            // Clearing happens after the snapshot, so the snapshot reflects the paragraph while it
            // was still a list item.
            au.setListId(attr, -1);
            au.setListLevel(attr, -1);
            addToUndoList(opUndo);
            CursorState.getInstance().refresh();

            markLayoutDirty(pStart, 0);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "tryExitEmptyListItemOnEnter: error", e);
            return false;
        }
    }

    /**
     * document is not checked for null here. A null document or a non-Paragraph result fails
     * inside the try, and the method returns false.
     */
    private boolean updateDocumentModel(String text, long insertOffset, Attribute2 attr, long paraStart) {
        try {
            DocumentNode node = document.getNodeAt(insertOffset);
            if (node == null || !(node instanceof Paragraph)) {
                if (enableLog) {
                    Log.d(TAG, "updateDocumentModel: no existing paragraph at offset " + insertOffset + ", creating new one");
                }
                node = createNewParagraph(document, insertOffset, attr);
                if (enableLog) {
                    Log.d(TAG, "updateDocumentModel: new paragraph added to document at area " + paraStart);
                }
            }

            Paragraph paragraph = (Paragraph) node;
            if (enableLog) {
                Log.d(TAG, "updateDocumentModel: working with paragraph at " + paragraph.start + "-" + paragraph.end);
            }

            if (enableLog && paragraph.attribute != null) {
                try {
                    AttributeUtil au = AttributeUtil.instance;
                    int listID = au.getListId(paragraph.attribute);
                    int listLevel = au.getListLevel(paragraph.attribute);
                    Log.d(TAG, "updateDocumentModel: current paragraph list properties - listID=" + listID + ", listLevel=" + listLevel);
                } catch (Exception e) {
                    Log.e(TAG, "updateDocumentModel: error getting list properties", e);
                }
            }

            // 计算插入位置相对于段落开头的偏移量
            long relativeOffset = insertOffset - paragraph.start;

            // -- Leaf element处理 --
            DocumentNode leaf = paragraph.getLeafAt(insertOffset);
            if (leaf == null) {
                if (enableLog) {
                    Log.d(TAG, "updateDocumentModel: no leaf at offset " + insertOffset + ", appending new leaf");
                }
                appendNewLeaf(paragraph, text, insertOffset, attr);
            } else {
                if (enableLog) {
                    Log.d(TAG, "updateDocumentModel: inserting into existing leaf at offset " + insertOffset);
                }
                insertIntoExistingLeaf(paragraph, leaf, text, relativeOffset, attr);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateDocumentModel: error updating document model", e);
            return false;
        }
    }

    /**
     * 更新页面中所有元素的偏移量（文档绑定版本）
     * 用于在插入文本后更新后续元素的偏移量
     *
     * @param insertOffset 插入位置的偏移量
     * @param insertAmount 插入文本的长度
     */
    private void updateLeafElementOffsetsAfterInsert(long insertOffset, long insertAmount) {
        int paraCount = document.getCount(0L);
        for (int i = 0; i < paraCount; i++) {
            DocumentNode para = document.getChildAt(i, 0L);
            if (para != null && para instanceof Paragraph) {
                updateLeafOffsetsInParagraphAfterInsert((Paragraph) para, insertOffset, insertAmount);
            }
        }
    }

    private void updateLeafElementOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        int paraCount = document.getCount(0L);
        for (int i = 0; i < paraCount; i++) {
            DocumentNode para = document.getChildAt(i, 0L);
            if (para != null && para instanceof Paragraph) {
                updateLeafOffsetsInParagraph((Paragraph) para, changeOffset, changeAmount, isInsert);
            }
        }
    }

    /**
     * Shifts every leaf unconditionally, so call it only for a paragraph whose whole range moved
     * left by deleteAmount.
     */
    private void updateLeafOffsetsAfterParagraphRemove(Paragraph para, long deleteAmount) {
        for (int j = 0; j < getLeafCount(para); j++) {
            DocumentNode leaf = para.getLeaf(j);
            if (leaf != null) {
                leaf.setStart(leaf.getStart() - deleteAmount);
                leaf.setEnd(leaf.getEnd() - deleteAmount);
            }
        }
    }

    /**
     * 更新段落内所有元素的偏移量（原子操作）
     * @param para 要更新的段落对象
     * @param changeOffset 变化位置的偏移量
     * @param changeAmount 偏移量变化量
     * @param isInsert 是否为插入操作（true=插入，false=删除）
     */
    private void updateLeafOffsetsInParagraph(Paragraph para, long changeOffset, long changeAmount, boolean isInsert) {
        for (int j = 0; j < getLeafCount(para); j++) {
            DocumentNode leaf = para.getLeaf(j);
            if (leaf != null) {
                long oldStart = leaf.getStart();
                long oldEnd = leaf.getEnd();

                if (isInsert) {
                    // 插入操作：对插入位置之后或包含插入点的元素进行偏移
                    if (oldStart >= changeOffset) {
                        leaf.setStart(oldStart + changeAmount);
                        leaf.setEnd(oldEnd + changeAmount);
                    } else if (oldEnd > changeOffset) {
                        leaf.setEnd(oldEnd + changeAmount);
                    }
                } else {
                    // 删除操作：对删除位置之后的元素进行偏移
                    long deleteEnd = changeOffset + changeAmount;
                    if (oldStart >= deleteEnd) {
                        leaf.setStart(oldStart - changeAmount);
                        leaf.setEnd(oldEnd - changeAmount);
                        if (enableLog) {
                            StringBuilder sb = LogMessageBuilder.begin("updateLeafOffsetsInParagraph: updated leaf after delete range - old: ",
                                    "-", oldStart);
                            sb.append(oldEnd);
                            LogAppender.appendValue(oldStart - changeAmount, ", new: ", "-", sb);
                            MultiCallback.logAppended(sb, oldEnd - changeAmount, TAG);
                        }
                    } else if (oldStart >= changeOffset && oldEnd <= deleteEnd) {
                        // 完全在删除范围内，不更新
                        if (enableLog) {
                            MultiCallback.logAppended(LogMessageBuilder.begin("updateLeafOffsetsInParagraph: skipping leaf in delete range - ",
                                    "-", oldStart), oldEnd, TAG);
                        }
                    } else if (oldEnd > changeOffset && oldStart < changeOffset) {
                        // 跨越删除位置，不更新
                        if (enableLog) {
                            MultiCallback.logAppended(LogMessageBuilder.begin("updateLeafOffsetsInParagraph: skipping truncated leaf - ",
                                    "-", oldStart), oldEnd, TAG);
                        }
                    }
                    // oldEnd < changeOffset: 删除之前，不更新
                }
            }
        }
    }

    /**
     * 更新段落内所有元素的偏移量（文档模型版本）
     * 用于在插入文本后更新段落内后续元素的偏移量
     *
     * @param para 要更新的段落对象
     * @param insertOffset 插入位置的偏移量
     * @param insertAmount 插入文本的长度
     */
    private void updateLeafOffsetsInParagraphAfterInsert(Paragraph para, long insertOffset, long insertAmount) {
        long oldStart = para.start;
        long oldEnd = para.end;
        long newStart = oldStart;
        long newEnd = oldEnd;

        if (oldStart > insertOffset) {
            newStart += insertAmount;
            newEnd += insertAmount;
        } else if (oldEnd >= insertOffset) {
            newEnd += insertAmount;
        }

        // The range stays unchanged only when the paragraph ends before insertOffset. Then no leaf
        // of it can need a shift.
        if (newStart == oldStart && newEnd == oldEnd) {
            return;
        }

        // 确定需要更新的元素列表
        java.util.ArrayList<DocumentNode> elementsToUpdate = new java.util.ArrayList<DocumentNode>();
        boolean paragraphAfterInsertPoint = (oldStart > insertOffset);

        if (enableLog) {
            StringBuilder sb = LogMessageBuilder.begin("updateLeafOffsetsInParagraphAfterInsert: processing paragraph - current range: ",
                    "-", oldStart);
            sb.append(oldEnd);
            LogAppender.appendValue(newStart, ", will be: ", "-", sb);
            ErrorLogger.logBuilder(sb.append(newEnd),
                    paragraphAfterInsertPoint ? " (paragraph after insert)" : " (paragraph contains insert)", TAG);
        }

        // 使用Set避免重复检查
        java.util.HashSet<String> processedOffsets = new java.util.HashSet<String>();

        for (int j = 0; j < getLeafCount(para); j++) {
            DocumentNode leaf = para.getLeaf(j);
            if (leaf != null) {
                long currentLeafStart = leaf.getStart();
                long currentLeafEnd = leaf.getEnd();

                // 检查是否在跳过列表中（新插入的元素）
                String offsetKey = currentLeafStart + "-" + currentLeafEnd;
                boolean shouldSkip = false;
                // Leaves in currentInsertedLeaves are matched by reference, not by offsets, and
                // are never shifted here.
                for (TextLeaf insertedLeaf : currentInsertedLeaves) {
                    if (leaf == insertedLeaf) {
                        shouldSkip = true;
                        break;
                    }
                }
                if (shouldSkip) {
                    if (enableLog) {
                        Log.d(TAG, "updateLeafOffsetsInParagraphAfterInsert: skipping newly inserted element - " +
                              "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                    }
                    continue;
                }

                // 避免重复处理
                if (processedOffsets.contains(offsetKey)) {
                    if (enableLog) {
                        Log.w(TAG, "updateLeafOffsetsInParagraphAfterInsert: WARNING - duplicate offset detected, skipping - " +
                              "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                    }
                    continue;
                }

                // 判断是否需要更新
                if (paragraphAfterInsertPoint) {
                    elementsToUpdate.add(leaf);
                    processedOffsets.add(offsetKey);
                    if (enableLog) {
                        Log.d(TAG, "updateLeafOffsetsInParagraphAfterInsert: marking element for update (paragraph after insert) - " +
                              "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                    }
                } else {
                    if (currentLeafStart >= insertOffset) {
                        elementsToUpdate.add(leaf);
                        processedOffsets.add(offsetKey);
                        if (enableLog) {
                            Log.d(TAG, "updateLeafOffsetsInParagraphAfterInsert: marking element for update (after insert point) - " +
                                  "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                        }
                    } else {
                        if (enableLog) {
                            Log.d(TAG, "updateLeafOffsetsInParagraphAfterInsert: skipping element (before insert point) - " +
                                  "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                        }
                    }
                }
            }
        }

        // 更新元素
        for (DocumentNode element : elementsToUpdate) {
            long oldElementStart = element.getStart();
            long oldElementEnd = element.getEnd();
            element.setStart(oldElementStart + insertAmount);
            element.setEnd(oldElementEnd + insertAmount);

            if (enableLog) {
                StringBuilder sb = new StringBuilder("updateLeafOffsetsInParagraphAfterInsert: updated element - text='");
                sb.append(element.getText());
                sb.append("', from (");
                sb.append(oldElementStart);
                LogAppender.appendValue(oldElementEnd, "-", ") to (", sb);
                Log.d(TAG, sb.append(element.getStart()).append("-").append(element.getEnd()).append(")").toString());
            }
        }
        if (enableLog && getLeafCount(para) > 0) {
            DocumentNode lastLeaf = para.getLeaf(getLeafCount(para) - 1);
            if (lastLeaf != null) {
                MultiCallback.logAppended(new StringBuilder("updateLeafOffsetsInParagraphAfterInsert: after update - last leaf end=")
                        .append(lastLeaf.getEnd()).append(", paragraph end="), para.end, TAG);
            }
        }
    }

    /**
     * Leaves must be shifted before paragraphs here. updateLeafOffsetsInParagraphAfterInsert
     * decides shift-or-keep from the paragraph's current start and end, so running the paragraph
     * update first would classify leaves against already moved ranges. If a step throws, the steps
     * before it stay applied and the RuntimeException is thrown to the caller.
     */
    private void updateOffsetsAfterInsert(long insertOffset, long insertAmount) {
        if (enableLog) {
            MultiCallback.logAppended(
                LogMessageBuilder.begin("updateOffsetsAfterInsert: starting offset update - insertOffset=",
                    ", insertAmount=", insertOffset),
                insertAmount,
                TAG
            );
        }

        try {
            // 更新所有元素的偏移量（包括段落内的元素）
            updateLeafElementOffsetsAfterInsert(insertOffset, insertAmount);

            // 更新所有段落的偏移量
            updateParagraphOffsetsAfterInsert(insertOffset, insertAmount);

            // 更新表格的偏移量
            updateTableOffsetsAfterInsert(insertOffset, insertAmount);

            // 更新Section的偏移量
            updateSectionOffsetsAtomically(insertOffset, insertAmount, true);

            // 验证偏移量一致性
            validateOffsetConsistency();

            Log.d(TAG, "updateOffsetsAfterInsert: offset update completed successfully");
        } catch (Exception e) {
            Log.e(TAG, "updateOffsetsAfterInsert: error during offset update", e);
            throw new RuntimeException("Failed to update offsets after insert", e);
        }
    }

    /**
     * 原子化更新所有偏移量
     * 统一管理所有偏移量更新操作，避免重复更新和遗漏更新
     * @param changeOffset 变化位置的偏移量
     * @param changeAmount 变化量
     * @param isInsert 是否为插入操作（true=插入，false=删除）
     */
    private void updateOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        if (enableLog) {
            Log.d(TAG, LogMessageBuilder.begin("updateOffsetsAtomically: starting atomic offset update - changeOffset=",
                  ", changeAmount=", changeOffset).append(changeAmount).append(", " +
                  "isInsert=").append(isInsert).toString());
        }

        try {
            // 统一更新所有类型的偏移量
            updateParagraphOffsetsAtomically(changeOffset, changeAmount, isInsert);
            updateLeafElementOffsetsAtomically(changeOffset, changeAmount, isInsert);
            updateTableOffsetsAtomically(changeOffset, changeAmount, isInsert);
            updateSectionOffsetsAtomically(changeOffset, changeAmount, isInsert);

            // 验证偏移量一致性
            validateOffsetConsistency();

            // 对于删除操作，额外执行段落相邻范围检查和修复
            if (!isInsert) {
                repairAdjacentParagraphRanges(changeOffset);
            }

            Log.d(TAG, "updateOffsetsAtomically: atomic offset update completed successfully");

            // 输出删除点前后的偏移量信息（用于调试）
            if (!isInsert && enableLog) {
                dumpOffsetsAroundChangePoint(changeOffset);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateOffsetsAtomically: error during atomic offset update", e);
            throw new RuntimeException("Failed to update offsets atomically", e);
        }
    }

    /**
     * The new end is taken from the last leaf, which relies on leaves being stored in offset
     * order. With no leaves, end collapses to start.
     */
    private void updateParagraphEndOffsetAfterDelete(Paragraph para) {
        if (para == null) {
            return;
        }

        int leafCount = getLeafCount(para);
        if (leafCount > 0) {
            DocumentNode lastLeaf = para.getLeaf(leafCount - 1);
            if (lastLeaf != null) {
                long newParaEnd = lastLeaf.getEnd();
                if (para.end != newParaEnd) {
                    if (enableLog) {
                        Log.d(TAG, "updateParagraphEndOffsetAfterDelete: updating paragraph end offset from " +
                              para.end + " to " + newParaEnd);
                    }
                    para.end = newParaEnd;
                }
            }
        } else {
            // 段落中没有元素了，设置end为start
            if (para.end != para.start) {
                if (enableLog) {
                    MultiCallback.logAppended(new StringBuilder("updateParagraphEndOffsetAfterDelete: empty paragraph, setting end = start = "),
                            para.start, TAG);
                }
                para.end = para.start;
            }
        }
    }

    /**
     * The three cases are start > insertOffset (shift), start <= insertOffset < end (extend), and
     * end <= insertOffset (unchanged). For paragraphs [0,10] and [10,20], inserting 5 at 10 leaves
     * the first as is and makes the second [10,25]. This matches leaves, where only leaves with
     * start >= 10 move.
     */
    private void updateParagraphOffsetsAfterInsert(long insertOffset, long insertAmount) {
        int paraCount = document.getCount(0L);
        for (int i = 0; i < paraCount; i++) {
            DocumentNode para = document.getChildAt(i, 0L);
            if (para != null) {
                long oldStart = para.getStart();
                long oldEnd = para.getEnd();

                // 新的偏移计算逻辑：
                // 1. 如果段落在插入点之后，移动整个段落
                // 2. 如果插入点在段落范围内，只扩展结束位置
                // 3. 如果段落在插入点之前，不移动
                if (oldStart > insertOffset) {
                    // 段落在插入点之后，移动整个段落
                    para.setStart(oldStart + insertAmount);
                    para.setEnd(oldEnd + insertAmount);
                    if (enableLog) {
                        StringBuilder sb = new StringBuilder("updateParagraphOffsetsAfterInsert: para[");
                        sb.append(i);
                        sb.append("] SHIFT BOTH [");
                        sb.append(oldStart);
                        LogAppender.appendValue(oldEnd, ",", "] -> [", sb);
                        ErrorLogger.logLong(sb.append(para.getStart()).append(",").append(para.getEnd()).append("] insertOffset="),
                                insertOffset, TAG);
                    }
                } else if (oldEnd > insertOffset) {
                    // 插入点在段落范围内，只扩展结束位置
                    para.setEnd(oldEnd + insertAmount);
                    if (enableLog) {
                        StringBuilder sb = new StringBuilder("updateParagraphOffsetsAfterInsert: para[");
                        sb.append(i);
                        sb.append("] EXTEND END [");
                        sb.append(oldStart);
                        LogAppender.appendValue(oldEnd, ",", "] -> [", sb);
                        ErrorLogger.logLong(sb.append(para.getStart()).append(",").append(para.getEnd()).append("] insertOffset="),
                                insertOffset, TAG);
                    }
                }
                // 如果 oldEnd <= insertOffset，段落在插入点之前，不需要更新
            }
        }
    }

    /**
     * Any paragraph starting at or after deleteOffset shifts left with all its leaves, including
     * paragraphs that lie inside the deleted range. A paragraph containing deleteOffset keeps its
     * end. Errors are logged and swallowed, unlike the atomic path.
     */
    private void updateParagraphOffsetsAfterRemove(long deleteOffset, long deleteAmount) {
        if (document == null) {
            return;
        }

        try {
            int paraCount = document.getCount(0L);
            for (int i = 0; i < paraCount; i++) {
                DocumentNode para = document.getChildAt(i, 0L);
                if (para != null) {
                    long oldStart = para.getStart();
                    long oldEnd = para.getEnd();

                    if (oldStart >= deleteOffset) {
                        para.setStart(oldStart - deleteAmount);
                        para.setEnd(oldEnd - deleteAmount);

                        if (para instanceof Paragraph) {
                            updateLeafOffsetsAfterParagraphRemove((Paragraph) para, deleteAmount);
                        }

                        if (enableLog) {
                            Log.d(TAG, "updateParagraphOffsetsAfterRemove: updated paragraph " + i +
                                  " from " + oldStart + "-" + oldEnd +
                                  " to " + para.getStart() + "-" + para.getEnd());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateParagraphOffsetsAfterRemove: error updating offsets", e);
        }
    }

    /**
     * 原子化更新段落偏移量
     * 统一处理段落偏移量的更新，避免重复更新
     * @param changeOffset 变化位置的偏移量
     * @param changeAmount 变化量
     * @param isInsert 是否为插入操作（true=插入，false=删除）
     */
    private void updateParagraphOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        int paraCount = document.getCount(0L);

        if (enableLog) {
            Log.d(TAG, LogMessageBuilder.begin("updateParagraphOffsetsAtomically: START - changeOffset=", ", changeAmount=",
                    changeOffset).append(changeAmount)
                    .append(", isInsert=").append(isInsert)
                    .append(", paraCount=").append(paraCount).toString());
        }

        for (int i = 0; i < paraCount; i++) {
            DocumentNode para = document.getChildAt(i, 0L);
            if (para == null) {
                // This warning is logged even when enableLog is false.
                Log.w(TAG, "updateParagraphOffsetsAtomically: paragraph " + i + " is null");
                continue;
            }

            long oldStart = para.getStart();
            long oldEnd = para.getEnd();

            if (enableLog) {
                Log.d(TAG, "updateParagraphOffsetsAtomically: [BEFORE] para[" + i + "] offsets: " +
                      oldStart + "-" + oldEnd +
                      " (length=" + (oldEnd - oldStart) + ")");
            }

            // 检查段落是否在表格中 - 如果在表格中，需要更特殊的处理
            boolean isInTable = false;
            // Any failure while reading table attributes is treated as not in a table, and the
            // paragraph is then truncated normally.
            try {
                if (para.getAttribute() != null && AttributeUtil.instance.hasAttributeType(para.getAttribute(), (short) 4107)) {
                    isInTable = AttributeUtil.instance.getTableIndex(para.getAttribute()) >= 0;
                }
            } catch (Exception e) {
                // 忽略异常，假设不在表格中
            }

            if (isInsert) {
                // 插入操作：只更新changeOffset之后或包含changeOffset的段落
                if (oldStart >= changeOffset) {
                    para.setStart(oldStart + changeAmount);
                    para.setEnd(oldEnd + changeAmount);
                } else if (oldEnd > changeOffset) {
                    // 段落包含插入点，扩展结束位置
                    para.setEnd(oldEnd + changeAmount);
                }
            } else {
                // 删除操作：
                // changeOffset: 删除区间起点
                // changeAmount: 删除区间长度（字符数）
                // 删除区间为 [changeOffset, changeOffset + changeAmount)
                //
                // 1) 删除区间之后的段落：整体左移 changeAmount
                // 2) 删除区间内或与删除区间相交的段落：只截断结束位置（end），不改变 start
                long cutEndByDelete = changeOffset + changeAmount;

                if (oldStart >= cutEndByDelete) {
                    // 段落在删除区间之后，整体左移
                    para.setStart(oldStart - changeAmount);
                    para.setEnd(oldEnd - changeAmount);
                } else if (oldEnd > changeOffset) {
                    // 段落与删除区间相交（或包含在内），只截断结束位置
                    if (isInTable && oldStart <= changeOffset && changeOffset < oldEnd) {
                        // 表格段落不更新偏移量，保留单元格边界，以便撤销时能定位原单元格
                        if (enableLog) {
                            Log.w(TAG, "updateParagraphOffsetsAtomically: para[" + i + "] is in table, NOT updating offsets");
                            Log.w(TAG, "  Preserving table cell boundary: [" + oldStart + "," + oldEnd + "]");
                            Log.w(TAG, "  This ensures undo operation can correctly locate the original cell position");
                        }
                    } else {
                        // 对于非表格段落，正常更新偏移量
                        long newEnd = oldEnd - changeAmount;
                        // The clamp keeps every truncated paragraph at least one offset long, so
                        // end is never at or before start.
                        if (newEnd <= oldStart) {
                            // 防止产生负数或start==end的段落
                            long correctedNewEnd = oldStart + 1;
                            if (enableLog) {
                                StringBuilder sb = new StringBuilder("updateParagraphOffsetsAtomically: preventing invalid end offset - paraIndex=");
                                sb.append(i);
                                sb.append(", original end=");
                                sb.append(oldEnd);
                                LogAppender.appendValue(newEnd, ", would be ", ", corrected to ", sb);
                                ErrorLogger.logLong(sb, correctedNewEnd, TAG);
                            }
                            newEnd = correctedNewEnd;
                        }
                        para.setEnd(newEnd);
                        if (enableLog) {
                            StringBuilder sb = LogFormatter.formatParagraph(i, "updateParagraphOffsetsAtomically: [AFTER] para[", "] offsets: ");
                            sb.append(para.getStart()).append("-").append(para.getEnd())
                            .append(" (length=").append(para.getEnd() - para.getStart()).append(")");
                            Log.d(TAG, sb.toString());
                        }
                    }
                }
                // 段落完全位于删除区间之前 (oldEnd <= changeOffset) 则不更新
            }
        }
    }

    /**
     * 更新Section偏移量 - 插入版本
     */
    private void updateSectionOffsetsAfterInsert(long insertOffset, long insertAmount) {
        try {
            DocumentNode section = document.getSectionAt(0L);
            if (section != null) {
                // 只有当insertOffset在section范围内时才更新section的结束偏移量
                long sectionStart = section.getStart();
                long sectionEnd = section.getEnd();

                // 检查insertOffset是否在section范围内
                if (insertOffset >= sectionStart && insertOffset < sectionEnd) {
                    long newSectionEnd = insertAmount + sectionEnd;
                    section.setEnd(newSectionEnd);
                    if (enableLog) {
                        Log.d(TAG, "updateSectionOffsetsAfterInsert: updated section end offset from " +
                              sectionEnd + " to " + newSectionEnd +
                              " (insertOffset=" + insertOffset + ", sectionEnd=" + sectionEnd + ")");
                    }
                } else {
                    if (enableLog) {
                        Log.d(TAG, "updateSectionOffsetsAfterInsert: skipped update - insertOffset=" +
                              insertOffset + " not in section range [" + sectionStart + ", " + sectionEnd + "]");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateSectionOffsetsAfterInsert: error updating section offsets", e);
        }
    }

    /**
     * 原子化更新Section偏移量
     * 统一处理section偏移量的更新，避免重复更新
     * @param changeOffset 变化位置的偏移量
     * @param changeAmount 变化量
     * @param isInsert 是否为插入操作（true=插入，false=删除）
     */
    private void updateSectionOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        try {
            DocumentNode section = document.getSectionAt(0L);
            if (section != null) {
                long sectionStart = section.getStart();
                long sectionEnd = section.getEnd();

                if (isInsert) {
                    // 检查changeOffset是否在section范围内（包括边界）
                    if (changeOffset >= sectionStart && changeOffset <= sectionEnd) {
                        // 插入操作：更新section的结束偏移量
                        long newSectionEnd = sectionEnd + changeAmount;
                        section.setEnd(newSectionEnd);
                        if (enableLog) {
                            Log.d(TAG, "updateSectionOffsetsAtomically: insert - updated section end offset from " +
                                    sectionEnd + " to " + newSectionEnd +
                                    " (changeOffset=" + changeOffset + ", changeAmount=" + changeAmount + ")");
                        }
                    } else {
                        if (enableLog) {
                            // 更详细的日志，包括为什么跳过
                            Log.w(TAG, "updateSectionOffsetsAtomically: insert SKIPPED - changeOffset=" +
                                    changeOffset + " is outside section range [" + sectionStart + ", " + sectionEnd + "]");
                        }
                    }
                } else {
                    // 删除操作：更新section的结束偏移量
                    if (changeOffset >= sectionStart && changeOffset < sectionEnd) {
                        long newSectionEnd = sectionEnd - changeAmount;
                        section.setEnd(Math.max(sectionStart, newSectionEnd));
                        if (enableLog) {
                            Log.d(TAG, "updateSectionOffsetsAtomically: delete - updated section end offset from " +
                                    sectionEnd + " to " + Math.max(sectionStart, newSectionEnd));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateSectionOffsetsAtomically: error updating section offsets", e);
        }
    }
}
