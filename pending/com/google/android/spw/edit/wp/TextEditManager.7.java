package com.google.android.spw.edit.wp;
import app.misc.TextEditor;
import app.misc.TextSegment;

import app.doc.Attribute2;
import app.doc.AttributeUtil;
import app.doc.DocumentNode;
import app.doc.ElementList;
import app.doc.TextLeaf;
import app.doc.Paragraph;
import app.model.Document;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本编辑管理器
 * 负责实现TextEditor接口
 * 职责包括：
 * - 管理文档树的修改操作
 * - 维护偏移量的一致性
 * - 处理段落的合并等操作
 */
public class TextEditManager implements TextEditor {
    // ========== 配置常量 ==========

    /** 日志开关：控制调试日志的输出 */
    private final boolean enableLog;

    /** 批量操作模式：按线程保存 */
    private static final ThreadLocal<Boolean> batchOperationMode = new ThreadLocal<>();

    // ========== 状态变量 ==========

    /** 文档对象 */
    private Document document;

    /** 当前插入的叶子列表 */
    private List<TextLeaf> currentInsertedLeaves = new ArrayList<>();

    /**
     * 合并两个相邻段落：删除 [startOffset, endOffset) 范围，
     * 并把 endPara 中剩余的 leaves 并入 startPara，最后移除 endPara
     */
    private void handleAdjacentParagraphDelete(DocumentNode startPara, DocumentNode endPara, long startOffset, long endOffset) {
        try {
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: merging adjacent paragraphs");
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: startPara range=" + startPara.getStart() + "-" + startPara.getEnd() +
                    ", endPara range=" + endPara.getStart() + "-" + endPara.getEnd());
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: delete range=" + startOffset + "-" + endOffset);

            // 在任何修改之前，先计算 endPara 的原始 index
            int paraEndOriginalIndex = document.indexOfParagraph(endPara.getStart());
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: endPara original index=" + paraEndOriginalIndex + " (saved before merge)");

            // 1. 收集endPara中需要保留的leaves（endOffset之后的部分）
            java.util.ArrayList<TextLeaf> keepLeaves = new java.util.ArrayList<>();
            if (endPara instanceof Paragraph) {
                Paragraph endPara2 = (Paragraph) endPara;
                ElementList elementList = endPara2.elements;
                if (enableLog) {
                    Log.w("TextEditManager", "handleAdjacentParagraphDelete: ===== SCANNING END PARA LEAVES =====");
                    Log.w("TextEditManager", "handleAdjacentParagraphDelete: endPara has " + elementList.count + " leaves");
                    Log.w("TextEditManager", "handleAdjacentParagraphDelete: endOffset=" + endOffset);
                }
                for (int i = 0; i < elementList.count; i++) {
                    DocumentNode leaf = endPara2.getLeaf(i);
                    if (leaf != null) {
                        long leafStart = leaf.getStart();
                        long leafEnd = leaf.getEnd();
                        String leafText = (leaf instanceof TextLeaf) ? leaf.getText() : "";
                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete: leaf[" + i + "] range=[" + leafStart + ", " + leafEnd + "], text='" + leafText.replace("\n", "\\n") + "'");
                        
                        // 判断leaf与endOffset的关系
                        if (leafStart >= endOffset) {
                            // 完全在保留区域内
                            if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete:   leaf[" + i + "] fully after endOffset, will keep");
                            if (leaf instanceof TextLeaf) {
                                keepLeaves.add(cloneLeafElement((TextLeaf) leaf));
                            }
                        } else if (leafEnd > endOffset) {
                            // 跨越endOffset，需要切割
                            if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete:  leaf[" + i + "] crosses endOffset!");
                            if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete:  leaf range=[" + leafStart + ", " + leafEnd + "], endOffset=" + endOffset);
                            
                            if (leaf instanceof TextLeaf) {
                                TextLeaf textLeaf = (TextLeaf) leaf;
                                String text = textLeaf.getText();
                                if (text != null && text.length() > 0) {
                                    // 计算切割点：endOffset在leaf中的相对位置
                                    int keepStartIndex = (int)(endOffset - leafStart);
                                    if (keepStartIndex < text.length()) {
                                        String keptText = text.substring(keepStartIndex);
                                        
                                        // 输出切割详情
                                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete:  splitting leaf:");
                                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete:    original text: '" + text.replace("\n", "\\n") + "'");
                                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete:    keep from index " + keepStartIndex + ": '" + keptText.replace("\n", "\\n") + "'");
                                        
                                        // 创建新的leaf
                                        TextLeaf keptLeaf = new TextLeaf(keptText);
                                        
                                        // 克隆属性
                                        keptLeaf.attribute = safeCloneAttribute(textLeaf.attribute);
                                        keepLeaves.add(keptLeaf);
                                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete:   created keep leaf with text: '" + keptText.replace("\n", "\\n") + "'");
                                    } else {
                                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete:  keepStartIndex=" + keepStartIndex + " >= text.length=" + text.length() + ", nothing to keep");
                                    }
                                }
                            }
                        } else {
                            if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete: ✗ leaf[" + i + "] fully in delete range, will discard");
                        }
                    }
                }
                if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete: ===== END SCANNING, found " + keepLeaves.size() + " leaves to keep =====");
            }

            // 1.5 合并前快照：前段的“可见内容末尾叶子”的属性（用于覆盖合并进来的换行标记叶子）
            Attribute2 startPrevVisibleTailLeafAttr = null;
            if (startPara instanceof Paragraph) {
                Paragraph sp = (Paragraph) startPara;
                try {
                    int idx = getLeafCount(sp) - 1;
                    for (int i = idx; i >= 0; i--) {
                        DocumentNode leaf = sp.getLeaf(i);
                        if (!(leaf instanceof TextLeaf)) continue;
                        String t = leaf.getText();
                        if (t == null || t.isEmpty()) continue;
                        if (t.trim().isEmpty() || t.contains("\n") || t.contains("\r")) continue;
                        startPrevVisibleTailLeafAttr = safeCloneAttribute(((TextLeaf) leaf).attribute);
                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete: snapshot prev tail visible leaf attr, leafText='" + t + "'");
                        break;
                    }
                } catch (Throwable e) {
                    if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete: snapshot prev tail leaf attr failed", e);
                }
            }

            // 2. 删除startPara中[startOffset, startPara.end)的部分
            if (startPara instanceof Paragraph) {
                Paragraph sp = (Paragraph) startPara;
                deleteWithinParagraph(sp, startOffset, sp.end);
            }

            // 3. 将keepLeaves合并到startPara
            if (!keepLeaves.isEmpty() && startPara instanceof Paragraph) {
                Paragraph sp = (Paragraph) startPara;
                // keepLeaves 紧跟在 startPara 已保留内容之后
                long mergedLeafOffset = sp.end;
                if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: merging " + keepLeaves.size() + " leaves starting at offset " + mergedLeafOffset + " (startPara ends at " + sp.end + ")");
                for (TextLeaf keptLeaf : keepLeaves) {
                    // 克隆后再设置偏移
                    TextLeaf cloned = cloneLeafElement(keptLeaf);
                    String keptText = cloned.getText();
                    long len = keptText != null ? keptText.length() : 0;
                    cloned.start = mergedLeafOffset;
                    mergedLeafOffset += len;
                    cloned.end = mergedLeafOffset;

                    // 如果该叶子是“换行标记叶子”（只包含 \n/\r），
                    // 合并进 startPara 时用前段“可见内容末尾叶子”的属性覆盖
                    if (startPrevVisibleTailLeafAttr != null && keptText != null && !keptText.isEmpty() && isAllNewlineChars(keptText)) {
                        cloned.attribute = safeCloneAttribute(startPrevVisibleTailLeafAttr);
                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete: override merged marker leaf attr with prev tail visible leaf attr, markerText='" + keptText.replace("\n", "\\n").replace("\r", "\\r") + "'");
                    }

                    sp.appendLeaf(cloned);
                }
                // 手动设置startPara的end
                sp.end = mergedLeafOffset;
            }

            // 4. 按保存的 index 删除endPara段落
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: removing endPara at saved index=" + paraEndOriginalIndex);
            removeParagraphByIndex(paraEndOriginalIndex);
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: set skipOffsetUpdateAfterDelete=true");
        } catch (Exception e) {
            Log.e("TextEditManager", "handleAdjacentParagraphDelete: error", e);
        }
    }

    /**
     * 在现有Leaf内部插入字符
     * @param paraElement 段落元素
     * @param leafElement 目标叶子元素
     * @param text 要插入的文本
     * @param offset 插入位置偏移量
     * @param charAttr 可选的字符属性，为null时从现有leaf继承属性
     */
    private void insertIntoExistingLeaf(Paragraph paraElement, DocumentNode leafElement, String text, long offset, Attribute2 charAttr) {
        if (!(leafElement instanceof TextLeaf)) {
            if (enableLog) Log.w("TextEditManager", "insertIntoExistingLeaf: leafElement is not LeafElement");
            return;
        }

        TextLeaf leaf = (TextLeaf) leafElement;

        // 如果当前leaf是图片/形状，文本插入到图片/形状的前面，而不是并入同一个节点
        if (isShapeLeaf(leaf)) {
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: target is shape/image leaf, inserting BEFORE it. range=[" + leaf.start + "," + leaf.end + "]");

            long insertPos = leaf.start;
            Attribute2 textAttr = charAttr;
            int insertIndex = getLeafIndex(paraElement, leaf);

            // 图片前插入默认继承“图片左侧紧邻的非图片 leaf”的属性
            if (textAttr == null && insertIndex > 0) {
                DocumentNode left = paraElement.getLeaf(insertIndex - 1);
                if (left != null && !isShapeLeaf(left)) {
                    textAttr = left.getAttribute();
                }
            }

            // ========== 始终应用用户选择的格式 ==========
            if (textAttr == null) {
                textAttr = createDefaultCharAttr();
            }
            textAttr = applyUserSelectedFormats(textAttr);

            // 创建新的TextLeaf
            TextLeaf newLeaf = createLeafElement(text, insertPos, insertPos + text.length(), textAttr);
            currentInsertedLeaves.add(newLeaf);

            // 插入到图片节点之前
            insertLeafAtIndex(paraElement, newLeaf, insertIndex);
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: inserted text leaf before image at index " + insertIndex);
            return;
        }

        String originalText = leaf.getText();
        long startOffset = leaf.start;

        // 计算在当前leafelement内的相对偏移量
        long relativeOffset = paraElement.start + offset - startOffset;

        if (enableLog) {
            StringBuilder insertLog = new StringBuilder("insertIntoExistingLeaf: inserting '").append(text).append("' into leaf '").append(originalText).append("' at relativeOffset=");
            insertLog.append(offset).append(", leafRelativeOffset=").append(relativeOffset).append(", startOffset=").append(startOffset).append(", originalText.length=").append(originalText.length());
            Log.d("TextEditManager", insertLog.toString());
        }

        // 根据相对偏移量判断插入位置
        if (relativeOffset == 0) {
            // 在叶子开头插入
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: inserting at beginning of leaf");

            // 若当前 leaf 是空白占位 leaf，而其左侧有有效文本 leaf，
            // 则新字符继承左侧有效文本 leaf 的 attribute
            if (originalText != null && !originalText.isEmpty() && originalText.trim().isEmpty()) {
                int currentLeafIndex = getLeafIndex(paraElement, leaf);
                TextLeaf leftTextLeaf = null;
                String leftText = null;
                for (int i = currentLeafIndex - 1; i >= 0; i--) {
                    DocumentNode node = paraElement.getLeaf(i);
                    if (!(node instanceof TextLeaf)) continue;
                    String t = node.getText();
                    if (t == null || t.trim().isEmpty()) continue;
                    leftTextLeaf = (TextLeaf) node;
                    leftText = t;
                    break;
                }

                if (leftTextLeaf != null) {
                    if (enableLog) {
                        Log.w("TextEditManager", "insertIntoExistingLeaf:   Current leaf is whitespace/newline, and previous leaf is text content");
                        Log.w("TextEditManager", "insertIntoExistingLeaf: APPENDING with prevLeaf attr (skipping intermediate whitespace leaves)");
                        StringBuilder prevLeafInfo = new StringBuilder("insertIntoExistingLeaf: prevLeaf text='");
                        prevLeafInfo.append(leftText).append("', range=[").append(leftTextLeaf.start).append(",").append(leftTextLeaf.end).append("]");
                        Log.w("TextEditManager", prevLeafInfo.toString());
                    }

                    Attribute2 newAttr;
                    if (charAttr != null) {
                        newAttr = charAttr;
                    } else {
                        newAttr = safeCloneAttribute(leftTextLeaf.attribute);
                        newAttr = applyUserSelectedFormats(newAttr);
                        if (enableLog) Log.w("TextEditManager", "insertIntoExistingLeaf: append-to-prev inherit prevLeaf attr + applyUserSelectedFormats");
                    }

                    TextLeaf newLeaf = createLeafElement(
                            text,
                            startOffset,
                            startOffset + text.length(),
                            newAttr
                    );
                    currentInsertedLeaves.add(newLeaf);

                    if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: inserting newLeaf at index " + currentLeafIndex + " (head of originalLeaf, attr from prevLeaf)");
                    insertLeafAtIndex(paraElement, newLeaf, currentLeafIndex);

                    // offsets由 updateOffsetsAfterInsert 统一处理
                    if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: letting updateOffsetsAfterInsert handle offset updates");
                    if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: operation completed (appended via prev-text-leaf attr)");
                    return;
                }
            }

            // 确定要使用的属性
            Attribute2 newAttr;
            if (charAttr != null) {
                // 使用调用者传入的属性
                newAttr = charAttr;
            } else {
                // 使用当前leaf的属性
                newAttr = leaf.attribute;
            }

            boolean skipUserFormats = false;
            if (charAttr == null) {
                // 当前leaf是空白占位leaf时，在其开头插入不应用用户格式
                try {
                    if (originalText != null && !originalText.isEmpty() && originalText.trim().isEmpty()) {
                        skipUserFormats = true;
                        if (enableLog) Log.w("TextEditManager", "insertIntoExistingLeaf: whitespace-leaf head insert, skip applyUserSelectedFormats");
                    }
                } catch (Throwable ignore) {
                    // ignore
                }

                newAttr = skipUserFormats ? safeCloneAttribute(newAttr) : applyUserSelectedFormats(newAttr);

                if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: applying user selected formats (beginning), skip=" + skipUserFormats);
            } else {
                if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: preserving provided attributes (beginning)");
            }

            // 创建新的叶子元素，插入到当前叶子之前
            TextLeaf newLeaf = createLeafElement(
                text,
                startOffset,
                startOffset + text.length(),
                newAttr
            );
            currentInsertedLeaves.add(newLeaf);

            int currentLeafIndex = getLeafIndex(paraElement, leaf);
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: inserting newLeaf at index " + currentLeafIndex);
            insertLeafAtIndex(paraElement, newLeaf, currentLeafIndex);

            // 偏移量更新由 updateOffsetsAfterInsert 统一处理
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: letting updateOffsetsAfterInsert handle all offset updates");

        } else if (relativeOffset >= originalText.length()) {
            // 在叶子末尾插入
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: inserting at end of leaf");

            // 确定要使用的属性
            Attribute2 newAttr;
            if (charAttr != null) {
                // 使用调用者传入的属性
                newAttr = charAttr;
            } else {
                // 使用当前leaf的属性
                newAttr = leaf.attribute;
            }

            if (charAttr == null) {
                newAttr = applyUserSelectedFormats(newAttr);
                if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: applying user selected formats (end)");
            } else {
                if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: preserving provided attributes (end)");
            }

            // 创建新的叶子元素，插入到当前叶子之后
            TextLeaf newLeaf = createLeafElement(
                text,
                startOffset + originalText.length(),
                startOffset + originalText.length() + text.length(),
                newAttr
            );
            currentInsertedLeaves.add(newLeaf);

            // 找到当前叶子在段落中的索引，插入到其后面
            int currentLeafIndex = getLeafIndex(paraElement, leaf);
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: inserting newLeaf at index " + (currentLeafIndex + 1));
            insertLeafAtIndex(paraElement, newLeaf, currentLeafIndex + 1);

            // 偏移量更新由 updateOffsetsAfterInsert 统一处理
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: letting updateOffsetsAfterInsert handle offset updates");

        } else {
            // 在叶子中部插入，需要分割叶子
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: inserting in middle of leaf, calling splitAndInsertLeaf");
            splitAndInsertLeaf(paraElement, leaf, text, (int)relativeOffset, charAttr);
        }

        if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: operation completed");
    }

    /**
     * 判断字符串是否由换行符组成（\n / \r）。
     */
    private boolean isAllNewlineChars(String text) {
        if (text == null || text.isEmpty()) return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\n' && c != '\r') return false;
        }
        return true;
    }

    private boolean isEmptyLineLeaf(DocumentNode leaf) {
        if (leaf == null) return false;
        try {
            String text = leaf.getText();
            if (text == null) return true;

            // “无可见字符”：只包含换行/空白等控制符即可
            String noControl = text.replaceAll("[\n\r\f\u0007\t ]", "");
            return noControl.trim().isEmpty() && !text.isEmpty();
        } catch (Throwable e) {
            Log.e("TextEditManager", "isEmptyLineLeaf e = " + e.getMessage());
            return false;
        }
    }

    /**
     * 判断当前线程是否处于批量操作模式
     * @return true表示处于批量操作模式，false表示单次操作模式
     */
    private boolean isInBatchOperationMode() {
        return batchOperationMode.get() != null && batchOperationMode.get();
    }

    private boolean isInMainParaCollection(Paragraph para) {
        if (para == null || !(this.document instanceof Document)) {
            return false;
        }
        ElementList mainParaCol = this.document.getElementList(0L);
        if (mainParaCol == null) return false;
        for (int i = 0; i < mainParaCol.count; ++i) {
            if (mainParaCol.get(i) == para) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是换行文本
     */
    private boolean isNewlineText(String text) {
        return "\n".equals(text) || "\r\n".equals(text);
    }

    /**
     * 判断两个属性是否都不为空
     * @param sourceAttr 源属性
     * @param targetAttr 目标属性
     * @return true表示两个属性都不为空
     */
    private boolean isSameAttributes(Attribute2 sourceAttr, Attribute2 targetAttr) {
        return sourceAttr != null && targetAttr != null;
    }

    /**
     * 判断当前leaf是否是图片/形状内容（属性中带有标志位 13）。
     */
    private boolean isShapeLeaf(DocumentNode leaf) {
        if (leaf == null) return false;

        boolean isShape = false;
        Attribute2 attr = leaf.getAttribute();
        if (attr != null) {
            isShape = AttributeUtil.hasFlag(attr, (short) 13);
        }

        if (enableLog) {
            Log.d("TextEditManager", "isShapeLeaf: " + isShape+", startOffset= "+leaf.getStart()+", endOffset= "+leaf.getEnd()+", leafTxt = "+leaf.getText());
        }
        return isShape;
    }

    /**
     * 刷新待处理的Layout脏区间
     * @param position 操作位置
     */
    private void flushLayoutAfter(long position) {
        flushPendingLayoutDirty();
    }

    /**
     * 标记Layout为脏状态
     * @param start 起始位置
     * @param end 结束位置
     */
    private void markLayoutDirty(long start, long end) {
        markLayoutDirty(start, end, false, 0L, 0L);
    }

    /**
     * 判断段落是否“只包含图片形状 + 换行/空白占位”。
     */
    private boolean paragraphContainsShapeLeaf(Paragraph para) {
        if (para == null) return false;
        int leafCount = getLeafCount(para);
        boolean hasShape = false;
        boolean hasNonWhitespaceText = false;
        for (int i = 0; i < leafCount; i++) {
            DocumentNode leaf = para.getLeaf(i);
            if (leaf == null) continue;
            Attribute2 attr = leaf.getAttribute();
            if (attr != null && AttributeUtil.hasFlag(attr, (short) 13)) {
                hasShape = true;
                continue;
            }
            // 文本内容里只要出现“非换行/非空白的可见字符”，就认为它不是纯图片段落
            String text = leaf.getText();
            if (text == null) continue;
            for (int t = 0; t < text.length(); t++) {
                char c = text.charAt(t);
                // 除换行、空白、零宽空格以外的字符 => 视为有正常文本
                if (c != '\n' && c != '\r' && c != '\u200B' && c != ' ' && c != '\t') {
                    hasNonWhitespaceText = true;
                    break;
                }
            }
            if (hasNonWhitespaceText) return false;
        }
        return hasShape;
    }

    // rebuild text from segment data
    private String rebuildTextFromSegments(List<TextSegment> segments) {
        if (segments == null || segments.isEmpty()) return "";

        StringBuilder sbuilder = new StringBuilder();
        for (TextSegment s : segments) {
            if (s == null || s.text == null) continue;
            sbuilder.append(s.text);
        }

        return sbuilder.toString();
    }

    private void recalcParagraphEndFromLeaves(Paragraph para) {
        if (para == null) return;
        try {
            long paraStart = para.start;
            long paraEnd = para.end;

            int leafCount = getLeafCount(para);
            if (enableLog) Log.w("TextEditManager", "recalcParagraphEndFromLeaves: para=[" + paraStart + "," + paraEnd + "], leafCount=" + leafCount);
            if (leafCount <= 0) return;

            long minStart = Long.MAX_VALUE;
            long maxEnd = Long.MIN_VALUE;

            for (int i = 0; i < leafCount; i++) {
                DocumentNode leaf = para.getLeaf(i);
                if (leaf == null) continue;

                long s = leaf.getStart();
                long e = leaf.getEnd();

                if (s < minStart) minStart = s;
                if (e > maxEnd) maxEnd = e;

                if (enableLog && i == leafCount - 1) {
                    Log.w("TextEditManager", "recalcParagraphEndFromLeaves last leaf[" + i + "]: range=[" + s + "," + e + "], text='" +
                        (leaf instanceof TextLeaf ? leaf.getText() : "N/A") + "'");
                }
            }

            if (maxEnd != Long.MIN_VALUE && maxEnd != paraEnd) {
                if (enableLog) Log.w("TextEditManager", "recalcParagraphEndFromLeaves: para=[" + paraStart + "," + paraEnd + "], recalc end from leaves: " + paraEnd + " -> " + maxEnd);
                para.end = maxEnd;
                if (enableLog) Log.w("TextEditManager", "recalcParagraphEndFromLeaves: paragraph updated: [" + paraStart + "," + paraEnd + "] -> [" + para.start + "," + para.end + "]");
            } else {
                if (enableLog) Log.d("TextEditManager", "recalcParagraphEndFromLeaves: para=[" + paraStart + "," + paraEnd + "], no change needed");
            }

            // 段落的 startOffset 不按 leaf 的最小 start 更新
            if (enableLog && minStart != Long.MAX_VALUE && minStart != paraStart) {
                Log.w("TextEditManager", "recalcParagraphEndFromLeaves:  WARNING - leaf minStart=" + minStart + " differs from para.startOffset=" + paraStart + ", but NOT updating para.startOffset to maintain paragraph boundary consistency");
            }
        } catch (Throwable e) {
            Log.e("TextEditManager", "recalcParagraphEndFromLeaves failed", e);
        }
    }
}
