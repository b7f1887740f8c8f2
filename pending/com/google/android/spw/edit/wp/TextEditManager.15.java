package com.google.android.spw.edit.wp;

import A8.BoundaryProbe;
import A8.CursorState;
import A8.TextEditor;

import B8.Document;

import V7.Attribute2;
import V7.AttributeUtil;
import V7.AttributedNode;
import V7.DocumentNode;
import V7.Paragraph;
import V7.TextLeaf;

import android.text.TextUtils;
import android.util.Log;

import j8.EditOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor over a Document. insertText and replaceText run under editLock, so one instance applies
 * these edits one at a time, and a disposed instance rejects them.
 */
public class TextEditManager implements TextEditor {

    private final boolean enableLog;
    private Document document;

    /**
     * Per-thread {start, length} pair accumulated while batch mode is on. Each thread edits its
     * own copy, so batches on different threads do not mix.
     */
    private static final ThreadLocal<long[]> batchInsertRange = new ThreadLocal<>();

    // 标识当前实例是否已被释放
    private volatile boolean isDisposed = false;

    // 同步锁，确保编辑操作的原子性
    private final Object editLock = new Object();

    // 标记当前操作是否实际触发了段落分裂（用于撤销时判断是否需要合并段落）
    private volatile boolean lastInsertWasParagraphSplit = false;

    // 记录段落分裂中“分裂点之前/之后”的文本段（用于撤销精确还原）
    // 说明：分裂点之前 = 光标左侧那段；分裂点之后 = 光标右侧那段
    private volatile String lastSplitSegmentBeforeText = null;
    private volatile String lastSplitSegmentAfterText = null;

    // 记录当前插入操作中新创建的叶子节点（用于精确回退）
    private java.util.List<TextLeaf> currentInsertedLeaves = new java.util.ArrayList<>();

    /**
     * start and end delimit the range to delete.
     */
    public static final class DeleteRange {
        public final ArrayList changes = new ArrayList();
        public final long start;
        public final long end;

        public DeleteRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 文档状态快照类，用于回滚
     */
    public static final class DocumentState {
        public final ArrayList items = new ArrayList();
    }

    public static final class FlagIntPair {
        public boolean flag;
        public int first;
        public int second;
    }

