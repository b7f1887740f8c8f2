package com.google.android.spw.edit.wp;
import android.util.Log;
import java.util.List;

import operations.EditOperation;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;

/**
 * Applies one EditOperation at a time to an XWPFDocument. It tries a table delete, then a
 * paragraph merge, then a paragraph lookup. The first step that handles the operation returns.
 */
public class DocumentSaveManager {

    private static final String TAG;

    /**
     * 日志开关
     */
    private final boolean enableLog;

    /**
     * 段落定位结果
     */
    public static final class ParagraphMatch {
        /**
         * paragraphIndex is used as an index into doc.getBodyElements(), not into
         * doc.getParagraphs(). charOffset is the paragraph's start in the same global character
         * offsets as the operation's startOffset.
         */
        public final int paragraphIndex;
        public final long charOffset;
        public final XWPFParagraph paragraph;

        public ParagraphMatch(int paragraphIndex, long charOffset, XWPFParagraph paragraph) {
            this.paragraphIndex = paragraphIndex;
            this.charOffset = charOffset;
            this.paragraph = paragraph;
        }
    }

    /**
     * 处理单个文本编辑操作：先定位POI段落，再在该段落（或表格）中执行编辑
     *
     * @return true if operation succeeded, false if failed
     */
    public boolean processTextEditOperation(XWPFDocument doc, EditOperation op) {
        // Every exception in this method, including the one thrown for an unlocatable delete,
        // becomes a false return. Changes made to doc or op before the exception are not rolled
        // back.
        try {
        if (enableLog) {
            Log.d(TAG, "processTextEditOperation: operationType=" + op.operationType() +
                ", paragraphIndexForPoi=" + op.poiParagraphIndex() +
                ", startPOI=" + op.startPoi +
                ", endPOI=" + op.endPoi +
                ", startTablePOI=" + op.startTablePoi() +
                ", endTablePOI=" + op.endTablePoi() +
                ", startOffset=" + op.startOffset() +
                ", endOffset=" + op.endOffset() +
                ", paragraphStartOffset=" + op.paragraphStartOffset() +
                ", startParagraphStartOffset=" + op.startParagraphStartOffset() +
                ", startParagraphEndOffset=" + op.startParagraphEndOffset +
                ", endParagraphStartOffset=" + op.endParagraphStartOffset +
                ", endParagraphEndOffset=" + op.endParagraphEndOffset +
                ", deletedText length=" + (op.deletedText() != null ? op.deletedText().length() : 0));
        }

        // ============ 1. 表格跨段落删除处理 ============
        // 判断条件：
        // 1. 操作类型是DELETE（16385）
        // 2. tableParagraphIndex有效，startTablePoi和endTablePoi都有效且不相同
        // 3. poiParagraphIndex对应的BodyElement是表格
        if (op.operationType() == 16385 &&
            op.tableParagraphIndex >= 0 &&
            op.startTablePoi() >= 0 &&
            op.endTablePoi() >= 0 &&
            op.startTablePoi() != op.endTablePoi()) {

            // 通过poiParagraphIndex找到对应的BodyElement，确认是表格
            if (doc != null && op.poiParagraphIndex() >= 0 && op.poiParagraphIndex() < doc.getBodyElements().size()) {
                // Body elements number paragraphs and tables in one sequence, so here
                // poiParagraphIndex addresses the whole table.
                IBodyElement element = doc.getBodyElements().get(op.poiParagraphIndex());
                if (element instanceof XWPFTable) {
                    XWPFTable table = (XWPFTable) element;

                    // 确保startTablePoi <= endTablePoi
                    int startTablePoi = op.startTablePoi();
                    int endTablePoi = op.endTablePoi();
                    // The swap only affects these local copies; the operation's own table indices
                    // are left unchanged.
                    if (startTablePoi > endTablePoi) {
                        int temp = startTablePoi;
                        startTablePoi = endTablePoi;
                        endTablePoi = temp;
                    }

                    if (enableLog) {
                        Log.w(TAG, "processTextEditOperation: ===== TABLE CROSS-PARAGRAPH DELETE =====");
                        Log.w(TAG, "processTextEditOperation: tableBodyElementIndex=" + op.poiParagraphIndex() +
                              ", startTableIndex=" + startTablePoi + ", endTableIndex=" + endTablePoi +
                              ", paragraphIndexForTable=" + op.tableParagraphIndex);
                        Log.w(TAG, "processTextEditOperation: selectStartOffset=" + op.startOffset() +
                              ", selectEndOffset=" + op.endOffset() +
                              ", startParagraphStartOffset=" + op.startParagraphStartOffset() +
                              ", endParagraphEndOffset=" + op.endParagraphEndOffset);
                    }

                    // 检查是否删除了整个段落内容
                    boolean startAtParaStart = (op.startOffset() <= op.startParagraphStartOffset());
                    // One position is discounted from the end paragraph's end offset. With
                    // endParagraphEndOffset=120, an endOffset of 119 already counts as reaching
                    // the paragraph end. A value of 0 is left as is, so it never goes negative.
                    long endParaEndOffset = op.endParagraphEndOffset;
                    if (endParaEndOffset > 0) {
                        endParaEndOffset = endParaEndOffset - 1;
                    }
                    boolean endAtParaEnd = (op.endOffset() >= endParaEndOffset);

                    // Only deletes covering whole table paragraphs take the table path. Partial
                    // deletes go on to the merge and lookup steps, which use the same operation.
                    if (startAtParaStart && endAtParaEnd) {
                        if (enableLog) {
                            Log.w(TAG, "processTextEditOperation: ✓ detected full-paragraph delete in table, removing paragraphs [" +
                                  startTablePoi + ", " + endTablePoi + "]");
                        }
                        processTableCrossParagraphDelete(table, op, startTablePoi, endTablePoi);
                        // The merge and lookup steps are skipped once the table rows are removed.
                        return true;
                    } else {
                        if (enableLog) {
                            Log.w(TAG, "processTextEditOperation: NOT a full-paragraph delete in table, fallback to original logic");
                        }
                    }
                }
            }
        }

        // ============ 2. 段落合并处理 ============
        int startPoi = op.startPoi;
        int endPoi = op.endPoi;

        // 处理跨段落删除的调整逻辑：
        // 如果删除选择的终点恰好是endPOI段落的开始位置，且endPOI段落没有实际内容被删除，
        // 则endPOI应该减1，因为实际删除发生在endPOI之前的段落
        // 关键判断：offsetInDeletedText == deletedText.length() 表示删除范围完全在上一段落内，没有内容在endPOI段落被删除
        if (op.operationType() == 16385 && 
            startPoi != endPoi && 
            startPoi >= 0 && endPoi >= 0) {
            if (enableLog) {
                Log.w(TAG, "processTextEditOperation: ========== CROSS-PARAGRAPH DELETION ==========");
                Log.w(TAG, "processTextEditOperation: detected cross-paragraph deletion (paragraph merge), startPOI=" + 
                        startPoi + ", endPOI=" + endPoi);
                Log.d(TAG, "processTextEditOperation: selectStartOffset=" + op.startOffset() + 
                        ", selectEndOffset=" + op.endOffset());
                Log.d(TAG, "processTextEditOperation: startParagraphStartOffset=" + op.startParagraphStartOffset() + 
                        ", startParagraphEndOffset=" + op.startParagraphEndOffset);
                Log.d(TAG, "processTextEditOperation: endParagraphStartOffset=" + op.endParagraphStartOffset + 
                        ", endParagraphEndOffset=" + op.endParagraphEndOffset);
                if (op.deletedText() != null) {
                    Log.d(TAG, "processTextEditOperation: deletedText length=" + op.deletedText().length() + 
                            ", first 50 chars: '" + op.deletedText().substring(0, Math.min(50, op.deletedText().length())) + "'");
                    Log.d(TAG, "processTextEditOperation: deletedText last 50 chars: '" + 
                            op.deletedText().substring(Math.max(0, op.deletedText().length() - 50)) + "'");
                }
            }

            // 关键：检查endPOI段落起始位置之后是否有删除内容
            if (op.endOffset() == op.endParagraphStartOffset && endPoi > 0) {
                // 检查endPOI段落是否有实际内容被删除
                String deletedText = op.deletedText();
                if (deletedText != null && !deletedText.isEmpty()) {
                    // This is the distance from the selection start to the start of the end
                    // paragraph. For example, startOffset=40 and endParagraphStartOffset=50 give
                    // 10. If deletedText has 10 characters, none of them lie in the end paragraph
                    // and endPoi drops by one. With 13 characters, the last 3 fall in the end
                    // paragraph.
                    long offsetInDeletedText = op.endParagraphStartOffset - op.startOffset();
                    if (offsetInDeletedText >= 0 && offsetInDeletedText <= deletedText.length()) {
                        if (enableLog) {
                            Log.d(TAG, "processTextEditOperation: offsetInDeletedText=" + offsetInDeletedText + 
                                    ", deletedText.length=" + deletedText.length());
                        }

                        if (offsetInDeletedText == deletedText.length()) {
                            // offsetInDeletedText == deletedText.length()：删除范围完全在上一段落内，没有内容在endPOI段落被删除
                            // 删除范围完全在startPOI段落内，但POI边界包含endPOI段落标记，应该减1
                            if (enableLog) {
                                Log.w(TAG, "processTextEditOperation: ✓ 删除到段落末尾，endPOI段落没有内容被删除，调整endPOI: " + 
                                        endPoi + " -> " + (endPoi - 1));
                            }
                            endPoi--;
                        } else if (offsetInDeletedText > deletedText.length()) {
                            // 超出范围，应该是逻辑错误，但为了安全起见，也减1
                            Log.w(TAG, "processTextEditOperation: offsetInDeletedText out of range=" + 
                                    offsetInDeletedText + ", deletedText.length=" + deletedText.length());
                            endPoi--;
                        } else {
                            // offsetInDeletedText < deletedText.length()：有内容在endPOI段落被删除
                            String deletedPartInEndPara = deletedText.substring((int) offsetInDeletedText);
                            if (enableLog) {
                                Log.d(TAG, "processTextEditOperation: deletedPartInEndPara length=" + deletedPartInEndPara.length() + 
                                        ", trimmed length=" + deletedPartInEndPara.trim().length());
                            }
                            // If the part of the deletion inside the end paragraph is only
                            // whitespace, it is treated as no content. The merge then stops one
                            // paragraph earlier.
                            if (!deletedPartInEndPara.trim().isEmpty()) {
                                // endPOI段落有实际内容被删除，保持endPOI不变
                                if (enableLog) {
                                    Log.w(TAG, "processTextEditOperation: ✗ endPOI段落有实际内容被删除，不调整endPOI，保持: " + endPoi);
                                }
                            } else {
                                // endPOI段落只有空白内容被删除，可以安全地减1
                                if (enableLog) {
                                    Log.w(TAG, "processTextEditOperation: ✓ endPOI段落只有空白内容被删除，调整endPOI: " + 
                                            endPoi + " -> " + (endPoi - 1));
                                }
                                endPoi--;
                            }
                        }
                    } else {
                        // offsetInDeletedText 超出 deletedText 范围，endPOI 减 1
                        if (enableLog) {
                            Log.d(TAG, "processTextEditOperation: offsetInDeletedText超出范围，调整endPOI: " + 
                                    endPoi + " -> " + (endPoi - 1));
                        }
                        endPoi--;
                    }
                }
            }

            // After the adjustment, endPoi may equal startPoi. In that case nothing is merged and
            // the operation falls through to the single-paragraph lookup in step 3.
            if (startPoi < endPoi) {
                // 这是一个合并操作：从startPoi到endPoi的段落需要合并
                if (enableLog) {
                    Log.w(TAG, "processTextEditOperation: ✓✓✓ 执行段落合并 - startPOI=" + startPoi + ", endPOI=" + endPoi);
                    Log.w(TAG, "processTextEditOperation: 将合并POI段落索引 " + startPoi + " 到 " + endPoi + 
                            " (共 " + (endPoi - startPoi + 1) + " 个段落)");
                    Log.w(TAG, "processTextEditOperation: ==============================================");
                }
                // The adjusted endPoi is passed here, not op.endPoi.
                processParagraphMerge(doc, op, startPoi, endPoi);
                return true;
            } else {
                if (enableLog) {
                    Log.w(TAG, "processTextEditOperation: ✗ 调整后startPOI >= endPOI，不需要段落合并，使用常规删除逻辑");
                    Log.d(TAG, "processTextEditOperation: final startPOI=" + startPoi + ", endPOI=" + endPoi);
                    Log.w(TAG, "processTextEditOperation: ==============================================");
                }
                // 调整后的 endPOI 可能小于 startPOI，应该使用原始逻辑处理（单段落删除）
                // 不进行段落合并，继续使用后续的常规删除逻辑
            }
        }

        // ============ 3. 根据POI段落索引定位并处理 ============
        // 3.1 插入操作 + paragraphHint 快速路径
        // TEXT_INSERT（16384）时，除非设置了hintDisabled，直接使用hint指向的段落
        if (op.operationType() == 16384 && !op.hintDisabled && op.paragraphHint >= 0 && doc != null) {
            List<XWPFParagraph> allParagraphs = doc.getParagraphs();
            if (allParagraphs != null && op.paragraphHint < allParagraphs.size()) {
                XWPFParagraph hintParagraph = allParagraphs.get(op.paragraphHint);
                if (hintParagraph != null) {
                    if (enableLog) {
                        try {
                            // This uses its own log tag instead of TAG, still gated by enableLog.
                            Log.w("BugTrace", "TEXT_INSERT hintPath: hintIdx=" + op.paragraphHint
                                    + " paraIdxForPoi=" + op.poiParagraphIndex()
                                    + " poiParaSize=" + allParagraphs.size());
                        } catch (Throwable ignored) {}
                    }
                    processTextEditInParagraph(hintParagraph, op);
                    return true;
                }
            }
        }
        
        // 3.2 查找段落：先按内容匹配，再按全局偏移
        long targetCharOffset = op.startOffset();
        
        // 按内容查找对应的POI段落
        ParagraphMatch correctedPoiPosition = findPOIPositionByContent(doc, op);
        
        // 如果内容匹配失败，尝试基于全局偏移的POI位置查找
        if (correctedPoiPosition == null) {
            if (enableLog) {
                Log.w(TAG, "processTextEditOperation: content matching failed, trying offset matching");
            }
            correctedPoiPosition = findPOIPositionByGlobalOffset(doc, targetCharOffset);
        }
        
        if (enableLog) {
            Log.d(TAG, "processTextEditOperation: POI position lookup - targetOffset=" + targetCharOffset + 
                  ", foundPoiIndex=" + (correctedPoiPosition != null ? correctedPoiPosition.paragraphIndex : -1) +
                  ", poiParaStart=" + (correctedPoiPosition != null ? correctedPoiPosition.charOffset : -1L) +
                  ", originalPoiIndex=" + op.poiParagraphIndex());
        }
        
        // 使用修正后的POI位置
        if (correctedPoiPosition != null && correctedPoiPosition.paragraph != null) {
            // Verify POI position by checking content match (deletedText)
            if (op.operationType() == 16385 && op.deletedText() != null && !op.deletedText().isEmpty() && doc != null) {
                try {
                    // The deleted text and the paragraph text go through the same normalizeText
                    // and CR/LF folding. Without that, line-ending differences alone would make
                    // contains() fail.
                    String deletedText = normalizeText(op.deletedText()).replace("\r\n", "\n").replace("\r", "\n");
                    StringBuilder currentParaText = new StringBuilder();
                    List<XWPFRun> runs = correctedPoiPosition.paragraph.getRuns();
                    if (runs != null) {
                        for (XWPFRun run : runs) {
                            if (run != null) {
                                String runText = run.text();
                                if (runText != null) {
                                    currentParaText.append(runText);
                                }
                            }
                        }
                    }
                    String currentTextNormalized = normalizeText(currentParaText.toString()).replace("\r\n", "\n").replace("\r", "\n");
                    
                    // Check if current POI paragraph contains the deletedText
                    boolean containsDeletedText = currentTextNormalized.contains(deletedText);
                    
                    // If not, check original paragraph (at originalPoiIndex)
                    int originalPoiIndex = op.poiParagraphIndex();
                    boolean originalContainsDeletedText = false;
                    // The paragraph at poiParagraphIndex is consulted only when the found
                    // paragraph lacks the deleted text. A table at that index is ignored.
                    if (!containsDeletedText && originalPoiIndex >= 0) {
                        List<IBodyElement> allElements = doc.getBodyElements();
                        if (allElements != null && originalPoiIndex < allElements.size()) {
                            IBodyElement originalElem = allElements.get(originalPoiIndex);
                            if (originalElem instanceof XWPFParagraph) {
                                XWPFParagraph originalPara = (XWPFParagraph) originalElem;
                                StringBuilder originalParaText = new StringBuilder();
                                runs = originalPara.getRuns();
                                if (runs != null) {
                                    for (XWPFRun run : runs) {
                                        if (run != null) {
                                            String runText = run.text();
                                            if (runText != null) {
                                                originalParaText.append(runText);
                                            }
                                        }
                                    }
                                }
                                String originalTextNormalized = normalizeText(originalParaText.toString()).replace("\r\n", "\n").replace("\r", "\n");
                                originalContainsDeletedText = originalTextNormalized.contains(deletedText);
                                
                                if (!containsDeletedText && originalContainsDeletedText) {
                                    // Current POI paragraph doesn't contain deletedText, but original paragraph does
                                    // Use original paragraph instead
                                    long originalParaStart = calculateParagraphStartOffset(doc, originalPoiIndex);
                                    if (enableLog) {
                                        Log.w(TAG, "processTextEditOperation: current POI paragraph[" + correctedPoiPosition.paragraphIndex + 
                                              "] doesn't contain deletedText='" + deletedText + "', but originalPoiIndex=" + originalPoiIndex + 
                                              " does, switching to original paragraph");
                                    }
                                    // Update correctedPoiPosition to use original paragraph
                                    correctedPoiPosition = new ParagraphMatch(originalPoiIndex, originalParaStart, originalPara);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Ignore errors in verification, continue with original logic
                }
            }
            
            // Non-delete ops: if the found paragraph precedes op.poiParagraphIndex() and the insert position
            // cannot be located in it, use the paragraph at op.poiParagraphIndex() instead.
            if (op.operationType() != 16385 && correctedPoiPosition.paragraphIndex < op.poiParagraphIndex()) {
                int originalPoiIndex = op.poiParagraphIndex();
                try {
                    StringBuilder poiParaText = new StringBuilder();
                    List<XWPFRun> poiRuns = correctedPoiPosition.paragraph.getRuns();
                    if (poiRuns != null) {
                        for (XWPFRun run : poiRuns) {
                            if (run != null) {
                                if (isDrawingOrPictureRun(run)) {
                                    // Each drawing or picture run adds exactly one U+FFFC and none
                                    // of its own text. Positions found by findInsertPositionInText
                                    // therefore count a picture as one character.
                                    poiParaText.append('\uFFFC');
                                    continue;
                                }
                                String t = run.text();
                                if (t != null) poiParaText.append(t);
                            }
                        }
                    }
                    int insertPosInPoi = findInsertPositionInText(poiParaText.toString(), op);
                    // A negative result means the insert position could not be located in the
                    // found paragraph's text.
                    if (insertPosInPoi >= 0) {
                        // The insert position can be located in the POI paragraph text: keep POI's paragraph selection.
                        if (enableLog) {
                            Log.w(TAG, "processTextEditOperation: INSERT paragraph correction SKIPPED - foundPoiIndex=" + correctedPoiPosition.paragraphIndex +
                                " can locate insert position (pos=" + insertPosInPoi + "); originalPoiIndex=" + originalPoiIndex +
                                " likely inflated by totalParagraph extra elements");
                        }
                    } else {
                        // Cannot locate insert text in POI paragraph: fall back to originalPoiIndex.
                        List<IBodyElement> allElements = doc.getBodyElements();
                        if (allElements != null && originalPoiIndex < allElements.size()) {
                            IBodyElement originalElem = allElements.get(originalPoiIndex);
                            if (originalElem instanceof XWPFParagraph) {
                                XWPFParagraph originalPara = (XWPFParagraph) originalElem;
                                long originalParaStart = calculateParagraphStartOffset(doc, originalPoiIndex);
                                if (enableLog) {
                                    Log.w(TAG, "processTextEditOperation: INSERT paragraph correction APPLIED - foundPoiIndex=" + correctedPoiPosition.paragraphIndex +
                                        " < originalPoiIndex=" + originalPoiIndex + ", using original paragraph (avoid <w:br/> offset inflation)");
                                }
                                correctedPoiPosition = new ParagraphMatch(originalPoiIndex, originalParaStart, originalPara);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
            
            // 更新operation中的paraIndex（内部使用）
            op.paraIndex = correctedPoiPosition.paragraphIndex;
            
            if (enableLog) {
                Log.d(TAG, "processTextEditOperation: using corrected POI position - paraIndex=" + correctedPoiPosition.paragraphIndex + 
                      ", paraStartOffset=" + correctedPoiPosition.charOffset);
            }
            
            List<XWPFRun> paraRuns = correctedPoiPosition.paragraph.getRuns();
            
            // 对于DELETE操作，如果找到的段落为空（没有runs或所有runs都为空），尝试重新查找或使用下一段落
            if (op.operationType() == 16385) {
                // A paragraph counts as empty if it has no runs, or if every run's text is null or
                // empty.
                boolean isEmpty = (paraRuns == null || paraRuns.isEmpty());
                if (!isEmpty) {
                    // 检查所有runs是否都为空
                    boolean allRunsEmpty = true;
                    for (XWPFRun run : paraRuns) {
                        if (run != null && run.text() != null && !run.text().isEmpty()) {
                            allRunsEmpty = false;
                            break;
                        }
                    }
                    isEmpty = allRunsEmpty;
                }
                
                if (isEmpty) {
                    if (enableLog) {
                        Log.w(TAG, "processTextEditOperation: Found EMPTY paragraph for DELETE operation, re-searching...");
                        Log.w(TAG, "processTextEditOperation: current paraIndex=" + correctedPoiPosition.paragraphIndex + 
                              ", paragraphStartOffset=" + correctedPoiPosition.charOffset);
                    }
                    
                    // 重新按内容查找段落
                    ParagraphMatch rePosition = findPOIPositionByContent(doc, op);
                    if (rePosition != null && rePosition.paragraph != null) {
                        List<XWPFRun> reRuns = rePosition.paragraph.getRuns();
                        if (reRuns != null && !reRuns.isEmpty()) {
                            boolean reHasContent = false;
                            for (XWPFRun run : reRuns) {
                                if (run != null && run.text() != null && !run.text().isEmpty()) {
                                    reHasContent = true;
                                    break;
                                }
                            }
                            
                            if (reHasContent) {
                                if (enableLog) {
                                    Log.w(TAG, "processTextEditOperation: ✓ Re-found correct paragraph at index " + 
                                          rePosition.paragraphIndex);
                                }
                                op.paraIndex = rePosition.paragraphIndex;
                                op.paraStartOffset = rePosition.charOffset;
                                // The re-found paragraph's offset replaces paraStartOffset, so the
                                // edit is applied relative to that paragraph's start.
                                processTextEditInParagraph(rePosition.paragraph, op);
                                return true;
                            }
                        }
                    }
                    
                    // 如果找到的段落为空，尝试使用下一段落
                    if (correctedPoiPosition.paragraphIndex + 1 < doc.getBodyElements().size()) {
                        IBodyElement nextElem = doc.getBodyElements().get(correctedPoiPosition.paragraphIndex + 1);
                        if (nextElem instanceof XWPFParagraph) {
                            XWPFParagraph nextPara = (XWPFParagraph) nextElem;
                            List<XWPFRun> nextRuns = nextPara.getRuns();
                            if (nextRuns != null && !nextRuns.isEmpty()) {
                                boolean nextHasContent = false;
                                for (XWPFRun run : nextRuns) {
                                    if (run != null && run.text() != null && !run.text().isEmpty()) {
                                        nextHasContent = true;
                                        break;
                                    }
                                }
                                
                                if (nextHasContent) {
                                    if (enableLog) {
                                        Log.w(TAG, "processTextEditOperation: ✓ Using next paragraph at index " + 
                                              (correctedPoiPosition.paragraphIndex + 1) + " (current is empty)");
                                    }
                                    long nextParaStart = calculateParagraphStartOffset(doc, correctedPoiPosition.paragraphIndex + 1);
                                    op.paraIndex = correctedPoiPosition.paragraphIndex + 1;
                                    op.paraStartOffset = nextParaStart;
                                    processTextEditInParagraph(nextPara, op);
                                    return true;
                                }
                            }
                        }
                    }

                    // Only allow physical removal of the empty paragraph when the deleted text
                    // is entirely newline characters (pure newline deletes).
                    String delTxt = op.deletedText();
                    if (delTxt != null && !delTxt.isEmpty()) {
                        boolean pureNewline = true;
                        for (int _i = 0; _i < delTxt.length(); _i++) {
                            char _c = delTxt.charAt(_i);
                            if (_c != '\n' && _c != '\r') { pureNewline = false; break; }
                        }
                        // "\r\n" and a lone "\r" both count as newline characters here. Any other
                        // character keeps the paragraph in place.
                        if (pureNewline) {
                            if (enableLog) Log.w("BugTrace", "processTextEditOperation: empty para + pure-newline → removeBodyElement(" + correctedPoiPosition.paragraphIndex + ")");
                            // Removing a body element shifts every later body-element index down
                            // by one.
                            doc.removeBodyElement(correctedPoiPosition.paragraphIndex);
                            return true;
                        }
                    }

                    if (enableLog) Log.w("BugTrace", "processTextEditOperation: DELETE failed to locate target paragraph after content/offset/retry fallback, paraIndex=" + correctedPoiPosition.paragraphIndex + ", originalPoiIndex=" + op.poiParagraphIndex() + ", deletedText.len=" + (op.deletedText() == null ? 0 : op.deletedText().length()));
                    // No fallback paragraph is used: the operation fails.
                    throw new IllegalStateException("DELETE cannot locate target paragraph in POI document (paraIndex=" + correctedPoiPosition.paragraphIndex + ")");
                }
            }
            
            processTextEditInParagraph(correctedPoiPosition.paragraph, op);
            return true;
        }
        
        // 3.3 原逻辑作为fallback（使用 poiParagraphIndex）
        if (enableLog) {
            Log.w(TAG, "processTextEditOperation: POI position lookup failed, falling back to original logic");
        }
        
        if (op.poiParagraphIndex() < 0) {
            if (enableLog) Log.e(TAG, "processTextEditOperation: invalid paragraph index: " + op.poiParagraphIndex());
            op.paraIndex = 0;
            op.paraStartOffset = 0L;
        }
        
        if (op.poiParagraphIndex() >= doc.getBodyElements().size()) {
            if (enableLog) Log.e(TAG, "processTextEditOperation: paragraph index out of bounds: " + op.poiParagraphIndex() + " >= " + doc.getBodyElements().size());
            op.paraIndex = doc.getBodyElements().size() - 1;
        }
        
        IBodyElement element = doc.getBodyElements().get(op.poiParagraphIndex());
        
        if (element instanceof XWPFParagraph) {
            if (enableLog) Log.d(TAG, "processTextEditOperation: processing paragraph");
            processTextEditInParagraph((XWPFParagraph) element, op);
        } else if (element instanceof XWPFTable) {
            if (enableLog) Log.d(TAG, "processTextEditOperation: processing table");
            processTextEditInTable((XWPFTable) element, op);
        } else {
            if (enableLog) Log.w(TAG, "processTextEditOperation: unsupported body element type: " + element.getClass().getName());
        }
        
        return true;
        } catch (Exception e) {
            // This error is logged even when enableLog is off.
            Log.e(TAG, "processTextEditOperation: CRITICAL exception - document may be in inconsistent state", e);
            return false;
        }
    }
}
