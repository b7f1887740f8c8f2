package com.google.android.spw.edit.wp;

import app.edit.EditOperation;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHighlightColor;

@SuppressWarnings({"CallToPrintStackTrace", "StatementWithEmptyBody"})
public class DocumentSaveManager {

    private static final String TAG;
    private final boolean enableLog;

    /**
     * 计算 run 中 <w:br/> 元素（CTBr）的个数：遍历 run 内所有 XML 子元素
     */
    private int countBrElements(XWPFRun run) {
        // Only direct children of the run's XML are checked, so breaks nested deeper are not
        // counted.
        org.apache.xmlbeans.XmlTokenSource ctr = run.getCTR();
        if (ctr == null) return 0;
        int brCount = 0;
        org.apache.xmlbeans.XmlCursor cursor = ctr.newCursor();
        try {
            if (cursor.toFirstChild()) {
                do {
                    Object obj = cursor.getObject();
                    if (obj instanceof CTBr) {
                        brCount++;
                    }
                } while (cursor.toNextSibling());
            }
        } finally {
            // The cursor is released in finally so that it is freed even if walking the children
            // throws.
            cursor.dispose();
        }
        return brCount;
    }

    /**
     * 插入前删除文本：临时把删除终点设为 起点 + text 长度，执行删除后恢复原终点
     *
     * @return 删除后段落的 run 列表
     */
    private List<XWPFRun> deleteTextBeforeInsert(XWPFParagraph paragraph, EditOperation op, List<XWPFRun> runs) {
        // The op is changed in place so the shared delete routines see a range of exactly
        // text.length() chars from the start. The original end is put back afterwards because the
        // caller still reads op after this returns.
        long savedEnd = op.selectEndOffset;
        op.selectEndOffset = op.selectStartOffset + op.text.length();
        if (isSoftBreakDeletion(op)) {
            processSoftBreakDelete(paragraph, runs, op);
        } else {
            processDeleteText(paragraph, runs, op);
        }
        op.selectEndOffset = savedEnd;
        // The runs are read again from the paragraph, since the delete may have removed runs and
        // the list passed in may no longer match it.
        return paragraph.getRuns();
    }

    /**
     * 保留段落前 charsToDelete 个字符，删除其后的全部内容
     */
    private void deleteTextFromEnd(XWPFParagraph paragraph, long charsToDelete) {
        try {
            List<XWPFRun> runs = paragraph.getRuns();
            if (runs.isEmpty()) return;

            List<Integer> runsToDelete = new ArrayList<>();
            long runOffset = 0; // run 在段落中的起始偏移

            for (int i = 0; i < runs.size(); i++) {
                XWPFRun run = runs.get(i);

                // 处理图片/图形 run：
                // drawing/picture 内部不含文本字符，但在有效字符坐标系中占 1 个"字符"位置。
                // 若 run 的起点偏移已达到保留长度，整个 run 标记删除；否则保留。
                if (isDrawingOrPictureRun(run)) {
                    // A drawing that starts exactly at the keep length is removed too, because it
                    // would take the first position past the kept prefix.
                    if (runOffset >= charsToDelete) {
                        // 起点在保留区之后：删除此 drawing run（整 run 删除）
                        runsToDelete.add(i);
                    }
                    // drawing/picture 占 1 个字符坐标
                    runOffset += 1;
                    continue;
                }

                String runText = run.text();
                if (runText == null) runText = "";
                long runLength = runText.length();

                long runEnd = runOffset + runLength;

                // Example: runs "abc", "de", "fg" with charsToDelete 4 have offsets 0, 3, 5. "abc"
                // stays, "de" is cut to "d" and "fg" is removed. With charsToDelete 0 every run is
                // removed.
                if (runOffset >= charsToDelete) {
                    // 此 run 完全在保留区之后：标记删除
                    runsToDelete.add(i);
                } else if (runEnd > charsToDelete) {
                    // 此 run 跨越了保留边界：截断其文本，保留前缀
                    String truncated = runText.substring(0, (int) (charsToDelete - runOffset));
                    run.setText(truncated, 0);
                }
                runOffset += runLength;
            }

            // 倒序移除 run（避免索引偏移）
            for (int i = runsToDelete.size() - 1; i >= 0; i--) {
                paragraph.removeRun(runsToDelete.get(i));
            }
        } catch (Exception e) {
            // Errors are only logged. A truncation already applied stays in place even if a later
            // removal fails.
            Log.e(TAG, "deleteTextFromEnd: error", e);
        }
    }

