package com.google.android.spw.edit.wp;

import app.misc.BoundaryProbe;
import app.misc.TextEditor;
import app.misc.TextSegment;

import doc.Document;

import model.AttributeUtil;
import model.AttributeReader;
import model.Attribute2;
import model.DocumentModel;
import model.DocumentNode;
import model.DocumentRoot;
import model.Paragraph;
import model.SpecialLeaf;
import model.TextLeaf;

import history.EditOperation;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TextEditManager implements TextEditor {

    private final boolean enableLog;

    private Document document;

    // 批处理编辑模式标记
    private static final ThreadLocal<Boolean> batchOperationMode = new ThreadLocal<>();

    // 批处理模式下累积的排版脏区域 [start, end)
    private static final ThreadLocal<long[]> batchLayoutDirtyRange = new ThreadLocal<>();

    // 标记本次操作是否已触发排版脏区
    private static final ThreadLocal<Boolean> layoutDirtyAlreadyTriggered =
            new ThreadLocal<Boolean>() {
                @Override
                protected Boolean initialValue() {
                    return Boolean.FALSE;
                }
            };

    // 标记本次操作是否已更新偏移
    private static final ThreadLocal<Boolean> offsetsAlreadyUpdated =
            new ThreadLocal<Boolean>() {
                @Override
                protected Boolean initialValue() {
                    return Boolean.FALSE;
                }
            };

    /**
     * 待续接属性（用于分段后新段落的首个叶子）。
     * 仅当段落起始偏移等于 pendingSplitInheritedOffset 时被消费。
     */
    private volatile long pendingSplitInheritedOffset = -1L;
    private volatile Attribute2 pendingSplitInheritedAttr = null;

    /**
     * captureTextSegments: 捕获指定偏移范围内的文本段
     *
     * @param startOffset 起始偏移（包含）
     * @param endOffset 结束偏移（不包含）
     * @return 文本段列表，如果范围无效或出错返回 null
     */
    private List<TextSegment> captureTextSegments(long startOffset, long endOffset) {
        if (document == null || startOffset >= endOffset) {
            return null;
        }

        try {
            List<TextSegment> segments = new ArrayList<>();
            long currentOffset = startOffset;
            int iterationCount = 0;
            final int MAX_ITERATIONS = 10000; // 防止无限循环
            int nullLeafCount = 0;

            while (currentOffset < endOffset && iterationCount < MAX_ITERATIONS) {
                iterationCount++;
                DocumentNode leaf = document.getLeaf(currentOffset);

                if (leaf == null) {
                    nullLeafCount++;
                    if (enableLog) {
                        Log.w(
                                "TextEditManager",
                                "captureTextSegments: leaf is null at offset "
                                        + currentOffset
                                        + ", skipping");
                    }
                    // 跳过这个位置，继续查找
                    currentOffset++;
                    continue;
                }

                if (leaf instanceof TextLeaf) {
                    TextLeaf textLeaf = (TextLeaf) leaf;
                    String leafText = textLeaf.getText();

                    if (leafText != null) {
                        // 计算该 leaf 在目标范围内的文本部分
                        long leafStartInLeaf = Math.max(leaf.getStartOffset(), startOffset);
                        long leafEndInLeaf = Math.min(leaf.getEndOffset(), endOffset);

                        int startIndex = (int) (leafStartInLeaf - leaf.getStartOffset());
                        int endIndex = (int) (leafEndInLeaf - leaf.getStartOffset());

                        // 验证索引范围，确保有效
                        if (startIndex >= 0
                                && endIndex >= 0
                                && startIndex <= leafText.length()
                                && endIndex <= leafText.length()
                                && startIndex < endIndex) {
                            String text = leafText.substring(startIndex, endIndex);

                            // 克隆字符属性
                            Attribute2 charAttr = safeCloneAttribute(textLeaf.attribute);

                            // 获取段落属性
                            Attribute2 paraAttr = null;
                            try {
                                DocumentNode para = document.getParagraph(leafStartInLeaf);
                                if (para != null && para.getAttribute() != null) {
                                    paraAttr = safeCloneAttribute(para.getAttribute());
                                }
                            } catch (Exception e) {
                                Log.w(
                                        "TextEditManager",
                                        "captureTextSegments: failed to get paragraph attributes",
                                        e);
                            }

                            TextSegment segment =
                                    new TextSegment(text, charAttr, paraAttr, leafStartInLeaf, leafEndInLeaf);
                            // 记录段的 leaf 类型：
                            // 1 => SpecialLeaf
                            // 2 => 文本恰为单个 "\u000b"
                            // 0 => 其他文本
                            short leafKind = 0;
                            if (leaf instanceof SpecialLeaf) {
                                leafKind = 1;
                            } else if (text.length() == 1 && text.charAt(0) == '\u000b') {
                                leafKind = 2;
                            }
                            segment.leafType = leafKind;
                            segments.add(segment);
                            if (enableLog) {
                                Log.w(
                                        "TextEditManager",
                                        "captureTextSegments: segIdx=" + (segments.size() - 1)
                                                + " leafStart=" + leafStartInLeaf
                                                + " leafEnd=" + leafEndInLeaf
                                                + " leafCls=" + leaf.getClass().getSimpleName()
                                                + " leafType=" + leafKind);
                            }

                            if (enableLog) {
                                Log.d(
                                        "TextEditManager",
                                        "captureTextSegments: captured segment - text='"
                                                + text
                                                + "', offset=["
                                                + leafStartInLeaf
                                                + ","
                                                + leafEndInLeaf
                                                + "], attributes="
                                                + (charAttr != null ? "not null" : "null")
                                                + ", paraAttributes="
                                                + (paraAttr != null ? "not null" : "null"));
                            }
                        } else {
                            if (enableLog) {
                                Log.w(
                                        "TextEditManager",
                                        "captureTextSegments: invalid indices - startIndex="
                                                + startIndex
                                                + ", endIndex="
                                                + endIndex
                                                + ", leafText.length="
                                                + leafText.length()
                                                + ", leaf range=["
                                                + leaf.getStartOffset()
                                                + ","
                                                + leaf.getEndOffset()
                                                + "], target=["
                                                + startOffset
                                                + ","
                                                + endOffset
                                                + "]");
                            }
                        }
                    }

                    // 推进 currentOffset
                    long leafEndOffset = leaf.getEndOffset();
                    if (leafEndOffset <= currentOffset) {
                        // 如果 leaf.getEndOffset() 没有推进，强制加 1 避免死循环
                        if (enableLog) {
                            Log.w(
                                    "TextEditManager",
                                    "captureTextSegments: leaf.getEndOffset() ("
                                            + leafEndOffset
                                            + ") <= currentOffset ("
                                            + currentOffset
                                            + "), forcing increment");
                        }
                        leafEndOffset = currentOffset + 1;
                    }
                    currentOffset = leafEndOffset;
                } else {
                    // 处理非 TextLeaf 类型的 leaf，避免死循环
                    if (enableLog) {
                        Log.w(
                                "TextEditManager",
                                "captureTextSegments: leaf is not LeafElement at offset "
                                        + currentOffset
                                        + ", type="
                                        + leaf.getClass().getName());
                    }
                    // 强制推进 currentOffset，避免死循环
                    long leafEndOffset = leaf.getEndOffset();
                    if (leafEndOffset <= currentOffset) {
                        leafEndOffset = currentOffset + 1;
                    }
                    currentOffset = leafEndOffset;
                }
            }

            // 记录统计信息
            if (enableLog) {
                if (iterationCount >= MAX_ITERATIONS) {
                    Log.e(
                            "TextEditManager",
                            "captureTextSegments: max iterations reached, possible infinite loop");
                }
                if (nullLeafCount > 0) {
                    Log.w(
                            "TextEditManager",
                            "captureTextSegments: encountered "
                                    + nullLeafCount
                                    + " null leaves");
                }
                Log.d("TextEditManager", "captureTextSegments: captured " + segments.size() + " segments");
            }

            return segments;
        } catch (Exception e) {
            Log.e("TextEditManager", "captureTextSegments: error capturing segments", e);
            return null;
        }
    }

    /**
     * 清除本次操作的线程本地标记（layoutDirtyAlreadyTriggered、offsetsAlreadyUpdated）
     */
    private static void cleanupAfterOperation() {
        layoutDirtyAlreadyTriggered.remove();
        offsetsAlreadyUpdated.remove();
    }

    /**
     * clearAllThreadLocals: 清理所有 ThreadLocal
     */
    private static void clearAllThreadLocals() {
        try {
            BoundaryProbe.deleteRange.remove();
            BoundaryProbe.insertRange.remove();
            batchOperationMode.remove();
            batchLayoutDirtyRange.remove();
            layoutDirtyAlreadyTriggered.remove();
            offsetsAlreadyUpdated.remove();
        } catch (Exception e) {
            Log.e("TextEditManager", "clearAllThreadLocals: error clearing ThreadLocals", e);
        }
    }

    private static void clearDeleteRange() {
        BoundaryProbe.deleteRange.remove();
    }

    private void clearDocumentContent() {
        if (document == null) {
            return;
        }

        try {
            if (enableLog) {
                Log.d("TextEditManager", "clearDocumentContent: starting to clear document content");
            }

            int paragraphCount = document.getParagraphCount(0L);

            // 从最后一个段落向前清空
            for (int i = paragraphCount - 1; i >= 0; i--) {
                DocumentNode paragraphNode = document.getParagraphAt(i, 0L);
                if (paragraphNode == null || !(paragraphNode instanceof Paragraph)) {
                    continue;
                }

                Paragraph paragraph = (Paragraph) paragraphNode;

                // 清空子元素：从末尾安全删除
                int leafCount = getLeafCount(paragraph);
                for (int j = leafCount - 1; j >= 0; j--) {
                    removeLeafAtIndex(paragraph, j);
                }

                // 如果段落已清空，移除段落
                if (getLeafCount(paragraph) == 0) {
                    int paraIndex = document.getParagraphIndex(paragraph.startOffset);
                    if (paraIndex >= 0 && paraIndex == i) {
                        removeParagraph(paragraph);
                    } else if (enableLog) {
                        Log.w("TextEditManager", "clearDocumentContent: paragraph index mismatch, expected=" + i + ", actual=" + paraIndex);
                    }
                }
            }

            if (enableLog) {
                paragraphCount = document.getParagraphCount(0L);
                Log.w("TextEditManager", "clearDocumentContent: " + paragraphCount + " paragraphs still remain");
                Log.d("TextEditManager", "clearDocumentContent: document content cleared successfully");
            }
        } catch (Exception e) {
            Log.e("TextEditManager", "clearDocumentContent: error clearing document content", e);
        }
    }

    private static void clearInsertRange() {
        BoundaryProbe.insertRange.remove();
    }

    /**
     * clearStoredNumberValueInList: 清除指定 list 下所有段落存储的编号值（属性 4111）。
     *
     * @param listID 要清除的列表 ID，若 < 0 则跳过。
     * @return 实际清除了编号值的段落数量。
     */
    private int clearStoredNumberValueInList(int listID) {
        if (document == null || listID < 0) return 0;
        int cleaned = 0;
        try {
            long docEnd = document.getLength();
            long offset = 0;
            int safety = 0;
            while (offset <= docEnd && safety++ < 200_000) {
                DocumentNode node = document.getParagraph(offset);
                if (node == null) break;
                if (node.getAttribute() != null
                        && AttributeUtil.getListId(node.getAttribute()) == listID) {
                    int currentNum = ((AttributeReader) node.getAttribute()).getInt((short) 4111, true);
                    if (currentNum == Integer.MIN_VALUE) currentNum = -1;
                    if (currentNum != -1) {
                        AttributeUtil.setNumberValue(node.getAttribute(), -1);
                        cleaned++;
                    }
                }
                long nextOffset = node.getEndOffset() + 1;
                if (nextOffset <= offset) nextOffset = offset + 1;
                offset = nextOffset;
            }
        } catch (Throwable t) {
            if (enableLog) {
                Log.w("TextEditManager", "clearStoredNumberValueInList error: " + t.getMessage());
            }
        }
        return cleaned;
    }

    /**
     * cloneLastLeafAttrOrDefault: 获取段落中新叶子的字符属性
     *
     * <ul>
     *   <li>若段落末尾叶子为 TextLeaf，复制其属性
     *   <li>否则若待续接属性的偏移与段落起始偏移一致，消费并返回待续接属性
     *   <li>否则返回默认字符属性
     * </ul>
     *
     * @param paragraph 段落节点
     */
    private Attribute2 cloneLastLeafAttrOrDefault(Paragraph paragraph) {
        try {
            int paraLeafCount = getLeafCount(paragraph);
            if (paraLeafCount > 0) {
                int lastIdx = paraLeafCount - 1;
                DocumentNode last = paragraph.getLeafAt(lastIdx);
                if (last instanceof TextLeaf) {
                    return safeCloneAttribute(((TextLeaf) last).attribute);
                }
            }
            if (paragraph != null && pendingSplitInheritedAttr != null) {
                long paraStart = paragraph.startOffset;
                if (paraStart == pendingSplitInheritedOffset) {
                    Attribute2 hit = pendingSplitInheritedAttr;
                    pendingSplitInheritedAttr = null;
                    pendingSplitInheritedOffset = -1;
                    if (enableLog) {
                        Log.w("TextEditManager", "cloneLastLeafAttrOrDefault: consume pending inherited attr @offset=" + paraStart);
                    }
                    return hit;
                }
                if (enableLog) {
                    Log.w("TextEditManager", "cloneLastLeafAttrOrDefault: SKIP pending, offset mismatch"
                            + " (paraStart=" + paraStart
                            + ", pendingOffset=" + pendingSplitInheritedOffset + ")");
                }
            }
        } catch (Exception ignore) {
        }

        return createDefaultCharAttr();
    }

    private TextLeaf cloneLeafElement(TextLeaf src) {
        TextLeaf dst = new TextLeaf(src.getText());
        dst.attribute = safeCloneAttribute(src.attribute);
        return dst;
    }

    /**
     * computeAndSetParagraphFingerprint: 计算并设置段落 Fingerprint。
     *
     * <p>由段落文本（截止到 end）的哈希，与段落前、后各最多 10 个字符的哈希移位异或组合而成。
     *
     * @param paragraph 保存操作对象，结果写入其中
     * @param start 用于定位段落的偏移量
     * @param end 计算范围的结束偏移
     */
    private void computeAndSetParagraphFingerprint(EditOperation paragraph, long start, long end) {
        if (document == null) return;
        DocumentNode firstLeaf = document.getParagraph(start);
        if (firstLeaf == null) return;

        long paraStart = firstLeaf.getStartOffset();
        long paraEnd = firstLeaf.getEndOffset();

        String text = this.document.getText(paraStart, Math.min(paraEnd, end));
        long hash = text != null ? (long) text.hashCode() : 0;

        // 段落前文本哈希
        if (paraStart > 0) {
            long prevStart = Math.max(0, paraStart - 10);
            String prevText = this.document.getText(prevStart, paraStart);
            if (prevText != null && !prevText.isEmpty()) {
                hash ^= ((long) prevText.hashCode()) << 16;
            }
        }

        // 段落后文本哈希
        if (paraEnd < end) {
            long nextEnd = Math.min(end, paraEnd + 10);
            String nextText = this.document.getText(paraEnd, nextEnd);
            if (nextText != null && !nextText.isEmpty()) {
                hash ^= ((long) nextText.hashCode()) << 32;
            }
        }

        paragraph.paragraphFingerprint = hash;
    }

    private Attribute2 createCharAttr(
            float fontSize,
            int colorValue,
            boolean bold,
            boolean italic,
            int underlineMode,
            boolean deleted) {
        AttributeReader attr = new AttributeReader();

        // 1. 字号
        AttributeUtil.setFontSize(attr, fontSize);

        // 2. 字体颜色
        attr.setInt((short) 3, colorValue);

        // 3. 加粗
        attr.setInt((short) 4, bold ? 1 : 0);

        // 4. 斜体
        attr.setInt((short) 5, italic ? 1 : 0);

        // 5. 下划线
        AttributeUtil.setUnderline(attr, underlineMode);

        // 6. 删除线
        AttributeUtil.setStrike(attr, deleted);

        return attr;
    }

    /**
     * createDefaultParagraphAttr: 创建默认段落属性
     *
     * @return 默认段落属性
     */
    private Attribute2 createDefaultParagraphAttr() {
        AttributeReader attr = new AttributeReader();

        // 默认左对齐
        AttributeUtil.setAlignment(attr, 0);

        // 默认无缩进
        AttributeUtil.setIndent(attr, 0);

        // 默认左侧缩进 0
        AttributeUtil.setLeftIndent(attr, 0);

        return attr;
    }

    /**
     * createNewParagraph: 创建新段落
     *
     * @param document 文档节点
     * @param offset 偏移量
     * @param paragraphAttr 段落属性
     * @return 新段落节点
     */
    private Paragraph createNewParagraph(
            DocumentRoot document, long offset, Attribute2 paragraphAttr) {
        if (enableLog) {
            Log.d("TextEditManager", "createNewParagraph: creating new paragraph at offset " + offset);
        }

        Paragraph newParagraph = new Paragraph();
        newParagraph.startOffset = offset;
        newParagraph.endOffset = offset + 1;

        // 设置段落属性
        if (paragraphAttr != null) {
            newParagraph.attribute = paragraphAttr;
        } else {
            newParagraph.attribute = createDefaultParagraphAttr();
        }

        // 创建默认的空 TextLeaf
        TextLeaf defaultLeaf =
                createLeafElement("", offset, offset + 1, cloneLastLeafAttrOrDefault(newParagraph));
        newParagraph.addLeaf(defaultLeaf);

        // 不在这里插入段落（避免重复插入），由调用方负责插入
        if (enableLog) {
            Log.d(
                    "TextEditManager",
                    "createNewParagraph: paragraph created with range "
                            + offset
                            + "-"
                            + (offset + 1)
                            + " (will be inserted at correct position by caller)");
        }

        return newParagraph;
    }

    /**
     * createWordSaveBeanForDelete: 为删除操作创建 WordSaveBean
     *
     * @param startOffset 删除起始偏移量
     * @param endOffset 删除结束偏移量
     * @param deletedText 被删除的文本
     * @return 保存操作行为对象
     */
    private EditOperation createWordSaveBeanForDelete(long startOffset, long endOffset, String deletedText) {
        EditOperation bean = new EditOperation();

        // 操作类型：删除
        bean.operationType = 16385;

        // 记录被删除的文本
        bean.text = deletedText;

        // 偏移量记录
        bean.startOffset = startOffset;
        bean.endOffset = endOffset;

        // 时间戳
        bean.timestamp = System.currentTimeMillis();

        // 记录内容锚点
        saveContentAnchor(bean, startOffset, endOffset);

        // 记录删除锚点
        fillDeleteAnchor(bean, startOffset, endOffset);

        // 记录段落索引 hint
        int hintParaIndexInMain = getParagraphOnlyIndex(startOffset);
        bean.hintParaIndexInMain = hintParaIndexInMain;
        if (enableLog) {
            Log.w(
                    "TextEditManager",
                    "createWordSaveBeanForDelete: hintParaIndexInMain="
                            + hintParaIndexInMain
                            + " @startOffset="
                            + startOffset);
        }

        if (enableLog) {
            Log.d(
                    "TextEditManager",
                    "createWordSaveBeanForDelete: creating delete bean - startOffset="
                            + startOffset
                            + ", endOffset="
                            + endOffset
                            + ", deletedText='"
                            + (deletedText != null ? deletedText.replace("\n", "\\n") : "null")
                            + "'");
        }

        // 字符属性（保存起始位置的属性）
        try {
            Attribute2 charAttr = null;
            DocumentModel model = this.document;
            if (model != null) {
                DocumentNode node = model.getLeaf(startOffset);
                if (node instanceof TextLeaf) {
                    charAttr = ((TextLeaf) node).attribute;
                }
            }
            if (charAttr != null) {
                bean.charAttr = safeCloneAttribute(charAttr);
                bean.hasCharAttr = true;
            } else {
                bean.hasCharAttr = false;
            }
        } catch (Exception e) {
            bean.hasCharAttr = false;
        }

        // 段落信息（保存起始位置的段落）
        try {
            long[] paraInfo = getParagraphInfo(startOffset);
            if (paraInfo != null && paraInfo.length >= 5) {
                // 1. 段落索引
                bean.paragraphIndex = (int) paraInfo[0];

                // 2. 段落在正文元素中的索引
                bean.paragraphIndexForPoi = (int) paraInfo[3];

                // 绝对偏移
                bean.paragraphStartOffset = paraInfo[1];
                bean.paragraphEndOffset = paraInfo[2];

                // 3. 结构化定位数据
                bean.anchorBodyElementIndex = (int) paraInfo[3];
                bean.anchorParagraphStartOffset = (long) paraInfo[1];

                // 4. 表内段落索引
                if (paraInfo[4] >= 0) {
                    bean.paragraphIndexInTable = (int) paraInfo[4];
                    bean.anchorParagraphIndexInTable = bean.paragraphIndexInTable;
                    if (enableLog) {
                        Log.d(
                                "TextEditManager",
                                "createWordSaveBeanForDelete: startOffset="
                                        + startOffset
                                        + ", paragraphIndex="
                                        + paraInfo[0]
                                        + ", tableBodyElementIndex="
                                        + paraInfo[3]
                                        + ", paragraphIndexInTable="
                                        + paraInfo[4]
                                        + ", paragraphStartOffset="
                                        + paraInfo[1]
                                        + ", paragraphEndOffset="
                                        + paraInfo[2]);
                    }
                } else {
                    if (enableLog) {
                        Log.d(
                                "TextEditManager",
                                "createWordSaveBeanForDelete: startOffset="
                                        + startOffset
                                        + ", paragraphIndex="
                                        + paraInfo[0]
                                        + ", paragraphIndexForPoi="
                                        + paraInfo[3]
                                        + ", paragraphStartOffset="
                                        + paraInfo[1]
                                        + ", paragraphEndOffset="
                                        + paraInfo[2]);
                    }
                }

                // 多段落删除时，把最后一个段落的结构化/偏移元数据也记录下来
                if (endOffset > startOffset) {
                    // endOffset 可能位于下一段落起始处，这里使用 lastDeletedCharOffset 采样
                    long lastDeletedCharOffset = endOffset - 1;

                    long[] endParaInfo = null;
                    try {
                        endParaInfo = getParagraphInfo(lastDeletedCharOffset);
                        if (enableLog) {
                            Log.d(
                                    "TextEditManager",
                                    "createWordSaveBeanForDelete: getting end paragraph info using lastDeletedCharOffset="
                                            + lastDeletedCharOffset);
                        }
                    } catch (Exception primaryError) {
                        Log.w(
                                "TextEditManager",
                                "createWordSaveBeanForDelete: getParagraphInfo(lastDeletedCharOffset) failed, using startOffset as fallback",
                                primaryError);
                        try {
                            endParaInfo = getParagraphInfo(startOffset);
                        } catch (Exception fallbackError) {
                            Log.e(
                                    "TextEditManager",
                                    "createWordSaveBeanForDelete: both lastDeletedCharOffset and startOffset failed",
                                    fallbackError);
                        }
                    }

                    if (endParaInfo != null && endParaInfo.length >= 5) {
                        // 记录最后一个段落的信息
                        bean.endParagraphIndexForPoi = (int) endParaInfo[3];
                        bean.endParagraphStartOffset = endParaInfo[1];
                        bean.endParagraphEndOffset = endParaInfo[2];

                        if (endParaInfo[4] >= 0) {
                            bean.endParagraphIndexInTable = (int) endParaInfo[4];
                        }

                        boolean isCrossParagraph = (endParaInfo[3] != paraInfo[3]);
                        if (enableLog) {
                            Log.d(
                                    "TextEditManager",
                                    "createWordSaveBeanForDelete: endOffset="
                                            + endOffset
                                            + ", lastDeletedCharOffset="
                                            + lastDeletedCharOffset
                                            + ", endParagraphIndex="
                                            + endParaInfo[0]
                                            + ", endParagraphIndexForPoi="
                                            + endParaInfo[3]
                                            + ", isCrossParagraph="
                                            + isCrossParagraph);

                            // 如果两个索引都有效，记录表内段落索引以便调试
                            if (paraInfo[4] >= 0 && endParaInfo[4] >= 0) {
                                boolean isCrossParaInTable = (endParaInfo[4] != paraInfo[4]);
                                Log.d(
                                        "TextEditManager",
                                        "createWordSaveBeanForDelete: startParagraphIndexInTable="
                                                + paraInfo[4]
                                                + ", endParagraphIndexInTable="
                                                + endParaInfo[4]
                                                + ", isCrossParagraphInTable="
                                                + isCrossParaInTable);

                                // 同一段落却跨表内段落，说明表格索引计算不一致
                                if (!isCrossParagraph && isCrossParaInTable) {
                                    Log.e(
                                            "TextEditManager",
                                            "createWordSaveBeanForDelete: ERROR - table index mismatch detected!");
                                    Log.e(
                                            "TextEditManager",
                                            "  This indicates a bug in calculateTableIndices");
                                    Log.e(
                                            "TextEditManager",
                                            "  startOffset="
                                                    + startOffset
                                                    + ", endOffset="
                                                    + endOffset);
                                    Log.e(
                                            "TextEditManager",
                                            "  startPara=["
                                                    + paraInfo[1]
                                                    + ","
                                                    + paraInfo[2]
                                                    + "]");
                                    Log.e(
                                            "TextEditManager",
                                            "  endPara=["
                                                    + endParaInfo[1]
                                                    + ","
                                                    + endParaInfo[2]
                                                    + "]");
                                }
                            }
                        }
                    }
                } else {
                    // 空范围时，结束段落信息取起始段落
                    bean.endParagraphIndexForPoi = (int) paraInfo[3];
                    bean.endParagraphStartOffset = paraInfo[1];
                    bean.endParagraphEndOffset = paraInfo[2];
                }
            } else {
                if (enableLog) {
                    Log.w(
                            "TextEditManager",
                            "createWordSaveBeanForDelete: failed to get paragraph info, using defaults");
                }
                bean.anchorBodyElementIndex = 0;
                bean.anchorParagraphStartOffset = 0;
                bean.paragraphIndex = 0;
                bean.paragraphIndexForPoi = 0;
                bean.paragraphStartOffset = 0;
            }
        } catch (Exception e) {
            Log.e("TextEditManager", "Failed to set paragraph info for delete", e);
            bean.anchorBodyElementIndex = 0;
            bean.anchorParagraphStartOffset = 0;
        }

        // 检测删除范围内带属性 13 的 leaf（图片），记录数量
        try {
            int imageCount = 0;
            if (document != null) {
                long scanOffset = startOffset;
                while (scanOffset < endOffset) {
                    DocumentNode checkNode = document.getLeaf(scanOffset);
                    if (checkNode instanceof TextLeaf) {
                        Attribute2 leafAttr = ((TextLeaf) checkNode).attribute;
                        if (leafAttr != null && AttributeUtil.hasAttribute(leafAttr, (short) 13)) {
                            imageCount++;
                        }
                        long leafEnd = ((TextLeaf) checkNode).endOffset;
                        scanOffset =
                                (leafEnd > scanOffset) ? leafEnd : scanOffset + 1;
                    } else {
                        scanOffset++;
                    }
                }
                if (imageCount > 0) {
                    bean.containsImage = true;
                    bean.imageCount = imageCount;
                    if (enableLog) {
                        Log.w(
                                "TextEditManager",
                                "createWordSaveBeanForDelete: DELETE range contains "
                                        + imageCount
                                        + " image(s) - undo will NOT be able to"
                                        + " fully restore images");
                    }
                }
            }
        } catch (Exception ignored) {
            // 图片检测失败不影响 bean 构造
            if (enableLog) {
                Log.w("TextEditManager", "createWordSaveBeanForDelete: error checking for images in delete range", ignored);
            }
        }

        return bean;
    }
}
