package com.google.android.spw.edit.wp;
import app.misc.TextEditor;
import app.misc.WordEditBridge;
import app.misc.FormatType;

import com.google.android.spw.system.ReaderControl;

import doc.WPDocument;

import history.EditOperation;

import model.Attribute;
import model.AttributeUtil;
import model.BaseAttribute;
import model.DocumentNode;
import model.ElementList;
import model.TextLeaf;
import model.VParagraph;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextEditManager implements TextEditor {
    private final boolean enableLog;
    
    // 标记 dispose 是否已完成，防止 dispose 后被调用
    private volatile boolean isDisposed = false;

    // 批量操作模式：合并短时间内的多次delete/insert操作（使用ThreadLocal确保线程隔离）
    private static final ThreadLocal<Boolean> batchOperationMode = new ThreadLocal<>();
    /**
     * These ThreadLocals are static, so batch mode and its ranges belong to the thread, not the
     * instance. A batch started through one TextEditManager also applies to every other instance
     * used on the same thread.
     */
    private static final ThreadLocal<long[]> batchLayoutDirtyRange = new ThreadLocal<>(); // [start, end]
    private static final ThreadLocal<long[]> batchInsertRange = new ThreadLocal<>(); // [start, end] 插入范围

    private final AtomicBoolean layoutFramePending = new AtomicBoolean(false);
    private long pendingLayoutMinOffset = -1L;
    private long pendingLayoutMaxAmount = 0L;
    private boolean suppressMarkLayoutDirty = false;
    private final ThreadLocal<Short> pendingSpecialLeafType = new ThreadLocal<>();
    private ReaderControl control;
    private WordEditBridge wordEditBridge;
    private WPDocument document;
    private ModelBasedFormattingAPI formattingAPI;

    /**
     * 替换文本并保存为 EditOperation
     * 
     * 此方法执行两步操作：
     * 1. 删除 startOffset 到 endOffset 之间的文本
     * 2. 在 startOffset 位置插入 newText 新文本
     * 
     * 实现细节：
     * - 内部调用 deleteTextWithSave() 执行删除
     * - 再调用 insertTextWithSave() 执行插入
     * 
     * 例如：replaceTextWithSave("新内容", 4, 11)
     *   表示："原文中 [4, 11) 范围内的文本替换为 '新内容'"
     * 
     * @param newText 要插入的新文本（不能为 null）
     * @param startOffset 删除范围的起始位置（包含）
     * @param endOffset 删除范围的结束位置（不包含）
     * @return true 表示替换成功，false 表示任何一步失败
     */
    @Override
    public boolean replaceTextWithSave(String newText, long startOffset, long endOffset) {
        if (isDisposed) {
            Log.w("TextEditManager", "replaceTextWithSave: already disposed, ignoring");
            return false;
        }
        if (enableLog) {
            Log.d("TextEditManager", "replaceTextWithSave CALLED: newText='" + newText + "', startOffset=" + startOffset + ", endOffset=" + endOffset);
        }
        
        if (document == null) {
            Log.e("TextEditManager", "replaceTextWithSave: document is null");
            return false;
        }

        // A pure insert (startOffset == endOffset) is rejected here; the range must hold at least
        // one character.
        if (newText == null || startOffset < 0 || endOffset < 0 || startOffset >= endOffset) {
            Log.w("TextEditManager", "replaceTextWithSave: invalid parameters");
            return false;
        }

        // 步骤 1: 删除旧文本 [startOffset, endOffset)
        if (enableLog) {
            Log.d("TextEditManager", "replaceTextWithSave: STEP 1 - deleting old text at [" + startOffset + ", " + endOffset + "]");
        }
        // Delete runs before insert so that startOffset is still the insertion point. Inserting
        // first would shift the range to delete. Example: replacing [4,11) with "新内容" removes 7
        // chars, then inserts 3 at 4.
        boolean deleteSucceeded = deleteTextWithSave(startOffset, endOffset);
        if (!deleteSucceeded) {
            // Nothing has been inserted yet, so returning here leaves only what the delete call
            // itself did.
            Log.e("TextEditManager", "replaceTextWithSave: delete returned false (failed or handled-without-delete), abort replace");
            return false;
        }

        // 步骤 2: 在 startOffset 位置插入新文本
        // 重要：在插入前，需要验证 startOffset 是否仍然有效
        try {
            // 验证文档状态：确保删除操作后，startOffset 仍然是有效位置
            long docLength = getDocumentLength();
            if (enableLog) {
                Log.d("TextEditManager", "replaceTextWithSave: after delete - docLength=" + docLength + ", insertOffset=" + startOffset);
            }
            
            // After the delete, startOffset may equal the document length, meaning an append at
            // the end, but never exceed it.
            if (startOffset > docLength) {
                Log.e("TextEditManager", "replaceTextWithSave: CRITICAL - insertOffset " + startOffset + " exceeds docLength " + docLength);
                return false;
            }
            
            // 验证段落是否有效
            DocumentNode para = document.getParagraphAt(startOffset);
            if (para == null) {
                Log.e("TextEditManager", "replaceTextWithSave: CRITICAL - paragraph is null at insertOffset " + startOffset);
                return false;
            }
        } catch (Exception e) {
            Log.e("TextEditManager", "replaceTextWithSave: failed to verify insert position after delete", e);
            return false;
        }
        
        if (enableLog) {
            Log.d("TextEditManager", "replaceTextWithSave: STEP 2 - inserting new text '" + newText + "' at offset " + startOffset);
        }
        boolean insertSucceeded = insertTextWithSave(newText, startOffset, 0);
        // The deletion from step 1 is already applied and is not undone when the insert fails.
        if (!insertSucceeded) {
            Log.e("TextEditManager", "replaceTextWithSave: insert operation failed");
            return false;
        }

        if (enableLog) {
            Log.d("TextEditManager", "replaceTextWithSave: operation completed successfully - deleted text at [" + startOffset + ", " + endOffset + 
                "], inserted text '" + newText + "' at offset " + startOffset);
        }

        return true;
    }

    /**
     * 恢复段落属性
     * 直接设置offset位置段落的属性，只修改与目标属性不同的项
     */
    public boolean restoreParagraphAttributes(long offset, Attribute attr) {
        // Returns true only when at least one attribute actually changed. False covers no change,
        // null input, a missing paragraph and exceptions alike.
        if (document == null || attr == null) {
            return false;
        }
        
        try {
            DocumentNode para = document.getParagraphAt(offset);
            if (para == null) {
                return false;
            }
            
            // The paragraph's own attribute object is modified in place. Only the eight properties
            // below are compared; all others on it are kept.
            Attribute para_attr = para.getAttribute();
            if (para_attr == null) {
                return false;
            }
            
            // 记录是否有属性发生变化
            boolean hasChanges = false;
            
            // 恢复段落属性（只恢复需要恢复的属性）
            int targetAlign = AttributeUtil.INSTANCE.getAlign(attr);
            int currentAlign = AttributeUtil.INSTANCE.getAlign(para_attr);
            if (targetAlign != currentAlign) {
                AttributeUtil.INSTANCE.setAlign(para_attr, targetAlign);
                hasChanges = true;
            }
            
            int targetSpaceBefore = AttributeUtil.INSTANCE.getSpacingBefore(attr);
            int currentSpaceBefore = AttributeUtil.INSTANCE.getSpacingBefore(para_attr);
            if (targetSpaceBefore != currentSpaceBefore) {
                AttributeUtil.INSTANCE.setSpacingBefore(para_attr, targetSpaceBefore);
                hasChanges = true;
            }
            
            int targetSpaceAfter = AttributeUtil.INSTANCE.getSpacingAfter(attr);
            int currentSpaceAfter = AttributeUtil.INSTANCE.getSpacingAfter(para_attr);
            if (targetSpaceAfter != currentSpaceAfter) {
                AttributeUtil.INSTANCE.setSpacingAfter(para_attr, targetSpaceAfter);
                hasChanges = true;
            }
            
            int targetIndentFirst = AttributeUtil.INSTANCE.getIndentFirstLine(attr);
            int currentIndentFirst = AttributeUtil.INSTANCE.getIndentFirstLine(para_attr);
            if (targetIndentFirst != currentIndentFirst) {
                AttributeUtil.INSTANCE.setIndentFirstLine(para_attr, targetIndentFirst);
                hasChanges = true;
            }
            
            float targetLineSpacing = AttributeUtil.INSTANCE.getLineSpacing(attr);
            float currentLineSpacing = AttributeUtil.INSTANCE.getLineSpacing(para_attr);
            // Float.compare is used instead of != so that NaN counts as equal to NaN, while 0.0
            // and -0.0 count as different.
            if (Float.compare(targetLineSpacing, currentLineSpacing) != 0) {
                AttributeUtil.INSTANCE.setLineSpacing(para_attr, targetLineSpacing);
                hasChanges = true;
            }
            
            int targetIndentLeft = AttributeUtil.INSTANCE.getIndentLeft(attr);
            int currentIndentLeft = AttributeUtil.INSTANCE.getIndentLeft(para_attr);
            if (targetIndentLeft != currentIndentLeft) {
                AttributeUtil.INSTANCE.setIndentLeft(para_attr, targetIndentLeft);
                hasChanges = true;
            }
            
            int targetIndentRight = AttributeUtil.INSTANCE.getIndentRight(attr);
            int currentIndentRight = AttributeUtil.INSTANCE.getIndentRight(para_attr);
            if (targetIndentRight != currentIndentRight) {
                AttributeUtil.INSTANCE.setIndentRight(para_attr, targetIndentRight);
                hasChanges = true;
            }
            
            int targetKeepNext = AttributeUtil.INSTANCE.getKeepWithNext(attr);
            int currentKeepNext = AttributeUtil.INSTANCE.getKeepWithNext(para_attr);
            if (targetKeepNext != currentKeepNext) {
                AttributeUtil.INSTANCE.setKeepWithNext(para_attr, targetKeepNext);
                hasChanges = true;
            }
            
            if (enableLog && hasChanges) {
                Log.d("TextEditManager", "restoreParagraphAttributes: restored attributes at offset=" + offset + ", align=" + targetAlign);
            }
            
            return hasChanges;
        } catch (Exception e) {
            Log.e("TextEditManager", "restoreParagraphAttributes: failed at offset=" + offset, e);
            return false;
        }
    }

    /**
     * 撤销/重做恢复后，根据范围内实际文本中的\n修正段落结构：
     * 1. 删除范围起点处的零长度段落
     * 2. 合并起点既不是opOffset也不在\n之后的段落
     * 3. 在跨越\n的段落中，于\n之后拆分段落
     */
    @Override
    public void restructureParagraphsAfterRestore(long opOffset, long opEndOffset) {
        if (document == null) {
            Log.e("TextEditManager", "restructureParagraphs: document is null or not WPDocument");
            return;
        }
        // An empty or inverted range leaves the document untouched.
        if (opEndOffset <= opOffset) {
            return;
        }

        ElementList elements = document.getElementList(0L);
        if (elements == null) {
            return;
        }

        try {
            // STEP 0: 删除零长度ghost段落（从后向前，避免索引错位）
            for (int i = elements.count - 1; i >= 0; i--) {
                DocumentNode node = elements.getAt(i);
                if (node == null) continue;

                long nodeStart = node.getStartOffset();
                // 元素按offset排序，从后向前遍历，越过opOffset即可退出
                if (nodeStart <= opOffset) {
                    if (nodeStart < opOffset) break;

                    if (node instanceof VParagraph) {
                        VParagraph vp = (VParagraph) node;
                        // 删除零长度ghost段落
                        if (vp.startOffset == opOffset && getLeafCount(vp) == 0) {
                            if (enableLog) {
                                Log.w("TextEditManager", "restructureParagraphs: STEP0 removing zero-length ghost para idx=" + i + " at rangeStart=" + opOffset);
                            }
                            elements.removeAt(i);
                        }
                    }
                }
            }

            // Reset after STEP 0 may have removed elements, so no index cached before the removals
            // is reused by later lookups.
            elements.cachedIndex = -1;

            // 获取撤销后文档中的实际文本（应该包含\n）
            String actualText = getTextInRange(opOffset, opEndOffset);

            ArrayList<Long> newlineOffsets = new ArrayList<>();

            // 扫描实际文本找出所有\n的位置（转换为文档绝对offset）
            for (int i = 0; i < actualText.length(); i++) {
                if (actualText.charAt(i) == '\n') {
                    // Offsets are absolute. With opOffset 100 and actual text "ab\ncd", the
                    // newline is at 102 and the expected paragraph start is 103.
                    newlineOffsets.add(Long.valueOf(opOffset + i));
                }
            }

            if (enableLog) {
                Log.d("TextEditManager", "restructureParagraphs: range=[" + opOffset + "," + opEndOffset
                    + "], textLen=" + actualText.length() + ", newlineCount=" + newlineOffsets.size());
            }

            // STEP 1: 合并起点不在\n之后的错误段落
            HashSet<Long> newlineNextOffsets = new HashSet<>();
            for (Long nlOffset : newlineOffsets) {
                long nextOffset = nlOffset.longValue() + 1;
                // A newline on the last character of the range (offset opEndOffset - 1) yields no
                // expected start, because its next offset is outside the range.
                if (nextOffset < opEndOffset) {
                    newlineNextOffsets.add(Long.valueOf(nextOffset));
                }
            }

            int startIdx = document.getParagraphIndexAt(opOffset);
            int endIdx = document.getParagraphIndexAt(opEndOffset > 0 ? opEndOffset - 1 : 0);
            if (enableLog) {
                Log.d("TextEditManager", "restructureParagraphs: startParaIdx=" + startIdx + ", endParaIdx=" + endIdx + ", expectedStarts=" + newlineNextOffsets);
            }

            // 检查范围内每个段落的start是否是预期的段落边界
            // 如果某个段落的start既不是opOffset，也不是\n后字符offset，
            // 需要与前一个段落合并
            // 从后向前合并，避免索引变化
            for (int i = endIdx; i > startIdx; i--) {
                DocumentNode node = elements.getAt(i);
                if (node == null) continue;
                
                long nodeStart = node.getStartOffset();
                
                // opOffset处的段落是合法边界，范围外的段落不处理
                if (nodeStart <= opOffset || nodeStart > opEndOffset) {
                    continue;
                }
                
                // 如果nodeStart是预期的段落边界，跳过
                if (newlineNextOffsets.contains(Long.valueOf(nodeStart))) {
                    continue;
                }
                
                // 这个段落的start既不是opOffset也不是\n+1，与前一个段落合并
                DocumentNode prevNode = elements.getAt(i - 1);
                // Merges only when both nodes are VParagraphs; any other pairing is left as it is.
                // Only TextLeaf leaves are moved into the previous paragraph before the current
                // one is removed.
                if (prevNode instanceof VParagraph && node instanceof VParagraph) {
                    VParagraph prevPara = (VParagraph) prevNode;
                    VParagraph curPara = (VParagraph) node;
                    if (enableLog) {
                        Log.d("TextEditManager", "restructureParagraphs: MERGE para[" + i + "]=[" 
                            + curPara.endOffset + "," + curPara.startOffset 
                            + "] into para[" + (i-1) + "]=[" 
                            + prevPara.endOffset + "," + prevPara.startOffset + "]");
                    }
                    int leafCount = getLeafCount(curPara);
                    for (int leafIdx = 0; leafIdx < leafCount; leafIdx++) {
                        DocumentNode leaf = curPara.getLeaf(leafIdx);
                        if (leaf instanceof TextLeaf) {
                            prevPara.addLeaf((TextLeaf) leaf);
                        }
                    }
                    // 更新prevPara的startOffset，使其覆盖第二段的区间
                    prevPara.startOffset = curPara.startOffset;
                    elements.removeAt(i);
                }
            }

            // STEP 2: 检查撤销后文档中的\n是否在段落边界上
            for (Long nlOffset : newlineOffsets) {
                long newlineOffset = nlOffset.longValue();
                long afterNewline = newlineOffset + 1;

                // 如果\n后面不是有效偏移量，跳过
                if (afterNewline >= opEndOffset) {
                    continue;
                }
                
                // 找到当前包含newlineOffset的段落
                DocumentNode paraNode = document.getParagraphAt(newlineOffset);
                if (paraNode != null && paraNode instanceof VParagraph) {
                    long paraStart = paraNode.getStartOffset();
                    long paraEnd = paraNode.getEndOffset();

                    // 如果段落跨越了\n，且不是从afterNewline开始
                    if (paraStart != afterNewline && paraEnd > afterNewline) {
                        // 这个\n没有正确地对应段落边界，需要split
                        if (enableLog) {
                            Log.w("TextEditManager", "restructureParagraphs: STEP3 split nlOffset=" + newlineOffset 
                                + " splitAt=" + afterNewline
                                + " para=[" + paraStart + "," + paraEnd + "]");
                        }
                        splitParagraphAtOffset((VParagraph) paraNode, afterNewline);
                    }
                }
            }

            if (enableLog) {
                Log.d("TextEditManager", "restructureParagraphs: done, final paraCount=" + document.getParagraphCount(0L));
            }
        } catch (Exception e) {
            Log.e("TextEditManager", "restructureParagraphs: error", e);
        }
    }

    /**
     * 安全地克隆属性，如果clone失败则使用默认属性
     * 
     * 实现：
     * 1. 尝试使用 clone() 方法克隆原始属性
     * 2. 如果 clone() 失败或 source 为 null，创建新的默认属性
     * 3. 保留源属性中的大纲级别
     * 
     * @param source 源属性对象，可能为 null
     * @return 克隆的属性或默认属性
     */
    public Attribute safeCloneAttribute(Attribute source) {
        // -1 means no outline level was read. The level is read before cloning so it can still be
        // applied to the default attribute if cloning fails.
        int outlineLevel = -1;
        try {
            if (source != null) {
                outlineLevel = AttributeUtil.INSTANCE.getOutlineLevel(source);
            }
        } catch (Throwable t) {
        }
        try {
            if (source != null) {
                // A source that is not a BaseAttribute throws ClassCastException. That is caught
                // below and the default attribute is used.
                BaseAttribute cloned = ((BaseAttribute) source).clone();
                if (outlineLevel >= 0) {
                    try {
                        // The source level is copied only when the clone lost it, that is when the
                        // clone reports a negative level.
                        if (AttributeUtil.INSTANCE.getOutlineLevel(cloned) < 0) {
                            AttributeUtil.INSTANCE.setOutlineLevel(cloned, outlineLevel);
                        }
                    } catch (Throwable t) {
                    }
                }
                if (enableLog) {
                    Log.d("TextEditManager", "safeCloneAttribute: successfully cloned attributes");
                }
                return cloned;
            } else {
                if (enableLog) {
                    Log.d("TextEditManager", "safeCloneAttribute: source is null, using default");
                }
            }
        } catch (Exception e) {
            if (enableLog) {
                Log.w("TextEditManager", "safeCloneAttribute: clone() failed, using default", e);
            }
        }
        
        // 如果 clone() 失败或 source 为 null，使用默认属性
        Attribute defaultAttr = createDefaultCharAttr();
        if (outlineLevel >= 0 && defaultAttr != null) {
            try {
                AttributeUtil.INSTANCE.setOutlineLevel(defaultAttr, outlineLevel);
            } catch (Throwable t) {
            }
        }
        // May be null if createDefaultCharAttr returns null. The null check above exists for that
        // case.
        return defaultAttr;
    }
    
    /**
     * 保存操作位置前后的上下文文本和段落指纹，用于撤销/重做时的位置恢复
     */
    public void saveContentAnchor(EditOperation op, long offset) {
        // 计算结束位置
        long endOffset = offset;
        // Only type 16384 with non-null text widens the anchor by the text length. Example: offset
        // 50 with text "abc" gives end 53. Every other operation gets a zero-width anchor.
        if (op.type == 16384 && op.text != null) {
            endOffset = offset + op.text.length();
        }
        saveContentAnchor(op, offset, endOffset);
    }

    public void saveContentAnchor(EditOperation op, long offset, long endOffset) {
        if (op == null || document == null) {
            return;
        }
        
        try {
            // 获取文档总长度
            long docLen = document.getLength();
            if (docLen < 0) {
                docLen = 0;
            }

            // 确保 offset 在有效范围内（包含范围）
            final long safeOffset = Math.max(0, Math.min(offset, docLen));

            final long safeEndOffset = Math.max(0, Math.min(endOffset, docLen));

            final int anchorSize = 20;
            final int charMargin = 10;

            // The before anchor is at most 20 chars. Offset 50 gives [30,50); offset 5 gives
            // [0,5).
            long beforeStart = Math.max(0, safeOffset - anchorSize);
            String textBefore = document.getText(beforeStart, safeOffset);
            op.textBefore = textBefore;

            // 计算上下文后锚点 [safeEndOffset, min(safeEndOffset + anchorSize, docLen)]
            long afterEnd = Math.min(docLen, safeEndOffset + anchorSize);
            String textAfter = "";
            // 如果 safeEndOffset < docLen，则可以安全地获取文本
            if (safeEndOffset < docLen) {
                // safeEndOffset 处的字符属于上下文锚点的一部分，所以包含它
                textAfter = document.getText(safeEndOffset, afterEnd);
            } else {
                // 如果 safeEndOffset == docLen，前锚点扩大为 [max(0, safeOffset - 2*anchorSize), safeOffset]
                long expandedBeforeStart = Math.max(0, safeOffset - 2 * anchorSize);
                textBefore = document.getText(expandedBeforeStart, safeOffset);
                op.textBefore = textBefore;
                textAfter = "";
            }
            op.textAfter = textAfter;

            // 计算并设置段落指纹
            try {
                // A failed fingerprint leaves the text anchors already stored on op in place.
                computeAndSetParagraphFingerprint(op, safeOffset, docLen);
            } catch (Exception idxEx) {
                if (enableLog) {
                    Log.w("TextEditManager", "saveContentAnchor: fingerprint computation failed", idxEx);
                }
            }

            if (enableLog) {
                String logBefore = textBefore.length() > charMargin ?
                        textBefore.substring(textBefore.length() - charMargin) : textBefore;
                String logAfter = textAfter.length() > charMargin ?
                        textAfter.substring(0, charMargin) : textAfter;
                Log.d("TextEditManager", "saveContentAnchor: offset=" + offset + ", endOffset=" + endOffset
                        + ", safeOffset=" + safeOffset + ", safeEndOffset=" + safeEndOffset
                        + ", afterStart=" + safeEndOffset
                        + ", operationType=" + op.type
                        + ", fingerprint=" + op.fingerprint
                        + ", beforeText='" + logBefore + "'"
                        + ", afterText='" + logAfter + "'");
            }
        } catch (Exception e) {
            Log.e("TextEditManager", "saveContentAnchor: failed to save anchor", e);
            // 锚点保存失败不影响主流程，设置为空字符串
            op.textBefore = "";
            op.textAfter = "";
        }
    }


    /**
     * 开始批量操作模式
     * 在此模式下，markLayoutDirty() 只累积脏区域，不立即更新布局
     * 注意：使用 ThreadLocal，确保每个线程的批量操作模式独立
     */
    @Override
    public void startBatchOperation() {
        // Clearing both ranges here means a new batch never inherits a dirty or insert range left
        // by an earlier batch on this thread.
        batchOperationMode.set(Boolean.TRUE);
        // 清空之前的脏区域记录
        batchLayoutDirtyRange.remove();
        batchInsertRange.remove();
        Log.d("TextEditManager", "startBatchOperation: batch operation mode enabled");
        }
    
    /**
     * 验证文档一致性
     * 检查每个段落的起止偏移是否合法，以及段落内 leaf 的偏移是否有效；
     * 发现问题时尝试自动修复
     *
     * @return true 如果文档一致或修复成功，false 否则
     */
    public boolean validateDocumentConsistency() {
        try {
            int paraCount = document.getParagraphCount(0L);
            int corruptedCount = 0;
            ArrayList<Integer> corruptedParaIndices = new ArrayList<>();
            boolean anyInvalid = false;

            // 遍历所有段落，检查偏移属性是否合法
            for (int i = 0; i < paraCount; i++) {
                DocumentNode node = document.getNodeAt(i, 0L);
                if (node == null) {
                    continue;
                }
                
                long start = node.getStartOffset();
                long end = node.getEndOffset();

                // 只检查基本合法性：start >= 0, end >= 0, start < end
                if (start < 0 || end < 0 || start >= end) {
                    corruptedCount++;
                    corruptedParaIndices.add(i);
                    anyInvalid = true;
                    if (enableLog) {
                        Log.w("TextEditManager", "validateDocumentConsistency: invalid paragraph offsets - paraIndex=" + i + ", start=" + start + ", end=" + end);
                    }
                    continue;
                }

                // 检查段落内部leaf的有效性
                if (node instanceof VParagraph) {
                    VParagraph para = (VParagraph) node;
                    if (!validateLeafOffsetsInParagraph(para, start, end)) {
                        corruptedCount++;
                        corruptedParaIndices.add(i);
                        anyInvalid = true;
                        continue;
                    }
                }
            }

            // 如果发现损坏，尝试自动修复
            if (anyInvalid) {
                if (enableLog) {
                    Log.w("TextEditManager", "validateDocumentConsistency: found " + corruptedCount + " problematic paragraphs, attempting auto-repair");
                }

                if (autoRepairDocumentOffsets(corruptedParaIndices)) {
                    if (enableLog) {
                        Log.d("TextEditManager", "validateDocumentConsistency: auto-repair successful, document is now consistent");
                    }
                    return true;
                } else {
                    if (enableLog) {
                        Log.e("TextEditManager", "validateDocumentConsistency: auto-repair failed");
                    }
                    return false;
                }
            }

            if (enableLog) {
                Log.d("TextEditManager", "validateDocumentConsistency: document consistency validation completed - all good");
            }
            return true;
        } catch (Exception e) {
            Log.e("TextEditManager", "validateDocumentConsistency: error during validation", e);
            return false;
        }
    }
    
    /**
     * 标记布局脏：批量模式下只累积脏区域，否则立即更新编辑位置附近的页面
     * @param changeOffset 变化点 offset
     * @param changeAmount 变化量
     * @param isDelete 是否是删除操作
     * @param deleteStart 删除区间起始
     * @param deleteEnd 删除区间结束
     */
    private void markLayoutDirty(long changeOffset, long changeAmount, boolean isDelete,
                                  long deleteStart, long deleteEnd) {
        if (enableLog) {
            Log.d("TextEditManager", "markLayoutDirty called: changeOffset=" + changeOffset +
                ", changeAmount=" + changeAmount + ", isDelete=" + isDelete +
                ", deleteRange=[" + deleteStart + "," + deleteEnd + "]");
        }
        
        // 批量操作模式：只记录脏区域，不立即执行布局
        if (isInBatchOperationMode()) {
            // 计算这次操作的脏区域
            long start = changeOffset;
            // A zero or negative changeAmount contributes an empty range at changeOffset. Example:
            // an insert at 10 of 5 chars gives [10,15], and a later delete at 3 widens it to
            // [3,15].
            long end = changeOffset + (changeAmount > 0 ? changeAmount : 0);
            
            long[] range = batchLayoutDirtyRange.get();
            if (range == null || range.length != 2) {
                // 第一次操作：初始化范围
                batchLayoutDirtyRange.set(new long[]{start, end});
                if (enableLog) {
                    Log.d("TextEditManager", "markLayoutDirty: [BATCH MODE] accumulated range [" + start + ", " + end + "]");
                }
            } else {
                // 后续操作：扩展范围（取最小值和最大值）
                start = Math.min(range[0], start);
                end = Math.max(range[1], end);
                // A new array is stored each time instead of mutating the old one, so a range read
                // earlier stays unchanged.
                batchLayoutDirtyRange.set(new long[]{start, end});
                if (enableLog) {
                    Log.d("TextEditManager", "markLayoutDirty: [BATCH MODE] extended range to [" + start + ", " + end + "]");
                }
            }
            
            if (enableLog) {
                Log.d("TextEditManager", "markLayoutDirty: [BATCH MODE] suppressing immediate layout update");
            }
            return;
        }
        
        // 非批量操作模式：立即更新布局
        if (wordEditBridge == null) {
            return;
        }
        
        doUpdatePageAfterEdit(changeOffset, changeAmount);
        }
    
    @Override
    public boolean applyBoldInRange(long startOffset, long endOffset, boolean enabled, boolean createSaveBean) {
        if (formattingAPI == null) {
            Log.e("TextEditManager", "applyBoldInRange: formattingAPI is null");
            return false;
        }
        return formattingAPI.applyFormattingToRange(startOffset, endOffset, FormatType.BOLD, null, enabled, createSaveBean).success;
    }
    
    @Override
    public boolean applyFontColorInRange(long startOffset, long endOffset, int colorRGB888, boolean createSaveBean) {
        if (formattingAPI == null) {
            Log.e("TextEditManager", "applyFontColorInRange: formattingAPI is null");
            return false;
        }
        // Colour, font name, font size and highlight always pass enabled = true. Only the toggle
        // styles pass the caller's flag.
        return formattingAPI.applyFormattingToRange(startOffset, endOffset, FormatType.FONT_COLOR, colorRGB888, true, createSaveBean).success;
    }
    
    @Override
    public boolean applyFontNameInRange(long startOffset, long endOffset, int fontCode, boolean createSaveBean) {
        if (formattingAPI == null) {
            Log.e("TextEditManager", "applyFontNameInRange: formattingAPI is null");
            return false;
        }
        return formattingAPI.applyFormattingToRange(startOffset, endOffset, FormatType.FONT_NAME, fontCode, true, createSaveBean).success;
    }
    
    @Override
    public boolean applyFontSizeInRange(long startOffset, long endOffset, float fontSize, boolean createSaveBean) {
        if (formattingAPI == null) {
            Log.e("TextEditManager", "applyFontSizeInRange: formattingAPI is null");
            return false;
        }
        return formattingAPI.applyFormattingToRange(startOffset, endOffset, FormatType.FONT_SIZE, fontSize, true, createSaveBean).success;
    }
    
    @Override
    public boolean applyHighlightColorInRange(long startOffset, long endOffset, int highlightColor, boolean createSaveBean) {
        if (formattingAPI == null) {
            Log.e("TextEditManager", "applyHighlightColorInRange: formattingAPI is null");
            return false;
        }
        if (enableLog) {
            Log.d("TextEditManager", "applyHighlightColorInRange startOffset = " + startOffset + ", endOffset = " + endOffset + ", color = " + highlightColor + ", createSaveBean = " + createSaveBean);
        }
        return formattingAPI.applyFormattingToRange(startOffset, endOffset, FormatType.HIGHLIGHT, highlightColor, true, createSaveBean).success;
    }
    
    @Override
    public boolean applyItalicInRange(long startOffset, long endOffset, boolean enabled, boolean createSaveBean) {
        if (formattingAPI == null) {
            Log.e("TextEditManager", "applyItalicInRange: formattingAPI is null");
            return false;
        }
        return formattingAPI.applyFormattingToRange(startOffset, endOffset, FormatType.ITALIC, null, enabled, createSaveBean).success;
    }
    
    @Override
    public boolean applyStrikeThroughInRange(long startOffset, long endOffset, boolean enabled, boolean createSaveBean) {
        if (formattingAPI == null) {
            Log.e("TextEditManager", "applyStrikeThroughInRange: formattingAPI is null");
            return false;
        }
        return formattingAPI.applyFormattingToRange(startOffset, endOffset, FormatType.STRIKE_THROUGH, null, enabled, createSaveBean).success;
    }
    
    @Override
    public boolean applyUnderlineInRange(long startOffset, long endOffset, boolean enabled, boolean createSaveBean) {
        if (formattingAPI == null) {
            Log.e("TextEditManager", "applyUnderlineInRange: formattingAPI is null");
            return false;
        }
        return formattingAPI.applyFormattingToRange(startOffset, endOffset, FormatType.UNDERLINE, null, enabled, createSaveBean).success;
    }
    
    public TextEditManager(ReaderControl control) {
        // 设置日志开关为 false
        this.enableLog = false;

        this.control = control;
        if (control != null && control.getView() instanceof WordEditBridge) {
            this.wordEditBridge = (WordEditBridge) control.getView();
        }
        // The document and the bridge are resolved before ModelBasedFormattingAPI is built,
        // because that object receives this while construction is still running.
        this.document = getDocumentFromControl(control);
        // 初始化 ModelBasedFormattingAPI
        this.formattingAPI = new ModelBasedFormattingAPI(control, this);
    }
    
    public static final class DocumentState {
        public final ArrayList<Long> items = new ArrayList<>();
    }
}
