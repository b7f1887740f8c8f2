package com.google.android.spw.edit.wp;


import android.util.Log;
import editing.EditOperation;
import java.util.List;
import java.util.Map;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHighlightColor;

public class DocumentSaveManager {

    private static final String TAG;

    private final boolean enableLog;

    private static final Map<Character, Character> NORM_MAP;

    public static final class LocatedParagraph {
        public final XWPFParagraph paragraph;
        public final int insertPos;
        public final boolean insertBefore;
        public LocatedParagraph(XWPFParagraph paragraph, int insertPos, boolean insertBefore) {
            this.paragraph = paragraph;
            this.insertPos = insertPos;
            this.insertBefore = insertBefore;
        }
    }

    /**
     * Uses op.paragraphIndex directly as a paragraph index. Returns null instead of throwing when
     * the index, the position or the content check fails.
     */
    private LocatedParagraph locateParagraphByHint(XWPFDocument doc, EditOperation op, String beforeText, String afterText, Integer insertPos) {
        if (doc == null || op == null) return null;
        final int hintIdx = op.paragraphIndex;
        if (hintIdx < 0) return null;
        try {
            List<XWPFParagraph> paragraphs = doc.getParagraphs();
            if (hintIdx >= paragraphs.size()) return null;
            XWPFParagraph para = paragraphs.get(hintIdx);
            String fullText = getParagraphRunText(para);
            final int htLen = fullText.length();
            int legacyInsertPos;
            // An explicit insertPos within [0, length] wins. Otherwise the length of beforeText is
            // used. Example: in "Hello world" with beforeText "Hello ", the position is 6.
            if (insertPos != null && insertPos >= 0 && insertPos <= htLen) {
                legacyInsertPos = insertPos;
            } else if (beforeText != null && beforeText.length() <= htLen) {
                legacyInsertPos = beforeText.length();
            } else {
                legacyInsertPos = -1;
            }
            if (legacyInsertPos < 0) {
                if (enableLog) Log.w("BugTrace", "locateParagraphByHint: invalid position, hintIdx=" + hintIdx + ", htLen=" + htLen + ", precomputed=" + insertPos + ", poiGetTextLen=" + (para.getText() != null ? para.getText().length() : -1));
                return null;
            }
            // Both sides are normalized and stripped of line breaks, so differences in break
            // encoding do not make the check fail.
            String nText = stripLineBreaks(normalizeText(fullText));
            String nBefore = beforeText == null ? "" : stripLineBreaks(normalizeText(beforeText));
            String nAfter = afterText == null ? "" : stripLineBreaks(normalizeText(afterText));
            // This passes when the fragment appears anywhere in the normalized paragraph, not only
            // at its end.
            final boolean beforeOk = !nBefore.isEmpty() && (nText.endsWith(nBefore) || nText.contains(nBefore));
            final boolean afterOk = !nAfter.isEmpty() && (nText.startsWith(nAfter) || nText.contains(nAfter));
            // When both fragments are empty, an explicit insertPos alone is accepted.
            if (!beforeOk && !afterOk && !(nBefore.isEmpty() && nAfter.isEmpty() && insertPos != null)) {
                if (enableLog) Log.w("BugTrace", "locateParagraphByHint: content verify FAIL, hintIdx=" + hintIdx + ", beforeOk=" + beforeOk + ", afterOk=" + afterOk + ", htLen=" + htLen + ", insertPos=" + legacyInsertPos);
                return null;
            }
            // Inserting before the paragraph is chosen only at position 0 with no before text and
            // some after text.
            final boolean insertBefore = (legacyInsertPos == 0) && (beforeText == null || beforeText.isEmpty()) && (afterText != null && !afterText.isEmpty());
            if (enableLog) Log.w("BugTrace", "locateParagraphByHint: HIT hintIdx=" + hintIdx + ", insertPos=" + legacyInsertPos + ", insertBefore=" + insertBefore + ", htLen=" + htLen + ", beforeOk=" + beforeOk + ", afterOk=" + afterOk);
            return new LocatedParagraph(para, legacyInsertPos, insertBefore);
        } catch (Throwable e) {
            if (enableLog) Log.w("BugTrace", "locateParagraphByHint: error", e);
            return null;
        }
    }

