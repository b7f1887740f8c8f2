/*
 * Applies one character-format change (bold, italic, underline, strike, highlight, font size, font
 * color or background color) to an offset range by editing text leaves in the document model
 * directly. applyFormattingToRange checks the range and clamps it to the document.
 * collectAndSplitLeafElements then splits leaves at the range edges, so each collected leaf lies
 * inside the range. Each of those leaves gets a changed clone of its attribute from
 * applyFormatToAttribute, and the before and after attributes are kept as a FormatRecord. When
 * asked, the records, paragraph positions and anchors are packed into an EditOperation with each
 * record encoded as a string. The document comes from the control's view once, at construction,
 * and most model helpers hand off to TextEditManager.
 */
package com.google.android.spw.edit.wp;

import app.misc.EditCallback;
import app.misc.FormatRecord;
import app.misc.FormatResult;
import app.misc.FormatType;
import app.misc.WordEditBridge;

import model.Document;

import model.Attribute2;
import model.AttributeUtil;
import model.DocumentNode;
import model.ParagraphElement;
import wp.WPDocument;
import model.TextLeaf;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.google.android.spw.system.ReaderControl;

import undo.EditOperation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于数据模型直接修改的格式化 API
 */
public class ModelBasedFormattingAPI implements EditCallback {
    private static final String TAG = "ModelBasedFormattingAPI";
    /**
     * Gates only the debug and warning logs; error logs from the catch blocks are written either
     * way.
     */
    private boolean enableLog = false;
    
    private final ReaderControl control;
    /**
     * Resolved once in the constructor and null when the view is not a WordEditBridge or its
     * document is not a Document; every apply call then returns a failed result.
     */
    private final Document document;
    private final TextEditManager textEditManager;
    
    /**
     * The document is looked up here, before textEditManager is set, and never refreshed, so a
     * view that later shows another document is not followed.
     */
    public ModelBasedFormattingAPI(ReaderControl control, TextEditManager textEditManager) {
        this.control = control;
        this.document = getDocumentFromControl(control);
        this.textEditManager = textEditManager;
    }
    

    
    /**
     * 创建格式化操作的保存bean
     */
    private EditOperation createFormattingSaveBean(
            long startOffset, long endOffset, FormatType formatType,
            Object value, boolean isAddAttr, List<FormatRecord> formatRecords) {
        
        // The bean is returned even if a step below throws, so callers may get one with only some
        // fields filled.
        EditOperation saveBean = new EditOperation();
        
        try {
            // 设置位置信息
            saveBean.startOffset = startOffset;
            saveBean.endOffset = endOffset;
            // Stores the enum's ordinal, so the saved code depends on the declaration order of
            // FormatType.
            saveBean.formatCode = formatType.ordinal();
            saveBean.isAddAttr = isAddAttr;

            // 设置开始段落信息
            long[] startParaInfo = getParagraphInfo(startOffset);
            // The info array is read as paragraph index, paragraph start, paragraph end and leaf
            // offset; a null or shorter array leaves these fields at their defaults.
            if (startParaInfo != null && startParaInfo.length >= 4) {
                saveBean.startParaIndex = (int) startParaInfo[0];
                saveBean.startLeafOffset = (int) startParaInfo[3];
                saveBean.startParaStart = startParaInfo[1];
                saveBean.startParaEnd = startParaInfo[2];
            }

            // 设置结束段落信息
            long endPos = endOffset > startOffset ? endOffset - 1 : startOffset;
            // The end is exclusive, so the last selected character sits at endOffset - 1. For the
            // range [5,12) the end paragraph is looked up at 11, which keeps a selection ending
            // exactly at a paragraph boundary from naming the next paragraph. An empty range falls
            // back to the start offset.
            long[] endParaInfo = getParagraphInfo(endPos);
            if (endParaInfo != null && endParaInfo.length >= 4) {
                saveBean.endParagraphIndex = (int) endParaInfo[0];
                saveBean.endLeafOffset = (int) endParaInfo[3];
                saveBean.endParaStart = endParaInfo[1];
                saveBean.endParaEnd = endParaInfo[2];
            }

            // 保存锚点信息
            saveContentAnchor(saveBean, startOffset, endOffset);

            // 编码格式化记录
            if (formatRecords != null && !formatRecords.isEmpty()) {
                // Records whose encoding fails come back as null and are dropped, so the deque can
                // be shorter than the record list; it stays unset when there are no records.
                ArrayDeque<String> encodedRecords = new ArrayDeque<>();
                
                for (FormatRecord record : formatRecords) {
                    String encoded = encodeFormattingRecord(record, formatType, value);
                    if (encoded != null) {
                        encodedRecords.add(encoded);
                    }
                }
                
                saveBean.formatRecords = encodedRecords;
            }
            
        } catch (Exception e) {
            // Exceptions are logged and swallowed; the partly built bean is still returned.
            Log.e(TAG, "createFormattingSaveBean: ERROR", e);
        }
        
        return saveBean;
    }
    
