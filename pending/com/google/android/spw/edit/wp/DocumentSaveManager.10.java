package com.google.android.spw.edit.wp;

import lists.ListHelper;

import logging.LogWriter;

import app.ui.MessageFormatter;

import model.EditOperation;

import strings.StringConcat;

import text.TextReplacer;

import android.text.TextUtils;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlTokenSource;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;

/**
 * Writes edit operations back into the XWPF document: it removes soft line breaks inside a
 * paragraph and deletes whole paragraphs inside a table.
 */
public class DocumentSaveManager {
    private static final String TAG;
    private final boolean enableLog;

    /**
     * Removes the <w:br/> elements that the deleted text stands for. It locates them by character
     * offset relative to editOp.paragraphStart, and it removes at most one break per deleted
     * character in each matching position.
     */
    private void processSoftBreakDelete(XWPFParagraph paragraph, List<XWPFRun> runs, EditOperation editOp) {
        if (enableLog) {
            StringBuilder builder = new StringBuilder("processSoftBreakDelete: ENTRY range=[").append(editOp.start).append(",")
                    .append(editOp.end).append("], deletedText.len=").append(editOp.deletedText.length()).append(", paragraphStart=")
                    .append(editOp.paragraphStart).append(", paraText.len=");
            LogWriter.appendLogMessage(paragraph.getText() == null ? -1 : paragraph.getText().length(), "BugTrace", builder);
        }
        String deletedText = editOp.deletedText;
        int deleteCount = deletedText.length();
        
        // 使用段锚定计算相对偏移
        long targetOffsetLong = editOp.start - editOp.paragraphStart;
        
        // 防止整数溢出
        if (targetOffsetLong < -2147483648L || targetOffsetLong > 2147483647L) {
            Log.w(TAG, "processSoftBreakDelete: targetOffset overflow, value=" + targetOffsetLong);
            return;
        }
        
        int targetOffset = (int) targetOffsetLong;
        
        if (enableLog) Log.w(TAG, MessageFormatter.concat("processSoftBreakDelete: ENTRY - targetOffset=", targetOffset, ", deleteCount=", deleteCount, ", runs.size=").append(runs.size()).toString());

        int runIndex = 0;
        long currentOffset = 0L;
        int deletedCount = 0;

        // The deletedCount limit is checked only between runs. Every matching break inside one run
        // is handled before the limit is tested again.
        while (runIndex < runs.size() && deletedCount < deleteCount) {
            XWPFRun currentRun = runs.get(runIndex);
            XmlTokenSource ctr = currentRun.getCTR();
            
            if (ctr != null) {
                XmlCursor cursor = ctr.newCursor();
                try {
                    if (cursor.toFirstChild()) {
                        do {
                            XmlObject obj = cursor.getObject();
                            if (obj instanceof CTText) {
                                CTText ctText = (CTText) obj;
                                String text = ctText.getStringValue();
                                if (text != null) {
                                    currentOffset += text.length();
                                }
                            } else if (obj instanceof CTBr) {
                                // The window is [targetOffset, targetOffset + deleteCount), in
                                // characters from the paragraph start. Only a break that is kept
                                // adds one to the offset.
                                if (currentOffset >= targetOffset && currentOffset < (targetOffset + deleteCount)) {
                                    if (enableLog) Log.d(TAG, "processSoftBreakDelete: removing <w:br/> at offset=" + currentOffset + " in run[" + runIndex + "]");
                                    // A removed break does not advance currentOffset, since it no
                                    // longer takes a character. The next break is then tested at
                                    // the same offset, so consecutive breaks can all be removed.
                                    // Example: text "abc", then two breaks, targetOffset=3,
                                    // deleteCount=2: both breaks are removed at offset 3.
                                    cursor.removeXml();
                                    deletedCount++;
                                } else {
                                    currentOffset += 1;
                                }
                            } else {
                                // 其它占一个字符的行内元素同样计入偏移
                                QName qname = cursor.getName();
                                // Other one-character inline elements must be counted. Otherwise
                                // every later offset in the paragraph is one short and the target
                                // break is missed.
                                if (qname != null && isOneCharInlineElement(qname.getLocalPart())) {
                                    currentOffset += 1;
                                    if (enableLog) Log.w("BugTrace", "processSoftBreakDelete: +1 offset for <w:" + qname.getLocalPart() + "/> now=" + currentOffset);
                                }
                            }
                        } while (cursor.toNextSibling());
                    }
                } finally {
                    cursor.dispose();
                }
            }
            runIndex++;
        }
        
        if (enableLog) {
            if (deletedCount == deleteCount) {
                Log.w(TAG, "processSoftBreakDelete: ✓ SUCCESS - removed " + deletedCount + " <w:br/> elements");
            } else {
                Log.w(TAG, StringConcat.concat("processSoftBreakDelete: ⚠️ PARTIAL - removed ", deletedCount, "/", deleteCount, " <w:br/> elements (some not found at expected offset)"));
            }
        }
        
        // 按 offset 删除不完整时，使用锚点回退删除剩余的 <w:br/>
        if (deletedCount < deleteCount) {
            if (enableLog) Log.w(TAG, "processSoftBreakDelete: offset-based removal incomplete, trying anchor-based fallback");
            // The anchor pass is asked only for the breaks still missing. Its result is added to
            // the offset-based count.
            deletedCount += removeSoftBreaksByAnchor(paragraph, runs, editOp, deleteCount - deletedCount);
        }
        
        // Text deletion runs only when no break was removed at all. A partial result from either
        // pass is kept as it is.
        if (deletedCount == 0) {
            if (enableLog) Log.e(TAG, "processSoftBreakDelete: FAILED - no <w:br/> removed, falling back to processDeleteText");
            // 降级到文本删除（作为后备方案）
            processDeleteText(paragraph, runs, editOp);
        }
    }

