package com.google.android.spw.edit.wp;

import fonts.FontCatalog;
import model.Attribute2;
import model.AttributeUtil;
import undo.EditOperation;
import android.util.Log;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHighlight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHighlightColor;
import java.util.ArrayList;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import java.util.Iterator;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlTokenSource;
import org.apache.xmlbeans.XmlObject;
import android.text.TextUtils;
import java.math.BigInteger;
import java.util.IdentityHashMap;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;
import lists.ListHelper;
import logging.LogWriter;
import app.ui.MessageFormatter;
import text.StringConcat;
import text.TextReplacer;
import javax.xml.namespace.QName;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import strings.SystemListUtilsDelegate;
import com.google.android.spw.fc.hssf.formula.IntLogWriter;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTParaRPr;



public class DocumentSaveManager {

    private static final String TAG = "DocumentSaveManager";
    private static final Map<Character, Character> NORM_MAP = Collections.unmodifiableMap(new HashMap<Character, Character>(28) {{
        put('\r', '\n');//回车转义为换行
        put('\u000B', '\n');
        put('\t', ' '); // 制表符转空格
        // 全角 -> 半角
        put('—', '-'); put('–', '-'); put('‐', '-'); put('－', '-');
        put('（', '('); put('）', ')');
        put('【', '['); put('】', ']');
        put('《', '<'); put('》', '>');
        put('，', ','); put('。', '.'); put('；', ';'); put('：', ':');
        put('？', '?'); put('！', '!');
        // 引号规范化
        put('“', '"'); put('”', '"'); put('‘', '\''); put('’', '\'');
        put('「', '"'); put('」', '"'); put('『', '"'); put('』', '"');
        // 其他常见
        put('\u30fb', '\u00b7');
    }});
    /**
     * Gates debug and warning output only; errors and the empty-body warning are always logged.
     */
    private final boolean enableLog;

    public DocumentSaveManager(int ignored) {
        this();
    }

    private void applyDefaultAttributes(XWPFRun run, EditOperation editBean) {
        if (run == null) {
            return;
        }
        run.setFontSize(12);
        if (editBean != null && editBean.textAttributes != null) {
            try {
                float fontSize = AttributeUtil.getFontSize(null, editBean.textAttributes);
                boolean fontBold = AttributeUtil.isBold(null, editBean.textAttributes);
                int fontIndex = AttributeUtil.getFontIndex(null, editBean.textAttributes);
                if (enableLog) {
                    Log.w("BugTrace", "applyDefaultAttributes: editBean.textAttributes insertText='" + (editBean.insertText == null ? "null" : editBean.insertText.replace("\n", "\\n")) + "', preserveAttrs=" + editBean.preserveAttrs + ", fontSize=" + fontSize + ", fontBold=" + fontBold + ", fontIndex=" + fontIndex);
                }
            } catch (Throwable ignored) { }
            applyTextAttributes(run, editBean.textAttributes);
        }
    }

    /**
     * 应用高亮颜色到 Run，使用 STHighlightColor 枚举，并移除已有的 Shd（底纹）
     *
     * @param run Run 对象
     * @param highlightColorValue 颜色值
     */
    private void applyHighlightColor(XWPFRun run, int highlightColorValue) {
        if (run == null || run.getCTR() == null) {
            Log.w(TAG, "applyHighlightColor: run or CTR is null");
            return;
        }
        
        try {
            CTRPr rPr = run.getCTR().getRPr();
            if (rPr == null) {
                rPr = run.getCTR().addNewRPr();
            }
            
            CTHighlight highlight = rPr.sizeOfHighlightArray() > 0 ? rPr.getHighlightArray(0) : rPr.addNewHighlight();
            
            // 映射颜色到 STHighlightColor 枚举
            STHighlightColor.Enum highlightColor = mapColorToSTHighlightColor(highlightColorValue);
            highlight.setVal(highlightColor);
            
            // 移除已有的 Shd（Shading），只保留标准 Highlight
            if (rPr.sizeOfShdArray() > 0) {
                rPr.removeShd(0);
            }

            if (enableLog) {
                Log.d(TAG, "applyHighlightColor: successfully applied color 0x" + Integer.toHexString(highlightColorValue) 
                    + " as " + highlightColor);
            }
        } catch (Exception e) {
            Log.e(TAG, "applyHighlightColor: failed to apply highlight color", e);
        }
    }

    private void applyPreferredAttributes(XWPFRun sourceRun, XWPFRun targetRun, EditOperation editBean) {
        if (enableLog)
            Log.d(TAG, "applyPreferredAttributes: sourceRun=" + sourceRun + ", targetRun=" + targetRun + ", editBean=" + editBean);
        if (targetRun == null) {
            return;
        }
        if (sourceRun != null) {
            if (enableLog) {
                Log.d(TAG, "applyPreferredAttributes: copyRunAttributes");
            }
            copyRunAttributes(sourceRun, targetRun);
        }
        if (editBean != null) {
            if (enableLog) {
                Log.d(TAG, "applyPreferredAttributes: editBean.getTextAttributes() = " + editBean.textAttributes);
                Log.d(TAG, "applyPreferredAttributes: editBean.isPreserveAttributes() = " + editBean.preserveAttrs);
            }
            if (editBean.textAttributes != null && editBean.preserveAttrs) {
                applyTextAttributes(targetRun, editBean.textAttributes);
            }
        }
    }

    private void applyTextAttributes(XWPFRun run, Attribute2 textAttributes) {
        if (run == null || textAttributes == null) {
            return;
        }

        if (enableLog) {
            Log.d(TAG, "applyTextAttributes: attributes=" + textAttributes);
        }

        try {
            float fontSize = AttributeUtil.getFontSize(null, textAttributes);
            if (enableLog) {
                Log.d(TAG, "applyTextAttributes: fontSize=" + fontSize);
            }
            if (fontSize > 0) {
                run.setFontSize((int) fontSize);
            }

            int fontIndex = AttributeUtil.getFontIndex(null, textAttributes);
            if (enableLog) {
                Log.d(TAG, "applyTextAttributes: fontIndex=" + fontIndex);
            }
            if (fontIndex >= 0) {
                String fontFamily = FontCatalog.getInstance().getFontName(fontIndex);
                if (fontFamily != null && !fontFamily.isEmpty()) {
                    run.setFontFamily(fontFamily);
                }
            }

            int rgbColor = AttributeUtil.getFontColor(null, textAttributes);
            String poiColor = toPoiHexColor(rgbColor);
            if (enableLog) {
                Log.d(TAG, "applyTextAttributes: rgb color=" + rgbColor);
            }
            if (poiColor != null) {
                run.setColor(poiColor);
            }

            boolean isBold = AttributeUtil.isBold(null, textAttributes);
            run.setBold(isBold);

            boolean isItalic = AttributeUtil.isItalic(null, textAttributes);
            run.setItalic(isItalic);

            boolean isStrikeThrough = AttributeUtil.isStrike(null, textAttributes);
            run.setStrikeThrough(isStrikeThrough);

            int underlineStyle = AttributeUtil.getUnderline(null, textAttributes);
            UnderlinePatterns underlinePatterns = mapUnderline(underlineStyle);
            run.setUnderline(underlinePatterns);

            // 应用高亮颜色（Highlight Color），-1 和 0 时移除高亮
            int highlightColor = AttributeUtil.getHighlight(null, textAttributes);
            if (highlightColor != -1 && highlightColor != 0) {
                applyHighlightColor(run, highlightColor);
                if (enableLog) {
                    Log.d(TAG, "applyTextAttributes: applied highlight color = 0x" + Integer.toHexString(highlightColor));
                }
            } else {
                removeHighlightColor(run);
                if (enableLog) {
                    Log.d(TAG, "applyTextAttributes: removed highlight color (value=" + highlightColor + ")");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "applyTextAttributes e = " + e.getMessage());
        }
    }

    /**
     * 计算指定段落在文档中的起始偏移位置
     */
    private long calculateParagraphStartOffset(XWPFDocument document, int paragraphIndex) {
        if (document == null || paragraphIndex < 0) {
            return 0;
        }
        
        try {
            List<IBodyElement> bodyElements = document.getBodyElements();
            if (bodyElements == null || paragraphIndex >= bodyElements.size()) {
                return 0;
            }
            
            long offset = 0;
            for (int i = 0; i < paragraphIndex; i++) {
                IBodyElement element = bodyElements.get(i);
                if (element instanceof XWPFParagraph) {
                    XWPFParagraph p = (XWPFParagraph) element;
                    java.util.List<XWPFRun> runs = p.getRuns();
                    int paragraphLength = 0;
                    if (runs != null) {
                        for (XWPFRun run : runs) {
                            if (run != null) {
                                String text = run.text();
                                if (text != null) {
                                    paragraphLength += text.length();
                                }
                            }
                        }
                    }
                    // 每个段落后加1（计入段落换行符），不是每个run之间
                    offset += (paragraphLength + 1);
                }
            }
            
            return offset;
        } catch (Exception e) {
            Log.e(TAG, "calculateParagraphStartOffset: error", e);
            return 0;
        }
    }

    /**
     * 计算基于 POI 解析段落的指纹。
     * 当前段落文本哈希，再与前后相邻段落各最多 10 个字符的哈希组合；非段落元素返回 0。
     */
    private long computePOIParagraphFingerprint(java.util.List<IBodyElement> bodyElements, int index) {
        if (bodyElements == null || index < 0 || index >= bodyElements.size()) return 0L;
        IBodyElement el = bodyElements.get(index);
        if (!(el instanceof XWPFParagraph)) return 0L;
        String self = getParagraphText((XWPFParagraph) el);
        long hash = self.hashCode();
        // 前窗口
        if (index > 0) {
            IBodyElement prevEl = bodyElements.get(index - 1);
            if (prevEl instanceof XWPFParagraph) {
                String prev = getParagraphText((XWPFParagraph) prevEl);
                if (prev != null && !prev.isEmpty()) {
                    String seg = prev.length() > 10 ? prev.substring(prev.length() - 10) : prev;
                    hash ^= (long) seg.hashCode() << 16;
                }
            }
        }
        // 后窗口
        if (index + 1 < bodyElements.size()) {
            IBodyElement nextEl = bodyElements.get(index + 1);
            if (nextEl instanceof XWPFParagraph) {
                String next = getParagraphText((XWPFParagraph) nextEl);
                if (next != null && !next.isEmpty()) {
                    String seg = next.length() > 10 ? next.substring(0, 10) : next;
                    hash ^= (long) seg.hashCode() << 32;
                }
            }
        }
        return hash;
    }

    /**
     * 复制段落属性（行距、缩进、对齐等）从源段落到目标段落
     */
    private void copyParagraphProperties(XWPFParagraph source, XWPFParagraph target) {
        if (source == null || target == null) {
            return;
        }
        
        try {
            // 获取段落的底层 XML 对象
            org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP srcCTP = source.getCTP();
            org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP dstCTP = target.getCTP();
            
            if (srcCTP == null || dstCTP == null) {
                return;
            }
            
            // 复制段落属性（pPr 元素）
            org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrBase srcPPr = srcCTP.getPPr();
            if (srcPPr == null) {
                return; // 源段落没有属性
            }
            
            // 获取或创建目标段落的属性
            org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrBase dstPPr = dstCTP.getPPr();
            if (dstPPr == null) {
                dstPPr = dstCTP.addNewPPr();
            }
            
            // 复制行距属性
            if (srcPPr.isSetSpacing()) {
                org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing srcSpacing = srcPPr.getSpacing();
                if (srcSpacing != null) {
                    org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing dstSpacing = dstPPr.isSetSpacing() ?
                        dstPPr.getSpacing() : dstPPr.addNewSpacing();
                    
                    if (srcSpacing.isSetAfter()) dstSpacing.setAfter(srcSpacing.getAfter());
                    if (srcSpacing.isSetBefore()) dstSpacing.setBefore(srcSpacing.getBefore());
                    if (srcSpacing.isSetAfterLines()) dstSpacing.setAfterLines(srcSpacing.getAfterLines());
                    if (srcSpacing.isSetBeforeLines()) dstSpacing.setBeforeLines(srcSpacing.getBeforeLines());
                    if (srcSpacing.isSetLine()) dstSpacing.setLine(srcSpacing.getLine());
                    if (srcSpacing.isSetLineRule()) dstSpacing.setLineRule(srcSpacing.getLineRule());
                    
                    if (enableLog) {
                        Log.d(TAG, "copyParagraphProperties: copied spacing - line=" + 
                            (srcSpacing.isSetLine() ? srcSpacing.getLine() : "null") + 
                            ", after=" + (srcSpacing.isSetAfter() ? srcSpacing.getAfter() : "null") +
                            ", before=" + (srcSpacing.isSetBefore() ? srcSpacing.getBefore() : "null"));
                    }
                }
            }
            
            // 复制对齐方式
            if (srcPPr.isSetJc()) {
                dstPPr.setJc(srcPPr.getJc());
            }
            
            // 复制缩进
            if (srcPPr.isSetInd()) {
                org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd srcInd = srcPPr.getInd();
                if (srcInd != null) {
                    org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd dstInd = dstPPr.isSetInd() ?
                        dstPPr.getInd() : dstPPr.addNewInd();
                    
                    if (srcInd.isSetLeft()) dstInd.setLeft(srcInd.getLeft());
                    if (srcInd.isSetRight()) dstInd.setRight(srcInd.getRight());
                    if (srcInd.isSetFirstLine()) dstInd.setFirstLine(srcInd.getFirstLine());
                    if (srcInd.isSetHanging()) dstInd.setHanging(srcInd.getHanging());
                }
            }
            
            if (enableLog) {
                Log.d(TAG, "copyParagraphProperties: copied paragraph properties from source to target");
            }
        } catch (Exception e) {
            Log.e(TAG, "copyParagraphProperties: error", e);
        }
    }

    private void copyRunAttributes(XWPFRun source, XWPFRun target) {
        if (source == null || target == null) {
            return;
        }
        if (source.getCTR() != null && source.getCTR().getRPr() != null) {
            target.getCTR().setRPr(source.getCTR().getRPr());
        }
    }

    private void copyRunStyle(XWPFRun source, XWPFRun target) {
        try {
            if (source.getFontFamily() != null) {
                target.setFontFamily(source.getFontFamily());
            }
            if (source.getFontSize() > 0) {
                target.setFontSize(source.getFontSize());
            }
            target.setBold(source.isBold());
            target.setItalic(source.isItalic());
            target.setStrikeThrough(source.isStrikeThrough());
            target.setUnderline(source.getUnderline());
            String color = source.getColor();
            if (color != null && !color.isEmpty()) {
                target.setColor(color);
            }
        } catch (Exception e) {
            Log.e(TAG, "copyRunStyle: error", e);
        }
    }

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
        int hintIdx = op.hintParagraphIndex >= 0 ? op.hintParagraphIndex : op.fallbackIndex;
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

    /**
     * Result of locating the split target: the paragraph, a character offset into its run text,
     * and whether the new paragraph goes before it rather than after.
     */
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
                        // 空段落只有一个段落结束标记，位于段落开始处
                        // 段落开始+1 是下一段落的起点，不属于本段
                        if (targetOffset == paraStart) {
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
                    "processDeleteText: ENTRY range=[" + op.getSelectStartOffset() + "," + op.getSelectEndOffset() +
                            "], deletedText.len=" + (deletedText == null ? -1 : deletedText.length()) +
                            ", paragraphStart=" + op.getParagraphStartOffset());
        }

