package com.google.android.spw.edit.wp;

import android.util.Log;

import java.math.BigInteger;

import model.EditOperation;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;

import style.AttributeUtil;

/**
 * Applies edit operations to an XWPF document: deletes text located by text anchors, shifts the
 * paragraph numbers stored in operations, and writes the paragraph-mark font size.
 */
public class DocumentSaveManager {
    private static final String TAG;

    /**
     * Gates the debug logging only; errors in anchor deletion are logged regardless.
     */
    private final boolean enableLog;


    /**
     * 基于文本锚点的删除：
     *
     * <p>用 Bean 中的 {@code before}/{@code deletedText}/{@code after} 三段文本在文档段落中定位被删除文本，
     * 依次尝试 hint 段落、整段精确匹配、段内包含匹配；命中后按计算出的 deleteStart 执行删除。
     *
     * @return true 表示已按锚点删除；false 表示未命中或出错，由调用方走其它路径。
     */
    private boolean tryProcessDeleteByAnchor(XWPFParagraph nativeParagraph, EditOperation change) {
        XWPFDocument document = nativeParagraph != null ? nativeParagraph.getDocument() : null;
        if (document == null) {
            return false;
        }

        String deletedText = change.deletedText;
        String before = change.beforeText;
        String after = change.afterText;

        // Empty deleted text has nothing to locate, so the caller must use another path.
        if (deletedText == null || deletedText.isEmpty()) {
            return false;
        }
        // A missing anchor is treated as a paragraph boundary, not as "anything".
        if (before == null) before = "";
        if (after == null) after = "";

        final boolean beforeIsEmpty = before.isEmpty();
        final boolean afterIsEmpty = after.isEmpty();

        // 规格化后的匹配串（所有分支都要用到，提前算一次）
        String cleanBefore = beforeIsEmpty ? "" : normalizeText(before);
        String cleanDeltext = normalizeText(deletedText);
        String cleanAfter = afterIsEmpty ? "" : normalizeText(after);

        // 计算窗口匹配串 `searchPattern`
        final String searchPattern = cleanBefore + cleanDeltext + cleanAfter;

        // A null targetParagraph means "not found yet". Each later stage runs only while it stays
        // null, so an earlier stage always wins.
        int startPosition = -1;
        XWPFParagraph targetParagraph = null;
        try {
            // 1. 快速路径：先检查 hint 位置（change.hintParagraphIndex）的段落是否整段命中
            int paragraphHint = change.hintParagraphIndex;
            java.util.List<XWPFParagraph> hintParagraphs = document.getParagraphs();
            if (paragraphHint >= 0 && paragraphHint < hintParagraphs.size()) {
                XWPFParagraph cand = hintParagraphs.get(paragraphHint);
                String candText = cand.getText();
                if (candText != null && !candText.isEmpty()) {
                    String candClean = normalizeText(candText);
                    // An empty before means the deletion sits at the paragraph head, and an empty
                    // after means it sits at the tail. Only the non-empty side plus the deleted
                    // text must match.
                    if (beforeIsEmpty || afterIsEmpty) {
                        if (beforeIsEmpty ? candClean.equals(cleanDeltext + cleanAfter)
                                          : candClean.equals(cleanBefore + cleanDeltext)) {
                            // Tail case: the deleted text ends the paragraph, so it starts at the
                            // raw length minus its length. For example, "abcXY" with "XY" deleted
                            // gives 3.
                            startPosition = beforeIsEmpty ? 0 : candText.length() - deletedText.length();
                            targetParagraph = cand;
                            if (enableLog) Log.w("BugTrace", (beforeIsEmpty
                                    ? "tryProcessDeleteByAnchor: HINT-SHORTCUT hit (head), hintIdx="
                                    : "tryProcessDeleteByAnchor: HINT-SHORTCUT hit (tail), hintIdx=") + paragraphHint);
                        }
                    } else if (candClean.equals(searchPattern)) {
                        // The whole paragraph equals before+deleted+after, so deletion starts
                        // right after the before part. For example, "ab"+"cd"+"ef" gives 2.
                        startPosition = cleanBefore.length();
                        targetParagraph = cand;
                        if (enableLog) Log.w("BugTrace", "tryProcessDeleteByAnchor: HINT-SHORTCUT hit, hintIdx=" + paragraphHint);
                    }
                }
            }

            // 2. 整段精确匹配 —— 多个命中时由 pickBestByHint 按 hint 择优
            if (targetParagraph == null) {
                java.util.ArrayList<XWPFParagraph> equalsHits = new java.util.ArrayList<>();
                java.util.ArrayList<Integer> equalsPoiIndices = new java.util.ArrayList<>();
                java.util.ArrayList<Integer> equalsStarts = new java.util.ArrayList<>();
                // Counts only paragraphs among body elements, so tables do not shift the index
                // compared with hintParagraphIndex. It starts at -1 so the first paragraph is 0.
                int flattenPoiIdx = -1;
                for (IBodyElement element : document.getBodyElements()) {
                    if (!(element instanceof XWPFParagraph)) continue;
                    flattenPoiIdx++;
                    XWPFParagraph paragraph = (XWPFParagraph) element;
                    String pText = paragraph.getText();
                    // The index is incremented before this skip, so empty paragraphs still occupy
                    // an index and stay aligned with the hint.
                    if (pText == null || pText.isEmpty()) continue;
                    String cleanPText = normalizeText(pText);
                    if (beforeIsEmpty || afterIsEmpty) {
                        boolean matched = beforeIsEmpty ? cleanPText.equals(cleanDeltext + cleanAfter)
                                                        : cleanPText.equals(cleanBefore + cleanDeltext);
                        if (matched) {
                            equalsHits.add(paragraph);
                            equalsPoiIndices.add(flattenPoiIdx);
                            equalsStarts.add(beforeIsEmpty ? 0 : pText.length() - deletedText.length());
                        }
                    } else if (cleanPText.equals(searchPattern)) {
                        equalsHits.add(paragraph);
                        equalsPoiIndices.add(flattenPoiIdx);
                        equalsStarts.add(cleanBefore.length());
                    }
                }
                // A negative result means no candidate in this stage.
                int equalsBest = pickBestByHint(equalsPoiIndices, change.hintParagraphIndex);
                if (equalsBest >= 0) {
                    targetParagraph = equalsHits.get(equalsBest);
                    startPosition = equalsStarts.get(equalsBest);
                    if (enableLog) Log.w("BugTrace", "tryProcessDeleteByAnchor: EQUALS hit, equalsCount=" + equalsHits.size() + ", hintIdx=" + change.hintParagraphIndex + ", pickedPoiIdx=" + equalsPoiIndices.get(equalsBest));
                }
            }

            // 3. 段内包含匹配 —— 多个命中时由 pickBestByHint 按 hint 择优
            if (targetParagraph == null) {
                java.util.ArrayList<XWPFParagraph> fuzzyHits = new java.util.ArrayList<>();
                java.util.ArrayList<Integer> fuzzyPoiIndices = new java.util.ArrayList<>();
                java.util.ArrayList<Integer> fuzzyStarts = new java.util.ArrayList<>();
                int flattenPoiIdx = -1;

                for (IBodyElement element : document.getBodyElements()) {
                    if (!(element instanceof XWPFParagraph)) continue;
                    flattenPoiIdx++;
                    XWPFParagraph paragraph = (XWPFParagraph) element;
                    String pText = paragraph.getText();
                    // The index is already incremented here, so empty paragraphs keep their slot
                    // in the numbering.
                    if (pText != null && !pText.isEmpty()) {
                        String cleanPText = normalizeText(pText);
                        if (beforeIsEmpty || afterIsEmpty) {
                            // Even in the fuzzy stage, a missing side still pins the match to the
                            // paragraph start or end, not anywhere inside it.
                            boolean matched = beforeIsEmpty ? cleanPText.startsWith(cleanDeltext + cleanAfter)
                                                            : cleanPText.endsWith(cleanBefore + cleanDeltext);
                            if (matched) {
                                fuzzyHits.add(paragraph);
                                fuzzyPoiIndices.add(flattenPoiIdx);
                                fuzzyStarts.add(beforeIsEmpty ? 0 : pText.length() - deletedText.length());
                            }
                        } else {
                            int pIdx = cleanPText.indexOf(searchPattern);
                            if (pIdx >= 0) {
                                fuzzyHits.add(paragraph);
                                fuzzyPoiIndices.add(flattenPoiIdx);
                                // Offset of the window plus the before length. For example, the
                                // pattern "abcdef" found at 2 in "xxabcdef" with before "ab" gives
                                // 4.
                                fuzzyStarts.add(pIdx + cleanBefore.length());
                            }
                        }
                    }
                }
                int fuzzyBest = pickBestByHint(fuzzyPoiIndices, change.hintParagraphIndex);
                if (fuzzyBest >= 0) {
                    targetParagraph = fuzzyHits.get(fuzzyBest);
                    startPosition = fuzzyStarts.get(fuzzyBest);
                    if (enableLog) Log.w("BugTrace", "tryProcessDeleteByAnchor: FUZZY hit, fuzzyCount=" + fuzzyHits.size() + ", hintIdx=" + change.hintParagraphIndex + ", pickedPoiIdx=" + fuzzyPoiIndices.get(fuzzyBest));
                }
            }

            // Returning here leaves the bean's offsets untouched.
            if (targetParagraph == null) {
                if (enableLog)
                    Log.w(
                            "BugTrace",
                            "tryProcessDeleteByAnchor: MISS before='"
                                    + before.replace("\n", "\\n")
                                    + "', deletedText='"
                                    + deletedText.replace("\n", "\\n")
                                    + "', after='"
                                    + after.replace("\n", "\\n")
                                    + "'");
                return false;
            }
            if (enableLog)
                Log.w(
                        "BugTrace",
                        "tryProcessDeleteByAnchor: HIT samePara="
                                + (targetParagraph == nativeParagraph)
                                + ", deleteStart="
                                + startPosition
                                + ", beforeEmpty="
                                + beforeIsEmpty
                                + ", afterEmpty="
                                + afterIsEmpty);

            // 临时改写 Bean 的偏移为定位结果，删除后还原
            long pJ = change.baseOffset;
            long pA = change.startOffset;
            long pB = change.endOffset;
            // The finally block restores the caller's offsets even when processDeleteText throws.
            try {
                change.baseOffset = 0L;
                change.startOffset = startPosition;
                // The end is measured with the raw deleted length, not the normalized one.
                change.endOffset = startPosition + deletedText.length();
                processDeleteText(targetParagraph, targetParagraph.getRuns(), change);
            } finally {
                change.baseOffset = pJ;
                change.startOffset = pA;
                change.endOffset = pB;
            }
            return true;
        } catch (Throwable t) {
            Log.e("BugTrace", "tryProcessDeleteByAnchor: error", t);
        }
        return false;
    }

