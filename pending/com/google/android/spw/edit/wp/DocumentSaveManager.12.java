package com.google.android.spw.edit.wp;

import android.util.Log;
import operations.EditOperation;
import strings.SystemListUtilsDelegate;
import com.google.android.spw.fc.hssf.formula.IntLogWriter;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * 文档保存管理器
 * 负责应用编辑操作到POI文档
 */
public class DocumentSaveManager {
    private static final String TAG;
    
    /** 关键路径日志开关 */
    private final boolean enableLog;

    /**
     * 段落文本匹配结果
     */
    public static final class ParagraphMatch {
        /** 段落在 bodyElements 中的索引 */
        public final int paragraphIndex;
        /** 段落在全文中的字符偏移量 */
        public final long charOffset;
        /** 匹配的段落对象 */
        public final XWPFParagraph paragraph;

        /**
         * paragraphIndex indexes bodyElements, which counts tables too. charOffset is the running
         * text offset in which each paragraph adds its length plus 1 and tables add nothing.
         */
        public ParagraphMatch(int paragraphIndex, long charOffset, XWPFParagraph paragraph) {
            this.paragraphIndex = paragraphIndex;
            this.charOffset = charOffset;
            this.paragraph = paragraph;
        }
    }

    /**
     * 在表格内的段落中应用文本编辑（按单元格段落顺序定位目标段落）
     */
    private void processTextEditInTable(XWPFTable table, EditOperation editOp) {
        int targetIndex = editOp.paragraphIndex;

        if (enableLog) {
            Log.d(TAG, "processTextEditInTable: searching for paragraphIndexForTable=" + targetIndex + " deletedText='" + editOp.deletedText + "'");
        }
        
        // 如果这是一个删除操作，尝试根据 deletedText 内容找到实际的段落位置
        String searchText = null;
        // Only edit type 0x4001 with non-empty deletedText triggers the content search. For any
        // other edit, editOp.paragraphIndex is used as given.
        if (editOp.editType == 0x4001 && editOp.deletedText != null && !editOp.deletedText.isEmpty()) {
            // 规范化文本并统一换行符，避免换行导致的文本差异
            String normalizedDeleted = normalizeText(editOp.deletedText);
            normalizedDeleted = normalizedDeleted.replace("\r\n", "\n").replace("\r", "\n");
            searchText = normalizedDeleted;
        }

        // 提取期望的列表编号（如果有）
        Integer expectedListNum = extractListNumberFromBeforeText(editOp.beforeText);
        // 提取用于唯一定位的beforeContext尾部片段
        String expectedBeforeContextTail = null;
        String expectedBeforeContext = editOp.beforeContext;
        // The anchor is the last 10 normalized characters of beforeContext. For example, "Hello,
        // world again" (18 chars) gives the tail "orld again".
        if (expectedBeforeContext != null && !expectedBeforeContext.isEmpty()) {
            final int maxTailChars = 10;
            String normalizedBeforeContext = normalizeText(expectedBeforeContext).replace("\r\n", "\n").replace("\r", "\n");
            if (!normalizedBeforeContext.isEmpty()) {
                int tailLen = Math.min(maxTailChars, normalizedBeforeContext.length());
                expectedBeforeContextTail = normalizedBeforeContext.substring(normalizedBeforeContext.length() - tailLen);
            }
        }

        if (searchText != null && !searchText.isEmpty()) {
            // 尝试在表格的段落中查找包含这个文本的段落
            int paragraphIndex = 0;
            int bestMatchIdx = -1;
            int bestMatchDistance = Integer.MAX_VALUE;

            int bestMatchListNumDistance = Integer.MAX_VALUE;  // 列表编号匹配段落到目标索引的距离
            int listNumMatchIdx = -1;  // 精确列表编号匹配的段落索引（优先选择）
            int anchorHitIdx = -1;     // beforeContextTail锚点命中的段落索引（最优先）
            
            // 查找最接近的匹配：距离最小，列表编号一致者优先
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    for (IBodyElement cellElement : cell.getBodyElements()) {
                        if (!(cellElement instanceof XWPFParagraph)) {
                            continue;
                        }
                        XWPFParagraph cellPara = (XWPFParagraph) cellElement;
                        StringBuilder paraText = new StringBuilder();
                        List<XWPFRun> runs = cellPara.getRuns();
                        if (runs != null) {
                            for (XWPFRun run : runs) {
                                if (run == null) continue;
                                if (isDrawingOrPictureRun(run)) {
                                    // Each drawing or picture run adds one U+FFFC character. This
                                    // keeps the object's place in the paragraph text, so deleted
                                    // text containing that character can still match here.
                                    paraText.append('\uFFFC');
                                    continue;
                                }
                                String rt = run.text();
                                if (rt != null) {
                                    paraText.append(rt);
                                }
                            }
                        }
                        String paraTextStr = paraText.toString();
                        String normalizedParaText = normalizeText(paraTextStr);
                        normalizedParaText = normalizedParaText.replace("\r\n", "\n").replace("\r", "\n");

                        if (normalizedParaText.contains(searchText)) {
                            // beforeContext锚点唯一定位 - 如果段落中删除文本之前的内容
                            // 以beforeContextTail结尾，就直接选定此段落
                            if (expectedBeforeContextTail != null && anchorHitIdx < 0) {
                                int searchPos = normalizedParaText.indexOf(searchText);
                                if (searchPos >= 0) {
                                    String textBefore = normalizedParaText.substring(0, searchPos);
                                    if (textBefore.endsWith(expectedBeforeContextTail)) {
                                        anchorHitIdx = paragraphIndex;
                                        if (enableLog) Log.w("BugTrace", "processTextEditInTable: ANCHOR_HIT para[" + paragraphIndex + "] beforeContext ends with '" + expectedBeforeContextTail + "'");
                                    }
                                }
                            }

                            int distance = Math.abs(paragraphIndex - targetIndex);
                            
                            // 如果有期望的列表编号，记录编号一致且距离最近的段落
                            if (expectedListNum != null) {
                                Integer foundListNum = extractListNumberFromParagraphHead(paraTextStr);
                                if (foundListNum != null && foundListNum.equals(expectedListNum)) {
                                    if (distance < bestMatchListNumDistance) {
                                        bestMatchListNumDistance = distance;
                                        listNumMatchIdx = paragraphIndex;
                                    }
                                }
                            }
                            
                            // A strict less-than means that on equal distance the earlier
                            // paragraph in table order wins.
                            if (distance < bestMatchDistance) {
                                bestMatchDistance = distance;
                                bestMatchIdx = paragraphIndex;
                            }
                            if (enableLog) Log.w(TAG, "processTextEditInTable: candidate paragraph["+paragraphIndex+"] contains deletedText='"+searchText+"'");
                        }
                        paragraphIndex++;
                    }
                }
            }
            
