package com.google.android.spw.edit.wp;

import app.misc.TextEditor;

import app.document.Document;
import app.text.BuilderUtil;
import app.model.Attribute2;
import app.model.DocumentNode;
import app.model.ElementList;
import app.model.Paragraph;
import app.model.TextLeaf;
import app.media.DispatchHandler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TextEditManager implements TextEditor {

    private static final String TAG = "TextEditManager";
    private final boolean enableLog;

    private Document document;

    /**
     * Leaves created during the current operation; rollbackInsertedLeavesOnly removes exactly
     * these by identity.
     */
    private List<TextLeaf> currentInsertedLeaves = new ArrayList<>();

    // ==================== 保护性机制相关字段和类 ====================

    /**
     * 文档状态快照，用于事务性保护
     */
    public static final class DocumentState {
        public final ArrayList<DeleteRange> items = new ArrayList<>();
    }

    /**
     * 段落范围及其 Leaf 状态，用于保存文档状态
     */
    public static final class DeleteRange {
        public final long start;
        public final long end;
        public final ArrayList<LeafState> changes = new ArrayList<>();

        public DeleteRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Leaf元素状态，用于恢复
     */
    public static final class LeafState {
        public final String text;
        public final long startOffset;
        public final long endOffset;
        public final Attribute2 attributes;

        public LeafState(String text, long startOffset, long endOffset, Attribute2 attributes) {
            this.text = text;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.attributes = attributes;
        }
    }


    /**
     * 回滚文档状态
     */
    private void rollbackDocumentState(DocumentState state) {
        if (state == null || state.items.isEmpty()) {
            if (enableLog)
                Log.w(TAG, "rollbackDocumentState: invalid state, skipping rollback");
            if (enableLog)
                Log.w(TAG, "rollbackDocumentState: state=" + state + (state != null ? ", paragraphCount=" + state.items.size() : ""));
            return;
        }

        long docLengthBefore = -1;
        int paraCountBefore = -1;
        try {
            docLengthBefore = getDocumentLength();
            if (document != null) {
                paraCountBefore = document.getParaCount(0);
            }

            if (enableLog) Log.w(TAG, "rollbackDocumentState: ===== START ROLLBACK =====");
            if (enableLog) Log.w(TAG, "rollbackDocumentState: rolling back " + state.items.size() + " paragraphs");
            if (enableLog) Log.w(TAG, "rollbackDocumentState: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);

            // 清空并重建整个文档
            if (enableLog) Log.w(TAG, "rollbackDocumentState: clearing document content");
            // The whole document is rebuilt from the snapshot, so any content added after
            // saveDocumentState is lost, and offsets are restored exactly as saved.
            clearDocumentContent();
            int paraCountAfterClear = -1;
            if (document != null) {
                paraCountAfterClear = document.getParaCount(0);
            }
            if (enableLog) Log.w(TAG, "rollbackDocumentState: paraCountAfterClear=" + paraCountAfterClear);
            
            int restoredParagraphCount = 0;
            int restoredLeafCount = 0;
            for (DeleteRange range : state.items) {
                try {
                    Paragraph para = new Paragraph();
                    para.startOffset = range.start;
                    para.endOffset = range.end;

                    int paragraphLeafCount = 0;
                    for (LeafState leafState : range.changes) {
                        try {
                            TextLeaf leaf = new TextLeaf(leafState.text);
                            leaf.startOffset = leafState.startOffset;
                            leaf.endOffset = leafState.endOffset;
                            if (leafState.attributes != null) {
                                // Cloned again so the snapshot stays unchanged and can be rolled
                                // back to more than once.
                                leaf.attributes = safeCloneAttribute(leafState.attributes);
                            }
                            para.appendLeaf(leaf);
                            paragraphLeafCount++;
                            restoredLeafCount++;
                        } catch (Exception leafEx) {
                            // A failing leaf or paragraph is logged and skipped, so the rebuilt
                            // document can be missing parts while the rollback still counts as
                            // successful.
                            Log.e(TAG, "rollbackDocumentState: failed to restore leaf in paragraph " + restoredParagraphCount, leafEx);
                        }
                    }
                    document.appendParagraph(para, range.start);
                    restoredParagraphCount++;
                    if (enableLog) Log.d(TAG, "rollbackDocumentState: restored paragraph " + restoredParagraphCount + " with " + paragraphLeafCount + " leaves");
                } catch (Exception paraEx) {
                    Log.e(TAG, "rollbackDocumentState: failed to restore paragraph " + restoredParagraphCount, paraEx);
                }
            }

            if (enableLog) {
                long docLengthAfter = getDocumentLength();
                int paraCountAfter = -1;
                if (document != null) {
                    paraCountAfter = document.getParaCount(0);
                }
                Log.w(TAG, "rollbackDocumentState: restored " + restoredParagraphCount + " paragraphs, " + restoredLeafCount + " leaves");
                Log.w(TAG, "rollbackDocumentState: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
                
                // 验证恢复结果
                if (restoredParagraphCount != state.items.size()) {
                    Log.e(TAG, "rollbackDocumentState: WARNING - restored paragraph count mismatch!");
                    Log.e(TAG, "rollbackDocumentState: expected=" + state.items.size() + ", actual=" + restoredParagraphCount);
                }
                
                Log.w(TAG, "rollbackDocumentState: ===== END ROLLBACK (SUCCESS) =====");
            }
        } catch (Exception e) {
            Log.e(TAG, "rollbackDocumentState: ===== ERROR DURING ROLLBACK =====");
            Log.e(TAG, "rollbackDocumentState: error during rollback", e);
            Log.e(TAG, "rollbackDocumentState: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            
            // 尝试获取回滚后的状态
            try {
                long docLengthAfter = getDocumentLength();
                int paraCountAfter = -1;
                if (document != null) {
                    paraCountAfter = document.getParaCount(0);
                }
                Log.e(TAG, "rollbackDocumentState: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
            } catch (Exception getStateEx) {
                Log.e(TAG, "rollbackDocumentState: failed to get document state after rollback error", getStateEx);
            }
            
            // 尝试清理不一致的状态
            try {
                Log.w(TAG, "rollbackDocumentState: attempting to clear document content");
                // After a failure, clearDocumentContent is called again so the document is not
                // left partly rebuilt.
                clearDocumentContent();
                Log.w(TAG, "rollbackDocumentState: document content cleared");
            } catch (Exception cleanupEx) {
                Log.e(TAG, "rollbackDocumentState: CRITICAL - cleanup failed after rollback error", cleanupEx);
            }
            
            Log.e(TAG, "rollbackDocumentState: ===== END ROLLBACK (FAILED) =====");
        }
    }

    /**
     * 只删除本次操作中新插入的元素（不重置原有内容）
     */
    private void rollbackInsertedLeavesOnly(long startOffset, long endOffset) {
        if (currentInsertedLeaves == null || currentInsertedLeaves.isEmpty()) {
            return;
        }

        try {
            // 1. 删除所有本次新插入的 Leaf 元素
            for (TextLeaf leaf : currentInsertedLeaves) {
                if (leaf == null) continue;

                try {
                    // 通过 leaf 的偏移量找到它所属的段落
                    if (document == null) continue;

                    // The owning paragraph is found from the leaf's start offset, and the leaf is
                    // matched by identity, not by content, removing only the first match.
                    DocumentNode docNode = document.getParagraph(leaf.startOffset);
                    if (docNode instanceof Paragraph) {
                        Paragraph para = (Paragraph) docNode;

                        // 在段落的 leaves 中查找并删除这个 leaf
                        ElementList leaves = para.children;
                        if (leaves != null) {
                            for (int i = 0; i < leaves.size; i++) {
                                if (leaves.getElement(i) == leaf) {
                                    removeLeafAtIndex(para, i);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "rollbackInsertedLeavesOnly: failed to remove a leaf", t);
                }
            }

            // 2. 还原偏移量到操作前的状态
            try {
                // Offsets are reverted with false in the order leaf, paragraph, table, section.
                updateLeafElementOffsetsAtomically(startOffset, endOffset, false);
                updateParagraphOffsetsAtomically(startOffset, endOffset, false);
                updateTableOffsetsAtomically(startOffset, endOffset, false);
                updateSectionOffsetsAtomically(startOffset, endOffset, false);
            } catch (Throwable t) {
                Log.w(TAG, "rollbackInsertedLeavesOnly: offset reverse failed", t);
            }

            Log.w(TAG, "rollbackInsertedLeavesOnly: rolled back " + currentInsertedLeaves.size() +
                " inserted leaves at offset=" + startOffset);

        } catch (Throwable t) {
            Log.e(TAG, "rollbackInsertedLeavesOnly: critical failure", t);
        }
    }

    /**
     * 保存当前文档状态（用于事务性保护）
     */
    private DocumentState saveDocumentState() {
        if (document == null) {
            return null;
        }
        document.getLength();
                
        DocumentState state = new DocumentState();
        try {
            long docLength = document.getLength();

            int paraHint = 0;
            try {
                paraHint = document.getParaCount(0);
            } catch (Exception e) {
                // best-effort only; fall back to a conservative scan limit
            }

            // Caps the scan at the paragraph count plus 1024, with at least one paragraph assumed,
            // so a getParagraph that keeps returning the same node cannot loop forever; hitting
            // the cap leaves a partial snapshot.
            int maxIterations = Math.max(1, paraHint) + 1024;
            int iterations = 0;

            long currentOffset = 0;
            while (currentOffset < docLength) {
                if (iterations++ >= maxIterations) {
                    break;
                }
                DocumentNode docNode = document.getParagraph(currentOffset);
                if (docNode == null) {
                    break;
                }

                long paraStart = docNode.getStartOffset();
                long paraEnd = docNode.getEndOffset();

                if (paraEnd <= currentOffset) {
                    if (enableLog)
                        Log.w(TAG, "saveDocumentState: non-progressing paragraph detected at offset=" + currentOffset + ", paraRange=" + paraStart + "-" + paraEnd + ", advancing to avoid infinite loop");
                    // Skips ahead by the paragraph's length, at least 1 and clamped to docLength,
                    // so the loop always moves forward even when a paragraph ends at or before the
                    // current offset.
                    currentOffset = Math.min(docLength, currentOffset + Math.max(1, paraEnd - paraStart));
                    continue;
                }
                    
                // Non-Paragraph nodes are still recorded with their range, but with no leaves.
                DeleteRange range = new DeleteRange(paraStart, paraEnd);
                    
                // 保存该段落中每个 Leaf 的状态
                if (docNode instanceof Paragraph) {
                    Paragraph para = (Paragraph) docNode;
                    ElementList leaves = para.children;
                    
                    if (leaves != null) {
                        for (int i = 0; i < leaves.size; i++) {
                            DocumentNode child = leaves.getElement(i);

                            // Only TextLeaf children are recorded; other child types are not
                            // captured and will be missing after a rollback.
                            if (child instanceof TextLeaf) {
                                TextLeaf leaf = (TextLeaf) child;
                                String leafText = leaf.getText();
                                long leafStart = leaf.startOffset;
                                long leafEnd = leaf.endOffset;
                                
                                // 克隆属性
                                Attribute2 clonedAttr = safeCloneAttribute(leaf.attributes);
                                
                                LeafState leafState = new LeafState(leafText, leafStart, leafEnd, clonedAttr);
                                range.changes.add(leafState);
                            }
                        }
                    }
                }
                    
                state.items.add(range);
                currentOffset = paraEnd;
            }
                
            if (enableLog) {
                if (iterations >= maxIterations)
                    Log.w(TAG, "saveDocumentState: reached safety limit while scanning paragraphs, state may be partial");
                Log.d(TAG, "saveDocumentState: saved " + state.items.size() + " paragraphs");
            }
        } catch (Exception e) {
            Log.e(TAG, "saveDocumentState: error saving document state", e);
            // A failed snapshot returns an empty state, and rollbackDocumentState skips empty
            // states, so a snapshot failure means no rollback happens later.
            return new DocumentState(); // 返回空状态
        }
        
        return state;
    }

    private boolean shouldMergeWithNextParagraph(DocumentNode docNode, long start, long end) {
        if (!(docNode instanceof Paragraph)) {
            return false;
        }
        
        Paragraph para = (Paragraph) docNode;
        long deleteLength = end - start;
        
        // 条件1：删除长度必须为1（删除单个字符，即换行符）
        if (deleteLength != 1L) {
            return false;
        }
        
        long paraEnd = para.endOffset;
        
        // 条件2：删除范围必须是段落末尾的换行符，即 [paraEnd - 1, paraEnd]
        if (start != paraEnd - 1L) {
            return false;
        }
        if (end != paraEnd) {
            return false;
        }
        
        if (!isInMainParaCollection(para)) {
            return false;
        }
        int paraIndex = document.getParaIndex(para.startOffset);
        if (paraIndex < 0) {
            return false;
        }
        
        int paraCount = document.getParaCount(0L);
        // The last paragraph has nothing to merge with.
        if (paraIndex + 1 >= paraCount) {
            return false;
        }
        
        DocumentNode nextNode = document.getParagraphAt(paraIndex + 1, 0L);
        if (!(nextNode instanceof Paragraph)) {
            return false;
        }
        
        return true;
    }

    private void splitAndInsertLeaf(Paragraph paraElem, TextLeaf originalLeaf, 
                                    String insertText, int insertPos, Attribute2 attr) {
        if (paraElem == null || originalLeaf == null || insertText == null) {
            if (enableLog) {
                Log.e(TAG, "splitAndInsertLeaf: invalid parameters - paraElem=" + paraElem + 
                           ", originalLeaf=" + originalLeaf + ", insertText=" + insertText);
            }
            return;
        }
        
        // 检查是否是 Shape/Image leaf，不能分割
        if (isShapeLeaf(originalLeaf)) {
            if (enableLog) {
                Log.w(TAG, "splitAndInsertLeaf: cannot split shape/image leaf, delegating to insertIntoExistingLeaf");
            }
            // Shape or image leaves are never split; the offset passed is the leaf's start
            // relative to the paragraph start.
            insertIntoExistingLeaf(paraElem, originalLeaf, insertText, originalLeaf.startOffset - paraElem.startOffset, attr);
            return;
        }
         
        String originalText = originalLeaf.getText();
        if (originalText == null) {
            if (enableLog) {
                Log.e(TAG, "splitAndInsertLeaf: originalText is null");
            }
            return;
        }
         
        // 校验插入位置是否合法
        if (insertPos < 0 || insertPos > originalText.length()) {
            if (enableLog) {
                Log.e(TAG, "splitAndInsertLeaf: invalid insertPos=" + insertPos + 
                           ", originalText.length=" + originalText.length());
            }
            return;
        }
         
        if (enableLog) {
            DispatchHandler.logIntMessage(insertPos, TAG, BuilderUtil.concat(
                "splitAndInsertLeaf: starting split operation - originalText='", originalText,
                "', insertText='", insertText, "', insertPos="));
        }
         
        // 步骤 1：分割原始 Leaf
        long originalStartOffset = originalLeaf.startOffset;
         
        // 前半部分：originalText[0:insertPos]
        String beforeText = originalText.substring(0, insertPos);
        long beforeStartOffset = originalStartOffset;
        long beforeEndOffset = originalStartOffset + insertPos;
        TextLeaf beforeLeaf = createLeafElement(beforeText, beforeStartOffset, beforeEndOffset, originalLeaf.attributes);
         
        // 中间部分：insertText（使用新的属性）
        Attribute2 insertAttr = attr != null ? attr : applyUserSelectedFormats(originalLeaf.attributes);
        // Example: "abcd" at offset 20 with "XY" inserted at 2 gives "ab" at 20-22, "XY" at 22-24
        // and "cd" at 24-26.
        long insertStartOffset = beforeEndOffset;
        long insertEndOffset = insertStartOffset + insertText.length();
        TextLeaf insertLeaf = createLeafElement(insertText, insertStartOffset, insertEndOffset, insertAttr);
         
        // 后半部分：originalText[insertPos:end]
        String afterText = originalText.substring(insertPos);
        long afterStartOffset = insertEndOffset;
        long afterEndOffset = afterStartOffset + afterText.length();
        TextLeaf afterLeaf = createLeafElement(afterText, afterStartOffset, afterEndOffset, originalLeaf.attributes);
                 
        // 步骤 2：将新插入的 leaf 添加到追踪列表中
        currentInsertedLeaves.add(beforeLeaf);
        currentInsertedLeaves.add(insertLeaf);
        currentInsertedLeaves.add(afterLeaf);
                 
        // 步骤 3：从段落中移除原始 leaf，在原位置插入 3 个新 leaf
        int leafIndex = getLeafIndex(paraElem, originalLeaf);
        removeLeafAtIndex(paraElem, leafIndex);
                 
        // 在原位置插入，保持顺序：beforeLeaf, insertLeaf, afterLeaf
        insertLeafAtIndex(paraElem, beforeLeaf, leafIndex);
        insertLeafAtIndex(paraElem, insertLeaf, leafIndex + 1);
        insertLeafAtIndex(paraElem, afterLeaf, leafIndex + 2);
    }

    /**
     * 分割leaf以进行部分删除
     * 
     * @param para 段落元素
     * @param leaf 要分割的leaf
     * @param deleteStart 删除起始位置
     * @param deleteEnd 删除结束位置
     * @param leafIndex leaf在段落中的索引
     */
    private void splitLeafForDeletion(Paragraph para, TextLeaf leaf, long deleteStart, long deleteEnd, int leafIndex) {
        try {
            String originalText = leaf.getText();
            long leafStart = leaf.startOffset;
            long leafEnd = leaf.endOffset;

            if (enableLog) Log.d(TAG, "splitLeafForDeletion: splitting leaf='" + originalText + "' at " + leafStart + "-" + leafEnd + ", delete range=" + deleteStart + "-" + deleteEnd);

            TextLeaf beforeLeaf = null;
            TextLeaf afterLeaf = null;

            // 创建删除范围前的leaf（如果有）
            int beforeEndIndex = (int)(deleteStart - leafStart);
            if (beforeEndIndex > 0) {
                String beforeText = originalText.substring(0, beforeEndIndex);

                beforeLeaf = new TextLeaf(beforeText);
                beforeLeaf.startOffset = leafStart;
                beforeLeaf.endOffset = deleteStart;
                // Both halves share the same attributes object with the original leaf rather than
                // a copy, so changing one half's attributes changes the other.
                beforeLeaf.attributes = leaf.attributes; // 沿用原属性

                if (enableLog) Log.d(TAG, "splitLeafForDeletion: created beforeLeaf='" + beforeText + "' at " + beforeLeaf.startOffset + "-" + beforeLeaf.endOffset);
            }

            // 创建删除范围后的leaf（如果有）
            int afterStartIndex = (int)(deleteEnd - leafStart);
            if (afterStartIndex < originalText.length()) {
                String afterText = originalText.substring(afterStartIndex);

                afterLeaf = new TextLeaf(afterText);
                // The after part keeps its original absolute offsets (13-15 in the example) and is
                // not shifted left here.
                afterLeaf.startOffset = deleteEnd;
                afterLeaf.endOffset = leafEnd;
                afterLeaf.attributes = leaf.attributes; // 沿用原属性

                if (enableLog) Log.d(TAG, "splitLeafForDeletion: created afterLeaf='" + afterText + "' at " + afterLeaf.startOffset + "-" + afterLeaf.endOffset);
            }

            // 移除原始leaf
            removeLeafAtIndex(para, leafIndex);
            if (enableLog) Log.d(TAG, "splitLeafForDeletion: removed original leaf at index " + leafIndex);

            // 插入分割后的leaves（保持顺序）
            int insertIndex = leafIndex;
            if (beforeLeaf != null) {
                insertLeafAtIndex(para, beforeLeaf, insertIndex);
                if (enableLog) Log.d(TAG, "splitLeafForDeletion: inserted beforeLeaf at index " + insertIndex);
                insertIndex++;
            }
            if (afterLeaf != null) {
                insertLeafAtIndex(para, afterLeaf, insertIndex);
                if (enableLog) Log.d(TAG, "splitLeafForDeletion: inserted afterLeaf at index " + insertIndex);
            }

            if (enableLog) Log.d(TAG, "splitLeafForDeletion: successfully deleted " + (deleteEnd - deleteStart) + " characters from range " + deleteStart + "-" + deleteEnd);

        } catch (Exception e) {
            Log.e(TAG, "splitLeafForDeletion: error during leaf splitting", e);
            // Any failure is rethrown so the caller sees it, but by then the original leaf may
            // already have been removed without its replacements inserted.
            throw new RuntimeException("Failed to split leaf for deletion", e);
        }
    }


}