    /**
     * 0 means no highlight. The mask drops the alpha byte, so 0xFFFFFF00 maps to YELLOW and
     * 0xFF000000 maps to BLACK, not NONE.
     */
    private STHighlightColor.Enum mapColorToSTHighlightColor(int color) {
        if (color == 0) {
            return STHighlightColor.NONE;
        }
        
        int rgb = color & 0xFFFFFF;
        
        switch (rgb) {
            case 0xFFFF00:
                return STHighlightColor.YELLOW;
            case 0x00FF00:
                return STHighlightColor.GREEN;
            case 0x00FFFF:
                return STHighlightColor.CYAN;
            case 0xFF00FF:
                return STHighlightColor.MAGENTA;
            case 0x0000FF:
                return STHighlightColor.BLUE;
            case 0xFF0000:
                return STHighlightColor.RED;
            case 0x000080:
                return STHighlightColor.DARK_BLUE;
            case 0x008080:
                return STHighlightColor.DARK_CYAN;
            case 0x008000:
                return STHighlightColor.DARK_GREEN;
            case 0x800080:
                return STHighlightColor.DARK_MAGENTA;
            case 0x800000:
                return STHighlightColor.DARK_RED;
            case 0x808000:
                return STHighlightColor.DARK_YELLOW;
            case 0x000000:
                return STHighlightColor.BLACK;
            case 0x808080:
                return STHighlightColor.DARK_GRAY;
            case 0xC0C0C0:
                return STHighlightColor.LIGHT_GRAY;
            default:
                // 自定义颜色：使用最相似的标准颜色
                Log.w(TAG, "mapColorToSTHighlightColor: color 0x" + 
                    Integer.toHexString(rgb) + " not in standard colors, finding closest match");
                return findClosestHighlightColor(rgb);
        }
    }

    /**
     * Converts an index counted without skippable anchor markers into an index in text. Returns 0
     * for null text or strippedIndex <= 0, and never more than text.length(). Markers right after
     * the target character are not stepped over.
     */
    private static int mapStrippedIndexToOriginal(String text, int strippedIndex) {
        if (text == null) return 0;
        int counter = 0;
        int pos = 0;
        while (pos < text.length() && counter < strippedIndex) {
            if (!isSkippableAnchorMarker(text.charAt(pos))) {
                counter++;
            }
            pos++;
        }
        return pos;
    }

    /**
     * Values of 0 or less give NONE, 2 gives DOUBLE, and any other positive value, such as 1 or 3,
     * gives SINGLE.
     */
    private UnderlinePatterns mapUnderline(int flags) {
        if (flags <= 0) return UnderlinePatterns.NONE;
        if (flags == 2) return UnderlinePatterns.DOUBLE;
        return UnderlinePatterns.SINGLE;
    }