    /**
     * Deletes the whole table paragraphs covered by editOp.deletedText. It finds them by searching
     * the flattened table text, not by trusting the edit offsets. A range that would cut a
     * paragraph in part is skipped.
     */
    private void processTableCrossParagraphDelete(
            XWPFTable docTable,
            EditOperation editOp,
            int paraIndexBeforeDelete,
            int paraIndexAfterDelete) {
        if (docTable == null || editOp == null) {
            return;
        }
        String deletedText = editOp.deletedText;
        if (deletedText == null || deletedText.isEmpty()) {
            if (enableLog) Log.w(TAG, "processTableCrossParagraphDelete: deletedText is empty, skip");
            return;
        }

        // 收集表格所有段落文本（带偏移量）
        // 使用 StringBuilder 避免重复创建字符串
        StringBuilder tableTextBuilder = new StringBuilder();
        // These four lists are parallel. Entry i describes the i-th paragraph of the table in row,
        // cell, paragraph order, which is the same order as globalParaIndex.
        List<Integer> startPos = new ArrayList<>();      // 每个段落的起始偏移
        List<Integer> endPos = new ArrayList<>();        // 每个段落的结束偏移
        List<XWPFTableCell> cellRefs = new ArrayList<>();  // 每个段落对应的单元格
        List<Integer> localIndex = new ArrayList<>();  // 段落在单元格内的索引

        int globalParaIndex = 0;
        for (XWPFTableRow row : docTable.getRows()) {
            if (row == null) continue;
            for (XWPFTableCell cell : row.getTableCells()) {
                if (cell == null) continue;
                List<XWPFParagraph> cellParas = cell.getParagraphs();
                if (cellParas == null) continue;

                for (int i = 0; i < cellParas.size(); i++) {
                    XWPFParagraph para = cellParas.get(i);

                    startPos.add(tableTextBuilder.length());

                    // 提取段落文本
                    List<XWPFRun> runs = para.getRuns();
                    if (runs != null) {
                        for (XWPFRun run : runs) {
                            String text = (run != null) ? run.text() : null;
                            if (text != null) {
                                tableTextBuilder.append(text);
                            }
                        }
                    }

                    // 段落结束换行
                    tableTextBuilder.append('\n');

                    // startPos is taken before the paragraph text and endPos after its trailing
                    // '\n', so each span includes its newline. Example: paragraphs "ab" and "c"
                    // give "ab\nc\n" with spans [0,3) and [3,5).
                    endPos.add(tableTextBuilder.length());
                    cellRefs.add(cell);
                    localIndex.add(i);

                    // 调试日志：输出关键候选段落信息
                    if (enableLog && globalParaIndex >= paraIndexBeforeDelete && globalParaIndex <= paraIndexAfterDelete) {
                        String paraText = tableTextBuilder.substring(((Integer) ListHelper.getFromEnd(startPos, 1)).intValue(), ((Integer) ListHelper.getFromEnd(endPos, 1)).intValue());
                        if (paraText.length() > 40) {
                            paraText = paraText.substring(0, 40) + "...";
                        }
                        Log.d(TAG, TextReplacer.replaceAndAppend(paraText, "\n", "\\n", "'", LogFormatter.format(globalParaIndex, "processTableCrossParagraphDelete: candidate paraIndexInTable=", ", text='")));
                    }

                    globalParaIndex++;
                }
            }
        }

        String tableTextRaw = tableTextBuilder.toString();
        String tableText = normalizeText(tableTextRaw).replace("\r\n", "\n").replace("\r", "\n");

        // 删除文本本身做基础归一化，避免换行符差异导致全局匹配失败
        String deletedNorm = normalizeText(deletedText).replace("\r\n", "\n").replace("\r", "\n");

        // 在整个表格文本中搜索 deletedText，不依赖偏移量的准确性
        if (enableLog) {
            Log.w(TAG, "processTableCrossParagraphDelete: ===== FULL TABLE SEARCH =====");
            Log.w(TAG, "processTableCrossParagraphDelete: normalizedDeleted length=" + deletedNorm.length() + ", normalizedFull length=" + tableText.length());
        }

        // Only the first occurrence is used. If the text appears more than once, the earliest
        // paragraphs are chosen. The empty check above matters here, because indexOf("") returns
        // 0.
        int relStart = tableText.indexOf(deletedNorm);
        int relEnd;

        if (relStart >= 0) {
            relEnd = deletedNorm.length() + relStart;
            if (enableLog) {
                Log.w(TAG, "processTableCrossParagraphDelete: ✓ deletedText matched in table text at pos=" + relStart);
            }
        } else {
            // 未找到 deletedText 时，尝试用 afterText 做锚点回退
            String beforeText = editOp.beforeText;
            String afterText = editOp.afterText;
            if (enableLog) {
                Log.w(TAG, "processTableCrossParagraphDelete: ✗ deletedText NOT found in table text, try ANCHOR fallback");
                Log.w(TAG, new StringBuilder("processTableCrossParagraphDelete: beforeText='")
                        .append(beforeText != null ? beforeText.replace("\n", "\\n") : "null").append("', afterText='")
                        .append(afterText != null ? afterText.replace("\n", "\\n") : "null").append("'").toString());
            }

            // 安全限制：仅当 beforeText 为空或空白、且删除位于表格第一个段落时，才使用 afterText 作为锚点
            boolean beforeBlank = beforeText == null || beforeText.trim().isEmpty();
            // The anchor fallback runs only when the delete starts in the table's first paragraph
            // (index 0).
            boolean isFirstParaInTable = (paraIndexBeforeDelete == 0);
            if (isFirstParaInTable && beforeBlank && !TextUtils.isEmpty(afterText)) {
                String afterNorm = normalizeText(afterText).replace("\r\n", "\n").replace("\r", "\n");
                int afterPos = tableText.indexOf(afterNorm);
                if (afterPos >= 0) {
                    relStart = 0;      // 从表格最开头开始删（清空首段）
                    // afterPos=0 gives an empty range, which the check below rejects.
                    relEnd = afterPos; // 到 afterText 之前，即清空首段全部内容，不删 afterText 所在段
                    if (enableLog) {
                        Log.w(TAG, "processTableCrossParagraphDelete: ✓ ANCHOR fallback matched afterText at pos=" + afterPos);
                        Log.w(TAG, "processTableCrossParagraphDelete: delete range resolved by anchor: [0, " + afterPos + ")");
                    }
                } else {
                    if (enableLog) {
                        Log.w(TAG, "processTableCrossParagraphDelete: ✗ ANCHOR fallback failed, afterText not found in table text");
                    }
                    relStart = -1;
                    relEnd = -1;
                }
            } else {
                if (enableLog) {
                    Log.w(TAG, "processTableCrossParagraphDelete: anchor fallback disabled (unsafe conditions)");
                }
                relStart = -1;
                relEnd = -1;
            }

            if (relStart < 0 || relEnd <= relStart) {
                if (enableLog) {
                    Log.w(TAG, "processTableCrossParagraphDelete: no valid delete range resolved, skip");
                    Log.w(TAG, TextReplacer.replaceAndAppend(deletedNorm, "\n", "\\n", "'", new StringBuilder("processTableCrossParagraphDelete: normalizedDeleted='")));
                }
                return;
            }
        }

        // 使用内部计算的相对位置定位段落
        int segmentCount = startPos.size();
        if (segmentCount != endPos.size() || segmentCount != cellRefs.size() || segmentCount != localIndex.size()) {
            if (enableLog) {
                Log.e(TAG, "processTableCrossParagraphDelete: list size mismatch! start=" + startPos.size() + ", end=" + endPos.size() + ", cell=" + cellRefs.size() + ", localIndex=" + localIndex.size());
            }
            return;
        }

        int firstPara = -1;
        int lastPara = -1;

        // 根据删除区间确定首尾段落
        for (int i = 0; i < segmentCount; i++) {
            int sPos = startPos.get(i);
            int ePos = endPos.get(i);
            // 找到第一个 "endPos > deleteStart" 的段
            if (firstPara == -1 && ePos > relStart) {
                firstPara = i;
            }
            // 找到最后一个 "startPos < deleteEnd" 的段
            if (sPos < relEnd) {
                lastPara = i;
            }
        }

        if (firstPara < 0 || lastPara < 0 || firstPara > lastPara) {
            if (enableLog) {
                Log.w(TAG, "processTableCrossParagraphDelete: invalid paragraph range, first=" + firstPara + ", last=" + lastPara);
            }
            return;
        }

        // 校验：删除区间需完整覆盖首尾段落
        int firstStart = startPos.get(firstPara);
        int lastEnd = endPos.get(lastPara);
        // 允许结束位置少 1 个字符（段落末尾的换行符）
        int lastEndTolerance = lastEnd > 0 ? lastEnd - 1 : lastEnd;
        // The range must start at or before firstPara's start. It must reach lastPara's end, less
        // one for a trailing '\n' the deleted text may leave out. In the example lastEnd=5 gives a
        // tolerance of 4, so [0,4) passes. [1,4) is skipped because it starts inside paragraph 0.
        if (relStart > firstStart || relEnd < lastEndTolerance) {
            if (enableLog) {
                Log.w(TAG, "processTableCrossParagraphDelete: delete range does not fully cover first/last paragraph, skip");
                Log.w(TAG, "processTableCrossParagraphDelete: deleteStartPos=" + relStart + ", firstParaStart=" + firstStart + ", firstStartTolerance=" + firstStart);
                LogWriter.appendLogMessage(lastEndTolerance, TAG, MessageFormatter.concat("processTableCrossParagraphDelete: deleteEndPos=", relEnd, ", lastParaEnd=", lastEnd, ", lastEndTolerance="));
            }
            return;
        }

        if (enableLog) {
            Log.w(TAG, "processTableCrossParagraphDelete: ✓ resolved paragraph range firstPara=" + firstPara + ", lastPara=" + lastPara);
        }

        // 从后往前删除整段，避免影响前面的索引
        int deleted = 0;
        // localIndex values were recorded before any removal. Removing higher indices first keeps
        // the lower ones in the same cell pointing at the same paragraph.
        for (int i = lastPara; i >= firstPara; i--) {
            XWPFTableCell cell = cellRefs.get(i);
            int lIndex = localIndex.get(i);
            if (cell == null) {
                continue;
            }
            try {
                // 安全检查：确保逻辑索引在单元格段落范围内
                List<XWPFParagraph> cellParas = cell.getParagraphs();
                int cellParaSize = cellParas != null ? cellParas.size() : 0;
                
                // The cell is read again here because earlier removals in this loop may have
                // shrunk it.
                if (cellParas == null || lIndex < 0 || lIndex >= cellParaSize) {
                    if (enableLog) {
                        Log.e(TAG, "processTableCrossParagraphDelete: localIndex=" + lIndex + " out of bounds, cellParaSize=" + cellParaSize + ", skipping");
                    }
                    continue;
                }
                
                if (enableLog) {
                    Log.d(TAG, "processTableCrossParagraphDelete: removing paragraph localIndex=" + lIndex + " in cell, globalParaIndex=" + i);
                }
                cell.removeParagraph(lIndex);
                deleted++;
                // 保持单元格至少有一个段落
                if (cell.getParagraphs() == null || cell.getParagraphs().isEmpty()) {
                    // A cell left with no paragraph gets an empty one with an empty run, so the
                    // cell still holds a paragraph.
                    cell.addParagraph().createRun().setText("");
                }
            } catch (Exception e) {
                // A failure on one paragraph is logged and the loop goes on with earlier ones, so
                // the table can end up only partly deleted.
                Log.e(TAG, "processTableCrossParagraphDelete: error removing paragraph at localIndex=" + lIndex, e);
            }
        }

        if (enableLog) {
            if (deleted > 0) {
                Log.w(TAG, StringConcat.concat("processTableCrossParagraphDelete: delete completed for table paragraphs [", firstPara, ", ", lastPara, "]"));
            } else {
                Log.w(TAG, "processTableCrossParagraphDelete: no paragraph deleted after resolution");
            }
        }
    }
}