    /**
     * 收集目标范围内的 LeafElement，并在必要时进行切割
     * 
     * 切割情况：
     * 1. leaf.start < startOffset && leaf.end > endOffset：需要在两侧切割
     * 2. leaf.start < startOffset && leaf.end > startOffset：需要在 startOffset 处切割左半部分
     * 3. leaf.start < endOffset && leaf.end > endOffset：需要在 endOffset 处切割右半部分
     * 4. leaf.start >= startOffset && leaf.end <= endOffset：完全在范围内，无需切割
     *
     * @param startOffset 目标范围起始位置
     * @param endOffset 目标范围结束位置
     * @return 需要处理的 LeafElement 列表
     */
    private List<LeafEntry> collectAndSplitLeafElements(long startOffset, long endOffset) {
        // The loop walks leaf by leaf from startOffset, splits the leaves that cross either edge,
        // and gathers only the pieces inside the range. Any exception ends the walk, and the
        // leaves gathered so far are returned.
        List<LeafEntry> leafList = new ArrayList<>();
        
        try {
            long currentOffset = startOffset;
            int iterationCount = 0;
            // Caps the walk in case the offset fails to move forward, for example on a leaf whose
            // end equals its start.
            final int MAX_ITERATIONS = 10000; // 防止无限循环
            
            while (currentOffset < endOffset && iterationCount < MAX_ITERATIONS) {
                iterationCount++;
                
                // 获取当前偏移位置的节点
                DocumentNode node = document.getParagraph(currentOffset);
                
                // Leaving the paragraph structure ends the whole walk, not just the current step,
                // so any part of the range after that point is left unformatted.
                if (!(node instanceof ParagraphElement)) {
                    if (enableLog) Log.w(TAG, "collectAndSplitLeafElements: not a paragraph at offset " + currentOffset);
                    break;
                }
                
                ParagraphElement paragraph = (ParagraphElement) node;
                DocumentNode leafNode = paragraph.getLeaf(currentOffset);
                
                if (!(leafNode instanceof TextLeaf)) {
                    if (enableLog) Log.w(TAG, "collectAndSplitLeafElements: not a leaf at offset " + currentOffset);
                    // Offsets without a text leaf are stepped over one at a time and contribute
                    // nothing to the list.
                    currentOffset++; // 跳过一个字符，避免无限循环
                    continue;
                }
                
                TextLeaf leaf = (TextLeaf) leafNode;
                long leafStart = leaf.startOffset;
                long leafEnd = leaf.endOffset;

                
                // 计算重叠区域
                long overlapStart = Math.max(leafStart, startOffset);
                long overlapEnd = Math.min(leafEnd, endOffset);
                
                // 情况 1：需要同时切割两侧
                if (leafStart < startOffset && startOffset < leafEnd && 
                         leafStart < endOffset && endOffset < leafEnd) {
                    // Case 1: the selection lies inside one leaf. For leaf [0,20) and selection
                    // [5,12), the first split gives [0,5) and [5,20). The leaf at 5 is then split
                    // at 12 into [5,12) and [12,20), and only [5,12) is collected. The loop then
                    // moves to the old leafEnd, 20, and stops.
                    if (enableLog) Log.d(TAG, "collectAndSplitLeafElements: CASE 1 - split both sides - leaf=[" + leafStart + "," + leafEnd + "], selection=[" + startOffset + "," + endOffset + "]");
                    // 先在 startOffset 处切割
                    splitLeafAtPosition(paragraph, leaf, startOffset);
                    
                    // 获取中间部分（startOffset 到 endOffset）
                    TextLeaf middleLeaf = paragraph.getLeaf(startOffset);
                    if (middleLeaf != null) {
                        // 再在 endOffset 处切割
                        splitLeafAtPosition(paragraph, middleLeaf, endOffset);
                        
                        // 重新获取切割后的中间部分
                        TextLeaf finalLeaf = paragraph.getLeaf(startOffset);
                        if (finalLeaf != null) {
                            leafList.add(new LeafEntry(finalLeaf));
                        }
                    }
                }
                // 情况 2：需要切割左半部分（leaf.start < startOffset < leaf.end）
                else if (leafStart < startOffset && startOffset < leafEnd) {
                    // Case 2: the leaf starts before the selection. For leaf [0,10) and selection
                    // [5,30), the split gives [0,5) and [5,10), and [5,10) is collected. leafEnd
                    // takes the right piece's end so the walk resumes at 10.
                    if (enableLog) Log.d(TAG, "collectAndSplitLeafElements: CASE 2 - split left side - leaf=[" + leafStart + "," + leafEnd + "], startOffset=" + startOffset);
                    // 在 startOffset 处切割，保留右半部分作为新 LeafElement
                    splitLeafAtPosition(paragraph, leaf, startOffset);
                    
                    // 重新获取切割后的 LeafElement（右半部分）
                    TextLeaf rightLeaf = paragraph.getLeaf(startOffset);
                    if (rightLeaf != null) {
                        leafEnd = rightLeaf.endOffset;
                        overlapEnd = Math.min(leafEnd, endOffset);
                        leafList.add(new LeafEntry(rightLeaf));
                    }
                }
                // 情况 3：需要切割右半部分（leaf.start < endOffset < leaf.end）
                else if (leafStart < endOffset && endOffset < leafEnd) {
                    // Case 3: the leaf runs past the selection end. For leaf [25,40) and selection
                    // [5,30), the leaf is cut to [25,30) and collected, with [30,40) inserted
                    // after it. The walk then jumps to the old end, 40, which ends the loop.
                    if (enableLog) Log.d(TAG, "collectAndSplitLeafElements: CASE 3 - split right side - leaf=[" + leafStart + "," + leafEnd + "], endOffset=" + endOffset);
                    // 在 endOffset 处切割，原 LeafElement 保留左半部分
                    splitLeafAtPosition(paragraph, leaf, endOffset);
                    
                    // 重新获取切割后的左半部分
                    TextLeaf splitLeaf = paragraph.getLeaf(leafStart);
                    if (splitLeaf != null) {
                        overlapStart = Math.max(leafStart, startOffset);
                        // 添加切割后的左半部分
                        leafList.add(new LeafEntry(splitLeaf));
                    }
                }
                // 情况 4：完全在范围内，无需切割
                else if (leafStart >= startOffset && leafEnd <= endOffset) {
                    // Case 4: the leaf lies wholly inside the range, so it is taken unchanged; a
                    // leaf matching no case is skipped.
                    if (enableLog) Log.d(TAG, "collectAndSplitLeafElements: CASE 4 - use as-is - leaf=[" + leafStart + "," + leafEnd + "]");
                    leafList.add(new LeafEntry(leaf));
                }
                
                // The advance uses the end before any split, except in case 2 where it was
                // updated, so the walk never revisits the piece it just collected.
                currentOffset = leafEnd;
            }
            
            // Hitting the cap is only logged; the leaves gathered so far are still returned and
            // formatted.
            if (iterationCount >= MAX_ITERATIONS) {
                Log.e(TAG, "collectAndSplitLeafElements: INFINITE LOOP DETECTED!");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "collectAndSplitLeafElements: ERROR", e);
        }
        
        return leafList;
    }
    