    /**
     * Copies the runs of origPara into newPara, dropping the first skipLength characters of run
     * text. A drawing or picture run counts as one character. Example: runs "Hello" [0,5] and "
     * world" [5,11] with skipLength 7: the first run is skipped and "orld" is copied. Errors are
     * logged and swallowed, so newPara may end up only partly filled.
     */
    private void mergeRemainingRuns(XWPFParagraph newPara, XWPFParagraph origPara, long skipLength) {
        try {
            List<XWPFRun> origRuns = origPara.getRuns();
            if (origRuns.isEmpty()) return;

            if (enableLog) {
                StringBuilder sourceText = new StringBuilder();
                for (XWPFRun run : origRuns) {
                    String runText = run.text();
                    if (runText != null) sourceText.append(runText);
                }
                Log.d(TAG, "mergeRemainingRuns: skipLength=" + skipLength + ", sourceParaText (length=" + sourceText.length() + "): '" + sourceText.toString().replace("\n", "\\n") + "'");
            }

            long currentPos = 0;
            boolean hasRun = false;

            for (int i = 0; i < origRuns.size(); i++) {
                XWPFRun srcRun = origRuns.get(i);
                
                // 图片/绘图 run 长度记为 1，并通过 CTR XML 复制保留；复制失败时插入占位文本
                boolean isDrawing = isDrawingOrPictureRun(srcRun);
                
                String text;
                long runLen;

                if (isDrawing) {
                    runLen = 1;
                    long runStart = currentPos;
                    long runEnd = runStart + runLen;
                    if (enableLog) {
                        Log.d(TAG, "mergeRemainingRuns: run[" + i + "] is DRAWING/PICTURE, range=[" + runStart + "," + runEnd + "], skipLength=" + skipLength);
                    }
                    // Because a drawing run is one character long and positions are whole numbers,
                    // it is either wholly skipped or wholly kept, never split.
                    if (runEnd <= skipLength) {
                        currentPos = runEnd;
                        continue;
                    }
                    if (runStart >= skipLength) {
                        boolean copied = false;
                        try {
                            XmlObject ctr = srcRun.getCTR();
                            if (ctr != null) {
                                XWPFRun dstRun = newPara.createRun();
                                // The copied XML gives the new run its own node, so later edits to
                                // one run do not reach the other.
                                dstRun.getCTR().set(ctr.copy());
                                copied = true;
                                hasRun = true;
                                if (enableLog) Log.d(TAG, "mergeRemainingRuns: copied drawing/picture run[" + i + "] via XML");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "mergeRemainingRuns: error copying drawing run[" + i + "], attempting fallback", e);
                        }
                        // A visible placeholder keeps the spot of the drawing in the text when the
                        // XML copy did not happen.
                        if (!copied) {
                            try {
                                XWPFRun dstRun = newPara.createRun();
                                dstRun.setText("[image]", 0);
                                hasRun = true;
                                Log.e(TAG, "mergeRemainingRuns: \u26a0 drawing run[" + i + "] copy FAILED, inserted placeholder to prevent silent loss");
                            } catch (Exception e2) {
                                Log.e(TAG, "mergeRemainingRuns: even placeholder creation failed for run[" + i + "]", e2);
                            }
                        }
                    }
                    currentPos = runEnd;
                    continue;
                }

                text = srcRun.text();
                if (text == null) text = "";
                runLen = text.length();
                long runStart = currentPos;
                long runEnd = runStart + runLen;

                if (enableLog) {
                    Log.d(TAG, "mergeRemainingRuns: run[" + i + "] range=[" + runStart + "," + runEnd + "], text='" + text.replace("\n", "\\n") + "', skipLength=" + skipLength);
                }

                if (runEnd <= skipLength) {
                    if (enableLog) {
                        Log.d(TAG, "mergeRemainingRuns: run[" + i + "] fully skipped");
                    }
                    currentPos += runLen;
                    continue;
                }
                if (runStart < skipLength && runEnd > skipLength) {
                    int startPos = (int) (skipLength - runStart);
                    
                    if (startPos < 0 || startPos > text.length()) {
                        if (enableLog) {
                            Log.e(TAG, "mergeRemainingRuns: invalid startPos=" + startPos + 
                                " for text length=" + text.length() + 
                                ", skipLength=" + skipLength + 
                                ", runStart=" + runStart);
                        }
                        continue;
                    }
                    
                    String remainingText = text.substring(startPos);
                    
                    if (enableLog) {
                        Log.d(TAG, "mergeRemainingRuns: run[" + i + "] partially skipped - " +
                            "startPos=" + startPos + ", " +
                            "remainingText='" + remainingText.replace("\n", "\\n") + "'");
                    }
                    
                    // Leading whitespace, including line breaks, is trimmed only while nothing has
                    // been added yet, so the new paragraph does not start with the gap at the
                    // split point.
                    if (!hasRun) {
                        String originalText = remainingText;
                        remainingText = remainingText.replaceAll("^[\\s\\n]+", "");
                        if (enableLog && !originalText.equals(remainingText)) {
                            Log.d(TAG, "mergeRemainingRuns: removed leading whitespace from first run");
                        }
                    }
                    
                    if (!remainingText.isEmpty()) {
                        XWPFRun dst = newPara.createRun();
                        
                        if (remainingText.contains("\n")) {
                            // The limit -1 keeps trailing empty parts, so "ab\n" becomes "ab"
                            // followed by a break instead of losing the break.
                            String[] parts = remainingText.split("\n", -1);
                            boolean isFirstPart = true;
                            for (String part : parts) {
                                if (!isFirstPart) {
                                    dst.addBreak();
                                }
                                if (!part.isEmpty()) {
                                    if (isFirstPart) {
                                        dst.setText(part, 0);
                                    } else {
                                        dst.setText(part);
                                    }
                                }
                                isFirstPart = false;
                            }
                        } else {
                            dst.setText(remainingText, 0);
                        }
                        // The source formatting is applied after the text is set, and only to runs
                        // that got text.
                        copyRunStyle(srcRun, dst);
                        hasRun = true;
                    }
                } else if (runStart >= skipLength) {
                    XWPFRun dst = newPara.createRun();
                    
                    if (text.contains("\n")) {
                        String[] parts = text.split("\n", -1);
                        boolean isFirstPart = true;
                        for (String part : parts) {
                            if (!isFirstPart) {
                                dst.addBreak();
                            }
                            if (!part.isEmpty()) {
                                if (isFirstPart) {
                                    dst.setText(part, 0);
                                } else {
                                    dst.setText(part);
                                }
                            }
                            isFirstPart = false;
                        }
                    } else {
                        dst.setText(text, 0);
                    }
                    
                    copyRunStyle(srcRun, dst);
                    hasRun = true;
                }
                
                currentPos += runLen;
            }
        } catch (Exception e) {
            Log.e(TAG, "mergeRemainingRuns: error", e);
        }
    }

