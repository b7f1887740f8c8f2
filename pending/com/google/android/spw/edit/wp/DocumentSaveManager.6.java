package com.google.android.spw.edit.wp;

import android.util.Log;
import editing.EditOperation;
import java.util.ArrayList;
import java.util.List;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * The delete step below maps an EditOperation's removed text onto the runs of a POI XWPF
 * paragraph.
 */
public class DocumentSaveManager {

    private static final String TAG;
    private final boolean enableLog;

    /**
     * 匹配删除文本操作（包含截取词与删除文本逻辑）。
     *
     * @param p                POI 段落
     * @param runs             段落的 Runs（为 null、为空或全为空 run 时不做删除）
     * @param op               操作对象
     */
    private void processDeleteText(XWPFParagraph p, List<XWPFRun> runs,
                                   EditOperation op) {
        // Order matters here. The paragraph text is read and matched before any run is edited, so
        // every position refers to the unedited runs. Matching tries these steps in turn:
        // before/after anchors, an end-of-paragraph check, a direct search for deletedText, a
        // prefix+suffix search, then a context or afterText correction. The range is then clamped
        // and applied run by run.
        if (enableLog) {
            String deletedText = op.getDeletedText();
            Log.w("BugTrace",
                    "processDeleteText: ENTRY range=[" + op.getSelectStart() + "," + op.getSelectEnd() +
                            "], deletedText.len=" + (deletedText == null ? -1 : deletedText.length()) +
                            ", paragraphStart=" + op.getParagraphStart());
        }

        // Selection positions are absolute; subtracting paragraphStart makes them
        // paragraph-relative. Example: selectStart 105, selectEnd 108 and paragraphStart 100 give
        // [5, 8).
        long selectStart = op.getSelectStart();
        long selectEnd = op.getSelectEnd();
        long paragraphStart = op.getParagraphStart();

        // 范围检查：段内偏移必须在 int 范围内
        long startOffset = selectStart - paragraphStart;
        long endOffset = selectEnd - paragraphStart;
        // The offsets are differences of long positions and are cast to int below. Out-of-range
        // values stop the delete with no change instead of wrapping around.
        if (startOffset < Integer.MIN_VALUE || startOffset > Integer.MAX_VALUE ||
                endOffset < Integer.MIN_VALUE || endOffset > Integer.MAX_VALUE) {
            Log.e(TAG, "processDeleteText: offset overflow, deleteStart=" + startOffset +
                    ", deleteEnd=" + endOffset);
            return;
        }

        int deleteStart = (int) startOffset;
        int deleteEnd = (int) endOffset;
        // 按偏移计算出的原始起点，后续查找都以它为提示位置
        int expectedDeleteStart = deleteStart;

        // 段落是否含有非空文本或图片/绘图 Run
        boolean hasContentRun = false;
        if (runs != null) {
            for (XWPFRun r : runs) {
                if (r == null) {
                    continue;
                }
                String t = r.text();
                // && binds tighter than ||, so a run counts when it has non-empty text or is a
                // picture or drawing.
                if (t != null && !t.isEmpty() || isDrawingOrPictureRun(r)) {
                    hasContentRun = true;
                    break;
                }
            }
        }

        // An empty paragraph is never changed, whether the offsets look valid or not; both
        // branches only log and return.
        if (!hasContentRun) {
            if (enableLog) {
                Log.w(TAG, "processDeleteText: EMPTY_PARA deleteStart=" + deleteStart + " deleteEnd=" + deleteEnd +
                        " runsSize=" + (runs != null ? runs.size() : -1));
                Log.w(TAG, "processDeleteText: WARNING - paragraph is EMPTY or has no runs!");
                Log.w(TAG, "processDeleteText: paragraphStartOffset=" + paragraphStart + 
                        ", selectStartOffset=" + selectStart + ", selectEndOffset=" + selectEnd);
                Log.w(TAG, "processDeleteText: calculated deleteStart=" + deleteStart + ", deleteEnd=" + deleteEnd);
            }
            // 如果 deleteStart >= 0 且 deleteEnd > deleteStart，说明偏移量是有效的
            // 但可能是 POI 的段落查找算法有误，找到了错误的段落
            if (deleteStart >= 0 && deleteEnd > deleteStart) {
                if (enableLog) {
                    Log.w(TAG, "processDeleteText: Empty paragraph but offset valid, need to re-find correct paragraph");
                    Log.w(TAG, "processDeleteText: This usually means POI paragraph lookup found wrong paragraph (empty one)");
                }
                return;
            }
            // 如果 deleteStart < 0 或 deleteEnd <= deleteStart，说明偏移量无效
            if (enableLog) {
                Log.w(TAG, "processDeleteText: ⚠️ Empty paragraph and invalid offset, nothing to delete");
            }
            return;
        }

        if (enableLog) {
            Log.w(TAG, "processDeleteText: NOT_EMPTY runsSize=" + runs.size() + " deleteStart=" + deleteStart +
                    " deleteEnd=" + deleteEnd);
        }

        // ★ 在修改runs之前，先获取段落全文并进行精确匹配
        String deletedText = op.getDeletedText();
        // Without deletedText no text matching happens, and the raw offsets are used as they are.
        if (deletedText != null && !deletedText.isEmpty()) {
            // 获取段落全文
            StringBuilder paraTextBuilder = new StringBuilder();
            for (XWPFRun r : runs) {
                // 图片/绘图 Run 以占位符 U+FFFC 计入 paraText
                if (isDrawingOrPictureRun(r)) {
                    // Each picture or drawing run adds exactly one U+FFFC. This matches the
                    // one-character width it gets in paragraphLength and in the run walk below, so
                    // indices found in paraText line up with run positions.
                    paraTextBuilder.append('\uFFFC');
                    continue;
                }
                String t = r.text();
                if (t != null) {
                    paraTextBuilder.append(t);
                }
            }
            String paraText = normalizeText(paraTextBuilder.toString());
            // Both paraText and deletedText get the same normalization and line-break folding
            // before any comparison.
            paraText = paraText.replace("\r\n", "\n").replace("\r", "\n");
            deletedText = normalizeText(deletedText);
            deletedText = deletedText.replace("\r\n", "\n").replace("\r", "\n");
            
            // ★ 详细日志：记录POI的段落文本和要删除的文本
            if (enableLog) {
                Log.w(TAG, "processDeleteText: ===== DELETE TEXT MATCHING =====");
                Log.w(TAG, "processDeleteText: POI paragraph text (length=" + paraText.length() + "): '" + paraText.replace("\n", "\\n") + "'");
                Log.w(TAG, "processDeleteText: deletedText (length=" + deletedText.length() + "): '" + deletedText.replace("\n", "\\n") + "'");
                Log.w(TAG, "processDeleteText: offset calculation: deleteStart=" + deleteStart + ", deleteEnd=" + deleteEnd);
            }
            
            // 方法1：优先使用beforeText + afterText的上下文来定位删除范围
            // 因为offset计算可能不准确，使用前后文可以更准确地定位要删除的位置
            boolean usedAnchorMethod = false;
            String beforeTextRaw = op.getBeforeText();
            String afterTextRaw = op.getAfterText();
            
            if (beforeTextRaw != null && !beforeTextRaw.isEmpty() &&
                    afterTextRaw != null && !afterTextRaw.isEmpty()) {
                String beforeText = normalizeText(beforeTextRaw);
                beforeText = beforeText.replace("\r\n", "\n").replace("\r", "\n");
                String afterText = normalizeText(afterTextRaw);
                afterText = afterText.replace("\r\n", "\n").replace("\r", "\n");
                
                // 取beforeText的最后10个字符和afterText的前10个字符
                int beforeLen = Math.min(10, beforeText.length());
                int afterLen = Math.min(10, afterText.length());
                String beforeTail = beforeText.substring(Math.max(0, beforeText.length() - beforeLen));
                String afterHead = afterText.substring(0, Math.min(afterLen, afterText.length()));
                
                // 先根据 deleteStart 粗定位锚点，避免重复一致片段误伤
                int beforeIdx = indexOfNearHint(paraText, beforeTail, Math.max(0, deleteStart - beforeTail.length()));
                if (beforeIdx >= 0) {
                    int hintedDeleteStart = beforeIdx + beforeTail.length();
                    // 在 beforeTail 后寻找 afterHead 作为结束锚点，且必须不早于 hintedDeleteStart
                    int afterIdx = paraText.indexOf(afterHead, hintedDeleteStart);
                    // indexOf from hintedDeleteStart returns either -1 or a value of at least
                    // hintedDeleteStart, so this only rejects the not-found case. An equal value
                    // gives an empty range.
                    if (afterIdx >= hintedDeleteStart) {
                        int foundDeleteStart = hintedDeleteStart;
                        int foundDeleteEnd = afterIdx;
                        // ★ 锚点区间文本 vs deletedText 对账，不一致则放弃 ANCHOR1
                        if (deletedText != null && !deletedText.isEmpty()) {
                            // This compares deletedText.length() characters starting at the anchor
                            // start, not the span between the anchors. When that span would run
                            // past the end of paraText, the anchors are accepted without a content
                            // check.
                            int anchorSpanEnd = foundDeleteStart + deletedText.length();
                            if (anchorSpanEnd <= paraText.length()) {
                                String anchorText = paraText.substring(foundDeleteStart, anchorSpanEnd);
                                if (!anchorText.equals(deletedText)) {
                                    if (enableLog) {
                                        Log.w("BugTrace",
                                                "processDeleteText: ANCHOR1 content-check FAIL anchorAt='" +
                                                        anchorText.replace("\n", "\\n") + "' expected='" +
                                                        deletedText.replace("\n", "\\n") + "' -> reset to Fallback1");
                                    }
                                    // On a mismatch the range falls back to the raw offset plus
                                    // deletedText's length, and usedAnchorMethod stays false, so
                                    // the later steps still try to match.
                                    foundDeleteStart = expectedDeleteStart;
                                    foundDeleteEnd = expectedDeleteStart + deletedText.length();
                                    usedAnchorMethod = false;
                                } else {
                                    usedAnchorMethod = true;
                                }
                            } else {
                                usedAnchorMethod = true;
                            }
                        } else {
                            usedAnchorMethod = true;
                        }
                        if (enableLog) {
                            Log.w("BugTrace",
                                    "processDeleteText: ✓ Found by ANCHOR - beforeText='" + beforeTail.replace("\n", "\\n") +
                                            "', afterText='" + afterHead.replace("\n", "\\n") + "'");
                            Log.w("BugTrace",
                                    "processDeleteText: deleteStart=" + foundDeleteStart + ", deleteEnd=" + foundDeleteEnd +
                                            ", would delete: '" + paraText.substring(foundDeleteStart, Math.min(foundDeleteEnd, paraText.length())).replace("\n", "\\n") + "'");
                            Log.w("BugTrace",
                                    "processDeleteText: expectedDeleteStart=" + expectedDeleteStart + ", beforeIndex=" + beforeIdx);
                        }
                        // 设定范围；锚点校验失败时由后续步骤继续匹配
                        deleteStart = foundDeleteStart;
                        deleteEnd = foundDeleteEnd;
                    }
                }
            }
            
            // 方法2：在偏移量附近直接匹配deletedText（但不要立即跳过后续验证和末尾情况处理）
            boolean matchedText = usedAnchorMethod; // 如果方法1成功，直接标记为匹配
            
            // 句尾情况优先判定（避免误命中段内重复）
            if (!matchedText) {
                // 若afterText为空或以换行起始，且段落以 (beforeTail + deletedText) 结尾，则按句尾处理
                String afterRaw = op.getAfterText();
                // The end-of-paragraph case applies when nothing follows, or when what follows
                // starts a new line. It tests the raw afterText, not the normalized one.
                if (afterRaw == null || afterRaw.isEmpty() || afterRaw.charAt(0) == '\n' || afterRaw.charAt(0) == '\r') {
                    String beforeRaw = op.getBeforeText();
                    if (beforeRaw != null && !beforeRaw.isEmpty()) {
                        String bt = normalizeText(beforeRaw).replace("\r", "\n");
                        int btTail = Math.min(10, bt.length());
                        String beforeTailTry = bt.substring(bt.length() - btTail);
                        String expectEnd = beforeTailTry + deletedText;
                        // Example: paraText "abc foo", beforeTail "abc " and deletedText "foo"
                        // give deleteEnd 7 and deleteStart 4.
                        if (paraText.endsWith(expectEnd)) {
                            deleteEnd = paraText.length();
                            deleteStart = deleteEnd - deletedText.length();
                            matchedText = true;
                        }
                    }
                }
            }

            // 如果前后文方法未能精确匹配，再尝试在偏移附近直接匹配（作为补充校验，非强约束）
            int foundDeleteStart = -1;
            int foundDeleteEnd = -1;
            if (!matchedText && deletedText != null && !deletedText.isEmpty()) {
                // 使用封装的“向后匹配”，从 deleteStart 附近开始，防止命中段首的重复片段
                int found = indexOfNearHint(paraText, deletedText, Math.max(0, expectedDeleteStart));
                if (found >= 0) {
                    foundDeleteStart = found;
                    foundDeleteEnd = deletedText.length() + foundDeleteStart;
                    matchedText = true;
                    if (enableLog) {
                        Log.w(TAG, "processDeleteText: ✓ Found exact match at index " + found + 
                                " (expectedDeleteStart=" + expectedDeleteStart + ")");
                        Log.w(TAG, "processDeleteText: using deletedText match - deleteStart=" + foundDeleteStart +
                                ", deleteEnd=" + foundDeleteEnd);
                    }
                    deleteStart = foundDeleteStart;
                    deleteEnd = foundDeleteEnd;
                } else {
                    // 尝试用 deletedText 的前缀+后缀做部分匹配
                    int prefixLen = Math.min(20, deletedText.length());
                    int suffixLen = Math.min(20, deletedText.length());
                    if (prefixLen + suffixLen <= deletedText.length()) {
                        String prefix = deletedText.substring(0, prefixLen);
                        String suffix = deletedText.substring(deletedText.length() - suffixLen);
                        int prefixIdx = indexOfNearHint(paraText, prefix, Math.max(0, expectedDeleteStart));
                        // This looks for the last suffix starting no later than the expected end
                        // plus 10. If there is none, it takes the suffix's last occurrence
                        // anywhere in the paragraph.
                        int suffixIdx = paraText.lastIndexOf(suffix,
                                Math.min(paraText.length(), deletedText.length() + expectedDeleteStart + 10));
                        if (suffixIdx < 0) {
                            suffixIdx = paraText.lastIndexOf(suffix);
                        }
                        if (prefixIdx >= 0 && suffixIdx >= prefixIdx) {
                            int partialEnd = suffixLen + suffixIdx;
                            if (partialEnd <= paraText.length()) {
                                // 先采用部分匹配范围；长度比例不符时仍按未匹配继续校正
                                deleteStart = prefixIdx;
                                deleteEnd = partialEnd;
                                double span = partialEnd - prefixIdx;
                                if (span >= deletedText.length() * 0.8 && span <= deletedText.length() * 1.2) {
                                    if (enableLog) {
                                        Log.w(TAG, "processDeleteText: ✓ Found partial match using prefix+suffix");
                                        Log.w(TAG, "processDeleteText: prefix='" + prefix.replace("\n", "\\n") +
                                                "' at index " + prefixIdx);
                                        Log.w(TAG, "processDeleteText: suffix='" + suffix.replace("\n", "\\n") +
                                                "' at index " + suffixIdx);
                                        Log.w(TAG, "processDeleteText: using partial match - deleteStart=" +
                                                prefixIdx + ", deleteEnd=" + partialEnd);
                                    }
                                    matchedText = true;
                                }
                            }
                        }
                    }
                }
            }

            if (!matchedText && deletedText != null && !deletedText.isEmpty()) {
                if (enableLog) {
                    Log.w(TAG, "processDeleteText: ✗ deletedText NOT found in POI paragraph!");
                    Log.w(TAG, "processDeleteText: ⚠️ WARNING - using offset calculation may be INCORRECT!");
                    Log.w(TAG, "processDeleteText: ⚠️ This happens when POI text segmentation differs from memory model!");
                    // 记录不匹配位置
                    if (paraText.length() < deletedText.length()) {
                        Log.w(TAG, "processDeleteText: ⚠️ POI text is shorter than deletedText!");
                    } else {
                        boolean contains = paraText.contains(deletedText.substring(0, Math.min(5, deletedText.length())));
                        if (contains) {
                            for (int i = 0; i < deletedText.length() && i < 20; i++) {
                                if (i < paraText.length() && paraText.charAt(i) != deletedText.charAt(i)) {
                                    Log.w(TAG, "processDeleteText: ⚠️ First mismatch at position " + i + ": POI='" + paraText.charAt(i) + "' vs deleted='" + deletedText.charAt(i) + "'");
                                    break;
                                }
                            }
                        } else {
                            Log.w(TAG, "processDeleteText: ⚠️ POI text doesn't contain first 5 chars of deletedText!");
                        }
                    }
                }
                
                // ★ 如果deletedText在POI段落中未找到，尝试使用beforeText+afterText的上下文精确计算删除范围
                beforeTextRaw = op.getBeforeText();
                afterTextRaw = op.getAfterText();
                boolean usedContextMethod = false;
                
                if (beforeTextRaw != null && !beforeTextRaw.isEmpty() &&
                        afterTextRaw != null && !afterTextRaw.isEmpty()) {
                    String beforeText = normalizeText(beforeTextRaw);
                    beforeText = beforeText.replace("\r\n", "\n").replace("\r", "\n");
                    String afterText = normalizeText(afterTextRaw);
                    afterText = afterText.replace("\r\n", "\n").replace("\r", "\n");
                    
                    // 取beforeText的最后10个字符和afterText的前10个字符
                    int beforeLen = Math.min(10, beforeText.length());
                    int afterLen = Math.min(10, afterText.length());
                    String beforeTail = beforeText.substring(Math.max(0, beforeText.length() - beforeLen));
                    String afterHead = afterText.substring(0, Math.min(afterLen, afterText.length()));
                    
                    // 在POI段落中查找beforeTail的位置（限定在偏移附近任意位置）
                    int beforeIdx = indexOfNearHint(paraText, beforeTail, Math.max(0, expectedDeleteStart - beforeTail.length()));
                    if (beforeIdx >= 0) {
                        // 找到beforeText，在beforeText之后查找afterText
                        int afterIdx = paraText.indexOf(afterHead, beforeIdx + beforeTail.length());
                        if (afterIdx >= beforeIdx + beforeTail.length()) {
                            // ★ 找到了！使用这个精确的位置
                            deleteStart = beforeIdx + beforeTail.length();
                            deleteEnd = afterIdx;  // ★ 关键：使用afterText的起始位置作为deleteEnd
                            usedContextMethod = true;
                            if (enableLog) {
                                Log.w(TAG, "processDeleteText: ===== USING BEFORETEXT+AFTERTEXT FOR CORRECTION =====");
                                Log.w(TAG, "processDeleteText: beforeText='" + beforeTail.replace("\n", "\\n") + 
                                        "', afterText='" + afterHead.replace("\n", "\\n") + "'");
                                Log.w(TAG, "processDeleteText: deleteStart=" + deleteStart + ", deleteEnd=" + deleteEnd);
                                if (deleteEnd > deleteStart && deleteEnd <= paraText.length()) {
                                    Log.w(TAG, "processDeleteText: would delete: '" + 
                                            paraText.substring(deleteStart, deleteEnd).replace("\n", "\\n") + "'");
                                }
                                Log.w(TAG, "processDeleteText: ===== END BEFORETEXT+AFTERTEXT CORRECTION =====");
                            }
                        }
                    }
                }
                
                if (!usedContextMethod) {
                    // ★ 降级方案：如果beforeText+afterText也未找到，尝试只使用afterText来校正（如果可用）
                    if (afterTextRaw != null && !afterTextRaw.isEmpty()) {
                        String afterText = normalizeText(afterTextRaw);
                        afterText = afterText.replace("\r\n", "\n").replace("\r", "\n");
                        // 限定在 deleteStart 附近查找 afterText，避免全局最后一次出现误伤
                        int afterIdx = indexOfNearHint(paraText, afterText, Math.max(0, expectedDeleteStart));
                        if (afterIdx >= 0) {
                            // 找到afterText，使用它来校正deleteStart和deleteEnd
                            int correctedDeleteStart = Math.max(0, afterIdx - deletedText.length());
                            if (enableLog) {
                                Log.w(TAG, "processDeleteText: ===== USING AFTERTEXT FOR CORRECTION =====");
                                Log.w(TAG, "processDeleteText: afterText: '" + afterText.replace("\n", "\\n") + "'");
                                Log.w(TAG, "processDeleteText: found afterText at index " + afterIdx);
                                Log.w(TAG, "processDeleteText: OLD deleteStart=" + deleteStart + ", deleteEnd=" + deleteEnd);
                                Log.w(TAG, "processDeleteText: NEW deleteStart=" + correctedDeleteStart + ", deleteEnd=" + afterIdx);
                                Log.w(TAG, "processDeleteText: ===== END AFTERTEXT CORRECTION =====");
                            }
                            deleteEnd = afterIdx;
                            deleteStart = correctedDeleteStart;
                        } else if (enableLog) {
                            Log.w(TAG, "processDeleteText: ⚠️ afterText also not found in POI paragraph");
                            Log.w(TAG, "processDeleteText: ⚠️ Falling back to offset calculation (may be incorrect)");
                        }
                    } else if (enableLog) {
                        Log.w(TAG, "processDeleteText: ⚠️ No afterText available for correction");
                        Log.w(TAG, "processDeleteText: ⚠️ Falling back to offset calculation (may be incorrect)");
                    }
                }
            }

            // ★ 验证：检查最终范围内的文本是否与 deletedText 一致
            if (enableLog) {
                Log.w(TAG, "processDeleteText: ===== END MATCHING =====");
                // 尝试从计算的范围获取文本，验证是否合理
                if (deleteStart >= 0 && deleteEnd > deleteStart && deleteEnd <= paraText.length()) {
                    String calculatedText = paraText.substring(deleteStart, deleteEnd);
                    if (!calculatedText.equals(deletedText)) {
                        Log.w(TAG, "processDeleteText: ⚠️ WARNING - would delete text doesn't match deletedText!");
                        Log.w(TAG, "processDeleteText: would delete (length=" + calculatedText.length() + "): '" + 
                                calculatedText.replace("\n", "\\n") + "'");
                        Log.w(TAG, "processDeleteText: expected delete (length=" + deletedText.length() + "): '" + 
                                deletedText.replace("\n", "\\n") + "'");
                        // ★ 如果计算的文本长度接近deletedText长度，尝试调整deleteEnd
                        if (Math.abs(calculatedText.length() - deletedText.length()) <= 5) {
                            int adjustedEnd = deleteStart + deletedText.length();
                            if (adjustedEnd <= paraText.length()) {
                                Log.w(TAG, "processDeleteText: ⚠️ Adjusting deleteEnd from " + deleteEnd + " to " + adjustedEnd + " based on deletedText length");
                                deleteEnd = adjustedEnd;
                            }
                        }
                    } else {
                        Log.w(TAG, "processDeleteText: ✓ Verified - would delete text matches deletedText perfectly");
                    }
                }
            }
            // 如果matchedText为true，deleteStart和deleteEnd已经被更新，继续执行删除逻辑
        }

        if (enableLog) {
            Log.d(TAG, "processDeleteText: FINAL deleteStart=" + deleteStart + ", deleteEnd=" + deleteEnd + ", runs.size=" + runs.size());
        }

        // 校正删除范围
        if (deleteStart < 0) {
            if (enableLog) {
                Log.w(TAG, "processDeleteText: deleteStart < 0, adjusting to 0");
            }
            deleteStart = 0;
        }
        // After clamping, an empty or reversed range deletes nothing.
        if (deleteStart >= deleteEnd) {
            if (enableLog) {
                Log.w(TAG, "processDeleteText: invalid delete range (start >= end)");
            }
            return;
        }
        // runs is non-null here, because a content run was found above.
        if (runs.isEmpty()) {
            if (enableLog) {
                Log.w(TAG, "processDeleteText: paragraph has no runs, nothing to delete");
            }
            return;
        }

        // 检查段落是否为空；图片/绘图 Run 计为 1 字符，避免被误判为空
        long paragraphLength = 0;
        // 检查所有 runs 是否都是空的
        boolean allRunsEmpty = true;
        // This uses the same width rule as the run walk below: a picture or drawing counts as 1
        // and text counts by its length. paragraphLength is therefore the end of the coordinate
        // range the walk covers.
        for (XWPFRun r : runs) {
            if (isDrawingOrPictureRun(r)) {
                // 只要存在图片 runs，就不是完全空，图片按 1 字符计
                paragraphLength += 1;
                allRunsEmpty = false;
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: drawing/picture run, counting as length=1" + (isFloatingDrawingRun(r) ? " [FLOATING]" : " [INLINE]"));
                }
                continue;
            }
            String text = r.text();
            if (text != null && !text.isEmpty()) {
                allRunsEmpty = false;
                paragraphLength += text.length();
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: run text='" + text + "', length=" + text.length());
                }
            }
        }
        if (allRunsEmpty) {
            if (enableLog) {
                Log.w(TAG, "processDeleteText: all runs are empty, nothing to delete");
            }
            return;
        }
        // A start at or past the end means the range lies wholly outside the paragraph.
        if (deleteStart >= paragraphLength) {
            if (enableLog) {
                Log.w(TAG, "processDeleteText: deleteStart beyond paragraph length, nothing to delete");
            }
            return;
        }
        if (deleteEnd > paragraphLength) {
            if (enableLog) {
                Log.d(TAG, "processDeleteText: adjusting deleteEnd from " + deleteEnd + " to " + paragraphLength);
            }
            // The cast cannot overflow: paragraphLength is smaller than deleteEnd, which is an
            // int.
            deleteEnd = (int) paragraphLength;
        }

        // 收集需要删除的 runs 索引
        List<Integer> runsToRemove = new ArrayList<>();
        boolean hasModified = false;

        // 遍历所有 runs，处理删除操作
        long currentPos = 0;
        for (int i = 0; i < runs.size(); i++) {
            XWPFRun r = runs.get(i);

            // 图片/绘图 Run 计为 1 字符（避免跳过之后 runs 的处理）
            if (isDrawingOrPictureRun(r)) {
                // A picture or drawing run that overlaps the range at all is removed whole; it is
                // never partly trimmed.
                long runStart = currentPos;
                long runEnd = runStart + 1;
                if (enableLog) {
                    boolean isFloating = isFloatingDrawingRun(r);
                    Log.d(TAG, "processDeleteText: run[" + i + "] is DRAWING/PICTURE" + (isFloating ? " [FLOATING/anchor]" : " [INLINE]") + ", range=[" + runStart + ", " + runEnd + "], deleteRange=[" + deleteStart + ", " + deleteEnd + "]");
                }
                currentPos = runEnd;

                if (runEnd <= deleteStart) {
                    continue;
                }
                if (runStart >= deleteEnd) {
                    break;
                }
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: MARKING drawing/picture run[" + i + "] for REMOVAL");
                }
                runsToRemove.add(i);
                hasModified = true;
                continue;
            }

            String text = r.text();
            if (text == null) {
                text = "";
            }
            // Empty runs have zero width, so skipping them leaves currentPos unchanged.
            if (text.isEmpty()) {
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: skipping empty run[" + i + "]");
                }
                continue;
            }

            // 计算 run 的范围（用 long 计算）
            long runStart = currentPos;
            long runEnd = runStart + text.length();
            if (enableLog) {
                Log.d(TAG, "processDeleteText: run[" + i + "] range=[" + runStart + ", " + runEnd + "], deleteRange=[" + deleteStart + ", " + deleteEnd + "]");
            }
            
            // 情况1：run完全在删除范围之前，跳过
            if (runEnd <= deleteStart) {
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: run[" + i + "] is before delete range");
                }
                // Runs wholly before the range advance here because they skip the shared advance
                // at the end of the loop.
                currentPos += text.length();
                continue;
            }

            // 情况2：run完全在删除范围之后，停止处理
            if (runStart >= deleteEnd) {
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: run[" + i + "] is after delete range, stopping");
                }
                // Runs are visited in order, so no later run can overlap the range and all of them
                // stay untouched.
                break;
            }

            // 情况3：run与删除范围有重叠
            boolean runCompletelyInRange = (runStart >= deleteStart && runEnd <= deleteEnd);
            boolean deleteRangeInRun = (runStart < deleteStart && runEnd > deleteEnd);
            boolean deleteStartInRun = (runStart >= deleteStart && runEnd > deleteEnd);
            boolean deleteEndInRun = (runStart < deleteStart && runEnd <= deleteEnd);

            if (runCompletelyInRange) {
                // 完全在删除范围内：标记为需要删除
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: run[" + i + "] is completely within delete range, marking for removal");
                }
                runsToRemove.add(i);
                hasModified = true;
            } else if (deleteRangeInRun) {
                // 删除范围在run内：需要分割run，在中间删除
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: delete range is within run[" + i + "], splitting");
                }

                // Example: run "abcdef" at position 10 with range [12,14) gives relative offsets 2
                // and 4 and leaves "abef".
                int relativeStart = (int) (deleteStart - runStart);
                int relativeEnd = (int) (deleteEnd - runStart);

                try {
                    String newText = text.substring(0, relativeStart) + text.substring(relativeEnd);
                    // setText at position 0 rewrites the run's text in place, so the run keeps its
                    // own formatting.
                    r.setText(newText, 0);
                    if (enableLog) {
                        Log.d(TAG, "processDeleteText: run[" + i + "] text changed from '" + text + "' to '" + newText + "'");
                    }
                    hasModified = true;
                } catch (Exception e) {
                    Log.e(TAG, "processDeleteText: error splitting run[" + i + "]", e);
                }
            } else if (deleteEndInRun) {
                // 删除范围的开始在run内：保留run开头到删除开始位置，删除其后部分
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: deleting end of run[" + i + "]");
                }

                // Example: run "abcdef" at position 10 with range [13,20) keeps "abc".
                int relativeEnd = (int) (deleteStart - runStart);

                try {
                    String newText = text.substring(0, relativeEnd);
                    r.setText(newText, 0);
                    if (enableLog) {
                        Log.d(TAG, "processDeleteText: run[" + i + "] text changed from '" + text + "' to '" + newText + "'");
                    }
                    hasModified = true;
                } catch (Exception e) {
                    Log.e(TAG, "processDeleteText: error truncating run[" + i + "]", e);
                }
            } else if (deleteStartInRun) {
                // 删除范围的结束在run内：删除run开头到删除结束位置，保留其后部分
                if (enableLog) {
                    Log.d(TAG, "processDeleteText: deleting start of run[" + i + "]");
                    Log.w(TAG, "processDeleteText: CASE 3 - delete start: run=[" + runStart + ", " + runEnd + "], delete=[" + deleteStart + ", " + deleteEnd + "]");
                    Log.w(TAG, "processDeleteText: deleteEnd=" + deleteEnd + ", runStart=" + runStart + ", deleteEnd - runStart=" + (deleteEnd - runStart));
                    Log.w(TAG, "processDeleteText: run text: '" + text.replace("\n", "\\n") + "' (length=" + text.length() + ")");
                    Log.w(TAG, "processDeleteText: will keep substring from index " + (deleteEnd - runStart) + " to end");
                }

                // Example: run "abcdef" at position 10 with range [8,12) gives 2 and keeps "cdef".
                int relativeStart = (int) (deleteEnd - runStart);
                String textBeforeTrim = text; // ★ 保存原始文本用于日志

                try {
                    // ★ 关键逻辑：从 deleteEnd 之后开始保留，删除 [deleteStart, deleteEnd) 的内容
                    // 保留部分：substring(relativeStart) 即从 deleteEnd 到 run 结束
                    String newText = text.substring(relativeStart);
                    r.setText(newText, 0);
                    if (enableLog) {
                        Log.w(TAG, "processDeleteText: run[" + i + "] text changed from '" + textBeforeTrim.replace("\n", "\\n") + "' to '" + newText.replace("\n", "\\n") + "'");
                        Log.w(TAG, "processDeleteText: Deleted " + relativeStart + " chars from start of run");
                    }
                    hasModified = true;
                } catch (Exception e) {
                    Log.e(TAG, "processDeleteText: error trimming run[" + i + "]", e);
                }
            }

            // Advance by the run's length before this edit, because text still holds the pre-edit
            // value. Later runs therefore stay in the same coordinates as deleteStart and
            // deleteEnd.
            currentPos += text.length();
        }

        // 删除标记的 runs（从后往前删除，避免索引变化）
        if (!runsToRemove.isEmpty()) {
            if (enableLog) {
                Log.d(TAG, "processDeleteText: removing " + runsToRemove.size() + " runs");
            }
            // runsToRemove is filled in ascending index order, so removing from the back keeps the
            // lower indices valid. The indices come from runs, so this relies on runs being in the
            // same order as the paragraph's own run list.
            for (int j = runsToRemove.size() - 1; j >= 0; j--) {
                int idx = runsToRemove.get(j);
                try {
                    p.removeRun(idx);
                    if (enableLog) {
                        Log.d(TAG, "processDeleteText: removed run[" + idx + "]");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "processDeleteText: error removing run[" + idx + "]", e);
                }
            }
        }

        // 如果段落现在为空，添加一个空 run
        if (p.getRuns().isEmpty()) {
            if (enableLog) {
                Log.d(TAG, "processDeleteText: paragraph is now empty, creating empty run");
            }
            XWPFRun newRun = p.createRun();
            newRun.setText("", 0);
        }

        // 记录删除结果
        if (!hasModified && runsToRemove.isEmpty()) {
            if (enableLog) {
                Log.w(TAG, "processDeleteText: FINAL_NO_MODIFY deleteStart=" + deleteStart + " deleteEnd=" + deleteEnd +
                        ", processDeleteText: no modifications made, delete operation may have failed");
            }
        } else {
            if (enableLog) {
                Log.w(TAG, "processDeleteText: FINAL_OK hasModified=" + hasModified + " runsRemoved=" + runsToRemove.size() + ", processDeleteText: delete operation completed successfully");
            }
        }
    }

}