    /**
     * 校验子串匹配的边界：长度不超过 2 的匹配串，其前后相邻字符必须是空白或分隔标点，
     * 否则视为可能的子串误匹配。
     */
    private boolean validateSubstringMatch(String text, String match, int foundIndex, int paraIdx) {
        // 较长的匹配串直接视为可靠
        if (match.length() > 2)
            return true;

        // 检查匹配串前后的相邻字符
        if (foundIndex > 0) {
            // This only runs when a character precedes the match; a match at index 0 passes this
            // side.
            char before = text.charAt(foundIndex - 1);
            if (!Character.isWhitespace(before)
                    && before != ','
                    && before != '。'
                    && before != '、'
                    && before != '；'
                    && before != '：') {
                if (enableLog)
                    Log.w(
                            TAG,
                            "validateSubstringMatch: ⚠ potential substring mismatch at para["
                                    + paraIdx
                                    + "], charBefore='"
                                    + before
                                    + "'");
                return false;
            }
        }
        // At the end of the text there is no following character, so that side passes.
        if ((foundIndex + match.length()) < text.length()) {
            char after = text.charAt(foundIndex + match.length());
            if (!Character.isWhitespace(after)
                    && after != ','
                    && after != '。'
                    && after != '、'
                    && after != '；'
                    && after != '：') {
                if (enableLog)
                    Log.w(
                            TAG,
                            "validateSubstringMatch: ⚠ potential substring mismatch at para["
                                    + paraIdx
                                    + "], charAfter='"
                                    + after
                                    + "'");
                return false;
            }
        }
        return true;
    }