    /**
     * 在指定位置切割 LeafElement
     * 将原 LeafElement 按 splitOffset 分成两半：
     * - 左半部分：[leafStart, splitOffset]（更新原 LeafElement）
     * - 右半部分：[splitOffset, leafEnd]（创建新 LeafElement 并插入）
     *
     * @param paragraph 所属段落
     * @param leaf 要切割的 LeafElement
     * @param splitOffset 切割位置
     */
    private void splitLeafAtPosition(ParagraphElement paragraph, TextLeaf leaf, long splitOffset) {
        try {
            // Offsets at or beyond either edge mean there is nothing to split, which makes
            // repeated splits at the same point harmless.
            long leafStart = leaf.startOffset;
            long leafEnd = leaf.endOffset;
            
            // 验证 splitOffset 在 LeafElement 范围内
            if (splitOffset <= leafStart || splitOffset >= leafEnd) {
                if (enableLog) Log.d(TAG, "splitLeafAtPosition: splitOffset out of range, no split needed");
                return;
            }
            
            // 获取原始文本
            String originalText = leaf.getText();
            if (originalText == null || originalText.isEmpty()) {
                if (enableLog) Log.w(TAG, "splitLeafAtPosition: originalText is null or empty");
                return;
            }
            
            // 计算文本分割位置
            int textSplitIndex = (int) (splitOffset - leafStart);
            
            // 验证分割位置有效
            if (textSplitIndex <= 0 || textSplitIndex >= originalText.length()) {
                // Guards against text whose length does not match the leaf's offset span; an index
                // of 0 or the full length would create an empty half.
                return;
            }
            
            // 分割文本
            String leftText = originalText.substring(0, textSplitIndex);
            // For a leaf [10,20) holding "abcdefghij" split at 14, the index is 4, the left text
            // is "abcd" on [10,14) and the right text is "efghij" on [14,20).
            String rightText = originalText.substring(textSplitIndex);
            
            // 获取原 LeafElement 的属性
            Attribute2 originalAttr = safeCloneAttribute(leaf.attribute);
            
            // 更新左半部分（原 LeafElement）
            leaf.setText(leftText);
            // The original leaf keeps its attribute object and becomes the left half. The right
            // half gets the clone taken before this change, so later formatting of either half
            // does not affect the other.
            leaf.endOffset = splitOffset;
            
            // 创建右半部分新 LeafElement
            TextLeaf rightLeaf = createLeafElement(rightText, splitOffset, leafEnd, originalAttr);
            
            // 将右半部分插入到段落中
            int leafIndex = getLeafIndex(paragraph, leaf);
            // A negative index means the leaf was not found in the paragraph, and then the right
            // half is not inserted.
            if (leafIndex >= 0) {
                insertLeafAtIndex(paragraph, rightLeaf, leafIndex + 1);
                if (enableLog) Log.d(TAG, "splitLeafAtPosition: split at " + splitOffset + " - left=[" + leafStart + "," + splitOffset + "], right=[" + splitOffset + "," + leafEnd + "]");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "splitLeafAtPosition: ERROR", e);
        }
    }
    