        // Selection positions are absolute; subtracting paragraphStart makes them
        // paragraph-relative. Example: selectStart 105, selectEnd 108 and paragraphStart 100 give
        // [5, 8).
        long selectStart = op.getSelectStartOffset();
        long selectEnd = op.getSelectEndOffset();
        long paragraphStart = op.getParagraphStartOffset();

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

    /**
     * 在段落的指定位置插入文本，新文本放入独立的run并继承相邻run的格式
     */
    private void processInsertText(XWPFParagraph paragraph, List<XWPFRun> runs, EditOperation operation, Integer insertPosition) {
        String text = operation.getInsertText();
        if (enableLog) {
            Log.d(TAG, "processInsertText insertText = " + text);
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        
        // 检测纯换行插入（Enter键）
        String textWithoutSpaces = text.replace(" ", "").replace("\t", "");
        if ("\n".equals(textWithoutSpaces) || "\r\n".equals(textWithoutSpaces) || "\r".equals(textWithoutSpaces)) {
                        if (enableLog) {
                Log.d(TAG, "processInsertText: detected newline insert (with " + (text.length() - textWithoutSpaces.length()) + " whitespace chars), " +
                      "delegating");
            }
            // paragraphSplit标志为true时分割段落
            if (operation.paragraphSplit) {
                if (enableLog) {
                    Log.w("BugTrace","processInsertText: paragraphSplit=true, invoke processParagraphSplit");
                }
                processParagraphSplit(paragraph, runs, operation, insertPosition);
            } else {
                // 普通换行插入：在段落内部插入<w:br/>
                processNewlineInsert(paragraph, runs, operation, insertPosition);
            }
            return;
        }
        
        // 优先使用预计算的插入位置
        int insertPosition_;
        if (insertPosition != null) {
            insertPosition_ = insertPosition;
            if (enableLog) {
                Log.d(TAG, "processInsertText: using precomputed insertPosition = " + insertPosition_);
            }
        } else {
            // 回退到findInsertPositionByAnchor
            insertPosition_ = findInsertPositionByAnchor(paragraph, runs, operation);
        }
        
        if (enableLog) {
            Log.d("BugTrace", "processInsertText insertPosition = " + insertPosition_ + ", runs.size = " + runs.size());
            // Compact correlation log by text prefix + hint + paragraph idx
            try {
                int rbefore = paragraph.getDocument()!=null ? paragraph.getDocument().getParagraphs().size() : -1;
                String tp = text.length()>8? text.substring(0,8): text;
                tp = tp.replace("\n","\\n");
                Log.w("BugTrace", "processInsertText SAVE_INSERT text='"+tp+"' hintIdx="+operation.hintParagraphIndex+
                        " paraIdxForPoi="+operation.paragraphIndex+" pos="+insertPosition_+" poiParaSize="+rbefore);
            } catch (Throwable ignore) {}
        }

        // 位置无效时不追加，直接抛出异常
        if (insertPosition_ < 0) {
            if (enableLog) {
                Log.w("BugTrace", "processInsertText: INVALID insert position (" + insertPosition_ + ") at paraIndex=" + operation.paragraphIndex + 
                      ", insertText='" + (text.length() > 30 ? text.substring(0, 30) + "..." : text) + "', " +
                      "beforeText='" + (operation.beforeText != null ? (operation.beforeText.length() > 20 ? operation.beforeText.substring(0, 20) + "..." : operation.beforeText) : "null") + "', " +
                      "afterText='" + (operation.afterText != null ? (operation.afterText.length() > 20 ? operation.afterText.substring(0, 20) + "..." : operation.afterText) : "null") + "'");
            }
            throw new IllegalStateException("INSERT cannot locate position in POI paragraph (insertPosition=" + insertPosition_ + ")");
        }

        if (runs.isEmpty()) {
            if (enableLog) {
                Log.d(TAG, "processInsertText: paragraph has no runs, creating new run");
            }
            XWPFRun newRun = paragraph.createRun();
            newRun.setText(text, 0);
            applyDefaultAttributes(newRun, operation);
            return;
        }
        // 计算可见长度，drawing/picture run计为1
        long totalVisibleLen = 0L;
        boolean allEmpty = true;
        for (XWPFRun r : runs) {
            if (isDrawingOrPictureRun(r)) {
                totalVisibleLen += 1; // 增加1个占位长度
                allEmpty = false;
                continue;
            }
            String t = r.text();
            if (t != null && !t.isEmpty()) {
                allEmpty = false;
                totalVisibleLen += t.length();
            }
        }
        if (allEmpty) {
            if (enableLog) {
                Log.d(TAG, "processInsertText: all runs are empty, inserting in first run");
            }
            XWPFRun firstRun = runs.get(0);
            firstRun.setText(text, 0);
            applyDefaultAttributes(firstRun, operation);
            return;
        }

        // 如果超出总长度，追加至末尾
        if (insertPosition_ >= totalVisibleLen) {
            if (enableLog) {
                Log.d(TAG, "processInsertText: insert position beyond paragraph length, appending at end");
            }
            if (!runs.isEmpty()) {
                XWPFRun lastRun = runs.get(runs.size() - 1);
                String lastRunText = lastRun.text();
                if (lastRunText != null && !lastRunText.isEmpty()) {
                    char lastChar = lastRunText.charAt(lastRunText.length() - 1);
                    // 最后一个run以换行结尾时，在换行之前插入新run
                    if (lastChar == '\n' || lastChar == '\r' || lastChar == '\u000B') {
                        if (enableLog) {
                            Log.w(TAG, "processInsertText: last run ends with newline, splitting run to preserve attributes");
                        }
                        
                        // 1. 从lastRun中移除换行符
                        String textWithoutNewline = lastRunText.substring(0, lastRunText.length() - 1);
                        lastRun.setText(textWithoutNewline, 0);
                        
                        // 2. 创建插入的文本run
                        XWPFRun insertRun = paragraph.createRun();
                        insertRun.setText(text, 0);
                        
                        // 继承lastRun的格式
                        applyPreferredAttributes(lastRun, insertRun, operation);
                        
                        // 3. 在insertRun之后创建新的换行run
                        XWPFRun newlineRun = paragraph.createRun();
                        newlineRun.setText(String.valueOf(lastChar), 0);
                        // 换行run复制lastRun的属性
                        copyRunAttributes(lastRun, newlineRun);
                        
                        if (enableLog) {
                            Log.d(TAG, "processInsertText: split into 3 runs - lastRun(text), insertRun('" + text + "'), newlineRun(newline)");
                        }
                        return;
                    }
                }
            }
            // 在末尾新建run
            XWPFRun newRun = paragraph.createRun();
            newRun.setText(text, 0);
            
            // 优先使用操作携带的attributes
            if (operation.attributes != null && operation.hasAttributes) {
                applyTextAttributes(newRun, operation.attributes);
                if (enableLog) {
                    Log.d(TAG, "processInsertText: applied attributes from editBean to new run at end");
                }
            } else {
                // 回退到复制上一run的样式
                XWPFRun lastRun2Style = runs.get(runs.size() - 1);
                applyPreferredAttributes(lastRun2Style, newRun, operation);
                if (enableLog) {
                    Log.d(TAG, "processInsertText: copied attributes from last run to new run at end");
                }
            }
            return;
        }

        // 定位插入位置所在的run，drawing/picture run按1个字符计
        long totalLen = 0;
        for (int i = 0; i < runs.size(); i++) {
            XWPFRun r = runs.get(i);
            // 非文本run
            if (isDrawingOrPictureRun(r)) {
                totalLen++;  // 1个占位符计数
                // 非文本run也要检查是否到达插入位置
                if (totalLen > insertPosition_) {
                    if (enableLog) { Log.d(TAG, "processInsertText: inserting BEFORE drawing/picture run[" + i + "]"); }
                    XWPFRun newRun = paragraph.insertNewRun(i);
                    newRun.setText(text, 0);
                    // 在drawing前插入时，优先继承前一个run的格式
                    XWPFRun textRunForStyle = null;
                    if (i > 0) {
                        textRunForStyle = runs.get(i - 1);
                    }
                    if (textRunForStyle!=null) {
                        applyPreferredAttributes(textRunForStyle, newRun, operation);
                    } else {
                        applyDefaultAttributes(newRun, operation);
                    }
                    return;
                } else if (enableLog) {
                    Log.d(TAG, "processInsertText: run[" + i + "] is drawing/picture, totalLen=" + totalLen);
                }
                continue;
            }
            String t = r.text();
            if (t == null) { t = ""; }
            if (enableLog) {
                Log.d(TAG, "processInsertText: run[" + i + "] text='" + t + "', length=" + t.length());
            }
            if (totalLen + t.length() > insertPosition_) {
                // 找到目标run
                int posInRun = (int) (insertPosition_ - totalLen);
                if (enableLog) { Log.d(TAG, "processInsertText: found insert position at run["+i+"], posInRun="+posInRun); }
                
                if (posInRun == 0 && i == 0) {
                    // 插入位置在第一个run的开头，插入到第一个run之前
                    if (enableLog) { Log.d(TAG, "processInsertText: inserting at beginning of first run"); }
                    XWPFRun styleRun = runs.get(0);
                    XWPFRun newRun = paragraph.insertNewRun(0);
                    newRun.setText(text, 0);
                    // 继承当前run的格式
                    applyPreferredAttributes(styleRun, newRun, operation);
                    return;
                } else if (posInRun == 0) {
                    // 插入位置在当前run的开头，插入到当前run之前
                    if (enableLog) { Log.d(TAG, "processInsertText: inserting at beginning of run["+i+"]"); }
                    XWPFRun newRun = paragraph.insertNewRun(i);
                    newRun.setText(text, 0);
                    XWPFRun leftRun = findLeftStyleRun(runs, i - 1);
                    // 继承左侧run的格式，找不到时继承当前run
                    applyPreferredAttributes(leftRun != null ? leftRun : runs.get(i), newRun, operation);
                    return;
                } else if (posInRun >= t.length()) {
                    // 插入位置在当前run的末尾，插入到当前run之后
                    if (enableLog) { Log.d(TAG, "processInsertText: inserting new run after run["+i+"] (end of run)"); }
                    XWPFRun newRun = paragraph.insertNewRun(i + 1);
                    newRun.setText(text, 0);
                    // 继承当前run的格式
                    applyPreferredAttributes(runs.get(i), newRun, operation);
                    return;
                }
                
                // 检查插入点是否指向换行符，以及beforeText是否以换行结尾
                boolean isNewline = posInRun < t.length() && (t.charAt(posInRun) == '\n' || t.charAt(posInRun) == '\r');
                boolean beforeEndsWithNewline = false;
                if (operation.beforeText != null && !operation.beforeText.isEmpty()) {
                    char lastChar = operation.beforeText.charAt(operation.beforeText.length() - 1);
                    beforeEndsWithNewline = (lastChar == '\n' || lastChar == '\r');
                }
                
                // posInRun指向换行符但beforeText不以换行结尾时特殊处理
                if (isNewline && !beforeEndsWithNewline) {
                    if (enableLog) {
                        Log.w(TAG, "processInsertText: ✓ posInRun points to newline, but beforeText doesn't end with newline");
                        Log.w(TAG, "processInsertText: text[" + posInRun + "]='" + t.charAt(posInRun) + "' (newline)");
                    }
                    
                    if (i > 0) {
                        // 前一个run存在，在之后插入新run
                        if (enableLog) { Log.w(TAG, "processInsertText: inserting new run after run[" + (i - 1) + "]"); }
                        XWPFRun prevRun = runs.get(i - 1);
                        XWPFRun newRun = paragraph.insertNewRun(i);
                        newRun.setText(text, 0);
                        applyPreferredAttributes(prevRun, newRun, operation);
                        
                        if (enableLog) {
                            Log.d(TAG, "processInsertText: inserted '" + text + "' as new run after run[" + (i - 1) + "]");
                        }
                        return;
                    } else {
                        // 第一个run：拆分为三段
                        if (enableLog) { Log.w(TAG, "processInsertText: APPENDING to beforeText of run[0]"); }
                        String beforePart = t.substring(0, posInRun);
                        String afterPart = t.substring(posInRun);
                        
                        // 把beforePart末尾的换行符移到afterPart开头
                        int trimEnd = beforePart.length();
                        while (trimEnd > 0 && (beforePart.charAt(trimEnd - 1) == '\n' || beforePart.charAt(trimEnd - 1) == '\r')) {
                            trimEnd--;
                        }
                        if (trimEnd < beforePart.length()) {
                            String newlinesToMove = beforePart.substring(trimEnd);
                            beforePart = beforePart.substring(0, trimEnd);
                            afterPart = newlinesToMove + afterPart;
                            if (enableLog) {
                                Log.w(TAG, "processInsertText: ✓ moved " + newlinesToMove.length() + " trailing newlines from beforePart to afterPart");
                                Log.w(TAG, "processInsertText: beforePart='" + beforePart.replace("\n", "\\n") + "', afterPart='" + afterPart.replace("\n", "\\n") + "'");
                            }
                        }
                        
                        runs.get(i).setText(beforePart, 0);
                        
                        XWPFRun newRun = paragraph.insertNewRun(i + 1);
                        newRun.setText(text, 0);
                        applyPreferredAttributes(runs.get(i), newRun, operation);
                        
                        XWPFRun afterRun = paragraph.insertNewRun(i + 2);
                        afterRun.setText(afterPart, 0);
                        copyRunAttributes(runs.get(i), afterRun);
                        
                        if (enableLog) {
                            Log.d(TAG, "processInsertText: split run[0] into 3 parts with proper attributes");
                        }
                        return;
                    }
                }
                
                // 正常拆分:在posInRun处拆分run
                if (enableLog) { Log.d(TAG, "processInsertText: splitting run["+i+"] at position "+posInRun); }

                // run含<w:br/>时按getText(0)拆分，并把<w:br/>移到afterRun
                int brCountA3 = countBrElements(runs.get(i));
                if (brCountA3 > 0) {
                    String pureTextA3 = runs.get(i).getText(0);
                    if (pureTextA3==null) pureTextA3="";
                    int posInPure = Math.min(posInRun, pureTextA3.length());
                    String beforePartA3 = pureTextA3.substring(0, posInPure);
                    String afterPartA3 = pureTextA3.substring(posInPure);

                    if (enableLog) {
                        Log.d(TAG,"processInsertText: run has "+brCountA3+" <w:br/> elements, pureText='"
                              +pureTextA3.replace("\n","\\n")+"', textPosInRun="+posInPure);
                    }

                    // 原run只保留文字(不含<w:br/>)
                    runs.get(i).setText(beforePartA3, 0);
                    removeAllBrElements(runs.get(i));

                    // 插入新文本run
                    XWPFRun insertRunA3 = paragraph.insertNewRun(i+1);
                    insertRunA3.setText(text, 0);
                    applyPreferredAttributes(runs.get(i), insertRunA3, operation);

                    // afterRun:复制样式并补回<w:br/>元素
                    XWPFRun afterRunA3 = paragraph.insertNewRun(i+2);
                    afterRunA3.setText(afterPartA3, 0);
                    copyRunAttributes(runs.get(i), afterRunA3);
                    for (int j=0; j<brCountA3; j++) { afterRunA3.addBreak(); }

                    if (enableLog) {
                        Log.d(TAG,"processInsertText: split with <w:br/> handling - before='"+beforePartA3
                              +"', insert='"+text+"', after='"+afterPartA3+"' + "+brCountA3+" <w:br/>");
                    }
                    return;
                }

                // 常规拆分：before/insert/after三个run
                String beforePart = t.substring(0, posInRun);
                String afterPart = t.substring(posInRun);

                // 原run保留beforePart
                runs.get(i).setText(beforePart, 0);

                // 插入新文本run，继承原run的样式
                XWPFRun insertRun = paragraph.insertNewRun(i+1);
                insertRun.setText(text, 0);
                applyPreferredAttributes(runs.get(i), insertRun, operation);

                // 创建新run保存afterPart并复制样式
                XWPFRun afterRun = paragraph.insertNewRun(i+2);
                afterRun.setText(afterPart, 0);
                copyRunAttributes(runs.get(i), afterRun);
                return;
            }
            totalLen += t.length();
        }
        // 兜底：如果没有找到位置，追加到末尾
        if (enableLog) {
            Log.w(TAG, "processInsertText: failed to find insert position, appending at end");
        }
        XWPFRun newRun = paragraph.createRun();
        newRun.setText(text, 0);
        applyDefaultAttributes(newRun, operation);
    }

    /**
     * 处理普通换行插入（在段落内部）
     * 当用户在段落内按Enter插入换行但没有触发段落分割时调用
     */
    private void processNewlineInsert(XWPFParagraph paragraph, List<XWPFRun> runs, EditOperation operation, Integer insertPosition) {
        int insertPosition_ = (insertPosition != null) ? insertPosition : findInsertPositionByAnchor(paragraph, runs, operation);
        
        if (enableLog) {
            Log.d(TAG, "processNewlineInsert: insertPosition=" + insertPosition_ + ", runs.size=" + runs.size());
        }
        
        if (insertPosition_ < 0) {
            if (enableLog) {
                Log.e(TAG, "processNewlineInsert: INVALID position, skipping");
            }
            return;
        }
        
        if (runs.isEmpty()) {
            paragraph.createRun().addBreak();
            if (enableLog) {
                try {
                    int rbr = paragraph.getDocument()!=null ? paragraph.getDocument().getParagraphs().size() : -1;
                    Log.w("BugTrace", "processNewlineInsert SAVE_SPLIT_BR(empty) hintIdx="+operation.hintParagraphIndex+" poiParaSize="+rbr);
                } catch (Throwable ignore) {}
                Log.d("BugTrace", "processNewlineInsert: added <w:br/> to new run (empty paragraph)");
            }
            return;
        }
        
        // 计算段落总文本长度，drawing/picture run计为1
        long totalVisibleLen = 0L;
        for (XWPFRun r : runs) {
            if (isDrawingOrPictureRun(r)) {
                totalVisibleLen += 1;
                continue;
            }
            String t = r.text();
            if (t != null) {
                totalVisibleLen += t.length();
            }
        }
        
        // 如果位置超出范围，追加到末尾
        if (insertPosition_ >= totalVisibleLen) {
            runs.get(runs.size() - 1).addBreak();
            if (enableLog) {
                Log.d(TAG, "processNewlineInsert: appended <w:br/> to last run");
            }
            return;
        }
        
        // 定位插入位置所在的run
        long totalLen = 0L;
        for (int i = 0; i < runs.size(); i++) {
            XWPFRun r = runs.get(i);
            if (isDrawingOrPictureRun(r)) {
                if (totalLen + 1 > insertPosition_) {
                    if (i > 0) {
                        runs.get(i - 1).addBreak();
                    } else {
                        paragraph.insertNewRun(0).addBreak();
                    }
                    return;
                }
                totalLen += 1;
                continue;
            }
            String t = r.text();
            if (t == null) t = "";
            
            if (totalLen + t.length() > insertPosition_) {
                // 找到目标run
                int posInRun = (int) (insertPosition_ - totalLen);
                
                if (posInRun == 0 && i > 0) {
                    // 插入位置在当前run的开头，在前一个run末尾添加<w:br/>
                    runs.get(i - 1).addBreak();
                } else if (posInRun >= t.length()) {
                    // 插入位置在当前run的末尾，在当前run末尾添加<w:br/>
                    runs.get(i).addBreak();
                } else {
                    // run含<w:br/>时保留原有break的数量
                    int brCount = countBrElements(runs.get(i));
                    if (brCount > 0) {
                        // run包含已存在的<w:br/>,需要保留它们并在正确位置添加新break
                        String textInRun = runs.get(i).getText(0);  // 用getText(0)获取文本
                        if (textInRun==null) textInRun="";
                        
                        // 计算哪一部分文字在这run
                        int textPosInRun = Math.min(posInRun, textInRun.length());
                        String beforePart = textInRun.substring(0, textPosInRun);
                        String afterPart = textInRun.substring(textPosInRun);
                        
                        // 原run:保留beforePart,清除原<w:br/>,添加新break
                        runs.get(i).setText(beforePart, 0);
                        removeAllBrElements(runs.get(i));
                        runs.get(i).addBreak();
                        
                        // afterRun:插入afterPart,复制格式,并添加原有的<w:br/>
                        XWPFRun afterRun = paragraph.insertNewRun(i + 1);
                        afterRun.setText(afterPart, 0);
                        copyRunAttributes(runs.get(i), afterRun);
                        for (int j = 0; j < brCount; j++) {
                            // 复制原有的<w:br/>换行结构
                            afterRun.addBreak();
                        }
                        
                        if (enableLog) {
                            Log.d(TAG, "processNewlineInsert: split with <w:br/> handling - before='" + beforePart + "', after='" + afterPart + "' + " + brCount + " existing <w:br/> migrated to afterRun");
                        }
                    } else {
                    // 普通拆分(无<w:br/>)
                    // 需要拆分并添加<w:br/>
                    String textInRun = t;
                    String beforePart = textInRun.substring(0, posInRun);
                    String afterPart = textInRun.substring(posInRun);
                    
                    // 原run：保留beforePart，添加<w:br/>
                    runs.get(i).setText(beforePart, 0);
                    runs.get(i).addBreak();
                    
                    // 创建新run保存afterPart
                    XWPFRun newRun = paragraph.insertNewRun(i + 1);
                    newRun.setText(afterPart, 0);
                    copyRunAttributes(runs.get(i), newRun);
                    }
                }
                
                if (enableLog) {
                    Log.d(TAG, "processNewlineInsert: inserted <w:br/> at run[" + i + "], posInRun=" + posInRun);
                }
                return;
            }
            totalLen += t.length();
        }
        
        // 兜底：追加到末尾
        if (!runs.isEmpty()) {
            runs.get(runs.size() - 1).addBreak();
            if (enableLog) {
                Log.d(TAG, "processNewlineInsert: fallback - appended <w:br/> to last run");
            }
        }
    }

    /**
     * 处理段落间内容删除（旧逻辑）
     */
    private void processParagraphBreakDelete(XWPFParagraph paragraph, EditOperation operation) 
    {
        try 
        {
            String deletedText = operation.deletedText;
            // 1. 记录删除文本用于调试（带换行符转义）
            if (enableLog) 
            {
                Log.w("BugTrace",
                        "processParagraphBreakDelete: START (LEGACY) - "
                                + "deletedText='" + (deletedText != null ? deletedText.replace("\n", "\\n").replace("\r", "\\r") : "null") + "'");
            }
            
            // 2. 删除用户选择的内容（如果有），先去掉末尾的换行符
            while (deletedText.length() > 0)
            {
                // Trailing line breaks are the paragraph break itself, which step 3 handles by
                // merging, so only the text before them is deleted here. For example "ab\r\n"
                // becomes "ab".
                char c = deletedText.charAt(deletedText.length() - 1);
                if (c == '\n' || c == '\r')
                {
                    deletedText = deletedText.substring(0, deletedText.length() - 1);
                }
                else
                {
                    break;
                }
            }
            if (!deletedText.isEmpty()) 
            {
                if (enableLog) Log.w(TAG,
                        "processParagraphBreakDelete: deleting content before paragraph break: '" +
                        deletedText + "'" + " (length=" + deletedText.length() + ")");
                
                // 临时修改operation的范围来删除选中的内容
                long originalEnd = operation.selectEndOffset;
                String originalDeletedText = operation.deletedText;
                
                // The range is narrowed to match the trimmed text. With selectStartOffset 10 and
                // deletedText "ab\n", selectEndOffset becomes 12 for the call below.
                operation.selectEndOffset = operation.selectStartOffset + deletedText.length();
                operation.deletedText = deletedText; // 使用清理过的deletedText
                
                // 删除选择起始位置到选择结束位置的内容
                List<XWPFRun> runs = paragraph.getRuns();
                processDeleteText(paragraph, runs, operation);
                
                // 还原operation的原始值
                operation.selectEndOffset = originalEnd;
                operation.deletedText = originalDeletedText;
            }
             
            // 3. 执行段落合并（保留换行符）- 在删除内容之后进行
            // 获取文档对象
            XWPFDocument document = paragraph.getDocument();
            if (null == document) 
            {
                if (enableLog) Log.e(TAG, "processParagraphBreakDelete: document is null");
                return; 
            }
            
            // 找到当前段落在body中的索引
            List<IBodyElement> allBody = document.getBodyElements();
            int currentIndex = -1;
            // Identity comparison finds this exact paragraph object, even if another paragraph has
            // the same content.
            for (int i = 0; i < allBody.size(); i++) 
            {
                if (allBody.get(i) == paragraph) 
                {
                    currentIndex = i;
                    break;
                }
            }
            
            if (currentIndex < 0) 
            {
                if (enableLog) Log.e(TAG, "processParagraphBreakDelete: cannot find current paragraph in body elements");
                return;
            }
            
            // 查找下一个段落
            int nextIndex = currentIndex + 1;
            // When there is no next element, the text deletion from step 2 has already been
            // applied and is kept.
            if (nextIndex >= allBody.size()) 
            {
                if (enableLog) Log.w(TAG, "processParagraphBreakDelete: current paragraph is the last element, nothing to merge");
                return;
            }
            
            IBodyElement nextBodyElement = allBody.get(nextIndex);
            // A following table or other non-paragraph element is never merged into this
            // paragraph.
            if (!(nextBodyElement instanceof XWPFParagraph)) 
            {
                if (enableLog) Log.w(TAG, "processParagraphBreakDelete: next element is not a paragraph (type=" + nextBodyElement.getClass().getSimpleName() + "), cannot merge");
                return;
            }
            
            XWPFParagraph nextParagraph = (XWPFParagraph) nextBodyElement;
            
            // 4. 获取合并前的文本用于日志
            if (enableLog) 
            {
                StringBuilder currentText = new StringBuilder();
                for (XWPFRun run : paragraph.getRuns()) 
                {
                    String text = run.text();
                    if (text != null) currentText.append(text);
                }
                StringBuilder nextText = new StringBuilder();
                for (XWPFRun run : nextParagraph.getRuns()) 
                {
                    String text = run.text();
                    if (text != null) nextText.append(text);
                }
                
                Log.w(TAG, "processParagraphBreakDelete: merging paragraph[" + currentIndex + "] '" +
                        currentText.toString().replace("\n", "\\n") + "' with paragraph[" + nextIndex + "] '" +
                        nextText.toString().replace("\n", "\\n") + "'");
            }
            
            // 5. 简化的段落合并：直接复制所有runs
            List<XWPFRun> nextRuns = nextParagraph.getRuns();
            if (null != nextRuns) 
            {
                // 直接将下一个段落的所有runs复制到当前段落末尾
                for (XWPFRun nextRun : nextRuns) 
                {
                    // A run is created for every source run, including runs with empty text, so
                    // each source run's style has a target.
                    XWPFRun newRun = paragraph.createRun();
                    String text = nextRun.text();
                    if (null != text && !text.isEmpty()) 
                    {
                        if (text.contains("\n")) 
                        {
                            // The -1 limit keeps trailing empty parts, so "a\n" gives ["a", ""]
                            // and still emits a break. "a\nb" becomes text "a", a break, then "b".
                            String[] parts = text.split("\n", -1);
                            boolean first = true;
                            for (String part : parts) 
                            {
                                if (!first) 
                                {
                                    // One break is added before every part except the first, so n
                                    // newlines always produce n breaks.
                                    newRun.addBreak();
                                }
                                if (!part.isEmpty()) 
                                {
                                    if (first) 
                                    {
                                        newRun.setText(part, 0);
                                    } 
                                    else 
                                    {
                                        newRun.setText(part);
                                    }
                                }
                                first = false;
                            }
                        } 
                        else 
                        {
                            newRun.setText(text, 0);
                        }
                    } 
                    else 
                    {
                        newRun.setText("", 0);
                    }
                    
                    // 复制run的样式
                    copyRunStyle(nextRun, newRun);
                }
            }
            
            // 6. 删除下一个段落（完成merge）
            document.removeBodyElement(nextIndex);
            
            // 7. 获取合并后的文本用于日志
            if (enableLog) 
            {
                StringBuilder mergedText = new StringBuilder();
                for (XWPFRun run : paragraph.getRuns()) 
                {
                    String text = run.text();
                    if (text != null) mergedText.append(text);
                }
                Log.w(TAG, "processParagraphBreakDelete: COMPLETED - merged paragraph text: '" +
                        mergedText.toString().replace("\n", "\\n") + "'");
            }
            
        } 
        catch (Exception e) 
        {
            // The exception is logged even when logging is off and is not rethrown. The document
            // may keep the text deletion without the merge.
            Log.e(TAG, "processParagraphBreakDelete: EXCEPTION", e);
        }
    }

    /**
     * 段落合并处理
     */
    private void processParagraphMerge(XWPFDocument document, EditOperation operation, int startPOI, int endPOI)
    {
        try
        {
            if (enableLog) Log.d(TAG, "processParagraphMerge: START - merging paragraphs from " + startPOI + " to " + endPOI);
            
            // 验证参数
            if (startPOI < 0 || endPOI >= document.getBodyElements().size() || startPOI >= endPOI)
            {
                if (enableLog) Log.e(TAG, "processParagraphMerge: ABORT - invalid indices: startPOI=" + startPOI + ", endPOI=" + endPOI + ", bodyElements.size=" + document.getBodyElements().size());
                return;
            }
            
            // 获取第一段（保留的段落）
            IBodyElement firstElement = document.getBodyElements().get(startPOI);
            if (!(firstElement instanceof XWPFParagraph))
            {
                return;
            }
            
            XWPFParagraph firstParagraph = (XWPFParagraph) firstElement;
            // This is the selection start relative to the first paragraph. For example 105 - 100 =
            // 5. A negative value skips the deletion further down.
            long deleteStartInFirstPara = operation.selectStartOffset - operation.startParagraphStartOffset;
            
            // 获取最后一段（要合并的段落）
            IBodyElement lastBodyElement = document.getBodyElements().get(endPOI);
            if (!(lastBodyElement instanceof XWPFParagraph))
            {
                return;
            }
            XWPFParagraph lastParagraph = (XWPFParagraph) lastBodyElement;

            if (enableLog) Log.d(TAG, "processParagraphMerge: deleteStartInFirstPara=" + deleteStartInFirstPara);

            // 根据删除文本和偏移量计算最后一段中的删除结束位置
            long deleteEndInLastPara = 0L;
            
            String deletedText = operation.deletedText;
            if (deletedText != null && !deletedText.isEmpty())
            {
                // 收集endPOI段落的文本
                StringBuilder endParaText = new StringBuilder();
                for (XWPFRun run : lastParagraph.getRuns())
                {
                    // 图片和绘图元素的 run 在文本中用占位符代替
                    if (isDrawingOrPictureRun(run))
                    {
                        // Each drawing or picture run counts as one placeholder character, so the
                        // collected text length includes these objects.
                        endParaText.append('\uFFFC'); // 使用对象替换字符 (OBJ)
                        continue;
                    }
                    
                    String runText = run.text();
                    if (runText != null) endParaText.append(runText);
                }
                
                // 计算最后一段在deletedText中的起始位置
                // offsetInDeletedText = endParagraphStartOffset - selectStartOffset
                long offsetInDeletedText = operation.endParagraphStartOffset - operation.selectStartOffset;
                
                // 处理边界情况
                if (offsetInDeletedText < 0 || offsetInDeletedText > deletedText.length())
                {
                    // 如果offsetInDeletedText超出范围，使用fallback逻辑
                    if (enableLog) Log.w(TAG, "processParagraphMerge: offsetInDeletedText invalid, using deleteEndInLastPara=0 as fallback");
                    // With 0, nothing is cut from the last paragraph.
                    deleteEndInLastPara = 0;
                }
                else if (offsetInDeletedText == deletedText.length())
                {
                    // 如果offsetInDeletedText等于deletedText的长度，说明endPOI段落不在删除范围内
                    // 在POI中，endPOI-1段落（当前lastParagraph）应该被完全删除
                    deleteEndInLastPara = endParaText.length();
                    if (enableLog)
                    {
                        Log.w(TAG, "processParagraphMerge: \u26a0\ufe0f offsetInDeletedText == deletedText.length\uff0c\u8bf4\u660eendPOI\u6bb5\u843d\u4e0d\u5728\u5220\u9664\u8303\u56f4");
                        Log.w(TAG, "processParagraphMerge: \u4f46endPOI-1\u6bb5\u843d\uff08\u5f53\u524dlastParagraph\uff09\u5e94\u8be5\u88ab\u5b8c\u5168\u5220\u9664");
                        Log.w(TAG, "processParagraphMerge: \u8bbe\u7f6edeleteEndInLastPara=" + deleteEndInLastPara + " (POI\u6bb5\u843d\u5168\u90e8\u5185\u5bb9)");
                    }
                }
                else if (offsetInDeletedText <= deletedText.length())
                {
                    // 计算deletedText在endParagraph中从offsetInDeletedText开始到结尾的部分
                    String deletedPartInLastPara = deletedText.substring((int) offsetInDeletedText);
                    
                    // 在lastParagraph的POI文本中，从头开始就是删除部分
                    // deleteEndInLastPara就是deletedPartInLastPara的长度（需要规范化换行符）
                    
                    // 规范化换行符后比较
                    String normalizedPoiText = endParaText.toString()
                        .replace("\r\n", "\n")
                        .replace("\r", "\n");
                    String normalizedDeletedPart = deletedPartInLastPara
                        .replace("\r\n", "\n")
                        .replace("\r", "\n");
                    
                    if (enableLog)
                    {
                        Log.d(TAG, "processParagraphMerge: offsetInDeletedText=" + offsetInDeletedText);
                        Log.d(TAG, "processParagraphMerge: deletedPartInLastPara (length=" + normalizedDeletedPart.length() + "): '" + normalizedDeletedPart + "'");
                        Log.d(TAG, "processParagraphMerge: normalizedPoiText (length=" + normalizedPoiText.length() + "): '" + normalizedPoiText + "'");
                    }
                    
                    // 优先使用deletedPartInLastPara规范化后的长度作为deleteEndInLastPara
                    deleteEndInLastPara = normalizedDeletedPart.length();
                    
                    if (enableLog)
                    {
                        Log.d(TAG, "processParagraphMerge: using deletedPart actual length for deleteEnd calculation");
                        Log.d(TAG, "processParagraphMerge: offsetCalculatedDeleteEnd=" + deleteEndInLastPara + " (from deletedPart.length=" + normalizedDeletedPart.length() + ")");
                        Log.d(TAG, "processParagraphMerge: offset-based calculation would be: " + (operation.selectEndOffset - operation.endParagraphStartOffset));
                    }
                    
                    // 使用字符串匹配修正：匹配位置与offset计算结果相差不超过5个字符时采用匹配位置
                    int bestMatchEndPos = findBestMatchEndPosition(normalizedPoiText, normalizedDeletedPart, deleteEndInLastPara);
                    // A negative result means no match was found.
                    if (bestMatchEndPos >= 0)
                    {
                        long offsetDiff = Math.abs((long) bestMatchEndPos - deleteEndInLastPara);
                        if (offsetDiff <= 5)  // 允许5个字符的差距
                        {
                            if (enableLog) Log.d(TAG, "processParagraphMerge: found best match end position: " + bestMatchEndPos + " (offset diff=" + offsetDiff + ", offset calculated=" + deleteEndInLastPara + ")");
                            deleteEndInLastPara = bestMatchEndPos;
                        }
                        else
                        {
                            if (enableLog) Log.w(TAG, "processParagraphMerge: match position too far from offset calculation - matchPos=" + bestMatchEndPos + ", offsetCalc=" + deleteEndInLastPara + ", diff=" + offsetDiff + ", using offset calculation");
                        }
                    }
                    else
                    {
                        // 如果找不到精确匹配，检查POI文本是否包含deletedText的结尾部分
                        int lastPartLen = Math.min(20, deletedText.length());
                        String lastPart = deletedText.substring(deletedText.length() - lastPartLen);
                        String normalizedLastPart = lastPart.replace("\r\n", "\n").replace("\r", "\n");
                        int lastPartIndex = normalizedPoiText.indexOf(normalizedLastPart);
                        if (lastPartIndex >= 0)
                        {
                            // 找到结尾部分的位置，deleteEndInLastPara应该是这个位置加上结尾部分的长度
                            long matchEndPos = lastPartIndex + normalizedLastPart.length();
                            long offsetDiff = Math.abs(matchEndPos - deleteEndInLastPara);
                            if (offsetDiff <= 5)  // 允许5个字符的差距
                            {
                                if (enableLog) Log.d(TAG, "processParagraphMerge: found tail match end position: " + matchEndPos + " (offset diff=" + offsetDiff + ", offset calculated=" + deleteEndInLastPara + ")");
                                deleteEndInLastPara = matchEndPos;
                            }
                            else
                            {
                                if (enableLog) Log.w(TAG, "processParagraphMerge: tail match position too far from offset calculation - tailMatchPos=" + matchEndPos + ", offsetCalc=" + deleteEndInLastPara + ", diff=" + offsetDiff + ", using offset calculation");
                            }
                        }
                        else
                        {
                            // 如果也找不到，使用offset计算结果（已经在上面设置了）
                            if (enableLog) Log.d(TAG, "processParagraphMerge: no text match found, using offset calculation: " + deleteEndInLastPara);
                        }
                    }
                }
                else
                {
                    // offsetInDeletedText超出deletedText范围，使用fallback
                    Log.w(TAG, "processParagraphMerge: offsetInDeletedText out of range=" + offsetInDeletedText + ", deletedText.length=" + deletedText.length());
                    deleteEndInLastPara = endParaText.length();
                }
            }
            else
            {
                // 没有deletedText，使用fallback逻辑
                if (enableLog) Log.w(TAG, "processParagraphMerge: no deletedText, using deleteEndInLastPara=0 as fallback");
                deleteEndInLastPara = 0;
            }
            
            // 确保deleteEndInLastPara不为负数
            if (deleteEndInLastPara < 0) deleteEndInLastPara = 0;
            
            if (enableLog)
            {
                // This text is rebuilt for the log without placeholders, so its length can differ
                // from the value used above.
                StringBuilder endParaText = new StringBuilder();
                for (XWPFRun run : lastParagraph.getRuns())
                {
                    String runText = run.text();
                    if (runText != null) endParaText.append(runText);
                }
                Log.d(TAG, "processParagraphMerge: FINAL deleteEndInLastPara=" + deleteEndInLastPara + ", selectEndOffset=" + operation.selectEndOffset + ", endParagraphStartOffset=" + operation.endParagraphStartOffset);
                Log.d(TAG, "processParagraphMerge: lastParagraph POI text (length=" + endParaText.length() + "): '" + endParaText.toString() + "'");
                if (deletedText != null)
                {
                    Log.d(TAG, "processParagraphMerge: deletedText tail (last 30 chars): '" + deletedText.substring(Math.max(0, deletedText.length() - 30)) + "'");
                }
            }
            
            // 复制最后一段的段落属性到第一段
            copyParagraphProperties(lastParagraph, firstParagraph);
            
            // 删除第一段中选择起始位置之后的内容
            if (deleteStartInFirstPara >= 0)
            {
                deleteTextFromEnd(firstParagraph, deleteStartInFirstPara);
            }
            
            // 处理最后一段：复制剩余的 Run，处理部分删除的 Run
            mergeRemainingRuns(firstParagraph, lastParagraph, deleteEndInLastPara);
            
            // 删除除第一段外的所有中间段落及最后一段
            for (int i = endPOI; i > startPOI; i--)
            {
                document.removeBodyElement(i);
            }
            
            if (enableLog) Log.d(TAG, "processParagraphMerge: COMPLETED successfully");
        }
        catch (Exception e)
        {
            // Errors are swallowed, so the document can be left partly merged.
            Log.e(TAG, "processParagraphMerge: EXCEPTION occurred", e);
            e.printStackTrace();
        }
    }

    /**
     * 通过锚点文本匹配合并两个相邻段落，内容合并到第一个段落，合并后删除第二个段落。
     */
    private boolean processParagraphMergeByAnchor(XWPFParagraph paragraph, EditOperation operation)
    {
        // The paragraph is used only to reach its document. The search below covers the whole
        // body.
        XWPFDocument document = (paragraph == null ? null : paragraph.getDocument());
        if (document == null)
        {
            if (enableLog) Log.w("BugTrace", "processParagraphMergeByAnchor: document null");
            return false;
        }
        String beforeAnchor = operation.anchorBefore;
        String afterAnchor = operation.anchorAfter;
        // afterAnchor is required, while a null beforeAnchor is treated as empty.
        if (afterAnchor == null || afterAnchor.isEmpty())
        {
            if (enableLog) Log.w("BugTrace", "processParagraphMergeByAnchor: after empty, before='" + beforeAnchor + "', after='" + afterAnchor + "'");
            return false;
        }
        if (beforeAnchor == null) beforeAnchor = "";
        String nBefore = normalizeText(beforeAnchor);
        String nAfter = normalizeText(afterAnchor);
        // 容错：剥离换行，用于第二锚点的宽松匹配
        String nAfterStripped = stripLineBreaks(nAfter);
        if (enableLog) Log.w("BugTrace", "processParagraphMergeByAnchor: ENTRY nBefore='" + nBefore.replace("\u200B", "<ZWS>").replace("\n","\\n") + "'(" + nBefore.length() + ") nAfter='" + nAfter.replace("\u200B", "<ZWS>").replace("\n","\\n") + "'(" + nAfter.length() + ") nAfterStripped='" + nAfterStripped + "'(" + nAfterStripped.length() + ")");

        try
        {
            List<IBodyElement> body = document.getBodyElements();
            int mergingIndex = -1;
            // Only adjacent paragraph pairs are scanned, lowest index first, and the first pair
            // that matches wins.
            for (int i = 0; i + 1 < body.size(); i++)
            {
                if (!(body.get(i) instanceof XWPFParagraph)) continue;
                if (!(body.get(i + 1) instanceof XWPFParagraph)) continue;
                XWPFParagraph pa = (XWPFParagraph) body.get(i);
                XWPFParagraph pb = (XWPFParagraph) body.get(i + 1);
                String ta = getParagraphRunText(pa);
                String tb = getParagraphRunText(pb);
                String nTa = normalizeText(ta);
                String nTb = normalizeText(tb);
                // An empty before-anchor matches only a first paragraph whose normalized text is
                // empty.
                boolean preMatch = (nBefore.isEmpty() ? nTa.isEmpty() : nTa.endsWith(nBefore));
                // 宽松匹配：优先 exact，其次 stripped
                boolean tbMatch = nTb.startsWith(nAfter) || (!nAfterStripped.isEmpty() && !nAfterStripped.equals(nAfter) && nTb.startsWith(nAfterStripped));
                // Only the first 8 pairs are logged to keep the output bounded.
                if (enableLog && i < 8) Log.w("BugTrace", "processParagraphMergeByAnchor: scan i=" + i + " nTa='" + nTa.replace("\u200B", "<ZWS>") + "'(" + nTa.length() + ") nTb='" + nTb.replace("\u200B", "<ZWS>") + "'(" + nTb.length() + ") preMatch=" + preMatch + " tbMatch=" + tbMatch);
                if (preMatch && tbMatch)
                {
                    mergingIndex = i;
                    break;
                }
            }
            if (mergingIndex < 0)
            {
                if (enableLog) Log.w("BugTrace", "processParagraphMergeByAnchor: anchor MISS before='" + beforeAnchor.replace("\n","\\n") + "', after='" + afterAnchor.replace("\n","\\n") + "'");
                return false;
            }
            XWPFParagraph first = (XWPFParagraph) body.get(mergingIndex);
            XWPFParagraph second = (XWPFParagraph) body.get(mergingIndex + 1);
            if (enableLog) Log.w("BugTrace", "processParagraphMergeByAnchor: anchor HIT, mergingIndex=" + mergingIndex + " + " + (mergingIndex + 1));

            // 先复制第二段 Run 到第一段
            int moved = 0;
            List<XWPFRun> secondRuns = second.getRuns();
            if (secondRuns != null)
            {
                for (XWPFRun sRun : secondRuns)
                {
                    // One run is created per source run even when its text is empty, so moved
                    // counts all runs. Newlines stay inside the text here rather than becoming
                    // breaks.
                    XWPFRun ar = first.createRun();
                    copyRunAttributes(sRun, ar);
                    String text = sRun.text();
                    if (text != null && !text.isEmpty()) ar.setText(text, 0);
                    moved++;
                }
            }
            // 再删除第二段
            document.removeBodyElement(mergingIndex + 1);
            
            if (enableLog) Log.w("BugTrace", "processParagraphMergeByAnchor: DONE moved=" + moved + ", removedBodyIndex=" + (mergingIndex + 1));
            return true;
        }
        catch (Throwable e)
        {
            // Any Throwable, including errors, is logged even when logging is off and is reported
            // as false.
            Log.e("BugTrace", "processParagraphMergeByAnchor: error", e);
            return false;
        }
    }

    /**
     * Splits a paragraph for a paragraph-break edit by inserting a new paragraph before or after
     * the located target. If the target can't be located, the position is invalid, or anything
     * throws, it falls back to processNewlineInsert on the caller's paragraph instead.
     */
    private void processParagraphSplit(XWPFParagraph paragraph, List<XWPFRun> runs,
                                       EditOperation op, Integer precomputedInsertPos) {
        XWPFDocument doc = paragraph.getDocument();
        if (doc == null) {
            if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: document null, fallback to <w:br/>");
            processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
            return;
        }
        final String before = op.beforeText;
        final String after = op.afterText;
        final boolean hasUniq = (before != null && !before.isEmpty())
                || (after != null && !after.isEmpty());

        // The anchor search runs only when beforeText or afterText is non-empty. Otherwise the
        // hint search is used directly, and the log reports ABSENT rather than MISS.
        boolean anchorTried = hasUniq;
        LocatedParagraph located = anchorTried
                ? locateParagraphByAnchor(doc, before, after, op.hintParagraphIndex) : null;
        if (located == null) {
            if (this.enableLog) {
                Log.w("BugTrace", "processParagraphSplit: anchor " + (anchorTried ? "MISS" : "ABSENT")
                        + ", try hint fallback before='"
                        + (before == null ? "" : before.replace("\n", "\\n"))
                        + "', after='"
                        + (after == null ? "" : after.replace("\n", "\\n")) + "'");
            }
            located = locateParagraphByHint(doc, op, before, after, precomputedInsertPos);
            if (located == null) {
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: hint fallback failed, fallback to <w:br/>"
                        + " hintIdx=" + op.hintParagraphIndex + ", precomputedPosition=" + precomputedInsertPos);
                processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
                return;
            }
        }
        if (this.enableLog) {
            Log.w("BugTrace", "processParagraphSplit: anchor HIT paragraph"
                    + ", insertPos=" + located.insertPos + ", insertBefore=" + located.insertBefore
                    + ", before='"
                    + (before == null ? "" : before.replace("\n", "\\n")) + "', after='"
                    + (after == null ? "" : after.replace("\n", "\\n")) + "'");
        }

        XWPFParagraph targetPara = located.paragraph;
        // Reuses the caller's run list only when the target is the caller's paragraph. Runs are
        // later matched by identity, so these must be the same run objects the target paragraph
        // holds.
        List<XWPFRun> splitRuns = (targetPara == paragraph) ? runs : targetPara.getRuns();
        int insertPos = located.insertPos;
        boolean insertBefore = located.insertBefore;

        if (insertPos < 0) {
            if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: INVALID position, fallback to <w:br/>");
            processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
            return;
        }

        XmlCursor cursor = null;
        try {
            cursor = targetPara.getCTP().newCursor();
            if (!insertBefore) {
                // Move past the target paragraph so the new one is inserted after it.
                if (!cursor.toNextSibling()) {
                    // The target has no following sibling, so the cursor moves to its end token
                    // and one token further, to just past the paragraph's close.
                    cursor.toEndToken();
                    cursor.toNextToken();
                }
            }

            XWPFParagraph newPara = doc.insertNewParagraph(cursor);
            if (newPara == null) {
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: insertNewParagraph returned null, fallback");
                processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
                return;
            }
            // These run counts only feed the log line below.
            int sizeAfterInsert = newPara.getRuns().size();
            try {
                if (targetPara.getCTP().isSetPPr()) {
                    // The copied pPr keeps the target's style, alignment and spacing on the new
                    // paragraph.
                    newPara.getCTP().setPPr((CTPPr) targetPara.getCTP().getPPr().copy());
                } else {
                    try {
                        CTSpacing ctSp = newPara.getCTP().addNewPPr().addNewSpacing();
                        // In OOXML an auto line rule measures line in 240ths of a line, so 240 is
                        // single spacing. With before and after set to 0, the new paragraph has no
                        // extra gap.
                        ctSp.setLine(BigInteger.valueOf(240L));
                        ctSp.setLineRule(STLineSpacingRule.AUTO);
                        ctSp.setBefore(BigInteger.ZERO);
                        ctSp.setAfter(BigInteger.ZERO);
                        if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: targetPara has NO pPr, constructed fallback compact spacing (line=240 auto, before=0, after=0) for newPara to match in-memory render");
                    } catch (Throwable ce) { Log.w("BugTrace", "processParagraphSplit: fallback spacing construct failed", ce); }
                }
            } catch (Throwable t) {
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: clone pPr failed (non-fatal)", t);
            }
            int sizeAfterClonePPr = newPara.getRuns().size();
            if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: runsAfterInsert=" + sizeAfterInsert
                    + ", runsAfterClonePPr=" + sizeAfterClonePPr);

            // A head insert leaves the new paragraph empty and moves no runs out of the target.
            if (insertBefore) {
                writeParagraphMarkFontSize(newPara, op);
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: HEAD-INSERT done, empty newPara before target"
                        + ", targetRange=[" + targetPara.getText().length() + " chars]");
                return;
            }

