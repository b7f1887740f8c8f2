package com.google.android.spw.edit.wp;

import android.util.Log;
import java.util.List;

import app.edit.EditOperation;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * 文档保存管理器
 */
public class DocumentSaveManager {
    
    private static final String TAG;
    /**
     * Gates debug and warning output only; errors and the empty-body warning are always logged.
     */
    private final boolean enableLog;

    /**
     * Immutable result of a content search: which paragraph matched, the offset within it, and the
     * paragraph itself.
     */
    public static final class ParagraphMatch {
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
     * Returns an offset into the normalized text, not into fullText, just past the matched
     * beforeText, or -1. A beforeText suffix paired with an afterText prefix is tried first, then
     * beforeText alone. A null or empty beforeText always gives -1.
     */
    private int findInsertPositionInText(String fullText, EditOperation op) {
        String beforeText = op.beforeText;
        String afterText = op.afterText;
        if (enableLog) Log.d(TAG, "findInsertPositionInText: beforeText='" + (beforeText != null ? beforeText.replace("\n", "\\n") : "null") + "', afterText='" + (afterText != null ? afterText.replace("\n", "\\n") : "null") + "', fullTextLength=" + fullText.length() + ", fullText='" + fullText.replace("\n", "\\n") + "'");
        String normalizedFullText = normalizeText(fullText);
        String beforeAnchor = normalizeText(beforeText);
        String afterAnchor = normalizeText(afterText);
        if (enableLog && (!fullText.equals(normalizedFullText) || (beforeText != null && !beforeText.equals(beforeAnchor)) || (afterText != null && !afterText.equals(afterAnchor)))) {
            Log.d(TAG, "findInsertPositionInText: text normalization applied");
            Log.d(TAG, "  normalized fullText='" + normalizedFullText.replace("\n", "\\n") + "'");
            if (beforeText != null) Log.d(TAG, "  normalized beforeText='" + beforeAnchor.replace("\n", "\\n") + "'");
            if (afterText != null) Log.d(TAG, "  normalized afterText='" + afterAnchor.replace("\n", "\\n") + "'");
        }
        if (beforeAnchor != null && !beforeAnchor.isEmpty() && afterAnchor != null && !afterAnchor.isEmpty()) {
            // Trailing line breaks are dropped first so a beforeText ending in a paragraph break
            // still keeps its last text line, e.g. "foo\nbar baz\n" becomes "bar baz".
            String strippedBefore = beforeAnchor;
            while (strippedBefore.length() > 0) {
                char last = strippedBefore.charAt(strippedBefore.length() - 1);
                if (last == '\n' || last == '\r') {
                    strippedBefore = strippedBefore.substring(0, strippedBefore.length() - 1);
                } else {
                    break;
                }
            }
            // When beforeText spans several paragraphs, only the part after the last '\n' is used as anchor.
            int lastNewline = strippedBefore.lastIndexOf('\n');
            if (lastNewline >= 0 && lastNewline < strippedBefore.length() - 1) {
                String extracted = strippedBefore.substring(lastNewline + 1);
                if (enableLog) Log.d(TAG, "findInsertPositionInText: beforeText contains newlines, extracted last paragraph: '" + extracted.replace("\n", "\\n") + "'");
                strippedBefore = extracted;
            }
            if (enableLog && !strippedBefore.equals(beforeAnchor)) {
                Log.d(TAG, "findInsertPositionInText: stripped trailing newlines from beforeText: '" + beforeAnchor.replace("\n", "\\n") + "' -> '" + strippedBefore.replace("\n", "\\n") + "'");
            }

            // Leading whitespace, line breaks included, is skipped in afterText. An all-whitespace
            // afterText is kept whole, since trimming it would leave nothing to match.
            int afterLeadingWsCount = 0;
            for (int i = 0; i < afterAnchor.length(); i++) {
                char ch = afterAnchor.charAt(i);
                if (ch == '\n' || ch == '\r' || Character.isWhitespace(ch)) {
                    afterLeadingWsCount++;
                } else {
                    break;
                }
            }
            String trimmedAfterAnchor = afterAnchor;
            if (afterLeadingWsCount > 0 && afterLeadingWsCount < afterAnchor.length()) {
                trimmedAfterAnchor = afterAnchor.substring(afterLeadingWsCount);
                if (enableLog) Log.d(TAG, "findInsertPositionInText: afterText starts with " + afterLeadingWsCount + " whitespace chars, trimmed to: '" + trimmedAfterAnchor.replace("\n", "\\n") + "'");
            }
            // Longest pieces are tried first so the most specific pair wins: beforeText suffixes
            // of 15, 10, 8 and 5 chars, afterText prefixes of 10, 8, 5 and 3 chars. Short anchors
            // repeat a length, e.g. a 6-char beforeText gives 6, 6, 6, 5.
            int[] beforeLengths = {Math.min(15, strippedBefore.length()), Math.min(10, strippedBefore.length()), Math.min(8, strippedBefore.length()), Math.min(5, strippedBefore.length())};
            int[] afterLengths = {Math.min(10, trimmedAfterAnchor.length()), Math.min(8, trimmedAfterAnchor.length()), Math.min(5, trimmedAfterAnchor.length()), Math.min(3, trimmedAfterAnchor.length())};
            for (int bi = 0; bi < beforeLengths.length; bi++) {
                int len = beforeLengths[bi];
                if (len <= 0) continue;
                String anchor = strippedBefore.substring(strippedBefore.length() - len);
                for (int ai = 0; ai < afterLengths.length; ai++) {
                    int afterLen = afterLengths[ai];
                    if (afterLen <= 0) continue;
                    String afterAnchorPart = trimmedAfterAnchor.substring(0, afterLen);
                    java.util.List<Integer> matches = findAllMatches(normalizedFullText, anchor);
                    if (enableLog && !matches.isEmpty()) Log.d(TAG, "findInsertPositionInText: found " + matches.size() + " matches for beforeText[" + len + "]='" + anchor.replace("\n", "\\n") + "'");
                    for (int pos : matches) {
                        int insertPos = pos + anchor.length();
                        int checkLen = Math.min(10, normalizedFullText.length() - insertPos);
                        // The afterText piece only has to occur somewhere in the next 10 chars, so
                        // a short gap is tolerated. With afterLen 10 it must start right at
                        // insertPos. The first candidate that passes is returned.
                        if (checkLen > 0 && normalizedFullText.substring(insertPos, insertPos + checkLen).contains(afterAnchorPart)) {
                            if (enableLog) Log.w(TAG, "findInsertPositionInText: ✓✓ FOUND by COMBINED anchor - beforeText[" + len + "]='" + anchor.replace("\n", "\\n") + "', afterText[" + afterLen + "]='" + afterAnchorPart.replace("\n", "\\n") + "', insertPos=" + insertPos);
                            return insertPos;
                        }
                    }
                }
            }
            if (enableLog) Log.d(TAG, "findInsertPositionInText: combined anchor matching failed, trying beforeText only");
        }
        if (beforeAnchor != null && !beforeAnchor.isEmpty()) {
            String processedBefore = beforeAnchor;
            while (processedBefore.length() > 0) {
                char last = processedBefore.charAt(processedBefore.length() - 1);
                if (last == '\n' || last == '\r') {
                    processedBefore = processedBefore.substring(0, processedBefore.length() - 1);
                } else {
                    break;
                }
            }
            int lastNewline = processedBefore.lastIndexOf('\n');
            if (lastNewline >= 0 && lastNewline < processedBefore.length() - 1) {
                processedBefore = processedBefore.substring(lastNewline + 1);
                if (enableLog) {
                    Log.w(TAG, "findInsertPositionInText: beforeText contains newlines, using last paragraph only");
                    Log.w(TAG, "findInsertPositionInText: original beforeText='" + beforeAnchor.replace("\n", "\\n") + "'");
                    Log.w(TAG, "findInsertPositionInText: trimmed beforeText='" + processedBefore.replace("\n", "\\n") + "'");
                }
            }
            // Unlike the combined pass, the whole last line is tried first, then suffixes down to
            // 3 chars.
            int[] lengthsToTry = {processedBefore.length(), Math.min(15, processedBefore.length()), Math.min(10, processedBefore.length()), Math.min(8, processedBefore.length()), Math.min(5, processedBefore.length()), Math.min(3, processedBefore.length())};
            for (int len : lengthsToTry) {
                if (len > 0 && len <= processedBefore.length()) {
                    String anchor = processedBefore.substring(processedBefore.length() - len);
                    java.util.List<Integer> matches = findAllMatches(normalizedFullText, anchor);
                    if (enableLog && !matches.isEmpty()) {
                        Log.d(TAG, "findInsertPositionInText: found " + matches.size() + " matches for beforeText[" + len + "]='" + anchor.replace("\n", "\\n") + "'");
                    }
                    if (!matches.isEmpty()) {
                        // A single hit is accepted outright, even for a 3-char suffix, without
                        // looking at afterText.
                        if (matches.size() == 1) {
                            int pos = matches.get(0);
                            int insertPos = pos + anchor.length();
                            if (enableLog) Log.w(TAG, "findInsertPositionInText: ✓ FOUND unique match at position " + insertPos + " (beforeText[" + len + "] matched)");
                            return insertPos;
                        } else {
                            int bestScore = Integer.MIN_VALUE;
                            int bestPos = -1;
                            for (int pos : matches) {
                                int score = 0;
                                int insertPos = pos + anchor.length();
                                if (afterAnchor != null && !afterAnchor.isEmpty()) {
                                    int afterLeadingWsCount = 0;
                                    for (int ii = 0; ii < afterAnchor.length(); ii++) {
                                        char ch = afterAnchor.charAt(ii);
                                        if (ch == '\n' || ch == '\r' || Character.isWhitespace(ch)) afterLeadingWsCount++;
                                        else break;
                                    }
                                    String trimmedAfterAnchor = afterAnchor;
                                    if (afterLeadingWsCount > 0 && afterLeadingWsCount < afterAnchor.length()) trimmedAfterAnchor = afterAnchor.substring(afterLeadingWsCount);
                                    int checkLenOl = Math.min(15, normalizedFullText.length() - insertPos);
                                    if (checkLenOl > 0) {
                                        String contextAfter = normalizedFullText.substring(insertPos, insertPos + checkLenOl);
                                        int[] overlapAfterLengths = {Math.min(10, trimmedAfterAnchor.length()), Math.min(5, trimmedAfterAnchor.length()), Math.min(3, trimmedAfterAnchor.length())};
                                        for (int afterLen : overlapAfterLengths) {
                                            if (afterLen > 0) {
                                                String afterPart = trimmedAfterAnchor.substring(0, afterLen);
                                                if (contextAfter.contains(afterPart)) {
                                                    // Overlap scores 150, 125 or 115 for a 10, 5 or 3
                                                    // char afterText piece found within the next 15
                                                    // chars. The proximity bonus adds at most 50, so it
                                                    // can reorder candidates that overlap but never
                                                    // lifts one with no overlap above one that has it.
                                                    score = 100 + (afterLen * 5);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Candidates near the recorded position get a bonus
                                if (op.hintPos > 0) {
                                    long distance = Math.abs(insertPos - op.hintPos);
                                    if (distance < 50) score += (int) (50 - distance);
                                }
                                if (enableLog) Log.d(TAG, "findInsertPositionInText: candidate pos=" + insertPos + ", score=" + score);
                                // Strict greater-than keeps the earlier candidate when scores are
                                // equal.
                                if (score > bestScore) {
                                    bestScore = score;
                                    bestPos = insertPos;
                                }
                            }
                            if (bestPos >= 0) {
                                if (enableLog) Log.w(TAG, "findInsertPositionInText: ✓ SELECTED best match at position " + bestPos + " (score=" + bestScore + ", out of " + matches.size() + " candidates, beforeText[" + len + "] matched)");
                                return bestPos;
                            } else {
                                int pos = matches.get(0);
                                int insertPos = pos + anchor.length();
                                if (enableLog) Log.w(TAG, "findInsertPositionInText: ⚠ scoring failed, using first match at " + insertPos);
                                return insertPos;
                            }
                        }
                    }
                }
            }
            if (enableLog) Log.w(TAG, "findInsertPositionInText: beforeText anchor NOT FOUND in fullText");
            return -1;
        }
        return -1;
    }
    
    /**
     * 将上一段落与当前段落拼接后查找插入位置，
     * 返回当前段落内的位置，Integer.MAX_VALUE 表示上一段落末尾，-1 表示未找到
     */
    private int findInsertPositionWithPreviousParagraph(XWPFParagraph paragraph, String currentText, EditOperation op) {
        try {
            XWPFDocument doc = paragraph.getDocument();
            if (doc == null) return -1;
            
            java.util.List<org.apache.poi.xwpf.usermodel.IBodyElement> elements = doc.getBodyElements();
            int paraIdx = -1;
            for (int idx = 0; idx < elements.size(); idx++) {
                // The paragraph is located by identity, not equality.
                if (elements.get(idx) == paragraph) { paraIdx = idx; break; }
            }
            // Gives -1 when the paragraph is the first body element or is not in the body.
            if (paraIdx <= 0) return -1;
            
            org.apache.poi.xwpf.usermodel.IBodyElement prevElem = elements.get(paraIdx - 1);
            // A table or other non-paragraph element before it ends the attempt.
            if (!(prevElem instanceof XWPFParagraph)) return -1;
            
            XWPFParagraph prevPara = (XWPFParagraph) prevElem;
            StringBuilder prevText = new StringBuilder();
            for (XWPFRun run : prevPara.getRuns()) {
                String t = run.text();
                if (t != null) prevText.append(t);
            }
            
            // The "\n" separator puts the current paragraph at prevText.length() + 1. With
            // previous text "abc", combined offset 5 maps to 1 in the current paragraph.
            String combinedText = prevText.toString() + "\n" + currentText;
            if (enableLog) Log.d(TAG, "findInsertPositionWithPreviousParagraph: trying combined text, prevTextLen=" + prevText.length() + ", currentTextLen=" + currentText.length() + ", combinedTextLen=" + combinedText.length());
            
            int posInCombined = findInsertPositionInText(combinedText, op);
            if (posInCombined >= 0) {
                int currentParaStart = prevText.length() + 1;
                if (posInCombined >= currentParaStart) {
                    int posInCurrent = posInCombined - currentParaStart;
                    if (enableLog) Log.d(TAG, "findInsertPositionWithPreviousParagraph: FOUND in current paragraph, posInCombined=" + posInCombined + ", posInCurrent=" + posInCurrent);
                    return posInCurrent;
                } else if (posInCombined >= prevText.length() - 2 && posInCombined <= prevText.length() + 1) {
                    // Position is at or very near the end of the previous paragraph, or exactly at the '\n'.
                    if (enableLog) Log.w(TAG, "findInsertPositionWithPreviousParagraph: position is at previous paragraph END, posInCombined=" + posInCombined + ", prevTextLen=" + prevText.length() + ", returning SPECIAL_MARKER to insert at previous paragraph end");
                    return Integer.MAX_VALUE; // SPECIAL_MARKER: insert at end of previous paragraph
                } else {
                    // Earlier offsets in the previous paragraph, e.g. 0 with "abc", are left to
                    // the caller's fallback; offsets 1 to 3 there mean its end.
                    if (enableLog) Log.w(TAG, "findInsertPositionWithPreviousParagraph: position is in previous paragraph middle, posInCombined=" + posInCombined + ", returning -1 to use fallback");
                    return -1;
                }
            }
            return -1;
        } catch (Exception e) {
            // Any exception yields -1 and is logged even when enableLog is off.
            Log.e(TAG, "findInsertPositionWithPreviousParagraph: error", e);
            return -1;
        }
    }
    
    /**
     * 从插入位置向左找到第一个非空的Run
     */
    private XWPFRun findLeftStyleRun(List<XWPFRun> runs, int insertPos) {
        // Walks down from insertPos, which must be an index into runs, and returns the first
        // non-null run.
        if (runs == null || runs.isEmpty()) return null;
        
        // 从插入位置向左找样式
        for (int i = insertPos; i >= 0; i--) {
            XWPFRun run = runs.get(i);
            if (run != null) {
                return run;
            }
        }
        
        return null;
    }

    /**
     * 按文本内容查找段落：先在提示索引附近查找，再查找其余范围
     */
    private ParagraphMatch findPOIPositionByContent(org.apache.poi.xwpf.usermodel.XWPFDocument poiDocument,
                                                     EditOperation op) {
        if (poiDocument == null || op == null || op.beforeText == null || op.beforeText.isEmpty()) {
            return null;
        }

        // A whitespace-only beforeText would match almost anywhere, so content matching is
        // skipped.
        if (op.beforeText.trim().isEmpty()) {
            if (enableLog) Log.w(TAG, "findPOIPositionByContent: beforeText only contains whitespace, skipping content matching");
            return null;
        }

        String searchText = prepareSearchText(op.beforeText);
        if (searchText == null || searchText.isEmpty()) {
            if (enableLog) Log.w(TAG, "findPOIPositionByContent: normalized searchText is empty after removing newlines, skip content matching");
            return null;
        }

        if (enableLog) {
            Log.w(TAG, "findPOIPositionByContent: searching for paragraph containing '"
                + searchText.replace("\n", "\\n") + "' (length=" + searchText.length() + ")");
            Log.w(TAG, "findPOIPositionByContent: original beforeText='"
                + op.beforeText.replace("\n", "\\n") + "'");
        }

        java.util.List<org.apache.poi.xwpf.usermodel.IBodyElement> bodyElements = poiDocument.getBodyElements();
        if (bodyElements == null || bodyElements.isEmpty()) {
            // Logged whether or not enableLog is set.
            Log.w(TAG, "findPOIPositionByContent: bodyElements is null or empty");
            return null;
        }

        // hintIndex is preferred; fallbackIndex is used only when hintIndex is negative.
        int hintIdx = op.hintIndex >= 0 ? op.hintIndex : op.fallbackIndex;
        if (hintIdx >= 0 && hintIdx < bodyElements.size()) {
            // The window is [hint - 8, hint + 9): 8 elements before, the hint, 8 after, clipped to
            // the body. Hint 3 gives [0, 12); hint 20 gives [12, 29).
            final int WINDOW_BEFORE = 8;
            final int WINDOW_AFTER = 9;
            int searchStart = Math.max(0, hintIdx - WINDOW_BEFORE);
            int searchEnd = Math.min(bodyElements.size(), hintIdx + WINDOW_AFTER);

            if (enableLog) Log.d(TAG, "findPOIPositionByContent: phase1 windowed search, hintIndex="
                + hintIdx + ", range=[" + searchStart + ", " + searchEnd + ")");
            ParagraphMatch result = searchParagraphInRange(bodyElements, searchText, op, searchStart, searchEnd);
            if (result != null) {
                if (enableLog) Log.w(TAG, "findPOIPositionByContent: ✓ phase1 windowed search HIT at para[" + result.paragraphIndex + "]");
                return result;
            }
            if (enableLog) Log.d(TAG, "findPOIPositionByContent: phase1 windowed search MISS, fallback to full search");

            // The rest is searched in document order, before the window first, so an earlier match
            // outranks a later one.
            if (searchStart > 0) {
                result = searchParagraphInRange(bodyElements, searchText, op, 0, searchStart);
                if (result != null) {
                    if (enableLog) Log.w(TAG, "findPOIPositionByContent: ✓ phase2 full search HIT (before window) at para[" + result.paragraphIndex + "]");
                    return result;
                }
            }
            if (searchEnd < bodyElements.size()) {
                result = searchParagraphInRange(bodyElements, searchText, op, searchEnd, bodyElements.size());
                if (result != null) {
                    if (enableLog) Log.w(TAG, "findPOIPositionByContent: ✓ phase2 full search HIT (after window) at para[" + result.paragraphIndex + "]");
                    return result;
                }
            }
        } else {
            // An out-of-range hint means one scan over all body elements.
            if (enableLog) Log.d(TAG, "findPOIPositionByContent: hintIndex invalid (" + hintIdx + "), full search");
            ParagraphMatch result = searchParagraphInRange(bodyElements, searchText, op, 0, bodyElements.size());
            if (result != null) return result;
        }

        if (enableLog) Log.w(TAG, "findPOIPositionByContent: NOT FOUND paragraph containing '" + searchText.replace("\n", "\\n") + "'");
        return null;
    }

}