    /**
     * Null and empty input come back unchanged. CRLF is collapsed first, so the map then sees each
     * break as one character. A builder is made only when a replacement occurs. Otherwise the same
     * string is returned.
     */
    private String normalizeText(String text) {
        if (text == null || text.isEmpty()) return text;
        String result = text;
        if (result.contains("\r\n")) {
            result = result.replace("\r\n", "\n");
        }
        StringBuilder sb = null;
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            Character replacement = NORM_MAP.get(c);
            if (replacement != null) {
                if (sb == null) {
                    sb = new StringBuilder(result.length());
                    sb.append(result, 0, i);
                }
                sb.append(replacement.charValue());
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? result : sb.toString();
    }

    /**
     * Returns a position in candidates, not a candidate value. It returns -1 for null or empty,
     * and the last position for a negative hint. On a tie the earlier entry is kept. Example:
     * [10,20,30] with hint 24 gives 1.
     */
    private static int pickBestByHint(List<Integer> candidates, int hint) {
        int size = candidates == null ? 0 : candidates.size();
        if (size == 0) return -1;
        if (hint < 0) return size - 1;
        int best = 0;
        int bestDist = Math.abs(candidates.get(0) - hint);
        for (int i = 1; i < size; i++) {
            int dist = Math.abs(candidates.get(i) - hint);
            if (dist < bestDist) {
                best = i;
                bestDist = dist;
            }
        }
        return best;
    }

    /**
     * text must not be null. Leading line breaks are dropped and at most the last 15 characters
     * are kept. If the result is under 3 characters while text has at least 3, it is rebuilt from
     * the whole text without breaks. Text made only of breaks yields "".
     */
    private String prepareSearchText(String text) {
        String search = text;
        int firstContentChar = 0;
        for (int i = 0; i < search.length(); i++) {
            char c = search.charAt(i);
            if (c != '\n' && c != '\r') {
                firstContentChar = i;
                break;
            }
        }
        if (firstContentChar > 0) {
            search = search.substring(firstContentChar);
        }
        
        if (search.length() > 15) {
            search = search.substring(search.length() - 15);
        }
        if (search.length() < 3 && text.length() >= 3) {
            search = text.replace("\n", "").replace("\r", "");
            if (search.length() > 15) {
                search = search.substring(search.length() - 15);
            }
        }
        // CR and LF are removed last, so the returned string never contains a line break.
        search = search.replace("\r\n", "\n");
        search = search.replace("\r", "");
        search = search.replace("\n", "");
        return search;
    }
}