    /**
     * 应用格式化属性到 Attribute
     * 使用 AttributeUtil 工具类
     */
    private void applyFormatToAttribute(Attribute2 attribute, Attribute2 paragraphAttr,
                                      FormatType formatType, Object value, boolean isAddAttr) {
        try {
            // Dispatches on the ordinal, not on constants, so each case number must match the
            // position of its FormatType constant; cases 5 to 7 are handled out of numeric order.
            switch (formatType.ordinal()) {
                case 0:
                    // 加粗
                    AttributeUtil.setBold(attribute, isAddAttr);
                    break;
                    
                case 1:
                    // 斜体
                    AttributeUtil.setItalic(attribute, isAddAttr);
                    break;
                    
                case 2:
                    // 下划线
                    if (isAddAttr) {
                        // Adding an underline sets style 1 and uses an Integer value as its color,
                        // otherwise black; removing sets style 0 and leaves the stored color
                        // alone.
                        AttributeUtil.setUnderline(attribute, 1);
                        if (value instanceof Integer) {
                            AttributeUtil.setUnderlineColor(attribute, (Integer) value);
                        } else {
                            AttributeUtil.setUnderlineColor(attribute, Color.BLACK);
                        }
                    } else {
                        AttributeUtil.setUnderline(attribute, 0);
                    }
                    break;
                    
                case 3:
                    // 删除线
                    AttributeUtil.setStrike(attribute, isAddAttr);
                    break;
                    
                // Any removal, or an add without an Integer color, stores -1, which this class
                // treats as no highlight.
                case 4:
                    // 高亮
                    if (isAddAttr && value instanceof Integer) {
                        // 应用高亮
                        AttributeUtil.setHighlight(attribute, (Integer) value);
                    } else {
                        // 取消高亮
                        AttributeUtil.setHighlight(attribute, -1);
                    }
                    break;
                    
                // Font and background colors ignore isAddAttr, and a non-Integer value leaves the
                // attribute unchanged.
                case 6:
                    // 前景色
                    if (value instanceof Integer) {
                        AttributeUtil.setFontColor(attribute, (Integer) value);
                    }
                    break;
                    
                case 7:
                    // 背景色
                    if (value instanceof Integer) {
                        AttributeUtil.setBackgroundColor(attribute, (Integer) value);
                    }
                    break;
                    
                // An Integer size is widened, so 12 becomes 12.0f; other value types leave the
                // size as it was.
                case 5:
                    // 字体大小
                    if (value instanceof Float || value instanceof Integer) {
                        float size = value instanceof Float ? (Float) value : ((Integer) value).floatValue();
                        AttributeUtil.setFontSize(attribute, size);
                    }
                    break;

                default:
                    break;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "applyFormatToAttribute: ERROR applying " + formatType, e);
        }
    }
    