    /**
     * 从段落文本开头解析列表序号
     *
     * @param text 段落文本
     * @return 识别到的序号数字（1, 2, 3...），null 表示未识别
     * <p>
     * 支持的序号格式：
     * - 数字. 文本    (如 "1. 第一条"、"10. 第十条")
     * - 数字、文本    (顿号分隔，如 "1、第一条")
     * - 全角数字．文本 (全角点，如 "１．第一条")
     */
    private Integer extractListNumberFromParagraphHead(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            int len = text.length();
            // 1. 跳过开头可能存在的空格/制表
            int head = 0;
            while (head < len && Character.isWhitespace(text.charAt(head))) head++;
            // 2. 从头扫描连续数字串 [head, digitEnd)
            int digitEnd = head;
            while (digitEnd < len && Character.isDigit(text.charAt(digitEnd))) digitEnd++;
            // Example: "  12. item" gives 12, while "a1. x" gives null because digits must follow
            // the leading whitespace directly. Character.isDigit also accepts full-width digits,
            // and Integer.parseInt reads those too.
            if (digitEnd <= head) return null;
            // 3. 数字后的字符必须是标点
            if (digitEnd >= len) return null;
            char punc = text.charAt(digitEnd);
            if (punc != '.' && punc != '、' && punc != '．') return null;
            // 4. 解析数字串
            return Integer.parseInt(text.substring(head, digitEnd));
        } catch (Exception e) {
            // A digit run too long for an int makes parseInt throw, and that ends up as null here.
            return null;
        }
    }

    /**
     * 从文本**末尾**解析列表序号
     *
     * @param beforeText 段落内锚点前的文本（可能含末尾空格）
     * @return 识别到的序号数字，null 表示未识别
     *
     * 向后扫描规则：
     * 1. 跳过末尾空白
     * 2. 此时末尾必须是标点 '.' / '、' / '．'
     * 3. 从标点向前吃掉连续数字，得到序号值
     *
     * 区别于 extractListNumberFromParagraphHead（正方向扫描）。
     */
    private Integer extractListNumberFromBeforeText(String beforeText) {
        if (beforeText == null || beforeText.isEmpty()) return null;
        try {
            int len = beforeText.length();
            int endPos = len - 1;
            // 1. 跳过末尾可能存在的空格/制表
            while (endPos >= 0 && Character.isWhitespace(beforeText.charAt(endPos))) endPos--;
            if (endPos < 0) return null;
            // 2. 末尾必须是标点
            char last = beforeText.charAt(endPos);
            if (last != '.' && last != '、' && last != '．') return null;
            // 3. 从标点向前吃掉连续数字
            int numStart = endPos - 1;
            while (numStart >= 0 && Character.isDigit(beforeText.charAt(numStart))) numStart--;
            // This steps forward onto the first digit. If no digit came before the mark, numStart
            // equals endPos and the check below returns null.
            numStart++;
            // 4. 解析
            if (numStart >= endPos) return null;
            String numStr = beforeText.substring(numStart, endPos);
            // Example: "see item 3.  " gives 3, and "v2." gives 2, since only the digits right
            // before the mark are read.
            return Integer.parseInt(numStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 从 fullText 中找所有 query 匹配（允许重叠），返回每个匹配的起始位置。
     */
    private List<Integer> findAllMatches(String fullText, String query) {
        List<Integer> results = new ArrayList<>();
        // Null input or an empty query gives an empty list; an empty query would otherwise match
        // at every index.
        if (fullText == null || query == null || query.isEmpty()) return results;
        int start = 0;
        while (start < fullText.length()) {
            int p = fullText.indexOf(query, start);
            if (p < 0) break;
            results.add(p);
            // Matches may overlap: "aaa" with query "aa" yields [0, 1].
            start = p + 1; // 允许重叠：下一次从 p+1 重新找
        }
        return results;
    }

    /**
     * 在完整文本中查找已删除部分的结束位置（选择最佳匹配）
     *
     * @param poiText      当前段落的完整文本
     * @param deletedPart  被删除的部分
     * @param expectedPos  预期的位置（用于选择最接近的匹配）
     * @return 找到返回结束位置，未找到返回-1
     */
    private int findBestMatchEndPosition(String poiText, String deletedPart, long expectedPos) {
        // 1. 验证输入有效性
        if (poiText == null || deletedPart == null || deletedPart.isEmpty()) {
            if (enableLog) {
                Log.v(TAG, "findBestMatchEndPosition: invalid input - poiText=" +
                        (poiText != null ? "not null" : "null") +
                        ", deletedPart=" + (deletedPart != null ? "not null" : "null"));
            }
            return -1;
        }

        if (enableLog) {
            Log.d(TAG, "findBestMatchEndPosition: searching for deletedPart (length=" +
                    deletedPart.length() + ") in poiText (length=" + poiText.length() + ")");
            // 打印详细的字符串内容以便调试
            Log.d(TAG, "findBestMatchEndPosition: deletedPart='" +
                    deletedPart.replace("\n", "\\n") + "'");
            Log.d(TAG, "findBestMatchEndPosition: poiText='" +
                    poiText.replace("\n", "\\n") + "'");
        }

        // 2. 快速检查：poiText是否以deletedPart开头（前缀匹配）
        if (enableLog) {
            Log.d(TAG, "findBestMatchEndPosition: checking prefix match - " +
                    "poiText starts with deletedPart? " + poiText.startsWith(deletedPart));
            
            // 详细对比
            if (!poiText.startsWith(deletedPart) && poiText.length() >= deletedPart.length()) {
                for (int i = 0; i < Math.min(deletedPart.length(), poiText.length()); i++) {
                    if (poiText.charAt(i) != deletedPart.charAt(i)) {
                        Log.w(TAG, "findBestMatchEndPosition: ⚠️ First mismatch at index " + i + 
                                " - poi[" + i + "]='" + (int)poiText.charAt(i) + "' (" + poiText.charAt(i) + ")" +
                                ", deleted[" + i + "]='" + (int)deletedPart.charAt(i) + "' (" + deletedPart.charAt(i) + ")");
                        break;
                    }
                }
            }
        }

        if (poiText.startsWith(deletedPart)) {
            // Every position this method returns is an end position, one past the last matched
            // char, counted in poiText.
            int endPos = deletedPart.length();
            if (enableLog) {
                Log.d(TAG, "findBestMatchEndPosition: ✓ found exact prefix match, endPos=" + endPos);
            }
            return endPos;
        }

        // 3. 提取末尾最多10个字符作为特征串
        int tailLength = Math.min(10, deletedPart.length());
        // Example: for deletedPart "hello world" the tail is "ello world".
        String tail = deletedPart.substring(deletedPart.length() - tailLength);

        if (enableLog) {
            Log.d(TAG, "findBestMatchEndPosition: searching for tail (length=" + tailLength + "): '" +
                    tail.replace("\n", "\\n") + "'");
        }

        // 4. 在 poiText 中查找所有匹配的结束位置
        List<Integer> matchPositions = new ArrayList<>();
        int searchFrom = 0;
        while (true) {
            searchFrom = poiText.indexOf(tail, searchFrom);
            if (searchFrom < 0) break;
            matchPositions.add(searchFrom + tail.length());
            searchFrom += 1; // 继续搜索下一个匹配
        }

        // 5. 如果没有匹配，尝试更短的特征串
        if (matchPositions.isEmpty()) {
            // Retries stop at length 3, so a deletedPart of 3 chars or fewer gets no retry. Each
            // shorter tail replaces the previous list of matches.
            for (int shorterTailLength = tailLength - 1; shorterTailLength >= 3; shorterTailLength--) {
                String shorterTail = deletedPart.substring(deletedPart.length() - shorterTailLength);
                searchFrom = 0;
                matchPositions.clear();

                while (true) {
                    searchFrom = poiText.indexOf(shorterTail, searchFrom);
                    if (searchFrom < 0) break;
                    matchPositions.add(searchFrom + shorterTail.length());
                    searchFrom += 1;
                }

                if (!matchPositions.isEmpty()) {
                    // 选择最接近预期位置的匹配
                    long minDiff = Math.abs(matchPositions.get(0) - expectedPos);
                    int bestPos = matchPositions.get(0);
                    for (int pos : matchPositions) {
                        long diff = Math.abs(pos - expectedPos);
                        // The comparison is strict, so on equal distance the earliest match wins.
                        if (diff < minDiff) {
                            minDiff = diff;
                            bestPos = pos;
                        }
                    }
                    if (enableLog) {
                        Log.d(TAG, "findBestMatchEndPosition: found " + matchPositions.size() +
                                " shorter tail (len=" + shorterTailLength + ") matches, " +
                                "selected best at pos=" + bestPos +
                                " (closest to expected=" + expectedPos + ", diff=" + minDiff + ")");
                    }
                    return bestPos;
                }
            }

            if (enableLog) {
                Log.w(TAG, "findBestMatchEndPosition: no match found for deletedPart in poiText");
            }
            return -1;
        }

        // 6. 选择最接近预期位置的匹配
        int bestPos = matchPositions.get(0);
        long minDifference = Math.abs(bestPos - expectedPos);
        for (int pos : matchPositions) {
            long difference = Math.abs(pos - expectedPos);
            // The comparison is strict, so on equal distance the earliest match wins.
            if (difference < minDifference) {
                minDifference = difference;
                bestPos = pos;
            }
        }

        if (enableLog) {
            Log.d(TAG, "findBestMatchEndPosition: found " + matchPositions.size() +
                    " tail matches, selected best at pos=" + bestPos + " (closest to expected=" +
                    expectedPos + ", diff=" + minDifference + ")");
        }
        return bestPos;
    }

    /**
     * 根据RGB颜色查找最接近的STHighlightColor枚举
     * 
     * @param rgb RGB颜色值（格式：0xRRGGBB，高位忽略）
     * @return 最接近的STHighlightColor枚举值，默认为YELLOW
     */
    private STHighlightColor.Enum findClosestHighlightColor(int rgb) {
        // STHighlightColor标准颜色映射
        int[][] colorTable = {
            {0xFFFF00, STHighlightColor.INT_YELLOW},      // 黄色
            {0x00FF00, STHighlightColor.INT_GREEN},       // 绿色
            {0x00FFFF, STHighlightColor.INT_CYAN},        // 青色
            {0xFF00FF, STHighlightColor.INT_MAGENTA},     // 玫红色
            {0x0000FF, STHighlightColor.INT_BLUE},        // 蓝色
            {0xFF0000, STHighlightColor.INT_RED},         // 红色
            {0x000080, STHighlightColor.INT_DARK_BLUE},   // 深蓝色
            {0x008080, STHighlightColor.INT_DARK_CYAN},   // 深青色
            {0x008000, STHighlightColor.INT_DARK_GREEN},  // 深绿色
            {0x800080, STHighlightColor.INT_DARK_MAGENTA}, // 深玫红色
            {0x800000, STHighlightColor.INT_DARK_RED},    // 深红色
            {0x808000, STHighlightColor.INT_DARK_YELLOW}, // 深黄色
            {0x808080, STHighlightColor.INT_DARK_GRAY},   // 深灰色
            {0xC0C0C0, STHighlightColor.INT_LIGHT_GRAY},  // 浅灰色
            {0x000000, STHighlightColor.INT_BLACK},       // 黑色
        };
        
        // 提取RGB值（忽略alpha）
        int r = (rgb >> 16) & 0xFF;
        // Only the low 24 bits are read, so any alpha byte in rgb has no effect.
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        
        // 计算颜色距离，找出最接近的颜色
        double minDistance = Double.MAX_VALUE;
        // The first table entry always beats MAX_VALUE, so this default is always replaced.
        STHighlightColor.Enum closestColor = STHighlightColor.YELLOW; // 默认黄色
        
        for (int[] colorEntry : colorTable) {
            int targetRgb = colorEntry[0];
            int intValue = colorEntry[1];
            
            // 提取目标颜色的RGB分量
            int tr = (targetRgb >> 16) & 0xFF;
            int tg = (targetRgb >> 8) & 0xFF;
            int tb = targetRgb & 0xFF;
            
            // 计算欧几里得距离
            double distance = Math.sqrt(
                Math.pow(r - tr, 2) + 
                Math.pow(g - tg, 2) + 
                Math.pow(b - tb, 2)
            );
            
            // The match uses Euclidean distance over RGB, and on a tie the earlier table entry
            // wins. Example: 0x7F7F7F is about 1.7 from 0x808080 and maps to DARK_GRAY.
            if (distance < minDistance) {
                minDistance = distance;
                closestColor = STHighlightColor.Enum.forInt(intValue);
            }
        }
        
        Log.d(TAG, "findClosestHighlightColor: mapped color 0x" + 
              Integer.toHexString(rgb) + " to " + closestColor);
        return closestColor;
    }

    /**
     * 在段落中根据锚点查找插入位置
     *
     * @param paragraph 段落对象
     * @param runs      段落中的run列表
     * @param op        编辑操作
     * @return 插入位置索引，未找到返回-1
     */
    private int findInsertPositionByAnchor(XWPFParagraph paragraph, List<XWPFRun> runs, EditOperation op) {
        // 1. 合并段落中所有有效文本（drawing/picture 以对象替换字符占位 1 字符）
        StringBuilder fullText = new StringBuilder();
        // Each drawing or picture run becomes one U+FFFC char, so offsets here use the same
        // coordinates as deleteTextFromEnd, where such a run also counts as one character.
        for (XWPFRun run : runs) {
            if (isDrawingOrPictureRun(run)) {
                fullText.append('\ufffc');
                continue;
            }
            String t = run.text();
            if (t != null) fullText.append(t);
        }
        String text = fullText.toString();

        // 2. 尝试通过段落内容查找anchor
        int position = findInsertPositionInText(text, op);

        if (position >= 0) {
            if (enableLog) {
                Log.d(TAG, "findInsertPositionByAnchor: ✓ FOUND position=" + position + " in current paragraph");
            }
            return position;
        }

        // 2.5 光标在段落开头时（selectStartOffset == paragraphStartOffset），强制返回 0，避免 redirect 到上一段
        if (op.selectStartOffset == op.paragraphStartOffset) {
            if (enableLog) {
                Log.w(TAG, "findInsertPositionByAnchor: cursor at paragraphStart → force return 0 " +
                  "(avoid wrong redirect to prev paragraph end), selStart=" + op.selectStartOffset +
                        ", paraStart=" + op.paragraphStartOffset + ", fullTextLen=" + text.length());
            }
            return 0;
        }

        // 3. 如果没找到，尝试在上一段落中查找
        if (enableLog) {
            Log.w(TAG, "findInsertPositionByAnchor: NOT FOUND in current paragraph, trying with previous paragraph");
        }

        int prevParaPosition = findInsertPositionWithPreviousParagraph(paragraph, text, op);
        if (prevParaPosition >= 0) {
            return prevParaPosition;
        }
        // 检查特殊标记 Integer.MAX_VALUE：返回当前段落末尾
        if (prevParaPosition == Integer.MAX_VALUE) {
            if (enableLog) {
                Log.w(TAG, "findInsertPositionByAnchor: detected SPECIAL_MARKER, should insert at previous paragraph end, " +
                        "returning current paragraph end position=" + text.length());
            }
            return text.length();
        }

        // 4. 如果都找不到，使用fallback策略：结合 beforeText/afterText 进行验证和修正
        // 计算WPS指定的offset位置
        long fallbackPos = op.selectStartOffset - op.paragraphStartOffset;
        // The offset difference is a long; this range check keeps the int cast below from
        // wrapping.
        if (fallbackPos >= Integer.MIN_VALUE && fallbackPos <= Integer.MAX_VALUE) {
            int wpsOffset = (int) fallbackPos;
            String beforeText = op.beforeText;
            String afterText = op.afterText;

            // 1. 首先验证WPS offset是否合理
            boolean isReasonable = false;
            // This is also the hint for the nearest-match searches below, even when the offset was
            // out of range or negative.
            int adjustedPosition = wpsOffset;

            // An in-range offset is accepted unless the tail check disproves it. With empty text
            // only offset 0 passes, and with text of 3 chars or fewer no check is made at all.
            if (wpsOffset >= 0 && wpsOffset <= text.length()) {
                // WPS offset在有效范围内，验证beforeText（无法验证时视为合理）
                isReasonable = true;
                if (beforeText != null && !beforeText.isEmpty() && !text.isEmpty()) {
                    if (text.length() > 3) {
                        // 在text中查找beforeText的尾部
                        int verifyLen = Math.min(3, beforeText.length());
                        String beforeTail = beforeText.substring(beforeText.length() - verifyLen);
                        // This only tests whether the tail appears anywhere in the paragraph, not
                        // whether it sits just before wpsOffset. So it catches a wrong paragraph,
                        // not a wrong offset.
                        isReasonable = text.contains(beforeTail);

                        if (!isReasonable) {
                            if (enableLog) {
                                Log.w(TAG, "findInsertPositionByAnchor: beforeText tail '" + beforeTail +
                                        "' not found in fullText (likely wrong POI paragraph)");
                                // 【调试】判断是否是"原始文本不匹配但规范化后能匹配"的字符差异
                                try {
                                    // Diagnostic only: the result never changes isReasonable, and
                                    // any failure here is swallowed.
                                    String nFull = normalizeText(text);
                                    String nBT = normalizeText(beforeTail);
                                    if (nFull.contains(nBT) && !text.contains(beforeTail)) {
                                        Log.w("BugTrace", "findInsertPositionByAnchor: beforeTail MISS but NORMALIZED hit. " +
                                                "rawTail.len=" + beforeTail.length() + ", nTail.len=" + nBT.length() +
                                                " → char-normalize gap suspected here (fullText/beforeTail not passing normalizeText)");
                                    }
                                } catch (Throwable ignored) {}
                            }
                        }
                    }
                }
            } else {
                if (enableLog) {
                    Log.w(TAG, "findInsertPositionByAnchor: fallback position " + wpsOffset +
                            " out of range [0, " + text.length() + "]");
                }
            }

            // 2. 如果WPS offset不合理，使用beforeText/afterText智能定位
            if (!isReasonable) {
                if (enableLog) {
                    Log.w(TAG, "findInsertPositionByAnchor: ⚠️ Using INTELLIGENT FALLBACK");
                    Log.w(TAG, "findInsertPositionByAnchor: ⚠️ WARNING - found WRONG POI paragraph!");
                    Log.w(TAG, "findInsertPositionByAnchor: WPS offset may not sync with POI document structure");
                }

                // 尝试使用beforeText定位（首选）
                if (beforeText != null && !beforeText.isEmpty() && !text.isEmpty()) {
                    // 方法1：使用beforeText的最后部分（优先方案）
                    int beforeTailLen = Math.min(5, beforeText.length());
                    // 从指定长度到最小长度（1）尽量匹配
                    for (int tryLen = beforeTailLen; tryLen >= 1; tryLen--) {
                        String beforeTail = beforeText.substring(beforeText.length() - tryLen);
                        // 使用"最接近 hintPosition"匹配策略：在文本中选离 hint 最近的出现
                        int idx = indexOfNearHint(text, beforeTail, adjustedPosition);
                        if (idx >= 0) {
                            int insertAfterBefore = idx + beforeTail.length();
                            if (enableLog) {
                                StringBuilder msg = new StringBuilder();
                                msg.append("findInsertPositionByAnchor: ✓ found beforeText tail (len=").append(tryLen).append(") '");
                                msg.append(beforeTail.replace("\n", "\\n"));
                                msg.append("' at position ").append(idx);
                                msg.append(", inserting after it at position=").append(insertAfterBefore);
                                msg.append(" (hintPosition=").append(adjustedPosition).append(")");
                                Log.w(TAG, msg.toString());
                            }
                            return insertAfterBefore;
                        }
                    }
                }

                // 方法2：使用afterText的开始部分（备选方案）
                if (afterText != null && !afterText.isEmpty() && !text.isEmpty()) {
                    // 去除afterText开头的空格/换行，查找匹配部分
                    String afterTrimmed = afterText.replaceAll("^[\\s\\n]+", "");
                    if (!afterTrimmed.isEmpty()) {
                        // 尝试从不同长度查找afterText开头部分
                        int afterHeadLen = Math.min(5, afterTrimmed.length());
                        // 从指定长度到最小长度（1）尽量匹配
                        for (int tryLen = afterHeadLen; tryLen >= 1; tryLen--) {
                            String afterHead = afterTrimmed.substring(0, tryLen);
                            // 使用"最接近 hintPosition"匹配策略（同上）
                            int idx = indexOfNearHint(text, afterHead, adjustedPosition);
                            if (idx >= 0) {
                                if (enableLog) {
                                    StringBuilder msg = new StringBuilder();
                                    msg.append("findInsertPositionByAnchor: ✓ found afterText head (len=").append(tryLen).append(") '");
                                    msg.append(afterHead.replace("\n", "\\n"));
                                    msg.append("' at position ").append(idx).append(" (hintPosition=").append(adjustedPosition).append(")");
                                    Log.w(TAG, msg.toString());
                                }
                                return idx;
                            }
                        }
                    }
                }

                // 如果两种方法都找不到anchor
                if (enableLog) {
                    Log.e(TAG, "findInsertPositionByAnchor: ✗ FAILED to locate insert position!");
                    Log.e(TAG, "findInsertPositionByAnchor: beforeText='" +
                            (beforeText != null ? beforeText.substring(Math.max(0, beforeText.length() - 20)) : "null") + "'");
                    Log.e(TAG, "findInsertPositionByAnchor: afterText='" +
                            (afterText != null ? afterText.substring(0, Math.min(20, afterText.length())) : "null") + "'");
                    Log.e(TAG, "findInsertPositionByAnchor: fullText='" + text + "'");
                    Log.e(TAG, "findInsertPositionByAnchor: ⚠️ This insert operation may be SKIPPED or inserted at wrong position");
                }
                // -1 tells the caller that no position was found.
                adjustedPosition = -1;
            }

            if (enableLog) {
                StringBuilder msg = new StringBuilder();
                msg.append("findInsertPositionByAnchor: using fallback offset position=").append(adjustedPosition);
                msg.append(" (selectStartOffset=").append(op.selectStartOffset);
                msg.append(", paragraphStartOffset=").append(op.paragraphStartOffset);
                msg.append(", fullTextLength=").append(text.length()).append(")");
                Log.v(TAG, msg.toString());
            }

            return adjustedPosition;
        }

        Log.w(TAG, "findInsertPositionByAnchor: fallbackPosition overflow, value=" + fallbackPos);
        return -1;
    }

}
