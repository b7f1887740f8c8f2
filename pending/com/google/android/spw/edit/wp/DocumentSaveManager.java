package com.google.android.spw.edit.wp;

import fonts.FontCatalog;

import attributes.Attribute2;
import attributes.AttributeUtil;
import edits.EditOperation;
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
            
            CTHighlight highlight = rPr.isSetHighlight() ? rPr.getHighlight() : rPr.addNewHighlight();
            
            // 映射颜色到 STHighlightColor 枚举
            STHighlightColor.Enum highlightColor = mapColorToSTHighlightColor(highlightColorValue);
            highlight.setVal(highlightColor);
            
            // 移除已有的 Shd（Shading），只保留标准 Highlight
            if (rPr.isSetShd()) {
                rPr.unsetShd();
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

            int rgbColor = AttributeUtil.getRgbColor(null, textAttributes);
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

            boolean isStrikeThrough = AttributeUtil.isStrikeThrough(null, textAttributes);
            run.setStrikeThrough(isStrikeThrough);

            int underlineStyle = AttributeUtil.getUnderlineStyle(null, textAttributes);
            UnderlinePatterns underlinePatterns = mapUnderline(underlineStyle);
            run.setUnderline(underlinePatterns);

            // 应用高亮颜色（Highlight Color），-1 和 0 时移除高亮
            int highlightColor = AttributeUtil.getHighlightColor(null, textAttributes);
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

}
