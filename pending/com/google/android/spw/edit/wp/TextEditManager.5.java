package com.google.android.spw.edit.wp;

import doc.Document;
import model.AttributeUtil;
import model.DocumentNode;
import model.Paragraph;
import model.TextLeaf;
import app.misc.TextEditor;
import app.misc.WordEditBridge;
import operation.EditOperation;
import android.util.Log;

public class TextEditManager implements TextEditor {
    private static final String TAG = "TextEditManager";

    private Document document;
    private final boolean enableLog;
    private WordEditBridge wordEditBridge;

    /**
     * Deletes the half-open range [startOffset, endOffset) from the model. Returns false when
     * either end paragraph cannot be found or anything throws, including a null document or a
     * non-Paragraph node. There is no rollback, so after an exception the model may be partly
     * changed.
     */
    private boolean deleteFromDocumentModel(long startOffset, long endOffset) {
        // Set to -1 first so the catch block can still log them if the failure happens before they
        // are read.
        long docLengthBefore = -1;
        int paraCountBefore = -1;
        try {
            docLengthBefore = getDocumentLength();
            paraCountBefore = document != null ? document.countNodes(0L) : -1;
            if (enableLog) {
                Log.w(TAG, "deleteFromDocumentModel: ===== START DELETE MODEL UPDATE =====");
                Log.w(TAG, "deleteFromDocumentModel: range=[" + startOffset + ", " + endOffset + "]");
                Log.w(TAG, "deleteFromDocumentModel: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            }
            
            DocumentNode startPara = document.findNodeAt(startOffset);
            // If end offset is at or beyond document end, use the last character position
            long effectiveEndOffset = endOffset;
            // For the half-open range [start, end), the end paragraph is looked up at the last
            // deleted character, so [10, 15) uses offset 14. A deletion ending exactly on a
            // paragraph boundary is then not charged to the next paragraph. An empty range keeps
            // end == start.
            if (endOffset > startOffset) {
                // For range [start, end), the last character is at end-1
                effectiveEndOffset = endOffset - 1;
            }
            // Ensure effectiveEndOffset is valid
            if (effectiveEndOffset < 0 && docLengthBefore > 0) {
                effectiveEndOffset = 0;
            }
            // If effectiveEndOffset is beyond document, use last character
            if (docLengthBefore > 0 && effectiveEndOffset >= docLengthBefore) {
                // Clamps to the last character, e.g. length 100 and range [90,120) give lookup
                // offset 99.
                effectiveEndOffset = docLengthBefore - 1;
            }
            DocumentNode endPara = document.findNodeAt(effectiveEndOffset);
            
            if (enableLog) {
                Log.w(TAG, "deleteFromDocumentModel: adjusted end paragraph lookup offset lastOffsetForEndPara=" + effectiveEndOffset + " (original endOffset=" + endOffset + ")");
            }
            
            if (startPara == null || endPara == null) {
                if (enableLog) {
                    Log.e(TAG, "deleteFromDocumentModel: FAILED - paragraph lookup failed");
                    Log.e(TAG, "deleteFromDocumentModel: startPara=" + startPara + ", endPara=" + endPara);
                    Log.e(TAG, "deleteFromDocumentModel: startOffset=" + startOffset + ", endOffset=" + endOffset + ", docLength=" + docLengthBefore);
                }
                // End paragraph still missing although the end offset was clamped to the last character
                if (endPara == null && endOffset >= docLengthBefore) {
                    if (enableLog) {
                        Log.e(TAG, "deleteFromDocumentModel: endPara is null even after trying last paragraph!");
                    }
                    int paraCount = document.countNodes(0L);
                    if (enableLog) Log.e(TAG, "deleteFromDocumentModel: paraCount=" + paraCount);
                }
                return false;
            }
            
            if (enableLog) {
                Log.w(TAG, "deleteFromDocumentModel: startPara range=[" + startPara.getStartOffset() + ", " + startPara.getEndOffset() + "]");
                Log.w(TAG, "deleteFromDocumentModel: endPara range=[" + endPara.getStartOffset() + ", " + endPara.getEndOffset() + "]");
            }
            
            if (startPara == endPara) {
                if (enableLog) {
                    Log.w(TAG, "deleteFromDocumentModel: same paragraph deletion");
                }
                // Even with both ends in one paragraph, a merge with the following paragraph is
                // handled by the cross-paragraph path.
                if (shouldMergeWithNextParagraph(startPara, startOffset, endOffset)) {
                    if (enableLog) Log.w(TAG, "deleteFromDocumentModel: MERGE detected, forward to deleteAcrossParagraphs, range=[" + startOffset + "," + endOffset + "]");
                    deleteAcrossParagraphs(startOffset, endOffset);
                } else {
                    deleteWithinParagraph((Paragraph)startPara, startOffset, endOffset);
                }
            } else {
                if (enableLog) {
                    Log.w(TAG, "deleteFromDocumentModel: cross-paragraph deletion");
                }
                deleteAcrossParagraphs(startOffset, endOffset);
            }
            
            long docLengthAfter = getDocumentLength();
            int paraCountAfter = document != null ? document.countNodes(0L) : -1;
            if (enableLog) {
                Log.w(TAG, "deleteFromDocumentModel: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
                Log.w(TAG, "deleteFromDocumentModel: ===== END DELETE MODEL UPDATE (SUCCESS) =====");
            }
            
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteFromDocumentModel: ===== ERROR DURING DELETE MODEL UPDATE =====");
            Log.e(TAG, "deleteFromDocumentModel: error deleting from document model", e);
            Log.e(TAG, "deleteFromDocumentModel: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            try {
                long docLengthAfter = getDocumentLength();
                int paraCountAfter = document != null ? document.countNodes(0L) : -1;
                Log.e(TAG, "deleteFromDocumentModel: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
                Log.e(TAG, "deleteFromDocumentModel: document may be in inconsistent state!");
            } catch (Exception e2) {
                Log.e(TAG, "deleteFromDocumentModel: failed to get document state after error", e2);
            }
            Log.e(TAG, "deleteFromDocumentModel: ===== END DELETE MODEL UPDATE (FAILED) =====");
            return false;
        }
    }

    /**
     * A null paragraph or an empty or reversed range is a no-op. Failures in the main deletion are
     * rethrown wrapped in a RuntimeException. Failures in the later repair steps are only logged.
     */
    private void deleteWithinParagraph(Paragraph paraElem, long startOffset, long endOffset) {
        if (paraElem == null) {
            if (enableLog) {
                Log.e(TAG, "deleteWithinParagraph: paraElem is null!");
            }
            return;
        }
        
        if (startOffset >= endOffset) {
            if (enableLog) {
                Log.e(TAG, "deleteWithinParagraph: invalid range - start=" + startOffset + " >= end=" + endOffset);
            }
            return;
        }
        
        try {
            final long paraStart = paraElem.startOffset;
            final long paraEnd = paraElem.endOffset;
            
            if (startOffset < paraStart || endOffset > paraEnd) {
                if (enableLog) {
                    Log.w(TAG, "deleteWithinParagraph: delete range [" + startOffset + "," + endOffset + 
                          "] exceeds paragraph range [" + paraStart + "," + paraEnd + "]");
                }
                // Clamps to the paragraph, e.g. para [20,50] with delete [15,60] gives [20,50]. If
                // the range does not overlap at all, it becomes empty or reversed, the overlap
                // test below skips every leaf, and nothing is removed.
                startOffset = Math.max(startOffset, paraStart);
                endOffset = Math.min(endOffset, paraEnd);
                
                if (enableLog) {
                    Log.w(TAG, "deleteWithinParagraph: adjusted to [" + startOffset + "," + endOffset + "]");
                }
            }
            
            if (enableLog) {
                Log.d(TAG, "deleteWithinParagraph: deleting range " + startOffset + "-" + endOffset + 
                      " from paragraph at " + paraStart + "-" + paraEnd);
                
                // Dump all leaves before deletion
                Log.w(TAG, "deleteWithinParagraph: ===== PARAGRAPH LEAVES BEFORE DELETE =====");
                int leafCountBefore = getLeafCount(paraElem);
                Log.w(TAG, "deleteWithinParagraph: paragraph has " + leafCountBefore + " leaves");
                for (int i = 0; i < leafCountBefore; i++) {
                    DocumentNode check = paraElem.getLeaf(i);
                    if (check != null) {
                        String text = "";
                        if (check instanceof TextLeaf) {
                            text = check.getText();
                        }
                        Log.w(TAG, "deleteWithinParagraph: leaf[" + i + "] range=[" + 
                              check.getStartOffset() + ", " + check.getEndOffset() + 
                              "], text='" + text.replace("\n", "\\n") + "'");
                    }
                }
                Log.w(TAG, "deleteWithinParagraph: ===== END LEAVES =====");
            }

            // The leaf count is re-read on every pass because removals shrink the list. Each
            // removeLeafAtIndex(..., i--) steps back so the leaf that moved into index i is
            // visited next.
            for (int i = 0; i < getLeafCount(paraElem); i++) {
                DocumentNode leaf = paraElem.getLeaf(i);
                if (leaf == null) continue;

                final long leafStart = leaf.getStartOffset();
                final long leafEnd = leaf.getEndOffset();

                // Half-open overlap test: a leaf that merely touches the range at a boundary is
                // left alone.
                if (leafEnd <= startOffset || leafStart >= endOffset) {
                    continue;
                }

                // This is checked before cases 3 and 4 so that they only ever see overlap on one
                // side. The range lies strictly inside this one leaf, so the loop stops after the
                // split.
                if (leafStart < startOffset && leafEnd > endOffset) {
                    if (enableLog) {
                        Log.d(TAG, "deleteWithinParagraph: splitting leaf at index " + i + 
                              " (range " + leafStart + "-" + leafEnd + ")");
                        Log.w(TAG, "deleteWithinParagraph: CASE 1 - leaf contains delete range");
                        Log.w(TAG, "deleteWithinParagraph: leaf=[" + leafStart + ", " + leafEnd + "]," +
                              " delete=[" + startOffset + ", " + endOffset + "]");
                    }
                    splitLeafForDeletion(paraElem, (TextLeaf)leaf, startOffset, endOffset, i);
                    break;

                } else if (leafStart >= startOffset && leafEnd <= endOffset) {
                    if (enableLog) {
                        Log.d(TAG, "deleteWithinParagraph: removing leaf at index " + i + 
                              " (range " + leafStart + "-" + leafEnd + ")");
                        Log.w(TAG, "deleteWithinParagraph: CASE 2 - leaf fully inside delete range");
                    }
                    removeLeafAtIndex(paraElem, i--);

                } else if (leafStart < startOffset && leafEnd <= endOffset) {
                    if (enableLog) {
                        Log.d(TAG, "deleteWithinParagraph: truncating end of leaf at index " + i + 
                              " (range " + leafStart + "-" + leafEnd + ")");
                        Log.w(TAG, "deleteWithinParagraph: CASE 3 - truncate leaf end");
                        Log.w(TAG, "deleteWithinParagraph: leaf=[" + leafStart + ", " + leafEnd + "]," +
                              " delete=[" + startOffset + ", " + endOffset + "]," +
                              " new end=" + startOffset);
                    }
                    if (!truncateLeafEnd((TextLeaf)leaf, startOffset)) {
                        removeLeafAtIndex(paraElem, i--);
                    }

                } else if (leafStart >= startOffset && leafEnd > endOffset) {
                    if (enableLog) {
                        Log.d(TAG, "deleteWithinParagraph: truncating start of leaf at index " + i + 
                              " (range " + leafStart + "-" + leafEnd + ")");
                        Log.w(TAG, "deleteWithinParagraph: CASE 4 - truncate leaf start");
                        Log.w(TAG, "deleteWithinParagraph: leaf=[" + leafStart + ", " + leafEnd + "]," +
                              " delete=[" + startOffset + ", " + endOffset + "]," +
                              " new start=" + endOffset);
                    }
                    if (!truncateLeafStart((TextLeaf)leaf, endOffset)) {
                        removeLeafAtIndex(paraElem, i--);
                    }
                }
            }

            // Order matters: adjust the end offset, drop leaves left empty by truncation, then
            // recompute the end from the leaves that remain.
            updateParagraphEndOffsetAfterDelete(paraElem);
            removeEmptyOrInvalidLeaves(paraElem);

            // 根据叶子范围重新计算段落结束位置
            recalcParagraphEndFromLeaves(paraElem);

            // Runs only when logging and the range still overlaps the paragraph. It reports
            // leftover leaves but changes nothing.
            if (enableLog && startOffset < paraElem.endOffset && endOffset > paraElem.startOffset) {
                // Validation: check for any leaves that are fully inside the delete range
                int leafCountAfter = getLeafCount(paraElem);
                for (int i = 0; i < leafCountAfter; i++) {
                    DocumentNode check = paraElem.getLeaf(i);
                    if (check != null) {
                        long txtStart = check.getStartOffset();
                        long txtEnd = check.getEndOffset();
                        // This leaf should NOT be fully inside the delete range
                        if (txtStart >= startOffset && txtEnd <= endOffset) {
                            Log.e(TAG, "deleteWithinParagraph: CRITICAL - leaf[" + i + "] range=[" + 
                                  txtStart + ", " + txtEnd + "] is fully inside delete range=[" + 
                                  startOffset + ", " + endOffset + "]");
                        }
                    }
                }
            }
            // 修复受影响边界附近相邻段落的范围
            try {
                // min(end, start) never exceeds start, so minAdj is always paraElem.startOffset. A
                // failed repair is ignored and does not abort the deletion.
                long minAdj = Math.max(paraElem.startOffset, Math.min(paraElem.endOffset, paraElem.startOffset));
                repairAdjacentParagraphRanges(minAdj);
            } catch (Throwable ignore) {}

            try {
                // 若非表格段，段落startOffset应等于首叶start
                int leafCount = getLeafCount(paraElem);
                if (leafCount > 0) {
                    DocumentNode first = paraElem.getLeaf(0);
                    if (first != null) {
                        long firstLeafStart = first.getStartOffset();
                        long paraStartNow = paraElem.startOffset;
                        // Only ever moves the start forward, to the first leaf. Table paragraphs
                        // are recognised by attribute property 4107 together with a table level >=
                        // 0. If the attribute check throws, the paragraph is treated as not in a
                        // table.
                        if (firstLeafStart > paraStartNow) {
                            // Check if this paragraph is in a table
                            boolean paraInTable = false;
                            try {
                                if (paraElem.attribute != null) {
                                    paraInTable = AttributeUtil.hasProperty(paraElem.attribute, (short) 4107) &&
                                                  AttributeUtil.getTableLevel(paraElem.attribute) >= 0;
                                }
                            } catch (Exception ignore) {}
                            
                            if (paraInTable) {
                                // Paragraph is in table: don't update startOffset as it would affect table cell boundaries
                                if (enableLog) {
                                    Log.w(TAG, "deleteWithinParagraph: paragraph is in table (tableLevel >= 0)");
                                    Log.w(TAG, "  NOT updating paragraph startOffset to preserve table cell boundary");
                                    Log.w(TAG, "  paraStart=" + paraStartNow + ", firstLeafStart=" + firstLeafStart);
                                    Log.w(TAG, "  This ensures undo operation can correctly locate the original cell position");
                                }
                            } else {
                                // Not in table: move paraStart to the first leaf's start
                                if (enableLog) {
                                    Log.w(TAG, "deleteWithinParagraph: \u3010CRITICAL FIX\u3011updating paragraph startOffset from " + paraStartNow + " to " + firstLeafStart + " (delete removed content from paragraph beginning)");
                                }
                                paraElem.startOffset = firstLeafStart;
                            }
                        }
                    }
                }

                // 强制每个叶子范围单调，避免负长度/重叠
                long prevEnd = paraElem.startOffset;
                // Makes the leaf ranges monotonic, starting from the paragraph start. For example,
                // [10,15],[13,20] becomes [10,15],[15,20], and a leaf [17,16] gets end 17. The
                // paragraph end then becomes the last leaf end. With no leaves, the paragraph
                // collapses to zero length at its start.
                for (int i = 0; i < leafCount; i++) {
                    DocumentNode leaf = paraElem.getLeaf(i);
                    if (leaf == null) continue;
                    long s = leaf.getStartOffset();
                    long e = leaf.getEndOffset();
                    // 叶子开始不得早于前一端
                    if (s < prevEnd) {
                        if (enableLog) Log.w(TAG, "deleteWithinParagraph: correcting non-monotonic start " + s + " -> " + prevEnd);
                        leaf.setStartOffset(prevEnd);
                        s = prevEnd;
                    }
                    // 结束不得早于开始
                    if (e < s) {
                        if (enableLog) Log.w(TAG, "deleteWithinParagraph: correcting end < start " + e + " < " + s + ", set end=start");
                        leaf.setEndOffset(s);
                        e = s;
                    }
                    prevEnd = e;
                }
                // 仅在不同时更新段落endOffset
                if (paraElem.endOffset != prevEnd) {
                    paraElem.endOffset = prevEnd;
                }
            } catch (Throwable t) {
                Log.w(TAG, "deleteWithinParagraph: post-delete invariant check failed", t);
            }

        } catch (Exception e) {
            Log.e(TAG, "deleteWithinParagraph: error during deletion", e);
            throw new RuntimeException("Failed to delete within paragraph", e);
        }
    }

    /**
     * Does nothing without a bridge. Only the single page containing changeOffset is relaid out;
     * delta is used for logging only. A negative page index or an error skips the update.
     */
    private void doUpdatePageAfterEdit(long changeOffset, long delta) {
        if (wordEditBridge == null) return;
        try {
            // 只重排受影响的页，差量为0时也触发
            if (enableLog) Log.d(TAG, "doUpdatePageAfterEdit: trigger from offset " + changeOffset + ", amount=" + delta);
            int pageIndex = findPageIndexForOffset(wordEditBridge, changeOffset);
            if (enableLog) Log.w(TAG, "doUpdatePageAfterEdit: offset=" + changeOffset + " amount=" + delta + " \u2192 pageIndex=" + pageIndex);
            if (pageIndex >= 0) {
                if (enableLog) Log.d(TAG, "doUpdatePageAfterEdit: updating page " + pageIndex);
                wordEditBridge.updatePage(pageIndex);
            }
        } catch (Exception e) {
            Log.e(TAG, "doUpdatePageAfterEdit: error in layout update", e);
        }
    }

    /**
     * Diagnostic output only. It picks the paragraph whose half-open range holds changeOffset,
     * falling back to index 0 when none does. It prints up to three paragraphs on each side, e.g.
     * target 5 prints 2 through 8. Any error is logged and ignored.
     */
    private void dumpOffsetsAroundChangePoint(long changeOffset) {
        try {
            int totalParagraphs = document.countNodes(0L);
            // 找到包含该offset的段落索引
            int targetIdx = -1;
            for (int i = 0; i < totalParagraphs; i++) {
                DocumentNode pe = document.getNode(i, 0L);
                if (pe != null) {
                    long ps = pe.getStartOffset();
                    long pe2 = pe.getEndOffset();
                    if (ps <= changeOffset && pe2 > changeOffset) {
                        targetIdx = i;
                        break;
                    }
                }
            }
            if (targetIdx < 0) targetIdx = 0;
            
            // 输出前后各3个段落
            int startIdx = Math.max(0, targetIdx - 3);
            // The +4 is exclusive, giving three paragraphs after the target.
            int endIdx = Math.min(totalParagraphs, targetIdx + 4);
            
            Log.w(TAG, "===== OFFSET DUMP after updateOffsetsAtomically (changeOffset=" + changeOffset + ") =====");
            for (int p = startIdx; p < endIdx; p++) {
                DocumentNode para = document.getNode(p, 0L);
                if (para == null) continue;
                // Check if paragraph is in table
                boolean inTable = false;
                try {
                    inTable = para.getAttribute() != null && 
                              AttributeUtil.hasProperty(para.getAttribute(), (short) 4107) &&
                              AttributeUtil.getTableLevel(para.getAttribute()) >= 0;
                } catch (Exception e) {
                    // Ignore attribute check error
                }
                Log.w(TAG, "  para[" + p + "] range=[" + para.getStartOffset() + "," + para.getEndOffset() + "] inTable=" + inTable);
                if (para instanceof Paragraph) {
                    Paragraph paragraph = (Paragraph)para;
                    int leafCount = getLeafCount(paragraph);
                    for (int l = 0; l < leafCount; l++) {
                        DocumentNode leaf = paragraph.getLeaf(l);
                        if (leaf != null) {
                            String text = leaf instanceof TextLeaf ? leaf.getText() : "?";
                            int textLen = text != null ? text.length() : -1;
                            long rangeLen = leaf.getEndOffset() - leaf.getStartOffset();
                            // Flags leaves whose text length differs from their offset span.
                            String match = (textLen >= 0 && textLen != rangeLen) ? " *** TEXT/OFFSET MISMATCH ***" : "";
                            Log.w(TAG, "    leaf[" + l + "] range=[" + leaf.getStartOffset() + "," + leaf.getEndOffset() + "]" + " textLen=" + textLen + " rangeLen=" + rangeLen + match);
                        }
                    }
                }
            }
            Log.w(TAG, "===== END OFFSET DUMP =====");
        } catch (Throwable t) {
            Log.w(TAG, "dumpOffsetsAroundChangePoint failed", t);
        }
    }

    /**
     * Records up to 30 characters of context on each side of the deleted range, taken only from
     * the paragraph holding startOffset. Example: paragraph [100,200] and delete [150,160] give
     * before [120,150) and after [160,190).
     */
    private void fillDeleteAnchor(final EditOperation op, final long startOffset, final long endOffset) {
        if (op == null || document == null) {
            return;
        }
        try {
            DocumentNode para = document.findNodeAt(startOffset);
            if (para == null) {
                return;
            }
            long paraStart = para.getStartOffset();
            long paraEnd = para.getEndOffset();
            long beforeStart = Math.max(paraStart, startOffset - 30);
            String beforeText = "";
            // Skips the read when the deletion starts at the paragraph start, so textBefore stays
            // "".
            if (beforeStart < startOffset) {
                beforeText = document.getText(beforeStart, startOffset);
            }
            // The paragraph's last offset is never included. Delete [150,185] in paragraph
            // [100,200] gives after [185,199).
            long afterEnd = Math.min(paraEnd - 1, endOffset + 30);
            String afterText = "";
            if (endOffset < afterEnd) {
                afterText = document.getText(endOffset, afterEnd);
            }
            // Both fields are assigned only after both reads succeed, so a failure leaves the
            // operation's previous values untouched.
            op.textBefore = beforeText;
            op.textAfter = afterText;
        } catch (Throwable t) {
            Log.w(TAG, "fillDeleteAnchor: failed", t);
        }
    }

}
