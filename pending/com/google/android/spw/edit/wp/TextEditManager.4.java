package com.google.android.spw.edit.wp;
import app.misc.TextEditor;

import document.Document;
import model.DocumentNode;
import model.Paragraph;
import model.RangeNode;
import android.util.Log;

public class TextEditManager implements TextEditor {
    
    private static final String TAG = "TextEditManager";
    public static final class EditState {
        public boolean inTable;
        public int startIndex;
        public int endIndex;
    }
    /**
     * 标志位：布局脏标志已经触发
     */
    private static final ThreadLocal<Boolean> layoutDirtyAlreadyTriggered = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            // Each thread starts at FALSE. The delete code only ever sets the flag to TRUE, and
            // only on the thread that ran it.
            return Boolean.FALSE;
        }
    };
    /**
     * 标志位：offset 已经更新完成
     */
    private static final ThreadLocal<Boolean> offsetsAlreadyUpdated = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };
    private Document document;
    /**
     * This gates only the diagnostic logs; the null-document and failure logs are always written.
     */
    private final boolean enableLog; 
    
    /**
     * 标志位：在批量删除过程中抑制 markLayoutDirty() 调用
     */
    private boolean suppressMarkLayoutDirty;
    /**
     * Delete text across multiple paragraphs
     */
    private void deleteAcrossParagraphs(long startOffset, long endOffset) {
        // A missing document is only logged; unlike other failures, no exception reaches the
        // caller.
        if (document == null) {
            Log.e(TAG, "deleteAcrossParagraphs: document is null");
            return;
        }
        
        // 在删除操作之前记录 document length，用于计算 actualDeleteLength
        long docLengthBefore = -1;
        // -1 marks values not yet read, so the error log shows -1 if reading them fails.
        int paraCountBefore = -1;
        
        try {
            docLengthBefore = getDocumentLength();
            paraCountBefore = document.getChildCount(0L);
            
            if (enableLog) {
                Log.w(TAG, "deleteAcrossParagraphs: ===== START CROSS-PARAGRAPH DELETE =====");
                Log.w(TAG, "deleteAcrossParagraphs: range=[" + startOffset + ", " + endOffset + "]");
                Log.w(TAG, "deleteAcrossParagraphs: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            }
            DocumentNode startNode = document.getNodeAt(startOffset);
            // 跨段落删除时，endOffset对应的节点取endOffset-1的位置（删除范围是左闭右开的）
            long useOffset = endOffset > startOffset ? endOffset -1 : endOffset;
            // 下界保护：确保不小于 0
            if (useOffset < 0) {
                // A negative useOffset only comes from endOffset <= startOffset. It is raised to 0
                // only when the document has content.
                useOffset =  docLengthBefore > 0 ? 0 : useOffset;
            }
            // 上界保护：确保 useOffset 不超过 docLengthBefore - 1
            if (docLengthBefore > 0 && useOffset >= docLengthBefore) {
                // An endOffset past the end maps to the last character. Example: length 100 and
                // endOffset 120 give useOffset 99.
                useOffset = docLengthBefore - 1;
            }
            DocumentNode endNode = document.getNodeAt(useOffset);
            
            // 处理合并段落场景：删除范围正好是当前段落的最后一个字符，说明要合并段落
            // 此时将endNode指向下一个段落，并把useOffset调整到下一个段落的起始位置
            if (startNode == endNode && startNode instanceof Paragraph) {
                Paragraph para = (Paragraph) startNode;
                // 检查删除范围是否正好是段落的最后一个字符
                long deleteLength = endOffset - startOffset;
                // Deleting only the last character of a paragraph, its marker, means merging with
                // the next paragraph. Example: paragraph [10,15) and range [14,15) give useOffset
                // 14, which is the same paragraph. endNode is then pointed at the next paragraph,
                // so the index gap becomes 1 and the adjacent-paragraph path handles the merge.
                if (deleteLength == 1 && startOffset == para.endOffset - 1 && endOffset == para.endOffset) {
                    // 检查是否是主段落集合中的段落
                    if (isInMainParaCollection(para)) {
                        int currentParaIndex = document.getParagraphIndexAt(para.startOffset);
                        int paraCount = document.getChildCount(0L);
                        if (currentParaIndex >= 0 && currentParaIndex + 1 < paraCount) {
                            DocumentNode nextNode = document.getChildAt(currentParaIndex + 1, 0L);
                            if (nextNode instanceof Paragraph) {
                                // 将endNode指向下一个段落
                                endNode = nextNode;
                                RangeNode nextPara = (RangeNode) nextNode;
                                // 将useOffset调整为下一个段落的起始位置，以便getParagraphIndexAt能正确计算endParaIndex
                                useOffset = nextPara.startOffset;
                                if (enableLog) {
                                    Log.w(TAG, "deleteAcrossParagraphs: REDIRECT endPara to next for merge, curIdx=" + currentParaIndex + 
                                        ", cur=[" + para.startOffset + "," + para.endOffset + "], next=[" + nextPara.startOffset + "," + nextPara.endOffset + "]");
                                }
                            }
                        }
                    }
                }
            }
            
            if (startNode == null || endNode == null) {
                if (enableLog) {
                    Log.e(TAG, "deleteAcrossParagraphs: FAILED - invalid paragraph references");
                    Log.e(TAG, "deleteAcrossParagraphs: startPara=" + startNode + ", endPara=" + endNode);
                    Log.e(TAG, "deleteAcrossParagraphs: startOffset=" + startOffset + ", endOffset=" + endOffset + ", docLength=" + docLengthBefore);
                    if (endNode == null && endOffset >= docLengthBefore) {
                        Log.e(TAG, "deleteAcrossParagraphs: endPara is null even after trying last paragraph!");
                        Log.e(TAG, "deleteAcrossParagraphs: paraCount=" + document.getChildCount(0L));
                    }
                }
                // This exception is caught below and wrapped again, so callers see it as the
                // cause.
                throw new RuntimeException("Invalid paragraph references: startPara=" + startNode + ", endPara=" + endNode);
            }
            
            // This is the requested length; it drives offset recalculation, not the section
            // update.
            long totalDeleteLength = endOffset - startOffset;
            int startParaIndex = document.getParagraphIndexAt(startOffset);
            // The index is -1 whenever the document length is zero or could not be read, which
            // sends the delete to the "to end of document" branch below. When the length is
            // positive, the clamps above keep useOffset in range.
            int endParaIndex = docLengthBefore > 0 ? (useOffset >= 0 && useOffset < docLengthBefore) ? document.getParagraphIndexAt(useOffset) : (paraCountBefore - 1) : -1;
            if (enableLog) {
                Log.w(TAG, "deleteAcrossParagraphs: startParaIndex=" + startParaIndex + ", endParaIndex=" + endParaIndex + ", totalDeleteLength=" + totalDeleteLength);
                Log.w(TAG, "deleteAcrossParagraphs: startPara range=[" + startNode.getStartOffset() + ", " + startNode.getEndOffset() + "]");
                Log.w(TAG, "deleteAcrossParagraphs: endPara range=[" + endNode.getStartOffset() + ", " + endNode.getEndOffset() + "]");
            }
            if (endParaIndex < 0) {
                if (enableLog) {
                    Log.w(TAG, "deleteAcrossParagraphs: deleting from paragraph " + startParaIndex + " to end of document");
                }
                if (startNode instanceof Paragraph) {
                    deleteWithinParagraph((Paragraph) startNode, startOffset, startNode.getEndOffset());
                }
                int paraCount = document.getChildCount(0L);
                // Paragraphs are removed back to front so each removal leaves the lower indices
                // still to be visited unchanged.
                for (int i = paraCount - 1; i > startParaIndex; i--) {
                    DocumentNode path = document.getChildAt(i, 0L);
                    if (path != null) {
                        if (enableLog) {
                            Log.d(TAG, "deleteAcrossParagraphs: removing complete paragraph at index " + i);
                        }
                        removeParagraph((Paragraph) path);
                    }
                }
            } else if (endParaIndex - startParaIndex == 1) {
                // Exactly two paragraphs are involved, including the marker-merge case redirected
                // above.
                handleAdjacentParagraphDelete(startNode, endNode, startOffset, endOffset);
            } else {
                // 删除多个段落时，抑制中间层的 markLayoutDirty()，只在方法结束时触发一次
                suppressMarkLayoutDirty = true;
                try {
                    if (startNode instanceof Paragraph) {
                        long startParaStart = startNode.getStartOffset();
                        long startParaEnd = startNode.getEndOffset();
                        long deleteEndOffset;   
                        // Starting at the paragraph start removes the whole paragraph, marker
                        // included.
                        if (startOffset == startParaStart) {
                            deleteEndOffset = startParaEnd;
                            if (enableLog) {
                                Log.w(TAG, "deleteAcrossParagraphs: deleting from paragraph start, will delete entire paragraph including marker");
                            }
                        } else {
                            // Starting mid-paragraph keeps the marker at startParaEnd - 1 so the
                            // leftover head is still a paragraph. Example: paragraph [20,30) and
                            // startOffset 25 delete [25,29).
                            deleteEndOffset = startParaEnd - 1;
                            if (enableLog) {
                                Log.w(TAG, "deleteAcrossParagraphs: deleting from paragraph middle, will preserve paragraph marker");
                            }
                        }
                        if (enableLog) {
                            Log.w(TAG, "deleteAcrossParagraphs: ===== FIRST PARAGRAPH DELETE =====");
                            Log.w(TAG, "deleteAcrossParagraphs: paragraph range=[" + startParaStart + ", " + startParaEnd + "]");
                            Log.w(TAG, "deleteAcrossParagraphs: delete range in paragraph=[" + startOffset + ", " + deleteEndOffset + "]");
                            Log.w(TAG, "deleteAcrossParagraphs: will delete " + (deleteEndOffset - startOffset) + " characters");
                            try {
                                String paraText = getTextInRange(startParaStart, startParaEnd);
                                Log.w(TAG, "deleteAcrossParagraphs: paragraph text: '" + paraText.replace("\n", "\\n") + "'");
                                if (deleteEndOffset > startOffset) {
                                    String deleteText = getTextInRange(startOffset, deleteEndOffset);
                                    Log.w(TAG, "deleteAcrossParagraphs: text to delete: '" + deleteText.replace("\n", "\\n") + "'");
                                }
                            } catch (Exception e) {}
                            if (enableLog) {
                                Log.w(TAG, "deleteAcrossParagraphs: ===== END FIRST PARAGRAPH =====");
                            }
                        }
                        if (deleteEndOffset > startOffset) {
                            deleteWithinParagraph((Paragraph) startNode, startOffset, deleteEndOffset);
                        }
                    }
                    // Only paragraphs strictly between the two ends are removed; both ends are
                    // trimmed instead. Going from high index to low keeps the indices still to
                    // visit valid. Example: indices 2 and 5 remove 4, then 3.
                    for (int i = endParaIndex - 1; i > startParaIndex; i--) {
                        DocumentNode path = document.getChildAt(i, 0L);
                        if (path != null) {
                            if (enableLog) {
                                Log.d(TAG, "deleteAcrossParagraphs: removing complete paragraph at index " + i);
                            }
                            removeParagraphByIndex(i);
                        }
                    }
                    if (endNode instanceof Paragraph) {
                        if (startNode != endNode) {
                            // 从最后一个段落的开头删除到 endOffset
                            long endParaStart = endNode.getStartOffset();
                            long endParaEnd = endNode.getEndOffset();
                            // 不删除最后一个段落的段落标记（位于 endParaEnd - 1）
                            long actualDeleteEnd;
                            if (endParaEnd > endParaStart) {
                                // The end paragraph's marker is kept and endOffset is capped below
                                // it. Example: end paragraph [40,50) and endOffset 60 delete
                                // [40,49).
                                actualDeleteEnd = Math.min(endOffset, endParaEnd - 1);
                            } else {
                                actualDeleteEnd = endOffset;
                            }
                            // If the range ends at or before the end paragraph's start, that
                            // paragraph is left untouched.
                            if (actualDeleteEnd > endParaStart) {
                                deleteWithinParagraph((Paragraph) endNode, endParaStart, actualDeleteEnd);
                            }
                        }
                    }
                } finally {
                    // The flag is cleared even if a step throws, so later edits mark layout dirty
                    // again.
                    suppressMarkLayoutDirty = false;
                }
            }
            if (enableLog) {
                Log.w(TAG, "deleteAcrossParagraphs: recalculating affected paragraph offsets");
            }
            // 重新计算受影响段落的offset
            recalculateAffectedParagraphOffsets(startParaIndex, startOffset, totalDeleteLength);
            long docLengthAfter = getDocumentLength();
            int paraCountAfter = document.getChildCount(0L);
            
            if (enableLog) {
                Log.w(TAG, "deleteAcrossParagraphs: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
            }
            
            // 计算实际删除长度（用于通知布局）
            long actualDeleteLength = docLengthBefore - docLengthAfter;
            // Measured shrinkage can differ from endOffset - startOffset because kept markers
            // survive. Section offsets and layout therefore use the measured value.
            if (actualDeleteLength > 0) {
                // 更新section的endOffset（因为删除导致文档变短）
                updateSectionOffsetsAtomically(startOffset, actualDeleteLength, false);
                if (enableLog) {
                    Log.w(TAG, "deleteAcrossParagraphs: updated section endOffset after deleting " + actualDeleteLength + " characters");
                }
            } else {
                if (enableLog) {
                    Log.w(TAG, "deleteAcrossParagraphs: WARN - actualDeleteLength <= 0, docLengthBefore=" + docLengthBefore + ", docLengthAfter=" + docLengthAfter);
                }
            }
            
            // 标记offset已经更新完成
            offsetsAlreadyUpdated.set(Boolean.TRUE);
            if (enableLog) {
                Log.d(TAG, "deleteAcrossParagraphs: set offsetsAlreadyUpdated=true (offsets fully updated in sub-operation)");
                Log.w(TAG, "deleteAcrossParagraphs: manually triggering layout update after all paragraphs deleted");
            }
            // 手动触发布局更新
            if (actualDeleteLength > 0) {
                // A negative delta tells layout this is a deletion; the requested range is passed
                // along as well.
                markLayoutDirty(startOffset, -actualDeleteLength, true, startOffset, endOffset); // deltaLength是负数表示删除
            } else {
                // Layout is still marked dirty when no shrinkage was measured.
                markLayoutDirty(startOffset, 0L);
            }
            // 标记layout dirty已经触发
            layoutDirtyAlreadyTriggered.set(Boolean.TRUE);
            if (enableLog) {
                Log.d(TAG, "deleteAcrossParagraphs: set layoutDirtyAlreadyTriggered=true");
                Log.w(TAG, "deleteAcrossParagraphs: ===== END CROSS-PARAGRAPH DELETE (SUCCESS) =====");
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteAcrossParagraphs: ===== ERROR DURING CROSS-PARAGRAPH DELETE =====");
            Log.e(TAG, "deleteAcrossParagraphs: error during cross-paragraph deletion", e);
            Log.e(TAG, "deleteAcrossParagraphs: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            try {
                long docLengthAfter = getDocumentLength();
                int paraCountAfter = document != null ? document.getChildCount(0L) : -1;
                Log.e(TAG, "deleteAcrossParagraphs: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
                Log.e(TAG, "deleteAcrossParagraphs: document may be in inconsistent state!");
            } catch (Exception ex) {
                Log.e(TAG, "deleteAcrossParagraphs: failed to get document state after error", ex);
            }
            Log.e(TAG, "deleteAcrossParagraphs: ===== END CROSS-PARAGRAPH DELETE (FAILED) =====");
            // Nothing is rolled back: the document may be partly changed and neither per-thread
            // flag is set.
            throw new RuntimeException("Failed to delete across paragraphs", e);
        }
    }
}