    /**
     * Returns false when disposed, with a null document or empty text, on an invalid position, or
     * on a failed model update or consistency check. On success the order is: model update, offset
     * shift, optional paragraph split, check, range record, dirty mark, repair, cursor, undo
     * state.
     */
    @Override
    public boolean insertText(String text, long offset, Attribute2 attr, long area) {
        if (isDisposed) {
            android.util.Log.w("TextEditManager", "insertText: already disposed, ignoring");
            return false;
        }

        if (enableLog) {
            StringBuilder sb = new StringBuilder();
            sb.append("insertText: CALLED - offset=").append(offset)
                    .append(", text='").append(text).append("', area=").append(area)
                    .append(", textLength=").append(text != null ? text.length() : 0);
            android.util.Log.d("TextEditManager", sb.toString());
        }

        // 插入换行符时记录上下文日志
        if (enableLog && ("\n".equals(text) || "\r\n".equals(text))) {
            // This runs before the null-document check below. With a null document, getParagraphAt
            // throws, and this catch absorbs it, so logging never blocks the insert.
            try {
                DocumentNode node = document.getParagraphAt(offset);
                if (node != null) {
                    long paraStart = node.getStartOffset();
                    long paraEnd = node.getEndOffset();
                    boolean isAtParagraphStart = (offset == paraStart);
                    // The position one before the paragraph end also counts as the end for this
                    // log.
                    boolean isAtParagraphEnd = (offset == paraEnd || offset == paraEnd - 1);

                    android.util.Log.d("TextEditManager", "insertText: newline context - para=[" + paraStart + "," + paraEnd + "], " +
                           "isLineStart=" + isAtParagraphStart +
                           ", isLineEnd=" + isAtParagraphEnd +
                           ", relativePos=" + (offset - paraStart) +
                           "/" + (paraEnd - paraStart));

                    // 检查前后文本
                    String beforeText = "";
                    String afterText = "";
                    if (offset > paraStart) {
                        DocumentNode beforeNode = document.getLeafAt(offset - 1);
                        if (beforeNode != null) {
                            beforeText = beforeNode.getText();
                            if (beforeText != null && beforeText.length() > 20) {
                                // Keeps only the last 20 characters for the log: a 25-character
                                // leaf logs as "..." plus its final 20.
                                beforeText = "..." + beforeText.substring(beforeText.length() - 20);
                            }
                        }
                    }

                    if (offset < paraEnd) {
                        DocumentNode afterNode = document.getLeafAt(offset);
                        if (afterNode != null) {
                            afterText = afterNode.getText();
                            if (afterText != null && afterText.length() > 20) {
                                afterText = afterText.substring(0, 20) + "...";
                            }
                        }
                    }

                    android.util.Log.d("TextEditManager", "insertText: newline context - before='" + beforeText + "', after='" + afterText + "'");
                }
            } catch (Exception e) {
                android.util.Log.e("TextEditManager", "insertText: error getting newline context", e);
            }
        }

        // Empty text is rejected even though the newline logging above already ran.
        if (document == null || TextUtils.isEmpty(text)) {
            android.util.Log.w("TextEditManager", "insertText: invalid parameters - document=" + document +
                    ", text=" + text);
            return false;
        }

        // 使用同步锁确保插入操作的原子性
        synchronized (editLock) {
            try {
                // 清空当前插入的叶子列表
                currentInsertedLeaves.clear();

                if (enableLog) {
                    android.util.Log.d("TextEditManager", "insertText: starting atomic insert operation - offset=" + offset + ", text=" + text);
                }

                // 插入换行符时记录当前段落信息
                if (enableLog && (text.equals("\n") || text.equals("\r\n"))) {
                    android.util.Log.d("TextEditManager", "insertText: inserting newline at offset " + offset);
                    DocumentNode node = document.getParagraphAt(offset);
                    if (node != null) {
                        android.util.Log.d("TextEditManager", "insertText: current paragraph range=" +
                                node.getStartOffset() + "-" + node.getEndOffset() +
                                ", inserting at relative position " + (offset - node.getStartOffset()));

                        // 记录当前段落的列表属性
                        if (node.getAttribute() != null) {
                            try {
                                Attribute2 attribute = node.getAttribute();
                                android.util.Log.d("TextEditManager", "insertText: current paragraph list properties - listID=" +
                                        AttributeUtil.getListId(attribute) + ", listLevel=" +
                                        AttributeUtil.getListLevel(node.getAttribute()));
                            } catch (Exception e) {
                                android.util.Log.e("TextEditManager", "insertText: error getting list properties", e);
                            }
                        }

                        // 如果插入位置在段落开头，特别记录
                        if (offset == node.getStartOffset()) {
                            android.util.Log.d("TextEditManager", "insertText: inserting newline at beginning of paragraph");
                        }
                    }
                }

                // 验证插入位置
                boolean validationResult = validateInsertPosition(offset);

                if (!validationResult) {
                    android.util.Log.w("TextEditManager", "insertText: invalid insert position - offset=" + offset);
                    return false;
                }

                // 更新文档模型
                boolean updateResult = updateDocumentModel(text, offset, attr, area);

                if (!updateResult) {
                    android.util.Log.e("TextEditManager", "insertText: failed to update document model");
                    return false;
                }

                // 更新offset（在文档模型更新成功后立即执行）
                updateOffsetsAfterInsert(offset, text.length());

                // 记录本次插入是否触发段落分裂
                lastInsertWasParagraphSplit = false;
                // The flag is reset before this check so a non-newline insert never leaves a stale
                // true for insertTextWithSave to read. The split runs only after offsets were
                // already shifted for the inserted text.
                if (isNewlineText(text)) {
                    lastInsertWasParagraphSplit = splitParagraphForNewline(offset);
                }

                // 验证文档一致性
                if (!validateDocumentConsistencyAround(offset)) {
                    // This path only removes leaves recorded in currentInsertedLeaves during this
                    // call. replaceText instead restores a full saved snapshot.
                    android.util.Log.e("TextEditManager", "insertText: document consistency validation failed, rolling back");
                    rollbackInsertedLeavesOnly(offset, text.length()); // 仅回退insertText新增的叶子
                    return false;
                }

                // 记录当前插入操作的范围信息（用于延迟更新）
                if (isInBatchOperationMode()) {
                    long[] existingRange = batchInsertRange.get();
                    if (existingRange != null && existingRange.length == 2) {
                        // 合并范围：取最小的起始位置和总长度
                        long newStart = Math.min(existingRange[0], offset);
                        // Batch ranges merge by taking the smaller start and summing lengths, so
                        // the result is a start plus total inserted length, not a span covering
                        // both inserts. For example, {10, 3} followed by 2 characters at 5 becomes
                        // {5, 5}.
                        long newLength = existingRange[1] + text.length();
                        batchInsertRange.set(new long[]{newStart, newLength});
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "insertText: [BATCH MODE] extended insert range to [" +
                                newStart + ", totalLength=" + newLength + "]");
                        }
                    } else {
                        // 首次记录
                        batchInsertRange.set(new long[]{offset, text.length()});
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "insertText: [BATCH MODE] accumulated insert range [" +
                                offset + ", length=" + text.length() + "]");
                        }
                    }
                } else {
                    // 单次操作模式：正常记录
                    long[] insertRange = {offset, text.length()};
                    // Outside batch mode the range goes to BoundaryProbe rather than to this
                    // class's own thread-local.
                    BoundaryProbe.pendingInsertRange.set(insertRange);
                }

