package com.google.android.spw.edit.wp;

import android.util.Log;
import operation.EditOperation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlTokenSource;

public class DocumentSaveManager {

    private static final String TAG;
    private final boolean enableLog;

    public static final class InstanceHolder {
        public static final DocumentSaveManager INSTANCE = new DocumentSaveManager(0);
    }

    public static DocumentSaveManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // ========================================================================
    // 段落文本辅助方法
    // ========================================================================

    /**
     * 提取段落文本
     * 
     * 重要：此方法只从 paragraph.getRuns() 提取文本，
     * 不包含段落属性或其他非文本内容。
     */
    private static String getParagraphRunText(XWPFParagraph paragraph) {
        if (paragraph == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        try {
            List<XWPFRun> runs = paragraph.getRuns();
            for (XWPFRun run : runs) {
                if (run != null) {
                    String runText = run.text();
                    if (runText != null) {
                        sb.append(runText);
                    }
                }
            }
        } catch (Throwable t) {
            // Ignore, fallback to whatever sb has
        }
        return sb.toString();
    }

    /**
     * 仅从 runs 列表中提取文本内容
     */
    private String getParagraphText(XWPFParagraph paragraph) {
        StringBuilder sb = new StringBuilder();

        List<XWPFRun> runs = paragraph.getRuns();
        if (runs != null) {
            for (XWPFRun run : runs) {
                if (run != null) {
                    String runText = run.text();
                    if (runText != null) {
                        sb.append(runText);
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * 计算段落文本长度（只从 runs 计算）
     * 
     * 此方法使用与 getParagraphText 相同的方法，确保与实际提取的文本一致。
     */
    private int getParagraphTextLength(XWPFParagraph paragraph) {
        // 使用与 getParagraphText 相同的方法计算长度，确保一致性
        int total = 0;
        List<XWPFRun> runs = paragraph.getRuns();
        if (runs != null) {
            for (XWPFRun run : runs) {
                if (run != null) {
                    String runText = run.text();
                    if (runText != null) {
                        total += runText.length();
                    }
                }
            }
        }
        return total;
    }

    // ===================== ParagraphMatch & LocatedParagraph
    // =====================
    public static final class ParagraphMatch {
        public final int paragraphIndex;
        public final long charOffset;
        public final XWPFParagraph paragraph;

        public ParagraphMatch(int idx, long off, XWPFParagraph p) {
            this.paragraphIndex = idx;
            this.charOffset = off;
            this.paragraph = p;
        }
    }

    public static final class LocatedParagraph {
        public final XWPFParagraph paragraph;
        public final int insertPos; // 段落内插入相对偏移；段落头我们以 0+insertBefore 语义处理
        public final boolean insertBefore; // true=插到段头之前；false=插到某相对偏移处

        public LocatedParagraph(XWPFParagraph p, int insertPos, boolean insertBefore) {
            this.paragraph = p;
            this.insertPos = insertPos;
            this.insertBefore = insertBefore;
        }
    }

    // 在 body 元素中寻找包含 targetOffset 的段落
    private ParagraphMatch findPOIPositionByGlobalOffset(XWPFDocument poiDoc, long targetOffset) {
        if (poiDoc == null || targetOffset < 0)
            return null;

        long currentOffset = 0;

        try {
            // 获取所有body元素
            java.util.List<org.apache.poi.xwpf.usermodel.IBodyElement> bodyElements = poiDoc.getBodyElements();

            if (bodyElements == null || bodyElements.isEmpty()) {
                Log.w(TAG, "findPOIPositionByGlobalOffset: bodyElements is null or empty");
                return null;
            }

            if (enableLog) {
                Log.d(TAG, "findPOIPositionByGlobalOffset: searching for offset=" + targetOffset +
                        ", bodyElements.size=" + bodyElements.size());
            }

            // 遍历所有body元素
            for (int i = 0; i < bodyElements.size(); i++) {
                org.apache.poi.xwpf.usermodel.IBodyElement el = bodyElements.get(i);
                if (el == null) {
                    Log.w(TAG, "findPOIPositionByGlobalOffset: element at index " + i + " is null, skipping");
                    continue;
                }

                if (el instanceof org.apache.poi.xwpf.usermodel.XWPFParagraph) {
                    org.apache.poi.xwpf.usermodel.XWPFParagraph p = (org.apache.poi.xwpf.usermodel.XWPFParagraph) el;

                    // 只从 runs 获取文本，不使用 getText()
                    int paraTextLength = 0;
                    List<XWPFRun> runs = p.getRuns();
                    if (runs != null) {
                        for (XWPFRun run : runs) {
                            if (run != null) {
                                String runText = run.text();
                                if (runText != null) {
                                    paraTextLength += runText.length();
                                }
                            }
                        }
                    }

                    long paraStart = currentOffset;
                    // 段落结束标记所在的偏移
                    long paraEndMarker = paraStart + paraTextLength;
                    long paraEnd = paraEndMarker - 1;

                    if (enableLog) {
                        Log.d(TAG, "findPOIPositionByGlobalOffset: POI para[" + i + "] offset range=[" + paraStart + "," +
                                paraEnd + "], length=" + paraTextLength);
                    }

                    // 对于空段落（paraTextLength=0），特殊处理
                    if (paraTextLength == 0) {
                        // 空段落只有一个段落结束标记
                        // 检查段落开始以及段落开始+1（段落结束标记位置）
                        if (targetOffset == paraStart || targetOffset == paraStart + 1) {
                            if (enableLog) {
                                Log.d(TAG, "findPOIPositionByGlobalOffset: FOUND target offset " + targetOffset +
                                        " in EMPTY POI para[" + i + "] at offset " + paraStart +
                                        (targetOffset == paraStart + 1 ? " (at paragraph end marker)" : ""));
                            }
                            return new ParagraphMatch(i, paraStart, p);
                        }
                    } else {
                        // 非空段落的正常匹配逻辑
                        // 偏移量可以落在段落内容范围内，也可以落在段落结束标记上
                        if (targetOffset >= paraStart && targetOffset <= paraEndMarker) {
                            if (enableLog) {
                                Log.d(TAG, "findPOIPositionByGlobalOffset: FOUND target offset " + targetOffset +
                                        " in POI para[" + i + "] content range [" + paraStart + "," + paraEnd + "]" +
                                        (targetOffset == paraEndMarker ? " (at paragraph end marker)" : ""));
                            }
                            return new ParagraphMatch(i, paraStart, p);
                        }
                    }

                    // 跳过段落结束标记
                    currentOffset = paraEndMarker + 1;
                } else if (el instanceof org.apache.poi.xwpf.usermodel.XWPFTable) {
                    // 表格不在此处理，直接返回 null
                    if (enableLog) {
                        Log.d(TAG, "findPOIPositionByGlobalOffset: target offset " + targetOffset +
                                " is in table at index " + i + ", using original table logic");
                    }
                    return null;
                }
            }

            if (enableLog) {
                Log.w(TAG, "findPOIPositionByGlobalOffset: target offset " + targetOffset +
                        " not found, currentOffset reached " + currentOffset);
            }
        } catch (Exception e) {
            Log.e(TAG, "findPOIPositionByGlobalOffset: error", e);
        }
        return null;
    }

    // ===================== 结构级删除提示 =====================
    private static boolean isOneCharInlineElement(String local) {
        if (local == null)
            return false;
        return "tab".equals(local) || "cr".equals(local) ||
                "noBreakHyphen".equals(local) || "softHyphen".equals(local) || "sym".equals(local);
    }

    private boolean isParagraphBreakDeletion(XWPFParagraph paragraph, EditOperation op) {

        String deletedText = op.deletedText;

        if (enableLog) {
            Log.w("BugTrace", "isParagraphBreakDeletion: ENTRY deletedText.len=" +
                    (deletedText == null ? -1 : deletedText.length()) +
                    ", range=[" + op.selectStartOffset + "," + op.selectEndOffset + "]");
        }

        // ===== 标记 check 开始 =====
        if (enableLog) {
            Log.w(TAG, "isParagraphBreakDeletion: ===== CHECK START =====");
        }

        // ===== 记录 deletedText 内容 =====
        if (enableLog) {
            String escaped = deletedText != null
                    ? deletedText.replace("\n", "\\n").replace("\r", "\\r")
                    : "null";
            Log.w(TAG, "isParagraphBreakDeletion: deletedText='" + escaped +
                    "', length=" + (deletedText != null ? deletedText.length() : 0));
        }
        // ===== 记录 offsets =====
        if (enableLog) {
            Log.w(TAG, "isParagraphBreakDeletion: selectEndOffset=" + op.selectEndOffset +
                    ", paragraphEndOffset=" + 0 +
                    ", startParagraphEndOffset=" + op.startParagraphEndOffset +
                    ", startPOI=" + op.startPoiIndex +
                    ", endPOI=" + op.endPoiIndex);
        }

        // ① 删除文本首先必须存在
        if (deletedText == null || deletedText.isEmpty()) {
            if (enableLog) {
                Log.w(TAG, "isParagraphBreakDeletion: REJECT - deletedText is null/empty");
            }
            return false;
        }

        // ② 删除的内容“最后一个字符”必须是段落分隔符
        char lastChar = deletedText.charAt(deletedText.length() - 1);
        if (lastChar != '\n' && lastChar != '\r') {
            if (enableLog) {
                Log.w(TAG, "isParagraphBreakDeletion: REJECT - lastChar is '" + lastChar +
                        "' (U+" + Integer.toHexString(lastChar) + "), not \\n or \\r");
            }
            return false;
        }

        // 初始化为 selectEndOffset（删除范围结束）
        long selectEnd = op.selectEndOffset;
        // 直接使用 startParagraphEndOffset 作为段落终点
        long paragraphEnd = op.startParagraphEndOffset;

        if (enableLog) {
            Log.w(TAG, "isParagraphBreakDeletion: paragraphEndOffset was 0, using startParagraphEndOffset=" +
                    paragraphEnd);
        }

        // ③ 段落边界校验 - 重用上面已计算的paragraphEnd变量

        if (paragraphEnd <= 0) {
            if (enableLog) {
                Log.w(TAG, "isParagraphBreakDeletion: REJECT - paragraphEndOffset <= 0");
            }
            return false;
        }

        if (selectEnd < paragraphEnd) {
            if (enableLog) {
                Log.w(TAG, "isParagraphBreakDeletion: REJECT - selectEndOffset(" + selectEnd + ") < paragraphEndOffset("
                        + paragraphEnd + ")");
            }
            return false;
        }

        // ④ POI 跨段落防御（辅助即可）
        int startPOI = op.startPoiIndex;
        int endPOI = op.endPoiIndex;

        if (startPOI >= 0 && endPOI >= 0 && startPOI != endPOI) {
            if (enableLog) {
                Log.w(TAG, "isParagraphBreakDeletion: REJECT - cross-paragraph (startPOI=" + startPOI
                        + ", endPOI=" + endPOI + ")");
            }
            // 跨段落删除不视为段落分隔符删除
            return false;
        }

        if (enableLog) {
            Log.w(TAG, "isParagraphBreakDeletion: ✓ ACCEPTED - paragraph break deletion detected");
        }

        return true;
    }

    /**
     * 是否为"锚点"类型字符（换行、对象替换符、零宽空格、BOM）。
     */
    private static boolean isSkippableAnchorMarker(char c) {
        return c == '\n' || c == '\r' || c == '\uFFFC' || c == '\u200B' || c == '\uFEFF';
    }

    private boolean isDrawingOrPictureRun(XWPFRun run) {
        if (run == null)
            return false;

        try {
            XmlTokenSource ctr = run.getCTR();
            if (ctr != null) {
                String xml = ctr.xmlText();
                if (xml != null && (xml.contains("w:drawing") || xml.contains("w:pict") ||
                        xml.contains("mc:AlternateContent") || xml.contains("wp:inline") ||
                        xml.contains("wp:anchor"))) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        try {
            if (run.getEmbeddedPictures() != null && !run.getEmbeddedPictures().isEmpty()) {
                String text = run.text();
                if (text == null || text.isEmpty()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    // 判断 run 是否为浮动绘图（wp:anchor）
    private boolean isFloatingDrawingRun(XWPFRun run) {
        if (run == null)
            return false;
        try {
            XmlTokenSource ctr = run.getCTR();
            if (ctr != null) {
                String xml = ctr.xmlText();
                if (xml != null) {
                    // anchor=浮动；inline=内联
                    return xml.contains("wp:anchor");
                }
            }
        } catch (Exception e) {
            // 保守：判不准时不当作浮动
        }
        return false;
    }

    private boolean isSoftBreakDeletion(EditOperation op) {
        String s = op.deletedText;
        if (s == null || s.isEmpty()) {
            if (enableLog)
                Log.w("BugTrace", "isSoftBreakDeletion: REJECT null/empty deletedText");
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u000b' || c == '\n')
                continue; // 允許 LF/VT
            if (enableLog) {
                Log.w("BugTrace", "isSoftBreakDeletion: REJECT non-break char U+" +
                        String.format("%04X", (int) c) + " at idx " + i + ", deletedText.len=" + s.length());
            }
            return false; // 出现其他字符，直接拒绝
        }
        if (enableLog)
            Log.w("BugTrace", "isSoftBreakDeletion: ACCEPTED count=" + s.length());
        return true;
    }

    // ============================================================
    // 段落定位
    // ============================================================

    private LocatedParagraph locateParagraphByAnchor(XWPFDocument poiDoc,
            String beforeTextParam,
            String afterTextParam,
            int hintParagraphIndex) {
        if (poiDoc == null)
            return null;

        boolean headInsert = (beforeTextParam == null || beforeTextParam.isEmpty());
        boolean tailInsert = (afterTextParam == null || afterTextParam.isEmpty());
        if (headInsert && tailInsert)
            return null;

        String beforeText = headInsert ? "" : normalizeText(beforeTextParam);
        String afterText = tailInsert ? "" : normalizeText(afterTextParam);

        String sBefore = headInsert ? "" : stripLineBreaks(beforeText);
        String sAfter = tailInsert ? "" : stripLineBreaks(afterText);

        try {
            List<XWPFParagraph> paragraphs = poiDoc.getParagraphs();

            // 0) 优先尝试命中 originalParagraphIndex
            if (hintParagraphIndex >= 0 && hintParagraphIndex < paragraphs.size()) {
                XWPFParagraph p = paragraphs.get(hintParagraphIndex);
                String full = p.getText();
                if (full == null)
                    full = "";
                String normFull = normalizeText(full);
                String sFull = stripLineBreaks(normFull);

                boolean hitHint = false;
                int insertPos = 0;
                boolean insertBefore = false;
                String hitLabel = "";

                if (!headInsert && !tailInsert) {
                    if (sFull.equals(sBefore + sAfter)) {
                        hitHint = true;
                        int splitInnerS = sBefore.length();
                        insertPos = mapStrippedIndexToOriginal(normFull, splitInnerS);
                        insertBefore = false;
                    }
                } else if (headInsert) {
                    if (!sFull.isEmpty() && sFull.equals(sAfter)) {
                        hitHint = true;
                        insertPos = 0;
                        insertBefore = true;
                        hitLabel = " (head)";
                    } else if (sFull.isEmpty() && sAfter.isEmpty()) {
                        hitHint = true;
                        insertPos = 0;
                        insertBefore = true;
                        hitLabel = " (head-empty-norm)";
                    }
                } else { // tailInsert
                    if (!sFull.isEmpty() && sFull.equals(sBefore)) {
                        hitHint = true;
                        insertPos = full.length();// 用 raw full 的长度
                        insertBefore = false;
                        hitLabel = " (tail)";
                    }
                }

                if (hitHint) {
                    if (enableLog) {
                        Log.w("BugTrace", "locateParagraphByAnchor: HINT-SHORTCUT hit" + hitLabel +
                                ", hintIdx=" + hintParagraphIndex);
                    }
                    return new LocatedParagraph(p, insertPos, insertBefore);
                }
            }

            // 1) EQUALS 候选
            List<LocatedParagraph> equalsList = new ArrayList<>();
            List<Integer> equalsPosList = new ArrayList<>();
            int equalsPoiIdx = -1;

            for (Iterator<IBodyElement> it = poiDoc.getBodyElements().iterator(); it.hasNext();) {
                IBodyElement el = it.next();
                if (!(el instanceof XWPFParagraph))
                    continue;
                equalsPoiIdx++;
                XWPFParagraph p = (XWPFParagraph) el;
                String full = p.getText();
                if (full == null)
                    full = "";
                String normFull = normalizeText(full);
                String sFull = stripLineBreaks(normFull);

                if (!headInsert && !tailInsert) {
                    if (sFull.equals(sBefore + sAfter)) {
                        int splitInnerS = sBefore.length();
                        int insertPos = mapStrippedIndexToOriginal(normFull, splitInnerS);
                        equalsList.add(new LocatedParagraph(p, insertPos, false));
                        equalsPosList.add(equalsPoiIdx);
                    }
                } else if (headInsert) {
                    if (!sFull.isEmpty() && sFull.equals(sAfter)) {
                        equalsList.add(new LocatedParagraph(p, 0, true));
                        equalsPosList.add(equalsPoiIdx);
                    }
                } else { // tailInsert
                    if (!sFull.isEmpty() && sFull.equals(sBefore)) {
                        equalsList.add(new LocatedParagraph(p, full.length(), false));
                        equalsPosList.add(equalsPoiIdx);
                    }
                }
            }

            int chosen = pickBestByHint(equalsPosList, hintParagraphIndex);
            if (chosen >= 0) {
                if (enableLog)
                    Log.w("BugTrace",
                            "locateParagraphByAnchor: EQUALS hit, equalsCount=" + equalsList.size() +
                                    ", hintIdx=" + hintParagraphIndex +
                                    ", pickedPoiIdx=" + equalsPosList.get(chosen));
                return equalsList.get(chosen);
            }

            // 2) CONTAINS 候选
            List<LocatedParagraph> fuzzyList = new ArrayList<>();
            List<Integer> fuzzyPosList = new ArrayList<>();
            int fuzzyPoiIdx = -1;

            for (Iterator<IBodyElement> it = poiDoc.getBodyElements().iterator(); it.hasNext();) {
                IBodyElement el = it.next();
                if (!(el instanceof XWPFParagraph))
                    continue;
                fuzzyPoiIdx++;
                XWPFParagraph p = (XWPFParagraph) el;
                String full = p.getText();
                if (full == null)
                    full = "";
                String normFull = normalizeText(full);
                String sFull = stripLineBreaks(normFull);

                if (!headInsert && !tailInsert) {
                    int idx = sFull.indexOf(sBefore + sAfter);
                    if (idx >= 0) {
                        // 映射在 normFull 上计算
                        int insertPos = mapStrippedIndexToOriginal(normFull, idx + sBefore.length());
                        fuzzyList.add(new LocatedParagraph(p, insertPos, false));
                        fuzzyPosList.add(fuzzyPoiIdx);
                    }
                    if (enableLog) {
                        int bi = sFull.indexOf(sBefore), ai = sFull.indexOf(sAfter);
                        if (idx < 0 && (bi >= 0 || ai >= 0)) {
                            Log.w("BugTrace", "locateParagraphByAnchor: near-miss 段中, bIdx=" + bi + ", aIdx=" + ai +
                                    ", sText.len=" + sFull.length() +
                                    ", sText.head='" + sFull.substring(0, Math.min(sFull.length(), 30)).replace("\n",
                                            "\\n")
                                    +
                                    "', sBefore='" + sBefore.replace("\n", "\\n") +
                                    "', sAfter='" + sAfter.replace("\n", "\\n") + "'");
                        }
                    }
                } else if (headInsert) {
                    if (!sFull.isEmpty() && sFull.startsWith(sAfter)) {
                        fuzzyList.add(new LocatedParagraph(p, 0, true));
                        fuzzyPosList.add(fuzzyPoiIdx);
                    }
                } else { // tailInsert
                    if (!sFull.isEmpty() && sFull.endsWith(sBefore)) {
                        fuzzyList.add(new LocatedParagraph(p, full.length(), false));
                        fuzzyPosList.add(fuzzyPoiIdx);
                    }
                    if (enableLog) {
                        int k = 7;
                        if (sFull.length() >= k && sBefore.length() >= k) {
                            String tailB = sBefore.substring(sBefore.length() - k);
                            if (sFull.endsWith(tailB) && !sFull.endsWith(sBefore)) {
                                Log.w("BugTrace", "locateParagraphByAnchor: near-miss 段末, sText.len=" + sFull.length() +
                                        ", sBefore.len=" + sBefore.length() +
                                        ", sText.tail='"
                                        + sFull.substring(Math.max(0, sFull.length() - 20)).replace("\n", "\\n") +
                                        "', sBefore.tail='"
                                        + sBefore.substring(Math.max(0, sBefore.length() - 20)).replace("\n", "\\n")
                                        + "'");
                            }
                        }
                    }
                }
            }

            int chosen2 = pickBestByHint(fuzzyPosList, hintParagraphIndex);
            if (chosen2 >= 0) {
                if (enableLog)
                    Log.w("BugTrace",
                            "locateParagraphByAnchor: FUZZY hit, fuzzyCount=" + fuzzyList.size() +
                                    ", hintIdx=" + hintParagraphIndex +
                                    ", pickedPoiIdx=" + fuzzyPosList.get(chosen2));
                return fuzzyList.get(chosen2);
            }

        } catch (Throwable t) {
            if (enableLog)
                Log.w("BugTrace", "locateParagraphByAnchor: error", t);
        }
        return null;
    }

}