    /**
     * 当应用格式化到叶节点时，保留原有的 hyperlinkId（如果存在且新属性中缺失）
     */
    private void preserveHyperlinkIdIfNeeded(Attribute2 beforeAttr, Attribute2 afterAttr,
                                            long leafStart, long leafEnd,
                                            FormatType formatType) {
        // Copies the link id only when the old attribute had one (>= 0) and the new one lacks it;
        // the offsets and format type passed in are not read.
        if (beforeAttr == null || afterAttr == null) return;
        try {
            // 读取原始 hyperlinkId
            int hyperlinkId = AttributeUtil.getHyperlinkId(beforeAttr);
            if (hyperlinkId < 0) return; // 原本没有，无需处理

            // 检查新属性中是否已有 hyperlinkId
            int newId = AttributeUtil.getHyperlinkId(afterAttr);
            if (newId >= 0) return; // 新属性已经有，无需处理

            // Errors here are only printed, so a failed copy never stops the formatting of the
            // range.
            AttributeUtil.setHyperlinkId(afterAttr, hyperlinkId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * 通过 ReaderControl 获取 Document 实例
     */
    private Document getDocumentFromControl(ReaderControl control) {
        try {
            if (control != null) {
                View view = control.getView();
                // Works only when the control's view bridges to a word document whose model is a
                // Document; every other path gives null.
                if (view instanceof WordEditBridge) {
                    WPDocument textDocument = ((WordEditBridge) view).getDocument();
                    if (textDocument instanceof Document) {
                        return (Document) textDocument;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "getDocumentFromControl e = " + e.getMessage());
        }
        return null;
    }
    
    /**
     * Holds one collected leaf; the reference points into the live model, so changes through it
     * change the document.
     */
    public static final class LeafEntry {
        public final TextLeaf leaf;
        
        public LeafEntry(TextLeaf leaf) {
            this.leaf = leaf;
        }
    }
    
    /**
     * 创建 Leaf 元素（委托到 TextEditManager）
     */
    private TextLeaf createLeafElement(String text, long startOffset, long endOffset, Attribute2 attr) {
        return textEditManager.createLeafElement(text, startOffset, endOffset, attr);
    }
    
    // ==================== 辅助方法 ====================
    
    /**
     * 安全地克隆 Attribute2（委托到 TextEditManager）
     */
    private Attribute2 safeCloneAttribute(Attribute2 original) {
        return textEditManager.safeCloneAttribute(original);
    }
    
    /**
     * 编码格式化记录
     */
    private String encodeFormattingRecord(FormatRecord record, FormatType formatType, Object value) {
        try {
            StringBuilder sb = new StringBuilder();
            // Encodes as "start:end:original:target"; a bold change on [10,15) without a value
            // yields "10:15:false:true".
            sb.append(record.startOffset).append(":");
            sb.append(record.endOffset).append(":");
            
            // 原始值
            String originalValue = extractAttributeValue(record.originalAttr, null, formatType);
            // Passes null for the paragraph attribute, so only the character attribute and
            // AttributeUtil's handling of a null paragraph decide the value.
            sb.append(originalValue).append(":");
            
            // 目标值 - 下划线或无 value 时取 record 中的新属性值
            String targetValue = (value != null && formatType != FormatType.UNDERLINE) 
                ? value.toString() 
                : extractAttributeValue(record.newAttr, null, formatType);
            if (enableLog) Log.d(TAG, "encodeFormattingRecord type = "+formatType.name()+", new value = "+targetValue+", originalValue = "+originalValue);
            
            
            // Underline always reads the resulting style from the new attribute, because its value
            // is a color rather than the style. Other types use the caller's value as given, which
            // for bold, italic and strike is normally null.
            sb.append(targetValue);
            
            return sb.toString();
            
        } catch (Exception e) {
            Log.e(TAG, "encodeFormattingRecord: ERROR", e);
            return null;
        }
    }
    
    /**
     * 提取属性值 - 使用 AttributeUtil
     */
    private String extractAttributeValue(Attribute2 attr, Attribute2 paraAttr, FormatType formatType) {
        // A null attribute and an unknown ordinal both encode as an empty field.
        if (attr == null) return "";
        
        try {
            switch (formatType.ordinal()) {
                case 0:
                    return String.valueOf(AttributeUtil.isBold(paraAttr, attr));
                    
                case 1:
                    return String.valueOf(AttributeUtil.isItalic(paraAttr, attr));
                    
                case 2:
                    return String.valueOf(AttributeUtil.getUnderline(paraAttr, attr));
                    
                case 3:
                    return String.valueOf(AttributeUtil.isStrike(paraAttr, attr));
                    
                case 4:
                    return String.valueOf(AttributeUtil.getHighlight(paraAttr, attr));
                    
                case 5:
                    return String.valueOf(AttributeUtil.getFontSize(paraAttr, attr));
                    
                case 6:
                    return String.valueOf(AttributeUtil.getFontColor(paraAttr, attr));
                    
                case 7:
                    return String.valueOf(AttributeUtil.getBackgroundColor(paraAttr, attr));
                    
                default:
                    return "";
            }
        } catch (Exception e) {
            Log.e(TAG, "extractAttributeValue: ERROR", e);
            return "";
        }
    }
    
    /**
     * 获取叶节点在段落中的索引（委托到 TextEditManager）
     */
    private int getLeafIndex(ParagraphElement para, TextLeaf leaf) {
        return textEditManager.getLeafIndex(para, leaf);
    }
    
    /**
     * 在指定索引处插入叶节点（委托到 TextEditManager）
     */
    private void insertLeafAtIndex(ParagraphElement para, TextLeaf leaf, int index) {
        textEditManager.insertLeafAtIndex(para, leaf, index);
    }
    
    /**
     * 创建默认属性（委托到 TextEditManager）
     */
    private Attribute2 createDefaultCharAttr() {
        return textEditManager.createDefaultCharAttr();
    }


    /**
     * 获取段落信息（委托到 TextEditManager）
     */
    private long[] getParagraphInfo(long offset) {
        return textEditManager.getParagraphInfo(offset);
    }
    
    /**
     * 保存内容锚点信息（委托到 TextEditManager）
     */
    private void saveContentAnchor(EditOperation saveBean, long startOffset, long endOffset) {
        textEditManager.saveContentAnchor(saveBean, startOffset, endOffset);
    }
    
    /**
     * 应用格式化到指定范围
     * 直接修改数据模型中 LeafElement 的属性
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param formatType 格式类型
     * @param value 格式化值
     * @param isAddAttr 是否添加
     * @return 格式化结果（包含SaveBean）
     */
    @Override
    public FormatResult applyFormattingToRange(long startOffset, long endOffset,
                                             FormatType formatType, Object value,
                                             boolean isAddAttr) {
        // The interface entry point always builds a save bean; the six-argument overload lets
        // callers skip it.
        return applyFormattingToRange(startOffset, endOffset, formatType, value, isAddAttr, true);
    }

    /**
     * 应用格式化到指定范围（内部方法，支持控制是否创建 SaveBean）
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param formatType 格式类型
     * @param value 格式化值
     * @param isAddAttr 是否添加
     * @param createSaveBean 是否创建 SaveBean
     * @return 格式化结果
     */
    public FormatResult applyFormattingToRange(long startOffset, long endOffset,
                                             FormatType formatType, Object value,
                                             boolean isAddAttr, boolean createSaveBean) {
        if (enableLog) Log.d(TAG, "applyFormattingToRange: START - range=[" + startOffset + "," + endOffset +
              "], type=" + formatType + ", value=" + value + ", isAddAttr=" + isAddAttr +
              ", createSaveBean=" + createSaveBean);
        
        
        // Fails fast without touching the model when the document could not be resolved.
        if (document == null) {
            return new FormatResult(false, "Document is null", null, null);
        }
        
        // 验证范围
        if (startOffset < 0 || endOffset <= startOffset) {
            return new FormatResult(false, "Invalid range: [" + startOffset + "," + endOffset + "]", null, null);
        }
        
        long documentLength = document.getLength();
        // Only the start must fall inside the document. For length 100, the range [90,120) is
        // clamped to [90,100), while [100,110) is rejected.
        if (startOffset >= documentLength) {
            return new FormatResult(false, "Start offset out of range: " + startOffset + " >= " + documentLength, null, null);
        }
        
        // 截断 endOffset 到文档长度
        endOffset = Math.min(endOffset, documentLength);
        
        try {
            // 创建 FormatRecord 列表（保存每个 LeafElement 的原始状态）
            List<FormatRecord> formatRecords = new ArrayList<>();
            
            // 收集范围内的 LeafElement（已在 collectAndSplitLeafElements 中处理切割）
            List<LeafEntry> leafList = collectAndSplitLeafElements(startOffset, endOffset);
            // The model may already have been split before this point, because splits happen
            // during collection.
            if (leafList == null || leafList.isEmpty()) {
                return new FormatResult(false, "No leaf elements found in range", null, null);
            }
            
            if (enableLog) Log.d(TAG, "applyFormattingToRange: collected " + leafList.size() + " leaf ranges");
            
            // 为每个 LeafElement 应用格式化
            for (LeafEntry entry : leafList) {
                // The leaf's attribute is cloned twice. One copy stays untouched as the undo
                // record, and the other is changed and set on the leaf. The record's new attribute
                // is that same object, so later edits to the leaf's attribute also show in the
                // record.
                TextLeaf leaf = entry.leaf;
                
                // 保存原始属性（克隆）
                Attribute2 originalAttr = safeCloneAttribute(leaf.attribute);
                
                // 应用格式化到 LeafElement 的属性
                Attribute2 newAttr = originalAttr != null ? originalAttr.clone() : createDefaultCharAttr();
                
                // 获取段落属性
                DocumentNode docNode = document.getParagraph(leaf.startOffset);
                // The paragraph attribute is passed along, though the formatting switch does not
                // read it.
                Attribute2 paraAttr = (docNode != null) ? docNode.getAttribute() : null;
                
                // 应用格式化
                applyFormatToAttribute(newAttr, paraAttr, formatType, value, isAddAttr);
                
                // 尝试保留超链接ID
                preserveHyperlinkIdIfNeeded(originalAttr, newAttr, leaf.startOffset, leaf.endOffset, formatType);
                
                // 更新 LeafElement 的属性
                leaf.attribute = newAttr;
                
                // 收集 FormatRecord（包含克隆的备份）
                formatRecords.add(new FormatRecord(
                    leaf.startOffset,
                    leaf.endOffset,
                    originalAttr,
                    leaf.attribute
                ));
                
                if (enableLog) Log.d(TAG, "applyFormattingToRange: applied to leaf [" + leaf.startOffset + "," + leaf.endOffset + "]");
            }
            
            // 创建 SaveBean（可选）
            EditOperation saveBean = null;
            // The bean is built only after every leaf has been changed, so the encoded records
            // show the final attributes.
            if (createSaveBean) {
                saveBean = createFormattingSaveBean(startOffset, endOffset, formatType, value, isAddAttr, formatRecords);
            }
            
            if (enableLog) Log.d(TAG, "applyFormattingToRange: SUCCESS - processed " + formatRecords.size() +
                  " leaves, saveBean=" + (saveBean != null ? "created" : "skipped"));
            
            // Success carries the records even when no save bean was built, so callers can still
            // undo or replay.
            return new FormatResult(true, null, saveBean, formatRecords);
            
        } catch (Exception e) {
            Log.e(TAG, "applyFormattingToRange: ERROR", e);
            // Splits and attribute changes made before the exception stay in the model; the failed
            // result does not undo them.
            return new FormatResult(false, "Exception: " + e.getMessage(), null, null);
        }
    }
}