                // 标记布局失效，确保重新排版
                markLayoutDirty(offset, text.length());

                // 修复插入位置所在段落及相邻段落的范围
                try {
                    // Repair failures, including Errors, are swallowed. The insert still returns
                    // true even if paragraph ranges stay unrepaired.
                    DocumentNode nodeAtOffset = document.getParagraphAt(offset);
                    if (nodeAtOffset instanceof Paragraph) {
                        recalcParagraphEndFromLeaves((Paragraph) nodeAtOffset);
                    }
                    repairAdjacentParagraphRanges(offset);
                } catch (Throwable ignore) {
                    // 修复失败不影响主流程
                }

                // 更新光标状态
                CursorState.getInstance().refresh();

                // 更新撤销/重做状态
                updateUndoRedoState();

                android.util.Log.d("TextEditManager", "insertText: atomic insert operation completed successfully");
                return true;

            } catch (Exception e) {
                android.util.Log.e("TextEditManager", "insertText: error during atomic insert operation", e);
                // 发生错误时仅回退新插入的叶子
                rollbackInsertedLeavesOnly(offset, text.length());
                return false;
            } finally {
                // 确保在所有情况下都清空列表
                currentInsertedLeaves.clear();

                // 清空插入范围记录
                clearInsertRange();
                // The finally block runs on every exit, including the early false returns after
                // validation or model failure.
                cleanupAfterOperation();

                if (enableLog) {
                    android.util.Log.d("TextEditManager", "insertText: cleared insert range info and ThreadLocal state");
                }
            }
        }
    }

    /**
     * 便捷插入方法：在指定位置插入文本并更新撤销/重做
     * 内部复用现有的 insertText 与 addToUndoList
     */
    @Override
    public boolean insertTextWithSave(String text, long offset, long area) {
        if (isDisposed) {
            android.util.Log.w("TextEditManager", "insertTextWithSave: already disposed, ignoring");
            return false;
        }

        if (enableLog) android.util.Log.d("TextEditManager", "insertTextWithSave CALLED: text='" + text + "', offset=" + offset + ", area=" + area);

        if (document == null) {
            android.util.Log.e("TextEditManager", "insertTextWithSave: document is null");
            return false;
        }
        // 换行时若处于空列表项，则退出列表而不插入
        if (isNewlineText(text) && tryExitEmptyListItemOnEnter(offset)) {
            // This returns true although nothing was inserted, and insertTextWithSave adds no undo
            // entry of its own for this path.
            if (enableLog) android.util.Log.w("TextEditManager", "insertTextWithSave: empty-list-item Enter @offset=" + offset + ", exited list without insert");
            return true;
        }

        // 执行插入操作
        if (insertText(text, offset, null, area)) {
            // 更新撤销/重做（仅对有效文本/偏移创建 WordSaveBean）
            if (!TextUtils.isEmpty(text) && offset >= 0) {
                // The split flag and segment texts read below were set by the insertText call just
                // above.
                EditOperation saveBean = createWordSaveBeanForInsert(text, offset);
                // 记录是否发生段落分裂及分裂前后文本
                if (lastInsertWasParagraphSplit) {
                    saveBean.paragraphSplit = true;
                    saveBean.splitBefore = lastSplitSegmentBeforeText;
                    saveBean.splitAfter = lastSplitSegmentAfterText;
                    if (enableLog) android.util.Log.w("TextEditManager", "insertTextWithSave: mark saveBean.paragraphSplit=true at offset=" + offset + ", before='" + (lastSplitSegmentBeforeText==null?"null":lastSplitSegmentBeforeText.replace("\n","\\n")) + "', after='" + (lastSplitSegmentAfterText==null?"null":lastSplitSegmentAfterText.replace("\n","\\n")) + "'");
                }
                if (enableLog) android.util.Log.d("TextEditManager", "insertTextWithSave: created WordSaveBean for text='" + text + "'");
                addToUndoList(saveBean);
                if (enableLog) android.util.Log.d("TextEditManager", "insertTextWithSave: added to undo list successfully");
                // 调整待处理操作的偏移
                adjustPendingOperationsOffset(offset, text.length(), true);
                if (enableLog) android.util.Log.d("TextEditManager", "  insertTextWithSave: adjusted pending operations offset");
                return true;
            }
            // insertText already returns false on empty text, so this branch is reached only with
            // a negative offset. The inserted text remains in the model, but no undo entry is
            // recorded.
            android.util.Log.w("TextEditManager", "insertTextWithSave: invalid parameters after insert");
            return false;
        } else {
            android.util.Log.e("TextEditManager", "insertTextWithSave: insertText failed");
        }
        return false;
    }

    /**
     * 在文档开头插入文本
     * @param prefix 要插入的前缀文本
     * @param attr 可选的属性（可为 null）
     */
    public void prependText(String prefix, Attribute2 attr) {
        // The result is dropped: a disposed instance, a null document or an empty prefix leaves
        // the document unchanged without any signal to the caller.
        if (enableLog) android.util.Log.d("TextEditManager", "prependText text = " + prefix);
        insertText(prefix, 0, attr, 0);
    }

    /**
     * 替换文本：替换指定区间为指定文本
     * 原子替换：先删除后插入，一次性完成
     * @param newText 新的文本
     * @param startOffset 替换起始位置
     * @param endOffset 替换结束位置
     * @return 是否替换成功
     */
    public boolean replaceText(String newText, long startOffset, long endOffset) {
        if (isDisposed) {
            android.util.Log.w("TextEditManager", "replaceText: already disposed, ignoring");
            return false;
        }

        // 参数验证
        if (newText == null || startOffset < 0 || endOffset < 0) {
            android.util.Log.w("TextEditManager", "replaceText: invalid parameters - newText=" + newText +
                    ", startOffset=" + startOffset + ", endOffset=" + endOffset);
            return false;
        }

        // Only non-empty ranges are accepted, so a pure insertion must go through insertText.
        // newText may be empty, since only null is rejected.
        if (startOffset >= endOffset) {
            android.util.Log.w("TextEditManager", "replaceText: invalid range - startOffset=" + startOffset +
                    " >= endOffset=" + endOffset);
            return false;
        }

        if (document == null) {
            android.util.Log.e("TextEditManager", "replaceText: document is null");
            return false;
        }

        // 使用同步锁确保替换操作的原子性
        synchronized (editLock) {
            // The snapshot is declared outside the try so the catch can restore it. It stays null
            // until step 3, so an exception before then rolls nothing back.
            DocumentState memento = null;
            Attribute2 capturedOldAttr = null; // 旧属性

            try {
                if (enableLog) {
                    android.util.Log.d("TextEditManager", "replaceText: starting atomic replace operation - " +
                            "startOffset=" + startOffset + ", endOffset=" + endOffset +
                            ", oldLength=" + (endOffset - startOffset) +
                            ", newText='" + newText + "', newLength=" + newText.length());
                }

                // 步骤1: 捕获旧内容与属性
                String oldText = getTextInRange(startOffset, endOffset);

                if (enableLog) {
                    android.util.Log.d("TextEditManager", "replaceText: old text='" + oldText + "'");
                }

                // 捕获旧属性
                try {
                    // The attribute is captured before deletion, while the leaf at startOffset
                    // still holds the replaced text's formatting.
                    DocumentNode oldNode = document.getLeafAt(startOffset);
                    if (oldNode instanceof TextLeaf) {
                        capturedOldAttr = safeCloneAttribute(((AttributedNode) oldNode).attribute);
                    }
                } catch (Exception e) {
                    android.util.Log.w("TextEditManager", "replaceText: failed to capture old attributes", e);
                }

                // 步骤2: 验证替换范围
                if (!validateDeleteRange(startOffset, endOffset)) {
                    android.util.Log.w("TextEditManager", "replaceText: invalid replace range");
                    return false;
                }

                // 步骤3: 保存文档状态（用于回滚）
                memento = saveDocumentState();
                // The snapshot is taken after validation and before any change, so every later
                // failure can restore the exact pre-replace document.
                if (memento == null) {
                    android.util.Log.e("TextEditManager", "replaceText: failed to save document state");
                    return false;
                }

                // 步骤4: 确定插入文本的属性策略
                Attribute2 insertAttr = capturedOldAttr;
                // Fallback order is the old leaf attribute, then the paragraph's last leaf or
                // default, then null if both fail. The result is always passed through
                // applyUserSelectedFormats.
                if (insertAttr == null) {
                    // 如果捕获失败，使用默认属性（根据段落属性）
                    try {
                        DocumentNode paragraphNode = document.getParagraphAt(startOffset);
                        if (paragraphNode instanceof Paragraph) {
                            insertAttr = cloneLastLeafAttrOrDefault((Paragraph) paragraphNode);
                        }
                    } catch (Exception e) {
                        android.util.Log.w("TextEditManager", "replaceText: using default attributes", e);
                    }
                }

                // 应用用户输入格式
                Attribute2 modifiedInsertAttr = applyUserSelectedFormats(insertAttr);

                // 步骤5: 计算长度差
                long oldLength = endOffset - startOffset;
                long newLength = newText.length();
                // The delta is only logged. Replacing [10, 15) with "ab" gives old 5, new 2, delta
                // -3.
                long lengthDelta = newLength - oldLength;

                if (enableLog) {
                    android.util.Log.d("TextEditManager", "replaceText: oldLength=" + oldLength +
                            ", newLength=" + newLength + ", offsetDelta=" + lengthDelta);
                }

                // 步骤6: 执行原子替换：先删除后插入
                // 6.1 删除旧文本
                boolean deleteSuccess = deleteFromDocumentModel(startOffset, endOffset);
                // A failed delete restores the snapshot, so a partial deletion is never left
                // behind.
                if (!deleteSuccess) {
                    android.util.Log.e("TextEditManager", "replaceText: delete operation failed");
                    rollbackDocumentState(memento);
                    return false;
                }

                // 6.2 更新offset数组（删除操作）
                updateOffsetsAtomically(startOffset, oldLength, false);

                // 6.3 插入新文本
                boolean insertSuccess = updateDocumentModel(newText, startOffset, modifiedInsertAttr, 0);
                if (!insertSuccess) {
                    android.util.Log.e("TextEditManager", "replaceText: insert operation failed");
                    rollbackDocumentState(memento);
                    return false;
                }

                // 6.4 更新offset数组（插入操作）
                updateOffsetsAfterInsert(startOffset, newLength);

                // 步骤7: 修复相关段落的范围并验证文档一致性
                try {
                    // Ranges are repaired before validation so the consistency check sees the
                    // repaired paragraph ends.
                    DocumentNode node = document.getParagraphAt(startOffset);
                    if (node instanceof Paragraph) {
                        recalcParagraphEndFromLeaves((Paragraph) node);
                    }
                    repairAdjacentParagraphRanges(startOffset);
                } catch (Throwable t) {
                    android.util.Log.w("TextEditManager", "replaceText: paragraph range repair failed", t);
                }

                // This checks the whole document, unlike insertText, which only validates around
                // the insert offset.
                if (!validateDocumentConsistency()) {
                    android.util.Log.e("TextEditManager", "replaceText: document consistency validation failed, rolling back");
                    rollbackDocumentState(memento);
                    return false;
                }

                // 步骤8: 标记布局失效，确保重新排版
                long delta = Math.max(oldLength, newLength);
                markLayoutDirty(startOffset, delta);

                // 步骤9: 更新光标状态
                CursorState.getInstance().refresh();

                // 步骤10: 更新撤销/重做状态
                updateUndoRedoState();

                android.util.Log.d("TextEditManager", "replaceText: atomic replace operation completed successfully");
                return true;

            } catch (Exception e) {
                android.util.Log.e("TextEditManager", "replaceText: error during atomic replace operation", e);
                // 发生错误时回滚到保存的状态
                if (memento != null) {
                    rollbackDocumentState(memento);
                }
                return false;
            } finally {
                // 确保在所有情况下都清空列表
                currentInsertedLeaves.clear();
                clearDeleteRange();
                clearInsertRange();
                cleanupAfterOperation();
                if (enableLog) {
                    android.util.Log.d("TextEditManager", "replaceText: cleaned up ThreadLocal state");
                }
            }
        }
    }

}