            String afterText = op.afterText;
            // Runs are split only when there is text after the break. Otherwise the branch at the
            // end adds an empty paragraph after the target.
            if (afterText != null && !afterText.isEmpty()) {
            // Find the run holding insertPos and the offset inside that run.
            long totalLen = 0;
            int splitRunIdx = -1;
            int posInRun = 0;
            for (int i = 0; i < splitRuns.size(); i++) {
                XWPFRun r = splitRuns.get(i);
                String t = r.text();
                int len = t != null ? t.length() : 0;
                // Using >= means an offset on a run boundary picks the earlier run at its end.
                // With runs "ab","cd", insertPos 2 gives run 0 with posInRun 2, and insertPos 0
                // gives run 0 with posInRun 0.
                if (totalLen + len >= insertPos) {
                    splitRunIdx = i;
                    posInRun = (int) (insertPos - totalLen);
                    break;
                }
                totalLen += len;
            }
            // When insertPos exceeds the total run text, the new paragraph stays empty but keeps
            // its copied pPr.
            if (splitRunIdx < 0) {
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: insertPos " + insertPos
                        + " beyond totalLen " + totalLen + ", newPara left empty");
                return;
            }

            ArrayList<XWPFRun> movedRuns = new ArrayList<>();
            String splitText = splitRuns.get(splitRunIdx).text();
            if (splitText == null) {
                splitText = "";
            }
            boolean consumeBr;
            if (posInRun > 0 && posInRun < splitText.length()) {
                String beforePart = splitText.substring(0, posInRun);
                String afterPart = splitText.substring(posInRun);
                // The tail is only line breaks: the paragraph split replaces them.
                consumeBr = !afterPart.isEmpty();
                for (int i = 0; i < afterPart.length(); i++) {
                    char ch = afterPart.charAt(i);
                    if (ch != '\n' && ch != '\r') {
                        consumeBr = false;
                        break;
                    }
                }
                boolean beforeHasNoBreak = true;
                for (int i = 0; i < beforePart.length(); i++) {
                    char ch = beforePart.charAt(i);
                    if (ch == '\n' || ch == '\r') {
                        beforeHasNoBreak = false;
                        break;
                    }
                }
                XWPFRun splitRun = splitRuns.get(splitRunIdx);
                splitRun.setText(beforePart, 0);
                // The break elements are dropped only when the tail is all line breaks and the
                // head has none. In every other case the tail text goes into a new run that copies
                // the split run's attributes.
                if (consumeBr && beforeHasNoBreak) {
                    int brCount = countBrElements(splitRun);
                    removeAllBrElements(splitRun);
                    if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: consume <w:br/> into hard-split, brCount="
                            + brCount + ", afterLen=" + afterPart.length()
                            + ", beforeText='" + beforePart.replace("\n", "\\n") + "'");
                } else {
                    XWPFRun tailRun = newPara.createRun();
                    copyRunAttributes(splitRun, tailRun);
                    tailRun.setText(afterPart, 0);
                }
                for (int i = splitRunIdx + 1; i < splitRuns.size(); i++) {
                    movedRuns.add(splitRuns.get(i));
                }
            } else {
                // At posInRun 0 the whole split run moves. At the run's end, moving starts with
                // the next run. With "ab","cd" and insertPos 2, only "cd" moves.
                int from = posInRun <= 0 ? splitRunIdx : splitRunIdx + 1;
                for (int i = from; i < splitRuns.size(); i++) {
                    movedRuns.add(splitRuns.get(i));
                }
                consumeBr = false;
            }

            int movedCount = 0;
            int degradedCount = 0;
            for (XWPFRun run : movedRuns) {
                XmlObject srcCtr = run.getCTR();
                if (srcCtr == null) continue;
                try {
                    // Copying the whole run XML keeps drawings, breaks and tabs. Creating the run
                    // through newPara keeps POI's run list in step with the XML.
                    newPara.createRun().getCTR().set(srcCtr.copy());
                    movedCount++;
                } catch (Throwable copyError) {
                    Log.e("BugTrace",
                            "processParagraphSplit: createRun+copy CRITICAL failure for a run; degraded to text-only copy \u2014 non-text XML children (drawing/br/tab) MAY BE LOST",
                            copyError);
                    degradedCount++;
                    try {
                        XWPFRun textRun = newPara.createRun();
                        copyRunAttributes(run, textRun);
                        String runText = run.text();
                        if (runText != null && !runText.isEmpty()) {
                            textRun.setText(runText, 0);
                        }
                    } catch (Throwable ignored) { }
                }
            }
            if (this.enableLog) {
                Log.w("BugTrace", "processParagraphSplit: moved " + movedCount + "/" + movedRuns.size()
                        + " runs via createRun+CTR.copy (POI cache synced, preserves drawing/br/tab)"
                        + (degradedCount > 0 ? ", DEGRADED=" + degradedCount + " run(s) text-only" : ""));
            }

            // Remove the moved runs from the target paragraph, last index first.
            List<XWPFRun> targetRuns = targetPara.getRuns();
            // Identity matching ensures only these exact run objects are removed, never runs that
            // merely compare equal.
            IdentityHashMap<XWPFRun, Boolean> movedSet = new IdentityHashMap<>();
            for (XWPFRun run : movedRuns) {
                movedSet.put(run, Boolean.TRUE);
            }
            List<Integer> removeIndices = new ArrayList<>();
            for (int i = 0; i < targetRuns.size(); i++) {
                if (movedSet.containsKey(targetRuns.get(i))) {
                    removeIndices.add(i);
                }
            }
            // Removing from the highest index down keeps the remaining indices valid.
            for (int i = removeIndices.size() - 1; i >= 0; i--) {
                int index = removeIndices.get(i);
                try {
                    targetPara.removeRun(index);
                } catch (Throwable ignored) { }
            }

            // The expected count is one per moved run, plus the tail run created when a mid-run
            // split did not consume the breaks.
            int expectedRuns = movedRuns.size();
            if (posInRun > 0 && posInRun < splitText.length() && !consumeBr) {
                expectedRuns++;
            }
            int preTextRuns = newPara.getRuns().size();
            int purged = purgeExtraRuns(newPara, expectedRuns);
            int newParaRuns = 0;
            String newParaText = "";
            try {
                newParaRuns = newPara.getRuns().size();
                String text = newPara.getText();
                if (text != null) {
                    newParaText = text;
                }
            } catch (Throwable ignored) { }
            if (this.enableLog) {
                Log.w("BugTrace", "processParagraphSplit: DONE insertPos=" + insertPos
                        + ", splitRunIdx=" + splitRunIdx + ", posInRun=" + posInRun
                        + ", movedRuns=" + movedRuns.size()
                        + ", targetPara==paragraph? " + (targetPara == paragraph)
                        + ", expectedRuns=" + expectedRuns + ", preTextRuns=" + preTextRuns
                        + ", purged=" + purged + ", newParaRuns=" + newParaRuns
                        + ", newParaText='" + newParaText.replace("\n", "\\n") + "'");
                try {
                    // The size is -1 when the paragraph has no document.
                    int poiParaSize = paragraph.getDocument() != null
                            ? paragraph.getDocument().getParagraphs().size() : -1;
                    Log.w("BugTrace", "processParagraphSplit SAVE_SPLIT_OK hintIdx=" + op.hintParagraphIndex
                            + " insertBefore=" + insertBefore + " poiParaSize=" + poiParaSize);
                } catch (Throwable ignored) { }
            }
            } else {
                writeParagraphMarkFontSize(newPara, op);
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: TAIL-INSERT done, empty newPara after target"
                        + " (skip run-split to avoid POI getText/getRuns length mismatch)"
                        + ", targetRunsSize=" + splitRuns.size() + ", insertPosClaimed=" + insertPos);
            }
        } catch (Throwable ex) {
            Log.e("BugTrace", "processParagraphSplit: error, fallback to <w:br/>", ex);
            processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
        } finally {
            // The cursor is disposed on every exit, including the early returns and the fallback.
            if (cursor != null) {
                try {
                    cursor.dispose();
                } catch (Throwable ignored) { }
            }
        }
    }

    /**
     * Removes the <w:br/> elements that the deleted text stands for. It locates them by character
     * offset relative to editOp.paragraphStart, and it removes at most one break per deleted
     * character in each matching position.
     */
    private void processSoftBreakDelete(XWPFParagraph paragraph, List<XWPFRun> runs, EditOperation editOp) {
        if (enableLog) {
            StringBuilder builder = new StringBuilder("processSoftBreakDelete: ENTRY range=[").append(editOp.startOffset).append(",")
                    .append(editOp.endOffset).append("], deletedText.len=").append(editOp.deletedText.length()).append(", paragraphStart=")
                    .append(editOp.paragraphStart).append(", paraText.len=");
            LogWriter.appendLogMessage(paragraph.getText() == null ? -1 : paragraph.getText().length(), "BugTrace", builder);
        }
        String deletedText = editOp.deletedText;
        int deleteCount = deletedText.length();
        
        // 使用段锚定计算相对偏移
        long targetOffsetLong = editOp.startOffset - editOp.paragraphStart;
        
        // 防止整数溢出
        if (targetOffsetLong < -2147483648L || targetOffsetLong > 2147483647L) {
            Log.w(TAG, "processSoftBreakDelete: targetOffset overflow, value=" + targetOffsetLong);
            return;
        }
        
        int targetOffset = (int) targetOffsetLong;
        
        if (enableLog) Log.w(TAG, new StringBuilder(MessageFormatter.concat("processSoftBreakDelete: ENTRY - targetOffset=", targetOffset, ", deleteCount=", deleteCount, ", runs.size=")).append(runs.size()).toString());

        int runIndex = 0;
        long currentOffset = 0L;
        int deletedCount = 0;

        // The deletedCount limit is checked between runs and before each break is taken, so no
        // more breaks than deleted characters are removed.
        while (runIndex < runs.size() && deletedCount < deleteCount) {
            XWPFRun currentRun = runs.get(runIndex);
            XmlTokenSource ctr = currentRun.getCTR();
            
            if (ctr != null) {
                XmlCursor cursor = ctr.newCursor();
                List<XmlObject> brsToRemove = new ArrayList<>();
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
                                if (deletedCount < deleteCount && currentOffset >= targetOffset && currentOffset < (targetOffset + deleteCount)) {
                                    if (enableLog) Log.d(TAG, "processSoftBreakDelete: removing <w:br/> at offset=" + currentOffset + " in run[" + runIndex + "]");
                                    // A removed break does not advance currentOffset, since it no
                                    // longer takes a character. The next break is then tested at
                                    // the same offset, so consecutive breaks can all be removed.
                                    // Example: text "abc", then two breaks, targetOffset=3,
                                    // deleteCount=2: both breaks are removed at offset 3.
                                    brsToRemove.add(obj);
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
                for (XmlObject br : brsToRemove) {
                    XmlCursor brCursor = br.newCursor();
                    brCursor.removeXml();
                    brCursor.dispose();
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
                LogWriter.appendLogMessage(lastEndTolerance, TAG, new StringBuilder(MessageFormatter.concat("processTableCrossParagraphDelete: deleteEndPos=", relEnd, ", lastParaEnd=", lastEnd, ", lastEndTolerance=")));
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

	/**
	 * 处理文本编辑操作（在段落内）
	 */
	private void processTextEditInParagraph(XWPFParagraph contextParagraph, EditOperation op) {
		// 插入操作（16384，非段落分割）：先用 beforeText/afterText 在整个文档中定位插入锚点段
		if (op.getOperationType() == 16384 && op.hasRange() && !op.paragraphSplit) {
		    try {
		        XWPFDocument tempDoc = contextParagraph.getDocument();
		        if (tempDoc != null) {
		            String beforeText = op.getBeforeText();
		            String afterText = op.getAfterText();
		            if (enableLog) {
		                Log.w("BugTrace",
		                        "processTextEditInParagraph: before= "+beforeText+", after = "+afterText);
		            }
		            final boolean beforeBlank = (beforeText == null || beforeText.isEmpty());
		            final boolean afterBlank = (afterText == null || afterText.isEmpty());
		            final boolean crossParaAnchor = !beforeBlank && beforeText.endsWith("\n");
		            final String crossPrev = crossParaAnchor ? beforeText.substring(0, beforeText.length() - 1) : "";
		            String nCrossPrev = crossParaAnchor ? normalizeText(crossPrev) : "";
		            String nBefore = beforeBlank ? "" : normalizeText(beforeText);
		            String nAfter = afterBlank ? "" : normalizeText(afterText);
		            String sCrossPrev;
		            String sBefore;
		            String sAfter;
		            XWPFParagraph insertAnchor = null;
		            int insertSameParaPos = -1; // 锚点段内的插入位置；-1 表示未定位
		            if (enableLog) {
		                Log.w("BugTrace",
		                        "processTextEditInParagraph: nCrossPrev= "+nCrossPrev
		                        +", nBefore = "+nBefore+", nAfter = "+nAfter);
		            }
		            // ---- 计算 sCrossPrev / sBefore / sAfter（规范化后去掉换行）----
		            sBefore = beforeBlank ? "" : stripLineBreaks(nBefore);
		            sAfter = afterBlank ? "" : stripLineBreaks(nAfter);
		            sCrossPrev = crossParaAnchor ? stripLineBreaks(nCrossPrev) : "";
		            if (enableLog) {
		                Log.w("BugTrace",
		                        "processTextEditInParagraph: sCrossPrev= "+sCrossPrev+", sBefore = "+sBefore+", sAfter = "+sAfter+", crossParaAnchor = "+crossParaAnchor);
		            }
		            List<IBodyElement> locBodyElems = tempDoc.getBodyElements();
		            // ---------- 路径 A：跨段——找以 sCrossPrev 结尾的段，插在其后一段的段首 ----------
		            //  跨段时不再走后续路径
		            if (crossParaAnchor) {
		                for (int p = 0; p + 1 < locBodyElems.size(); p++) {
		                    if (!(locBodyElems.get(p) instanceof XWPFParagraph)) continue;
		                    String prevPlain = ((XWPFParagraph) locBodyElems.get(p)).getText();
		                    if (prevPlain == null) prevPlain = "";
		                    if (prevPlain.isEmpty()) continue;
		                    // endsWith 用 strip 后的形式，与 sCrossPrev 比较（去掉行内换行）
		                    String stripped = stripLineBreaks(normalizeText(prevPlain));
		                    if (stripped.endsWith(sCrossPrev)
		                            && locBodyElems.get(p + 1) instanceof XWPFParagraph) {
		                        insertAnchor = (XWPFParagraph) locBodyElems.get(p + 1);
		                        insertSameParaPos = 0;
		                        if (enableLog) {
		                            try {
		                                String nextPlain = insertAnchor.getText();
		                                int nRuns = insertAnchor.getRuns().size();
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: crossPara matched prev body[" + p
		                                        + "] endsWith sCrossPrev(" + sCrossPrev + "), hit body[" + (p + 1)
		                                        + "] runCount=" + nRuns + ", nextText='"
		                                        + (nextPlain == null ? "null"
		                                        : (nextPlain.length() > 30 ? nextPlain.substring(0, 30).replace("\n", "\\n") + "..." : nextPlain.replace("\n", "\\n")))
		                                        + "'");
		                            } catch (Throwable ignored) {
		                            }
		                        }
		                        break;
		                    }
		                }
		            }

		            // ---------- 先直接检查 hintIndex 处的段，命中则不再做全文档扫描 ----------
		            if (!crossParaAnchor && op.hintParagraphIndex >= 0) {
		                List<XWPFParagraph> poiParas = tempDoc.getParagraphs();
		                if (op.hintParagraphIndex < poiParas.size()) {
		                    XWPFParagraph hp = poiParas.get(op.hintParagraphIndex);
		                    String hpText = hp.getText();
		                    if (hpText == null) hpText = "";
		                    String hsText = stripLineBreaks(normalizeText(hpText));
		                    if (enableLog) {
		                        Log.w("BugTrace",
		                                "processTextEditInParagraph: hsText = "+hsText);
		                    }
		                    boolean hit = false;
		                    int hpInsertPos = -1;
		                    if (!beforeBlank && !afterBlank) {
		                        if (hsText.equals(sBefore + sAfter)) {
		                            hit = true;
		                            if (enableLog) {
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: hsText.equals(sBefore + sAfter) !!!");
		                            }
		                            hpInsertPos = mapStrippedIndexToOriginal(normalizeText(hpText), sBefore.length());
		                        }
		                    } else if (beforeBlank) {
		                        // before 为空：目标段 plain == sAfter，插在段首 (pos=0)
		                        if (!hsText.isEmpty() && hsText.equals(sAfter)) {
		                            hit = true;
		                            if (enableLog) {
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: hsText is not empty, hsText.equals(sAfter) !!!");
		                            }
		                            hpInsertPos = 0;
		                        } else if (hsText.isEmpty() && sAfter.isEmpty()) {
		                            // hint 段为空且 sAfter 也为空：视为命中，插在段首
		                            hit = true;
		                            if (enableLog) {
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: hsText & sAfter are both empty !!!");
		                            }
		                            hpInsertPos = 0;
		                        }
		                    } else {
		                        // after 为空、before 有内容：目标段 plain == sBefore，插在段尾；空段不算命中
		                        if (!hsText.isEmpty() && hsText.equals(sBefore)) {
		                            hit = true;
		                            if (enableLog) {
		                                Log.w("BugTrace",
		                                        "processTextEditInParagraph: hsText is not empty, hsText.equals(sBefore) !!!");
		                            }
		                            hpInsertPos = hpText.length();
		                        }
		                    }
		                    if (hit) {
		                        insertAnchor = hp;
		                        insertSameParaPos = hpInsertPos;
		                        if (enableLog) {
		                            Log.w("BugTrace",
		                                    "processTextEditInParagraph: insertAnchor HINT-SHORTCUT hit, hintIdx="
		                                    + op.hintParagraphIndex + ", pos=" + insertSameParaPos);
		                        }
		                    }
		                    // 未命中则继续走 equals 全文档扫描
		                }
		            }

		            // ---------- 路径 B：EQUALS 扫描——整段文本与 sBefore/sAfter 相等，多个命中时按 hintIndex 选取 ----------
		            if (!crossParaAnchor && insertAnchor == null) {
		                List<XWPFParagraph> equalsCands = new java.util.ArrayList<>();
		                List<Integer> equalsCandIdx = new java.util.ArrayList<>();
		                List<Integer> equalsCandPos = new java.util.ArrayList<>();
		                int pIdxEq = -1;
		                for (IBodyElement be : tempDoc.getBodyElements()) {
		                    if (!(be instanceof XWPFParagraph)) continue;
		                    pIdxEq++;
		                    XWPFParagraph bp = (XWPFParagraph) be;
		                    String bpText = bp.getText();
		                    if (bpText == null) bpText = "";
		                    String bpText2 = stripLineBreaks(normalizeText(bpText));
		                    if (!beforeBlank && !afterBlank) {
		                        if (bpText2.equals(sBefore + sAfter)) {
		                            equalsCands.add(bp);
		                            equalsCandIdx.add(pIdxEq);
		                            equalsCandPos.add(mapStrippedIndexToOriginal(normalizeText(bpText), sBefore.length()));
		                        }
		                    } else if (beforeBlank) {
		                        if (!bpText2.isEmpty() && bpText2.equals(sAfter)) {
		                            equalsCands.add(bp);
		                            equalsCandIdx.add(pIdxEq);
		                            equalsCandPos.add(0);
		                        }
		                    } else {
		                        if (!bpText2.isEmpty() && bpText2.equals(sBefore)) {
		                            equalsCands.add(bp);
		                            equalsCandIdx.add(pIdxEq);
		                            equalsCandPos.add(bpText.length());
		                        }
		                    }
		                }
		                int bestE = pickBestByHint(equalsCandIdx, op.hintParagraphIndex);
		                if (bestE >= 0) {
		                    insertAnchor = equalsCands.get(bestE);
		                    insertSameParaPos = equalsCandPos.get(bestE);
		                    if (enableLog) {
		                        Log.w("BugTrace",
		                                "processTextEditInParagraph: insertAnchor EQUALS hit, pos="
		                                + insertSameParaPos + ", equalsCount=" + equalsCands.size()
		                                + ", hintIdx=" + op.hintParagraphIndex + ", pickedPoiIdx=" + equalsCandIdx.get(bestE));
		                    }
		                }
		            }

		            // ---------- 路径 C：FUZZY 兜底 ----------
		            //   都不空→contains(sBefore+sAfter)；beforeText 空→startsWith(sAfter)；
		            //   afterText 空→endsWith(sBefore)。两者都空时不走此路径。
		            if (!crossParaAnchor && insertAnchor == null && (!beforeBlank || !afterBlank)) {
		                List<XWPFParagraph> fuzzyCands = new java.util.ArrayList<>();
		                List<Integer> fuzzyCandIdx = new java.util.ArrayList<>();
		                List<Integer> fuzzyCandPos = new java.util.ArrayList<>();
		                int pIdxF = -1;
		                for (IBodyElement be : tempDoc.getBodyElements()) {
		                    if (!(be instanceof XWPFParagraph)) continue;
		                    pIdxF++;
		                    XWPFParagraph bp = (XWPFParagraph) be;
		                    String bpText = bp.getText();
		                    if (bpText == null) bpText = "";
		                    String nb = normalizeText(bpText);
		                    String sb = stripLineBreaks(nb);
		                    if (!beforeBlank && !afterBlank) {
		                        int key = sb.indexOf(sBefore + sAfter);
		                        if (key >= 0) {
		                            fuzzyCands.add(bp);
		                            fuzzyCandIdx.add(pIdxF);
		                            fuzzyCandPos.add(mapStrippedIndexToOriginal(nb, key + sBefore.length()));
		                        }
		                    } else if (beforeBlank) {
		                        if (!sb.isEmpty() && sb.startsWith(sAfter)) {
		                            fuzzyCands.add(bp);
		                            fuzzyCandIdx.add(pIdxF);
		                            fuzzyCandPos.add(0);
		                        }
		                    } else {
		                        if (!sb.isEmpty() && sb.endsWith(sBefore)) {
		                            fuzzyCands.add(bp);
		                            fuzzyCandIdx.add(pIdxF);
		                            fuzzyCandPos.add(bpText.length());
		                        }
		                    }
		                }
		                int bestF = pickBestByHint(fuzzyCandIdx, op.hintParagraphIndex);
		                if (bestF >= 0) {
		                    insertAnchor = fuzzyCands.get(bestF);
		                    insertSameParaPos = fuzzyCandPos.get(bestF);
		                    if (enableLog) {
		                        Log.w("BugTrace",
		                                "processTextEditInParagraph: insertAnchor FUZZY hit, pos="
		                                + insertSameParaPos + ", fuzzyCount=" + fuzzyCands.size()
		                                + ", hintIdx=" + op.hintParagraphIndex + ", pickedPoiIdx=" + fuzzyCandIdx.get(bestF));
		                    }
		                }
		            }

		            // ---------- 定位成功：在 insertAnchor 段的 insertSameParaPos 处插入 ----------
		            if (insertAnchor != null) {
		                if (enableLog) {
		                    Log.w("BugTrace",
		                            "processTextEditInParagraph: insertAnchor HIT, samePara=" + (insertAnchor == contextParagraph)
		                            + ", pos=" + insertSameParaPos + ", beforeEmpty=" + beforeBlank + ", afterEmpty=" + afterBlank);
		                }
		              	if (op.getDeletedText() != null && !op.getDeletedText().isEmpty()) {
		              		contextParagraph = insertAnchor; // 有删除文本：改在锚点段上走后续的删除+插入流程
		              	} else {
		              		List<XWPFRun> anchorRuns = insertAnchor.getRuns();
		              		processInsertText(insertAnchor, anchorRuns, op, insertSameParaPos);
		              		return;
		              	}
		            } else {
		                // ---------- 未定位到锚点段：继续用当前段处理 ----------
		                if (enableLog) {
		                    Log.w("BugTrace",
		                            "processTextEditInParagraph: insertAnchor MISS before='"
		                            + (beforeText == null ? "" : beforeText.replace("\n", "\\n"))
		                            + "', after='" + (afterText == null ? "" : afterText.replace("\n", "\\n")) + "'");
		                }
		            }
		        }
		    } catch (Throwable t) {
		        if (enableLog) {
		            Log.w("BugTrace", "processTextEditInParagraph: insertAnchor locate failed", t);
		        }
		    }
		}

		List<XWPFRun> runs = contextParagraph.getRuns();
		if (enableLog) {
			Log.w(TAG, "processTextEditInParagraph: ENTRY - operationType=" + (int) op.getOperationType()
					+ ", paragraphEndOffset=0, selectEndOffset=" + op.getSelectEndOffset());
		}
		short operationType = op.getOperationType();
		if (operationType == 16384) {
			// 插入操作：有删除文本时先删除
			if (op.getDeletedText() != null && !op.getDeletedText().isEmpty()) {
				runs = deleteTextBeforeInsert(contextParagraph, op, runs);
			}
			String insertText = op.getInsertText();
			String compactText = insertText != null ? insertText.replace(" ", "").replace("\t", "") : "";
			if (!"\n".equals(compactText) && !"\r\n".equals(compactText) && !"\r".equals(compactText)) {
				int insertPosition = findInsertPositionByAnchor(contextParagraph, runs, op);
				if (insertPosition == Integer.MAX_VALUE) {
					// 特殊标记：插入到上一段末尾
					if (enableLog) {
						Log.w(TAG, "processTextEditInParagraph: detected SPECIAL_MARKER, inserting at previous paragraph end");
					}
					XWPFDocument document = contextParagraph.getDocument();
					if (document != null) {
						List<IBodyElement> bodyElements = document.getBodyElements();
						int paraIndex = -1;
						for (int k = 0; k < bodyElements.size(); k++) {
							if (bodyElements.get(k) == contextParagraph) {
								paraIndex = k;
								break;
							}
						}
						if (paraIndex > 0) {
							int prevIndex = paraIndex - 1;
							IBodyElement element = bodyElements.get(prevIndex);
							if (element instanceof XWPFParagraph) {
								XWPFParagraph prevParagraph = (XWPFParagraph) element;
								List<XWPFRun> prevRuns = prevParagraph.getRuns();
								if (enableLog) {
									Log.w(TAG, "processTextEditInParagraph: inserting at previous paragraph[" + prevIndex + "] end");
								}
								if (!prevRuns.isEmpty()) {
									XWPFRun lastRun = prevRuns.get(prevRuns.size() - 1);
									String lastText = lastRun.text();
									if (lastText != null && !lastText.isEmpty()) {
										char lastChar = lastText.charAt(lastText.length() - 1);
										// 上一段以换行结尾：把新文本插在换行符之前
										if (lastChar == '\n' || lastChar == '\r' || lastChar == '\u000b') {
											lastRun.setText(lastText.substring(0, lastText.length() - 1), 0);
											XWPFRun insertedRun = prevParagraph.createRun();
											insertedRun.setText(op.getInsertText(), 0);
											if (op.getTextAttributes() != null && op.useTextAttributes) {
												applyTextAttributes(insertedRun, op.getTextAttributes());
											} else {
												copyRunAttributes(lastRun, insertedRun);
											}
											XWPFRun breakRun = prevParagraph.createRun();
											breakRun.setText(String.valueOf(lastChar), 0);
											copyRunAttributes(lastRun, breakRun);
											return;
										}
									}
								}
								XWPFRun newRun = prevParagraph.createRun();
								newRun.setText(op.getInsertText(), 0);
								if (op.getTextAttributes() != null && op.useTextAttributes) {
									applyTextAttributes(newRun, op.getTextAttributes());
								} else if (!prevRuns.isEmpty()) {
									applyPreferredAttributes(prevRuns.get(prevRuns.size() - 1), newRun, op);
								}
								return;
							}
						}
					}
					if (enableLog) {
						Log.w(TAG, "processTextEditInParagraph: failed to get previous paragraph, falling back to current paragraph end");
					}
				}
				if (insertPosition == Integer.MAX_VALUE) {
					if (enableLog) {
						Log.w(TAG, "processTextEditInParagraph: insertPosition is still Integer.MAX_VALUE, this should not happen");
					}
				} else {
					processInsertText(contextParagraph, runs, op, insertPosition);
				}
			} else {
				// 插入的是单独的换行
				int position = (int) (op.getStartOffset() - op.getParagraphStartOffset());
				if (position < 0) {
					position = 0;
				}
				if (enableLog) {
					Log.d(TAG, "processTextEditInParagraph: newline insert - using offset position=" + position
							+ " (startOffset=" + op.getStartOffset() + ", paraStartOffset=" + op.getParagraphStartOffset() + ")");
				}
				if (op.paragraphSplit) {
					if (enableLog) {
						Log.w("BugTrace", "processTextEditInParagraph: paragraphSplit=true, invoke processParagraphSplit");
					}
					processParagraphSplit(contextParagraph, runs, op, position);
				} else {
					processNewlineInsert(contextParagraph, runs, op, position);
				}
			}
		} else if (operationType == 16385) {
			// 删除操作
			if (op.paragraphMerge) {
				if (enableLog) {
					Log.w("BugTrace", "processTextEditInParagraph: paragraphMerge=true, invoke processParagraphMergeByAnchor");
				}
				if (processParagraphMergeByAnchor(contextParagraph, op)) {
					return;
				}
				if (enableLog) {
					Log.w("BugTrace", "processTextEditInParagraph: paragraphMerge anchor miss, fallback to legacy");
				}
			}
			if (!op.hasRange() || op.paragraphMerge || op.getDeletedText() == null || op.getDeletedText().isEmpty()
					|| isParagraphBreakDeletion(contextParagraph, op) || isSoftBreakDeletion(op)
					|| !tryProcessDeleteByAnchor(contextParagraph, op)) {
				if (isParagraphBreakDeletion(contextParagraph, op)) {
					processParagraphBreakDelete(contextParagraph, op);
				} else if (isSoftBreakDeletion(op)) {
					processSoftBreakDelete(contextParagraph, runs, op);
				} else {
					processDeleteText(contextParagraph, runs, op);
				}
			}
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
        if (editOp.type == 0x4001 && editOp.deletedText != null && !editOp.deletedText.isEmpty()) {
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
                if (rPr.sizeOfHighlightArray() > 0) {
                    rPr.removeHighlight(0);
                    removed = true;
                }
                
                // 移除 w:shd 元素
                if (rPr.sizeOfShdArray() > 0) {
                    rPr.removeShd(0);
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
            java.util.List<CTBr> brsToRemove = new java.util.ArrayList<>();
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
                            if (deleted < healedBrCount && currentPos >= targetBrStart && currentPos < targetBrStart + healedBrCount) {
                                brsToRemove.add((CTBr) obj);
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
            for (CTBr br : brsToRemove) {
                org.apache.xmlbeans.XmlCursor brCursor = br.newCursor();
                brCursor.removeXml();
                brCursor.dispose();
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
                            editOp != null && (editOp.type == 0x4001 || editOp.type == 0x4000)) {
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
                            + bean.type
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
        if (bean.type == 16385) { // DELETE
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
            CTHpsMeasure sz = rPr.sizeOfSzArray() > 0 ? rPr.getSzArray(0) : rPr.addNewSz();
            // The value is in half-points, so 10.5 pt becomes 21 and 12.25 pt rounds 24.5 up to
            // 25.
            sz.setVal(BigInteger.valueOf(Math.round(fontSize * 2)));

            // 同时设置复杂脚本字号
            CTHpsMeasure szCs = rPr.sizeOfSzCsArray() > 0 ? rPr.getSzCsArray(0) : rPr.addNewSzCs();
            szCs.setVal(BigInteger.valueOf(Math.round(fontSize * 2)));

        } catch (Throwable t) {
            if (enableLog) {
                Log.w("BugTrace", "writeParagraphMarkFontSize: failed, fontSize=" + fontSize, t);
            }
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
            Log.d(TAG, "processTextEditOperation: operationType=" + op.getOperationType() +
                ", paragraphIndexForPoi=" + op.getPoiParagraphIndex() +
                ", startPOI=" + op.startPoi +
                ", endPOI=" + op.endPoi +
                ", startTablePOI=" + op.getStartTableIndex() +
                ", endTablePOI=" + op.getEndTableIndex() +
                ", startOffset=" + op.getStartOffset() +
                ", endOffset=" + op.getEndOffset() +
                ", paragraphStartOffset=" + op.getParagraphStartOffset() +
                ", startParagraphStartOffset=" + op.getStartParagraphStartOffset() +
                ", startParagraphEndOffset=" + op.startParagraphEndOffset +
                ", endParagraphStartOffset=" + op.endParagraphStartOffset +
                ", endParagraphEndOffset=" + op.endParagraphEndOffset +
                ", deletedText length=" + (op.getDeletedText() != null ? op.getDeletedText().length() : 0));
        }

        // ============ 1. 表格跨段落删除处理 ============
        // 判断条件：
        // 1. 操作类型是DELETE（16385）
        // 2. tableParagraphIndex有效，startTablePoi和endTablePoi都有效且不相同
        // 3. poiParagraphIndex对应的BodyElement是表格
        if (op.getOperationType() == 16385 &&
            op.tableParagraphIndex >= 0 &&
            op.getStartTableIndex() >= 0 &&
            op.getEndTableIndex() >= 0 &&
            op.getStartTableIndex() != op.getEndTableIndex()) {

            // 通过poiParagraphIndex找到对应的BodyElement，确认是表格
            if (doc != null && op.getPoiParagraphIndex() >= 0 && op.getPoiParagraphIndex() < doc.getBodyElements().size()) {
                // Body elements number paragraphs and tables in one sequence, so here
                // poiParagraphIndex addresses the whole table.
                IBodyElement element = doc.getBodyElements().get(op.getPoiParagraphIndex());
                if (element instanceof XWPFTable) {
                    XWPFTable table = (XWPFTable) element;

                    // 确保startTablePoi <= endTablePoi
                    int startTablePoi = op.getStartTableIndex();
                    int endTablePoi = op.getEndTableIndex();
                    // The swap only affects these local copies; the operation's own table indices
                    // are left unchanged.
                    if (startTablePoi > endTablePoi) {
                        int temp = startTablePoi;
                        startTablePoi = endTablePoi;
                        endTablePoi = temp;
                    }

                    if (enableLog) {
                        Log.w(TAG, "processTextEditOperation: ===== TABLE CROSS-PARAGRAPH DELETE =====");
                        Log.w(TAG, "processTextEditOperation: tableBodyElementIndex=" + op.getPoiParagraphIndex() +
                              ", startTableIndex=" + startTablePoi + ", endTableIndex=" + endTablePoi +
                              ", paragraphIndexForTable=" + op.tableParagraphIndex);
                        Log.w(TAG, "processTextEditOperation: selectStartOffset=" + op.getStartOffset() +
                              ", selectEndOffset=" + op.getEndOffset() +
                              ", startParagraphStartOffset=" + op.getStartParagraphStartOffset() +
                              ", endParagraphEndOffset=" + op.endParagraphEndOffset);
                    }

                    // 检查是否删除了整个段落内容
                    boolean startAtParaStart = (op.getStartOffset() <= op.getStartParagraphStartOffset());
                    // One position is discounted from the end paragraph's end offset. With
                    // endParagraphEndOffset=120, an endOffset of 119 already counts as reaching
                    // the paragraph end. A value of 0 is left as is, so it never goes negative.
                    long endParaEndOffset = op.endParagraphEndOffset;
                    if (endParaEndOffset > 0) {
                        endParaEndOffset = endParaEndOffset - 1;
                    }
                    boolean endAtParaEnd = (op.getEndOffset() >= endParaEndOffset);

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
        if (op.getOperationType() == 16385 && 
            startPoi != endPoi && 
            startPoi >= 0 && endPoi >= 0) {
            if (enableLog) {
                Log.w(TAG, "processTextEditOperation: ========== CROSS-PARAGRAPH DELETION ==========");
                Log.w(TAG, "processTextEditOperation: detected cross-paragraph deletion (paragraph merge), startPOI=" + 
                        startPoi + ", endPOI=" + endPoi);
                Log.d(TAG, "processTextEditOperation: selectStartOffset=" + op.getStartOffset() + 
                        ", selectEndOffset=" + op.getEndOffset());
                Log.d(TAG, "processTextEditOperation: startParagraphStartOffset=" + op.getStartParagraphStartOffset() + 
                        ", startParagraphEndOffset=" + op.startParagraphEndOffset);
                Log.d(TAG, "processTextEditOperation: endParagraphStartOffset=" + op.endParagraphStartOffset + 
                        ", endParagraphEndOffset=" + op.endParagraphEndOffset);
                if (op.getDeletedText() != null) {
                    Log.d(TAG, "processTextEditOperation: deletedText length=" + op.getDeletedText().length() + 
                            ", first 50 chars: '" + op.getDeletedText().substring(0, Math.min(50, op.getDeletedText().length())) + "'");
                    Log.d(TAG, "processTextEditOperation: deletedText last 50 chars: '" + 
                            op.getDeletedText().substring(Math.max(0, op.getDeletedText().length() - 50)) + "'");
                }
            }

            // 关键：检查endPOI段落起始位置之后是否有删除内容
            if (op.getEndOffset() == op.endParagraphStartOffset && endPoi > 0) {
                // 检查endPOI段落是否有实际内容被删除
                String deletedText = op.getDeletedText();
                if (deletedText != null && !deletedText.isEmpty()) {
                    // This is the distance from the selection start to the start of the end
                    // paragraph. For example, startOffset=40 and endParagraphStartOffset=50 give
                    // 10. If deletedText has 10 characters, none of them lie in the end paragraph
                    // and endPoi drops by one. With 13 characters, the last 3 fall in the end
                    // paragraph.
                    long offsetInDeletedText = op.endParagraphStartOffset - op.getStartOffset();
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
        if (op.getOperationType() == 16384 && !op.hintDisabled && op.hintParagraphIndex >= 0 && doc != null) {
            List<XWPFParagraph> allParagraphs = doc.getParagraphs();
            if (allParagraphs != null && op.hintParagraphIndex < allParagraphs.size()) {
                XWPFParagraph hintParagraph = allParagraphs.get(op.hintParagraphIndex);
                if (hintParagraph != null) {
                    if (enableLog) {
                        try {
                            // This uses its own log tag instead of TAG, still gated by enableLog.
                            Log.w("BugTrace", "TEXT_INSERT hintPath: hintIdx=" + op.hintParagraphIndex
                                    + " paraIdxForPoi=" + op.getPoiParagraphIndex()
                                    + " poiParaSize=" + allParagraphs.size());
                        } catch (Throwable ignored) {}
                    }
                    processTextEditInParagraph(hintParagraph, op);
                    return true;
                }
            }
        }
        
        // 3.2 查找段落：先按内容匹配，再按全局偏移
        long targetCharOffset = op.getStartOffset();
        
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
                  ", originalPoiIndex=" + op.getPoiParagraphIndex());
        }
        
        // 使用修正后的POI位置
        if (correctedPoiPosition != null && correctedPoiPosition.paragraph != null) {
            // Verify POI position by checking content match (deletedText)
            if (op.getOperationType() == 16385 && op.getDeletedText() != null && !op.getDeletedText().isEmpty() && doc != null) {
                try {
                    // The deleted text and the paragraph text go through the same normalizeText
                    // and CR/LF folding. Without that, line-ending differences alone would make
                    // contains() fail.
                    String deletedText = normalizeText(op.getDeletedText()).replace("\r\n", "\n").replace("\r", "\n");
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
                    int originalPoiIndex = op.getPoiParagraphIndex();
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
            if (op.getOperationType() != 16385 && correctedPoiPosition.paragraphIndex < op.getPoiParagraphIndex()) {
                int originalPoiIndex = op.getPoiParagraphIndex();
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
            if (op.getOperationType() == 16385) {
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
                    String delTxt = op.getDeletedText();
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

                    if (enableLog) Log.w("BugTrace", "processTextEditOperation: DELETE failed to locate target paragraph after content/offset/retry fallback, paraIndex=" + correctedPoiPosition.paragraphIndex + ", originalPoiIndex=" + op.getPoiParagraphIndex() + ", deletedText.len=" + (op.getDeletedText() == null ? 0 : op.getDeletedText().length()));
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
        
        if (op.getPoiParagraphIndex() < 0) {
            if (enableLog) Log.e(TAG, "processTextEditOperation: invalid paragraph index: " + op.getPoiParagraphIndex());
            op.paraIndex = 0;
            op.paraStartOffset = 0L;
        }
        
        if (op.getPoiParagraphIndex() >= doc.getBodyElements().size()) {
            if (enableLog) Log.e(TAG, "processTextEditOperation: paragraph index out of bounds: " + op.getPoiParagraphIndex() + " >= " + doc.getBodyElements().size());
            op.paraIndex = doc.getBodyElements().size() - 1;
        }
        
        IBodyElement element = doc.getBodyElements().get(op.getPoiParagraphIndex());
        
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

    
    private DocumentSaveManager() {
        enableLog = false;
    }

    /**
     * Lazily created shared instance.
     */
    public static final class Holder {
        public static final DocumentSaveManager INSTANCE = new DocumentSaveManager(0);
    }

    /**
     * Paragraph together with an index and a flag.
     */
    public static final class ParagraphEntry {
        public final XWPFParagraph paragraph;

        public final int index;

        public final boolean flag;

        public ParagraphEntry(XWPFParagraph paragraph, int index, boolean flag) {
            this.paragraph = paragraph;
            this.index = index;
            this.flag = flag;
        }
    }

    
    // ============================================================================
    // Operation Verification
    // ============================================================================
    
    /**
     * Verifies an edit operation result: checks whether the intended text/join actually landed in the document.
     *
     * @param document XWPFDocument (post-apply).
     * @param operation the edit operation to verify.
     * @return true = op confirmed landed (or verification skipped); false = verification failed.
     */
    public boolean verifyOperationResult(XWPFDocument document, EditOperation operation) {
        // Null inputs count as passed, as do unverifiable cases below, so a false result always
        // means a search ran and found nothing.
        if (document == null || operation == null) return true;

        try {
            switch (operation.type) {
                case (short) 0x4000: {
                    // INSERT verify
                    String visible = operation.insertedText;
                    // Nothing usable to build a search pattern from: skip verification.
                    if (visible == null || visible.isEmpty()
                            || "\n".equals(visible) || "\r\n".equals(visible)
                            || operation.mergedInsert) {
                        return true;
                    }
                    String swallow = operation.textAfter;
                    // The length test runs on the untrimmed text, so whitespace-padded text can
                    // pass it and then trim to almost nothing, leaving the pattern as mainly the
                    // inserted tail.
                    if (swallow == null || swallow.length() < 3) {
                        return true;
                    }
                    // Pattern = end of the inserted text + start of the (trimmed) following text.
                    String swallowSafe = swallow.trim();
                    // Example: inserted "hello world" with following text "  next line" gives
                    // vPart "world", sPart "next ", pattern "worldnext ".
                    String vPart = visible.length() > 5
                            ? visible.substring(visible.length() - 5)
                            : visible;
                    String sPart = swallowSafe.length() > 5
                            ? swallowSafe.substring(0, 5)
                            : swallowSafe;
                    String pattern = vPart + sPart;
                    String nPattern = normalizeText(pattern);

                    // Only top-level body paragraphs are searched and each is matched on its own,
                    // so tables are skipped and text split across paragraphs fails verification.
                    for (IBodyElement element : document.getBodyElements()) {
                        if (!(element instanceof XWPFParagraph)) continue;
                        String paraText = getParagraphText((XWPFParagraph) element);
                        // The raw pattern is tried first; a hit on the normalized forms is
                        // accepted as well.
                        if (paraText.contains(pattern)
                                || normalizeText(paraText).contains(nPattern)) {
                            if (enableLog) Log.d(TAG,
                                    "verifyOperationResult: \u2713 INSERT verified - pattern '"
                                            + pattern + "' found");
                            return true;
                        }
                    }

                    // This block only logs; the result is false whichever way it goes.
                    if (enableLog) {
                        Log.w(TAG,
                                "verifyOperationResult: \u2717 INSERT verification FAILED - pattern '"
                                        + pattern + "' not found in any paragraph");
                        // Diagnostic: check whether only the normalized pattern matches.
                        try {
                            String nP = normalizeText(pattern);
                            for (IBodyElement element : document.getBodyElements()) {
                                if (!(element instanceof XWPFParagraph)) continue;
                                String pt = getParagraphText((XWPFParagraph) element);
                                if (pt != null && normalizeText(pt).contains(nP)) {
                                    Log.w("BugTrace",
                                            "verifyOperationResult: INSERT MISS but NORMALIZED hit."
                                                    + " rawPattern.len=" + pattern.length() + ", nPattern.len=" + nP.length() + " \u2192 char-normalize gap suspected here");
                                    break;
                                }
                            }
                        } catch (Throwable ignored) { // diagnostics only; errors do not affect the result
                        }
                    }
                    return false;
                }

                case (short) 0x4001: {
                    // DELETE verify
                    String fileText = operation.deletedText;
                    // Short or newline-only deletions are not verified.
                    if (operation.mergedDelete
                            || "\n".equals(fileText) || "\r\n".equals(fileText)
                            || fileText == null || fileText.isEmpty()
                            || fileText.length() < 3) {
                        return true;
                    }
                    String before = operation.textBefore;
                    String after = operation.textAfter;
                    if (before == null || before.length() < 3
                            || after == null || after.length() < 3) {
                        return true;
                    }

                    // Example: before "abcdefg" and after "\nxyz12" give bPart "cdefg", aPart
                    // "\nxyz1" and, with breaks removed, joinPattern "cdefgxyz1".
                    String bPart = before.length() > 5
                            ? before.substring(before.length() - 5)
                            : before;
                    String aPart = after.length() > 5
                            ? after.substring(0, 5)
                            : after;
                    // Join pattern without line breaks: the text before and after should now be adjacent.
                    String joinPattern = (bPart + aPart)
                            .replace("\r\n", "")
                            .replace("\n", "")
                            .replace("\r", "");
                    // Removing breaks can shrink the join below four characters, e.g. before
                    // "a\r\n" and after "\r\nb" leave "ab"; such joins are not verified.
                    if (joinPattern.length() < 4) {
                        return true;
                    }
                    String nJoin = normalizeText(joinPattern);

                    for (IBodyElement element : document.getBodyElements()) {
                        if (!(element instanceof XWPFParagraph)) continue;
                        // DELETE also strips newline from paragraph text before contains.
                        String paraText = getParagraphText((XWPFParagraph) element)
                                .replace("\r\n", "")
                                .replace("\n", "")
                                .replace("\r", "");
                        if (paraText.contains(joinPattern)
                                || normalizeText(paraText).contains(nJoin)) {
                            if (enableLog) Log.d(TAG,
                                    "verifyOperationResult: \u2713 DELETE verified - join pattern '"
                                            + joinPattern + "' found (before+after now adjacent)");
                            return true;
                        }
                    }

                    if (enableLog) {
                        Log.w(TAG,
                                "verifyOperationResult: \u2717 DELETE verification FAILED - join pattern '"
                                        + joinPattern + "' not found");
                        // Diagnostic: check whether only the normalized join pattern matches.
                        try {
                            String nJ = normalizeText(joinPattern);
                            for (IBodyElement element : document.getBodyElements()) {
                                if (!(element instanceof XWPFParagraph)) continue;
                                String pt = getParagraphText((XWPFParagraph) element)
                                        .replace("\r\n", "").replace("\n", "").replace("\r", "");
                                if (normalizeText(pt).contains(nJ)) {
                                    Log.w("BugTrace",
                                            "verifyOperationResult: DELETE MISS but NORMALIZED hit. rawJoin.len=" + joinPattern.length() + ", nJoin.len=" + nJ.length() + " \u2192 char-normalize gap suspected here");
                                    break;
                                }
                            }
                        } catch (Throwable ignored) { // diagnostics only; errors do not affect the result
                        }
                    }
                    return false;
                }

                default:
                    return true;  // other operation types are not verified
            }
        } catch (Exception e) {
            // Verification errors never block the operation.
            if (enableLog) Log.w(TAG, "verifyOperationResult: verification exception, defaulting to pass", e);
            return true;
        }
    }

    /**
     * The start of the occurrence of needle in text that lies closest to hint, the earlier one on
     * a tie, or -1 when needle does not occur.
     */
    private int indexOfNearHint(String text, String needle, int hint) {
        int best = -1;
        int idx = text.indexOf(needle);
        while (idx >= 0) {
            if (best < 0 || Math.abs(idx - hint) < Math.abs(best - hint)) {
                best = idx;
            }
            idx = text.indexOf(needle, idx + 1);
        }
        return best;
    }
}