            // beforeContextTail锚点命中 > 列表编号精确匹配 > 距离最近
            int finalMatchIdx = anchorHitIdx >= 0 ? anchorHitIdx
                : (listNumMatchIdx >= 0 ? listNumMatchIdx : bestMatchIdx);
            if (anchorHitIdx >= 0 && enableLog) {
                Log.w("BugTrace", "processTextEditInTable: ANCHOR_WIN finalMatchIdx=" + finalMatchIdx);
            }

            if (enableLog) {
                Log.w("BugTrace", "processTextEditInTable: firstPassDone bestMatchIdx=" + bestMatchIdx
                        + " bestDist=" + bestMatchDistance + " finalMatchIdx=" + finalMatchIdx + " origTarget=" + targetIndex);
            }
            if (finalMatchIdx >= 0 && finalMatchIdx != targetIndex) {
                if (enableLog) Log.w(TAG, "processTextEditInTable: adjusting paragraphIndexForTable from " + targetIndex + " to " + finalMatchIdx + " (best match by deletedText" + (listNumMatchIdx >= 0 ? " & list number" : " (no list number)") + ")");
                targetIndex = finalMatchIdx;
            }
        }
        
        // This second pass counts paragraphs exactly as the first pass does: only paragraphs
        // directly in each cell, row by row and cell by cell. Paragraphs inside a nested table are
        // not counted. If no index matches, nothing is edited and only an error is logged.
        int paragraphIndexForTable = 0;
        for (XWPFTableRow row : table.getRows()) {
            for (XWPFTableCell cell : row.getTableCells()) {
                for (IBodyElement cellElement : cell.getBodyElements()) {
                    if (cellElement instanceof XWPFParagraph) {
                        if (paragraphIndexForTable == targetIndex) {
                            if (enableLog) {
                                IntLogWriter.logIntMessage(paragraphIndexForTable, "processTextEditInTable: ✓ found target paragraph at index ", TAG);
                                XWPFParagraph paragraph = (XWPFParagraph) cellElement;
                                StringBuilder sb = new StringBuilder();
                                for (XWPFRun run : paragraph.getRuns()) {
                                    if(run == null || run.text() == null){
                                        continue;
                                    }
                                    sb.append(run.text());
                                }
                                Log.w("BugTrace", "processTextEditInTable: selected para[" + paragraphIndexForTable + "] text='" + sb + "' runsSize="+paragraph.getRuns().size());
                            }
                            processTextEditInParagraph((XWPFParagraph) cellElement, editOp);
                            return;
                        }
                        paragraphIndexForTable++;
                    }
                }
            }
        }
        if (enableLog) Log.e(TAG, "processTextEditInTable: ✗ target paragraph NOT FOUND - searched " + paragraphIndexForTable + " paragraphs, targetIndex=" + targetIndex);
    }

    /**
     * 清理多余的 run，优先删除无文本的尾部 run；若仍不足，则从头部谨慎移除以匹配期望数量。
     * @return 删除的 run 数量
     */
    private int purgeExtraRuns(XWPFParagraph paragraph, int expectedRuns) {
        if (paragraph == null || expectedRuns < 0) return 0;
        int removed = 0;
        try {
            // 预先读取段落文本（忽略异常）
            paragraph.getText();
        } catch (Throwable ignore) {}
        int current = paragraph.getRuns().size();
        // With expectedRuns negative, or already at or below the count, nothing is removed and 0
        // is returned.
        if (current <= expectedRuns) return 0;
        int extra = current - expectedRuns;
        // 先删除末尾的空 run
        for (int i = paragraph.getRuns().size() - 1; i >= 0 && removed < extra; i--) {
            try {
                XWPFRun r = paragraph.getRuns().get(i);
                String t = r.text();
                if (t == null || t.isEmpty() || "\n".equals(t)) {
                    paragraph.removeRun(i);
                    removed++;
                }
            } catch (Throwable ignore) {}
        }
        // 仍不足，强制从头部删除余量（谨慎）
        int remain = paragraph.getRuns().size() - expectedRuns;
        if (remain > 0) {
            if (enableLog) {
                StringBuilder victims = new StringBuilder();
                try {
                    int show = Math.min(remain, 5);
                    for (int i = 0; i < show; i++) {
                        String t = paragraph.getRuns().get(i).text();
                        victims.append("[").append(i).append("]='").append(t == null ? "null" : t.replace("\n", "\\n")).append("' ");
                    }
                } catch (Throwable ignore) {}
                Log.w("BugTrace", "purgeExtraRuns: STAGE-2 FORCE remove " + remain + " run(s) from head, expectedCount=" + expectedRuns + ", currentRuns=" + paragraph.getRuns().size() + ", victims=" + victims);
            }
            for (int i = 0; i < remain; i++) {
                try {
                    paragraph.removeRun(0);
                    removed++;
                } catch (Throwable ignore) {}
            }
        }
        return removed;
    }

    // ==================== w:br 元素操作工具方法 ====================

    /**
     * 移除 run 下的所有 w:br 软换行元素
     * 通过遍历 CTR XML 子节点删除 CTBr 元素
     */
    private void removeAllBrElements(XWPFRun run) {
        var ctr = run.getCTR();
        if (ctr == null) return;
        
        // 收集所有 CTBr 对象
        java.util.List<org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr> brList = new java.util.ArrayList<>();
        org.apache.xmlbeans.XmlCursor cursor = ctr.newCursor();
        try {
            if (cursor.toFirstChild()) {
                do {
                    Object obj = cursor.getObject();
                    if (obj instanceof org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr) {
                        brList.add((org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr) obj);
                    }
                } while (cursor.toNextSibling());
            }
        } finally {
            cursor.dispose();
        }
        
        // 删除所有 CTBr
        for (org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr br : brList) {
            org.apache.xmlbeans.XmlCursor brCursor = br.newCursor();
            brCursor.removeXml();
            brCursor.dispose();
        }
    }

    /**
     * 移除 run 的高亮颜色属性
     */
    private void removeHighlightColor(XWPFRun run) {
        // Both w:highlight and run shading w:shd are cleared, so any shading background goes too.
        // Errors are logged and not rethrown. The success log ignores enableLog.
        if (run == null || run.getCTR() == null) return;
        try {
            org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr rPr = run.getCTR().getRPr();
            if (rPr != null) {
                boolean removed = false;
                
                // 移除 w:highlight 元素
                if (rPr.isSetHighlight()) {
                    rPr.unsetHighlight();
                    removed = true;
                }
                
                // 移除 w:shd 元素
                if (rPr.isSetShd()) {
                    rPr.unsetShd();
                    removed = true;
                }
                
                if (removed) {
                    Log.d(TAG, "removeHighlightColor: successfully removed highlight/shd");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "removeHighlightColor: failed to remove highlight color", e);
        }
    }

    /**
     * 通过 beforeText 锚点定位 w:br 位置
     * 
     * @return 实际删除的 w:br 数量
     */
    private int removeSoftBreaksByAnchor(XWPFParagraph paragraph, java.util.List<XWPFRun> runs, 
                                          EditOperation editOp, int healedBrCount) {
        String beforeText = editOp.beforeText;
        if (beforeText == null || beforeText.isEmpty()) {
            return 0;
        }
        
        // 规范化 beforeText
        String normalizedBefore = normalizeText(beforeText);
        normalizedBefore = normalizedBefore.replace("\r\n", "\n").replace("\r", "\n");
        
        // 去除尾部的 \n
        while (normalizedBefore.endsWith("\n")) {
            normalizedBefore = SystemListUtilsDelegate.delegateSubstringTrim(1, 0, normalizedBefore); // 仅 trim 尾部 \n
        }
        
        // 取最后一行作为锚点
        int lastNewline = normalizedBefore.lastIndexOf('\n');
        if (lastNewline >= 0) {
            normalizedBefore = normalizedBefore.substring(lastNewline + 1);
        }
        
        if (normalizedBefore.isEmpty()) {
            return 0;
        }
        
        // 构建当前段落文本
        StringBuilder fullTextBuilder = new StringBuilder();
        for (XWPFRun run : runs) {
            String text = run.text();
            if (text != null) {
                fullTextBuilder.append(text);
            }
        }
        String fullText = normalizeText(fullTextBuilder.toString());
        fullText = fullText.replace("\r\n", "\n").replace("\r", "\n");
        
        // 查找锚点位置
        int anchorPos = fullText.indexOf(normalizedBefore);
        if (anchorPos < 0) {
            if (enableLog) Log.w(TAG, "removeSoftBreaksByAnchor: beforeText anchor not found");
            return 0;
        }
        
        // 计算需要删除 w:br 的起始位置（锚点后的位置）
        int targetBrStart = anchorPos + normalizedBefore.length();
        if (enableLog) Log.d(TAG, "removeSoftBreaksByAnchor: anchor found at " + anchorPos + ", target break starts at " + targetBrStart);
        
        // 遍历 runs，找到目标位置并删除 w:br
        int deleted = 0;
        long currentPos = 0;
        
        // Positions count only w:t text plus one for each w:br that is kept. A removed w:br does
        // not advance currentPos, so consecutive breaks just after the anchor all land at the same
        // position and fall inside the window. Example: anchor "Bc" found at 0 gives targetBrStart
        // 2. With healedBrCount 2, the two w:br after "Bc" are both seen at position 2 and
        // removed. If healedBrCount is 0 or less, nothing is removed.
        for (int i = 0; i < runs.size() && deleted < healedBrCount; i++) {
            XWPFRun run = runs.get(i);
            org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR ctr = run.getCTR();
            if (ctr == null) continue;
            
            org.apache.xmlbeans.XmlCursor cursor = ctr.newCursor();
            try {
                if (cursor.toFirstChild()) {
                    do {
                        Object obj = cursor.getObject();
                        if (obj instanceof org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText) {
                            String text = ((org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText) obj).getStringValue();
                            if (text != null) {
                                currentPos += text.length();
                            }
                        } else if (obj instanceof org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr) {
                            // 在目标位置之后的 w:br 需要删除
                            if (currentPos >= targetBrStart && currentPos < targetBrStart + healedBrCount) {
                                cursor.removeXml();
                                deleted++;
                            } else {
                                currentPos++;
                            }
                        }
                    } while (cursor.toNextSibling());
                }
            } finally {
                cursor.dispose();
            }
        }
        
        if (enableLog) Log.d(TAG, "removeSoftBreaksByAnchor: removed " + deleted + "/" + healedBrCount + " <w:br/>");
        return deleted;
    }

    /**
     * 在指定的元素索引范围内搜索段落
     *
     * @param bodyElements 所有body元素
     * @param searchText 要搜索的文本
     * @param editOp 编辑操作，用于fingerprint和afterText比对
     * @param startIdx 搜索起始位置（索引）
     * @param endIdx 搜索结束位置（索引，不含）
     * @return 找到的段落匹配结果，如果未找到则返回null
     */
    private ParagraphMatch searchParagraphInRange(List<IBodyElement> bodyElements,
                                                   String searchText,
                                                   EditOperation editOp,
                                                   int startIdx, int endIdx) {
        // 计算到startIdx的累积文本长度
        long cumulativeLength = 0;
        for (int i = 0; i < startIdx && i < bodyElements.size(); i++) {
            IBodyElement elem = bodyElements.get(i);
            if (elem instanceof XWPFParagraph) {
                XWPFParagraph para = (XWPFParagraph) elem;
                cumulativeLength += getParagraphTextLength(para) + 1;  // +1 for paragraph break
            }
        }

        java.util.List<ParagraphMatch> matchedParagraphs = new java.util.ArrayList<>();
        java.util.List<Long> matchedOffsets = new java.util.ArrayList<>();

        // 在该范围内搜索
        for (int i = startIdx; i < endIdx && i < bodyElements.size(); i++) {
            IBodyElement elem = bodyElements.get(i);
            if (elem == null) continue;

            if (elem instanceof XWPFParagraph) {
                XWPFParagraph para = (XWPFParagraph) elem;
                String paraText = getParagraphText(para);

                // 规范化：统一换行符为 \n 再移除
                String normalizedParaText = paraText.replace("\r\n", "\n").replace("\r", "").replace("\n", "");

                long paraOffset = cumulativeLength;
                long paraLen = paraText.length();

                if (normalizedParaText.contains(searchText)) {
                    int pos = normalizedParaText.indexOf(searchText);
                    if (validateSubstringMatch(normalizedParaText, searchText, pos, i)) {
                        // 如果searchText位于段落末尾，改为匹配其后的下一个段落
                        if (searchText.length() + pos == normalizedParaText.length() &&
                            editOp != null && (editOp.editType == 0x4001 || editOp.editType == 0x4000)) {
                            int scanIdx = i + 1;
                            boolean foundNext = false;
                            while (scanIdx < bodyElements.size()) {
                                IBodyElement nextElem = bodyElements.get(scanIdx);
                                if (nextElem instanceof XWPFParagraph) {
                                    XWPFParagraph nextPara = (XWPFParagraph) nextElem;
                                    matchedParagraphs.add(new ParagraphMatch(scanIdx, paraOffset + paraLen + 1, nextPara));
                                    matchedOffsets.add(paraOffset);
                                    foundNext = true;
                                    break;
                                } else if (nextElem instanceof XWPFTable) {
                                    break;
                                }
                                scanIdx++;
                            }
                            if (foundNext) {
                                cumulativeLength = paraOffset + paraLen + 1;
                                continue;
                            }
                            // 找不到下一个段落时跳过
                            cumulativeLength = paraOffset + paraLen + 1;
                            continue;
                        }

                        matchedParagraphs.add(new ParagraphMatch(i, paraOffset, para));
                        matchedOffsets.add(paraOffset);
                    }
                }

                // 计算累积偏移（移过这个段落）
                cumulativeLength = paraOffset + paraLen + 1;
            } else if (elem instanceof XWPFTable) {
                // 表格不计入偏移
            }
        }

        // 如果找到多个段落，尝试用 fingerprint 或 afterText 消歧
        if (matchedParagraphs.isEmpty()) {
            return null;  // 未找到
        } else if (matchedParagraphs.size() == 1) {
            if (enableLog) Log.w(TAG, "searchParagraphInRange: ✓ FOUND unique match at para[" + matchedParagraphs.get(0).paragraphIndex + "]");
            return matchedParagraphs.get(0);
        } else {
            if (enableLog) Log.w(TAG, "searchParagraphInRange: found " + matchedParagraphs.size() + " candidate paragraphs, using fingerprint to disambiguate");

            // 尝试用 fingerprint 消歧
            long expectedFingerprint = editOp != null ? editOp.fingerprint : 0L;
            if (expectedFingerprint != 0) {
                for (int j = 0; j < matchedParagraphs.size(); j++) {
                    ParagraphMatch match = matchedParagraphs.get(j);
                    long poiFp = computePOIParagraphFingerprint(bodyElements, match.paragraphIndex);
                    if (poiFp == expectedFingerprint) {
                        if (enableLog) Log.w(TAG, "searchParagraphInRange: ✓✓ fingerprint match at para[" + match.paragraphIndex + "] (fingerprint=" + poiFp + ")");
                        return match;
                    }
                }
                if (enableLog) Log.d(TAG, "searchParagraphInRange: no fingerprint match, falling back to first candidate");
            }

            // 回退：使用 afterText 消歧
            if (editOp != null && editOp.afterText != null && !editOp.afterText.trim().isEmpty()) {
                String expectedAfterText = editOp.afterText.replace("\r\n", "\n").replace("\r", "").replace("\n", "");
                for (int j = 0; j < matchedParagraphs.size(); j++) {
                    ParagraphMatch match = matchedParagraphs.get(j);
                    int paraIdx = match.paragraphIndex;
                    if (paraIdx < 0 || paraIdx >= bodyElements.size()) continue;
                    IBodyElement elem = bodyElements.get(paraIdx);
                    if (!(elem instanceof XWPFParagraph)) continue;
                    XWPFParagraph para = (XWPFParagraph) elem;
                    String paraText = getParagraphText(para);
                    String normalizedParaText = paraText.replace("\r\n", "\n").replace("\r", "").replace("\n", "");
                    int pos = normalizedParaText.indexOf(searchText);
                    int afterSearchEnd = pos + searchText.length();
                    if (pos >= 0 && afterSearchEnd <= normalizedParaText.length()) {
                        String afterPart = normalizedParaText.substring(afterSearchEnd);
                        // Either string may be a prefix of the other, so a shorter remainder or a
                        // shorter afterText still counts. An empty remainder matches any
                        // afterText.
                        if (afterPart.startsWith(expectedAfterText) || expectedAfterText.startsWith(afterPart)) {
                            if (enableLog) Log.w(TAG, "searchParagraphInRange: ✓ afterText matched candidate para[" + paraIdx + "]");
                            return match;
                        }
                    }
                }
                if (enableLog) Log.d(TAG, "searchParagraphInRange: afterText disambiguation also failed, using first candidate");
            }

            // 默认：返回第一个候选
            if (enableLog) Log.w(TAG, "searchParagraphInRange: returning first candidate at para[" + matchedParagraphs.get(0).paragraphIndex + "]");
            return matchedParagraphs.get(0);
        }
    }

    /**
     * 移除字符串中被 isSkippableAnchorMarker 判定为可跳过的字符
     */
    private static String stripLineBreaks(String text) {
        // A null input returns an empty string. When no character is skippable, the same instance
        // is returned without copying.
        if (text == null || text.isEmpty()) return text != null ? text : "";
        
        boolean hasBreak = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (isSkippableAnchorMarker(ch)) {
                hasBreak = true;
                break;
            }
        }
        
        if (!hasBreak) return text;
        
        // 使用 StringBuilder 手动过滤
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!isSkippableAnchorMarker(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * 将RGB颜色转换为POI字体使用的HEX格式（RRGGBB）
     * 从ARGB格式中提取RGB部分并转换为大写HEX字符串
     *
     * @param argbColor ARGB格式的颜色值
     * @return HEX格式的RGB颜色字符串，如 "FF0000"
     */
    private String toPoiHexColor(int argbColor) {
        // The alpha byte is dropped, and the result is padded to six uppercase hex digits. For
        // example, 0x80FF8000 gives "FF8000", and 0x000000FF gives "0000FF".
        int rgb = argbColor & 0xFFFFFF;
        return String.format("%06X", rgb);
    }
}