    /**
     * 按 delta 平移操作 Bean 中的段落号（startPOI / endPOI / poiIndex）。
     *
     * <p>负的段落号保持不变，平移结果不小于 0。该方法直接修改 Bean 的字段。
     *
     * @param bean 操作 Bean
     * @param deltaCount 段落号变化量，0 时不做处理
     */
    public void applyParagraphIndexDelta(EditOperation bean, int deltaCount) {
        // A null bean or a zero delta is a no-op and logs nothing.
        if (bean == null || deltaCount == 0) return;
        if (enableLog) {
            Log.d(
                    TAG,
                    "applyParagraphIndexDelta: applying delta="
                            + deltaCount
                            + " to bean (opType="
                            + bean.opType
                            + ", startPOI="
                            + bean.startPoi
                            + ", endPOI="
                            + bean.endPoi
                            + ", poiIndex="
                            + bean.poiIndex
                            + ")");
        }

        // 更新起始段落号
        if (bean.startPoi >= 0) {
            // The result is clamped at 0. For example, startPoi 2 with delta -5 becomes 0.
            // Negative (unset) indices are skipped, so they never turn into 0.
            bean.startPoi = Math.max(0, bean.startPoi + deltaCount);
        }
        // 更新结束段落号
        if (bean.endPoi >= 0) {
            bean.endPoi = Math.max(0, bean.endPoi + deltaCount);
        }
        // 更新通用段落号
        if (bean.poiIndex >= 0) {
            bean.poiIndex = Math.max(0, bean.poiIndex + deltaCount);
        }

        if (enableLog) {
            Log.d(
                    TAG,
                    "applyParagraphIndexDelta: after adjustment - startPOI="
                            + bean.startPoi
                            + ", endPOI="
                            + bean.endPoi
                            + ", poiIndex="
                            + bean.poiIndex);
        }
    }

    /**
     * 计算操作引起的段落号变化量：跨段落删除时，被合并掉的段落数以负数返回。
     *
     * @param bean 操作 Bean
     * @return 段落号变化量，无变化时为 0
     */
    public int computeParagraphIndexDelta(EditOperation bean) {
        if (bean == null) return 0;

        // Only this opType yields a delta; every other operation returns 0.
        if (bean.opType == 16385) { // DELETE
            int startPOI = bean.startPoi;
            int endPOI = bean.endPoi;

            // Deletion within one paragraph, or an unset index on either side, changes no
            // paragraph numbers.
            if (startPOI == endPOI || startPOI < 0 || endPOI < 0) {
                return 0; // 段落内删除，无段落号变化
            }

            // For example, startPoi 3 and endPoi 5 merge two paragraphs and give -2. An end before
            // the start falls through to 0.
            if (endPOI > startPOI) {
                int delta = -(endPOI - startPOI); // 负数：被合并掉的段落数
                if (enableLog) {
                    Log.d(
                            TAG,
                            "computeParagraphIndexDelta: cross-paragraph delete, startPOI="
                                    + startPOI
                                    + ", endPOI="
                                    + endPOI
                                    + ", delta="
                                    + delta);
                }
                return delta;
            }
        }

        return 0; // 默认：无段落号变化
    }

    /**
     * 设置段落标记（¶）的字号。
     *
     * <p>段落标记的大小由 {@code <w:pPr><w:rPr><w:sz>} 控制，独立于段落中的 Run。
     *
     * <p>该方法通过 POI 的 {@code getCTP()} 访问段落的 CTPPr/CTParaRPr，直接写入字号值（半磅）。
     *
     * @param paragraph 目标段落
     * @param commit 编辑操作（从其属性中读取字号）
     */
    private void writeParagraphMarkFontSize(XWPFParagraph paragraph, EditOperation commit) {
        if (commit == null || commit.attributes == null) return;

        float fontSize = AttributeUtil.INSTANCE.getFontSize(null, commit.attributes);
        // A non-positive size means none was given, and the XML is left untouched.
        if (fontSize <= 0f) return;

        try {
            // 通过 POI 的底层 CTP 直接设置段落标记字号
            CTPPr ctppr =
                    paragraph.getCTP().isSetPPr()
                            ? paragraph.getCTP().getPPr()
                            : paragraph.getCTP().addNewPPr();
            // Existing pPr/rPr elements are reused and only created when absent, so other
            // paragraph-mark properties survive.
            CTParaRPr rPr = ctppr.isSetRPr() ? ctppr.getRPr() : ctppr.addNewRPr();

            // 设置段落标记字号（半磅）
            CTHpsMeasure sz = rPr.isSetSz() ? rPr.getSz() : rPr.addNewSz();
            // The value is in half-points, so 10.5 pt becomes 21 and 12.25 pt rounds 24.5 up to
            // 25.
            sz.setVal(BigInteger.valueOf(Math.round(fontSize * 2)));

            // 同时设置复杂脚本字号
            CTHpsMeasure szCs = rPr.isSetSzCs() ? rPr.getSzCs() : rPr.addNewSzCs();
            szCs.setVal(BigInteger.valueOf(Math.round(fontSize * 2)));

        } catch (Throwable t) {
            if (enableLog) {
                Log.w("BugTrace", "writeParagraphMarkFontSize: failed, fontSize=" + fontSize, t);
            }
        }
    }
}
