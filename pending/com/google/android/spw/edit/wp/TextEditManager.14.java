package com.google.android.spw.edit.wp;

import A8.BoundaryProbe;
import A8.EditCallback;
import A8.TextEditor;
import A8.TextSegment;

import B8.DocumentModel;

import V7.AttributeUtil;
import V7.DocumentNode;
import V7.TextLeaf;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
 * 文本编辑管理器 - Word文档文本编辑核心引擎
 *
 * 提供文本的插入、删除、段落信息查询以及批量操作的布局更新等功能。
 */
public class TextEditManager implements TextEditor {
    
    private static final String TAG = "TextEditManager";
    /**
     * Only the detail logs check this flag; warnings on disposal and on errors are always written.
     */
    private final boolean enableLog;
    
    // 核心依赖组件
    private DocumentModel document;              // 文档模型
    private ModelBasedFormattingAPI formattingAPI;     // 格式化API接口
    private com.google.android.spw.system.ReaderControl control;                       // Word控制接口
    
    // 线程安全控制
    private volatile boolean isDisposed = false;
    private final Object editLock = new Object();  // 编辑操作同步锁

    /**
     * 线程局部变量：标识是否在批量操作模式下
     */
    private static final ThreadLocal<Boolean> batchOperationMode = new ThreadLocal<>();

    /**
     * 线程局部变量：批量操作中累积的布局脏区域范围
     * 在 endBatchOperation 时用于统一触发布局更新
     * 格式：[startOffset, endOffset]
     */
    private static final ThreadLocal<long[]> batchLayoutDirtyRange = new ThreadLocal<>();

    /**
     * 线程局部变量：批量插入操作的插入范围
     * 格式：[startOffset, length]
     */
    private static final ThreadLocal<long[]> batchInsertRange = new ThreadLocal<>();

    /**
     * 上次Shape段落重定向后的起始偏移量。
     * 当 deleteTextWithSave 的删除被重定向到 Shape 段首时存储重定向后的 startOffset。
     * -1 表示最近一次删除未发生重定向。
     */
    private volatile long lastShapeRedirectStartOffset = -1;
    
    // 当前插入文本的上下文信息（用于Undo记录）
    private java.util.List<TextLeaf> currentInsertedLeaves = new java.util.ArrayList<>();

    // 待继承属性：段落分裂后待继承的属性及其偏移量
    // 线程安全：使用 volatile 确保可见性
    private volatile long pendingSplitInheritedOffset = -1;  // 分裂点偏移量
    private volatile V7.AttributeSet pendingSplitInheritedAttr = null;  // 继承属性

    // insertSpecialLeaf 在调用 insertText 期间设置的特殊叶子类型
    private final ThreadLocal<Short> pendingSpecialLeafType;

        /**
         * The order matters. First the special-indent check runs, then the redirect reset and
         * Shape redirect. Segments and merge information are captured while the text still exists.
         * Then the delete runs, the undo entry is added and pending offsets are shifted.
         */
        @Override
        public boolean deleteTextWithSave(long start, long end) {
        if (isDisposed) {
            Log.w(TAG, "deleteTextWithSave: already disposed, ignoring");
            return false;
        }

        if (enableLog) Log.w(TAG,"deleteTextWithSave: ENTRY range=[" + start + "," + end + "]");

        if (enableLog) Log.d(TAG, "deleteTextWithSave CALLED: startOffset=" + start + ", endOffset=" + end);

        // 优先尝试清除下一段的特殊缩进，命中时不执行真正删除。
        if (tryClearNextParaSpecialIndentForBackspace(start, end)) {
            if (enableLog) Log.w(TAG, "deleteTextWithSave: HANDLED as clear-special-indent, range=[" + start + "," + end + "]");
            // Returning false here means nothing was deleted and no undo entry was added, even
            // though the backspace was consumed.
            return false;
        }

        // 重置 Shape 段落重定向标记
        lastShapeRedirectStartOffset = -1;

        // 单字符删除时，若命中 Shape 段落则重定向删除范围。
        if (end - start == 1 && document != null) {
            // Only single-character deletes are redirected. From here on, start and end refer to
            // the redirected range for the capture, the delete, the undo entry and the offset
            // shift.
            long[] redirected = redirectDeleteIfShapeParagraph(start, end);
            if (redirected != null) {
                start = redirected[0];
                end = redirected[1];
                // Kept so the caller can read it through getLastShapeRedirectStartOffset; it stays
                // -1 when no redirect took place.
                lastShapeRedirectStartOffset = start;
            }
        }

        // 提取删除范围内的文本片段（包含格式信息）
        List<TextSegment> segments = this.captureTextSegments(start, end);
        // The deleted text has to be captured before deleteText runs, because the range no longer
        // exists afterwards.
        String deletedText = null;
        
            // 从segments重构删除的文本   
        if (segments != null && !segments.isEmpty()) {
            deletedText = rebuildTextFromSegments(segments);
        } else {
            // 降级：如果无法获取到segments，则使用简单的getText方法
            deletedText = this.getTextInRange(start, end);
        }
        
        if (enableLog) Log.d(TAG, "deleteTextWithSave: deletedText length=" + (deletedText != null ? deletedText.length() : 0) + ", segments=" + (segments != null ? segments.size() : 0));
        
        // 输出删除文本前10个字符的码位，便于检查特殊字符
        if (enableLog) {
            String codes;
            if (deletedText == null) {
                codes = "null";
            } else if (deletedText.isEmpty()) {
                codes = "empty";
            } else {
                StringBuilder sb = new StringBuilder();
                for (int ci = 0; ci < Math.min(deletedText.length(), 10); ci++) {
                    // Values are printed per UTF-16 char, so a surrogate pair shows up as two U+
                    // codes.
                    sb.append(String.format("U+%04X ", (int) deletedText.charAt(ci)));
                }
                codes = sb.toString().trim();
            }
            Log.w(TAG, "deleteTextWithSave: deletedText.len=" + (deletedText == null ? -1 : deletedText.length()) + ", codes=[" + codes + "]");
        }
        
        // 获取删除位置的字符属性（可能为空）
        V7.AttributeSet deleteCharAttr = null;
        if (segments != null && !segments.isEmpty()) {
            // The first segment's attributes stand for the whole deleted range, even when later
            // segments carry different formatting.
            TextSegment firstSegment = segments.get(0);
            if (firstSegment.attr != null) {
                deleteCharAttr = firstSegment.attr;
            }
        }
        
        // 创建删除操作
        j8.EditOperation deleteOp = this.createWordSaveBeanForDelete(start, end, deletedText);

        if (deleteCharAttr != null) {
            deleteOp.charAttr = deleteCharAttr;
                deleteOp.hasCharAttr = true;
        }

                if (segments != null && !segments.isEmpty()) {
                        deleteOp.segments = segments;
                }

                        // 创建 EditSnapshot，固化当前状态用于 undo/redo
                         j8.EditOperation.EditSnapshot snapshot = new j8.EditOperation.EditSnapshot();
                         // The snapshot holds the same segments list and string as deleteOp, not
                         // copies.
                         snapshot.text = deletedText;
                         snapshot.segments = segments;
                         snapshot.charAttr = deleteOp.charAttr;
                         deleteOp.snapshot = snapshot;

        // 合并标记：删除可能触发段落合并时，在deleteOp中记录合并信息

        try {
            // 检查删除是否会触发与下一段落的合并
            V7.DocumentNode targetPara = document.getParagraphAtOffset(start);
            // Merge details must be read here, before deleteText runs. After the delete the two
            // paragraphs are already joined, and the second paragraph's attributes and position no
            // longer exist.
            if (targetPara instanceof V7.Paragraph) {
                V7.Paragraph firstParagraph = (V7.Paragraph) targetPara;

                // 检查删除范围是否可能触发段落合并
                if (targetPara instanceof V7.Paragraph && shouldMergeWithNextParagraph(targetPara, start, end)) {
                    // 查找相邻的段落
                    int firstParaIdx = document.getParagraphIndex(((V7.Paragraph) targetPara).startOffset);
                    int totalParas = document.getParagraphCount(0);

                    // Deleting at the end of the last paragraph has no following paragraph, so no
                    // merge information is recorded.
                    if (firstParaIdx >= 0 && firstParaIdx + 1 < totalParas) {
                        targetPara = document.getParagraphAtIndex(firstParaIdx + 1, 0);
                        if (targetPara instanceof V7.Paragraph) {
                            V7.Paragraph secondParagraph = (V7.Paragraph) targetPara;
                            V7.AttributeSet secondParaAttr = ((V7.Paragraph) targetPara).attributes;

                            if (secondParaAttr != null) {
                                // The second paragraph's special indent is stored on the operation
                                // for undo, since the merge would otherwise lose it.
                                deleteOp.originalSpecialIndentType = AttributeUtil.getSpecialIndentType(secondParaAttr);

                                // 记录合并前内容用于Undo操作
                                // 记录范围：
                                // - beforeContent: 第一段末尾（段落标记之前）最多30个字符
                                // - afterContent: 第二段开头最多30个字符
                                try {
                                    // beforeContent: 从第一段结束位置(end-1)往前取最多30个字符
                                    long mergeBeforeEnd = firstParagraph.endOffset - 1;
                                    // Worked example: a first paragraph spanning [100,150) ends
                                    // with its paragraph mark at 149, so the window is max(100,
                                    // 119)=119 to 149, which is the last 30 characters. A
                                    // paragraph [100,110) gives [100,109), and an empty paragraph
                                    // [100,101) gives an empty string.
                                    long mergeBeforeStart = Math.max(firstParagraph.startOffset, firstParagraph.endOffset - 31);
                                    String beforeContent = "";
                                    if (mergeBeforeStart < mergeBeforeEnd) {
                                        beforeContent = document.getText(mergeBeforeStart, mergeBeforeEnd);
                                    }

                                    // afterContent: 从第二段开始位置往后取最多30个字符
                                    long mergeAfterStart = secondParagraph.startOffset;
                                    // Worked example: a second paragraph [150,200) gives min(199,
                                    // 180)=180, so [150,180) holds its first 30 characters. The
                                    // trailing paragraph mark is never included.
                                    long mergeAfterEnd = Math.min(secondParagraph.endOffset - 1, secondParagraph.startOffset + 30);
                                    String afterContent = "";
                                    if (mergeAfterStart < mergeAfterEnd) {
                                        afterContent = document.getText(mergeAfterStart, mergeAfterEnd);
                                    }

                                    // 保存合并信息到EditOperation
                                    deleteOp.isMerge = true;
                                    deleteOp.mergeBeforeContent = beforeContent;
                                    deleteOp.mergeAfterContent = afterContent;

                                    if (enableLog) {
                                        Log.w(TAG, "deleteTextWithSave: record MERGE, specialIndent=" + deleteOp.originalSpecialIndentType + ", before='" + (beforeContent != null ? beforeContent.replace("\n", "\\n") : "") + "', after='" + (afterContent != null ? afterContent.replace("\n", "\\n") : "") + "'");
                                    }
                                } catch (Throwable ie) {
                                    // When reading the text fails, isMerge stays false but
                                    // originalSpecialIndentType has already been written. The
                                    // outer catch likewise keeps a failure here from blocking the
                                    // delete.
                                    Log.w(TAG, "deleteTextWithSave: record MERGE info failed", ie);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // 不抛出异常阻塞删除
            Log.w(TAG, "deleteTextWithSave: record MERGE info failed", t);
        }

        // 执行删除 - 在获取段落引用后执行，确保删除前的段落信息正确
        if (!this.deleteText(start, end)) {
            // On failure no undo entry is added and pending offsets are not shifted.
            if (enableLog) Log.e(TAG,"deleteTextWithSave: delete operation failed");
            return false;
        }

        // 验证range有效性
        if (start >= end || start < 0) {
            if (enableLog) Log.e(TAG,"deleteTextWithSave: invalid range after delete");
            return false;
        }

        // 添加到撤销列表
        this.addToUndoList(deleteOp);
        if (enableLog) Log.d(TAG,"deleteTextWithSave: operation completed successfully");

        // 按删除长度调整待处理操作的偏移量
        long deletedLength = end - start;
        // Worked example: deleting [10,15) shifts pending operations by -5. The range used is the
        // one after any Shape redirect.
        adjustPendingOperationsOffset(start, -deletedLength, false);
        if (enableLog) Log.d(TAG, "  deleteTextWithSave: adjusted pending operations offset");

        return true;
    }

    @Override
    public void dispose() {
        // The flag is set before taking editLock, so a deleteTextWithSave entering on another
        // thread sees it without waiting for the lock.
        isDisposed = true;
        synchronized (editLock) {
            try {
                // 清理ThreadLocal变量
                clearAllThreadLocals();

                // 清理集合
                if (currentInsertedLeaves != null) {
                    currentInsertedLeaves.clear();
                    // currentInsertedLeaves is null after dispose, so any later use must handle
                    // null.
                    currentInsertedLeaves = null;
                }

                // 清理其他引用
                pendingSplitInheritedAttr = null;
                pendingSplitInheritedOffset = -1;

                // 释放核心组件的引用（让GC处理生命周期）
                control = null;
                document = null;
                formattingAPI = null;

                if (enableLog) Log.d(TAG, "dispose: resources released successfully");
            } catch (Exception e) {
                Log.e(TAG, "dispose: error releasing resources", e);
            }
        }
    }

    @Override
    public V7.AttributeSet getDefaultCharacterAttributes() {
        // 返回默认的字符属性
        return createCharAttr(12.0f, 0xFF000000, false, false, 0, false);
    }


    @Override
    public long getDocumentLength() {
        // 首先检查文档是否存在，避免 NPE
        if (document == null) {
            Log.w(TAG, "getDocumentLength: document is null");
            // -1 means there is no document or the lookup failed; 0 means the document has no
            // paragraphs.
            return -1;
        }
        try {
            // 获取文档最后一个段落的结束位置作为文档总长度
            int paraIdx = this.document.getParagraphCount(0);
            if (paraIdx <= 0) {
                if (enableLog) Log.w(TAG, "getDocumentLength: no paragraphs in document");
                return 0;
            }
            
            // The length is taken as the last paragraph's end offset.
            V7.DocumentNode lastPara = this.document.getParagraphAtIndex(paraIdx - 1, 0);
            if (lastPara != null) {
                long length = lastPara.getEndOffset();
                if (enableLog) Log.d(TAG, "getDocumentLength: document length = " + length);
                return length;
            }
            if (enableLog) Log.w(TAG, "getDocumentLength: last paragraph is null");
        } catch (Exception e) {
            Log.e(TAG, "getDocumentLength: error getting document length", e);
        }
        return -1;
    }
    @Override
    public EditCallback getFormattingAPI() {
        // After dispose this returns null.
        return this.formattingAPI;
    }



    /**
     * 查询 Shape 段落重定向后的起始偏移量。
     * 调用 deleteTextWithSave 后，如果返回非 -1，表示 startOffset 已被重定向到 Shape 段落头。
     */
    @Override
    public long getLastShapeRedirectStartOffset() {
        // Only deleteTextWithSave writes this value. A call that returns through the
        // special-indent check skips the reset, so the value from the previous call remains.
        return lastShapeRedirectStartOffset;
    }

    /**
     * 获取指定TextLeaf在段落元素中的索引位置。
     *
     * @param paraElem 段落元素
     * @param targetLeaf 目标叶子（必须是TextLeaf实例）
     * @return Leaf在paraElem的leaf集合中的索引位置，如果未找到返回-1
     */
    public int getLeafIndex(V7.Paragraph paraElem, V7.TextLeaf targetLeaf) {
        if (paraElem == null || targetLeaf == null) {
            if (enableLog) Log.w(TAG, "getLeafIndex: invalid parameters");
            return -1;
        }

        V7.ElementList leafList = paraElem.leaves;
        if (leafList == null) {
            if (enableLog) Log.w(TAG, "getLeafIndex: leaf collection is null");
            return -1;
        }

        int total = leafList.size;
        if (enableLog) Log.d(TAG, "getLeafIndex: searching for targetLeaf='" + targetLeaf.getText() + "' in " + total + " leaves, targetLeaf.hashCode=" + targetLeaf.hashCode());

        for (int i = 0; i < total; i++) {
            V7.DocumentNode leaf = leafList.get(i);
            if (leaf != null) {
                if (enableLog) Log.d(TAG, "getLeafIndex: checking index " + i + ", element='" + leaf.getText() + "', hashCode=" + leaf.hashCode());
                // 使用对象引用比较 - 必须确保是同一个targetLeaf对象，不能用内容比较
                // 因为相同内容的Leaf可能有不同的格式属性
                if (leaf == targetLeaf) {
                    if (enableLog) Log.d(TAG, "getLeafIndex: found targetLeaf at index " + i);
                    return i;
                }
            }
        }
        
        if (enableLog) Log.w(TAG, "getLeafIndex: targetLeaf not found");
        return -1;
    }

    /**
     * 获取段落信息
     * 
     * 返回 [段落索引, 段落开始位置, 段落结束位置, 表格元素索引或POI段落索引, 表格内段落索引或-1]
     */
    @Override
    public long[] getParagraphInfo(long redirectedOffset) {
        if (document == null) return null;

        try {
            DocumentNode paraElem = document.getParagraphAtOffset(redirectedOffset);
            if (paraElem != null) {
                // 获取段落索引
                long originalPoiIndex = this.document.getParagraphIndex(redirectedOffset);
                
                long[] info = new long[5];
                info[0] = originalPoiIndex; // 保存段落索引
                info[1] = paraElem.getStartOffset();   // 段落开始位置
                info[2] = paraElem.getEndOffset();   // 段落结束位置
                
                if (this.document instanceof DocumentModel) {
                    DocumentModel wpDoc = this.document;
                    // 获取POI索引
                    int poiIndex = wpDoc.getPoiParagraphIndex(redirectedOffset);
                    // 计算表格索引
                    EditState tableIdx = this.calculateTableIndices(wpDoc, redirectedOffset, paraElem);
                    
                    // Inside a table, slots 3 and 4 hold the table body element index and the
                    // paragraph index within the table. Outside a table, slot 4 is -1 as a marker.
                    if (tableIdx != null && tableIdx.inTable) {
                        // 表格内段落：记录表格元素索引和表格内段落索引
                        info[3] = tableIdx.startIndex;     // tableBodyElementIndex
                        // EditState.startIndex and endIndex carry these two table indices here,
                        // not a text range.
                        info[4] = tableIdx.endIndex;    // paragraphIndexInTable
                        if (enableLog) Log.d(TAG,"getParagraphInfo: offset=" + redirectedOffset + ", paraIndex=" + info[0] + ", tableBodyElementIndex=" + info[3] + ", paragraphIndexInTable=" + info[4] + ", paraStart=" + info[1] + ", paraEnd=" + info[2]);
                    } else {
                        // 表格外段落：使用原始 POI 索引
                        info[3] = poiIndex;   // 使用原始 POI 索引（全局参照）
                        info[4] = -1;  // 不在表格中
                        if (enableLog) Log.d(TAG,"getParagraphInfo: offset=" + redirectedOffset + ", paraIndex=" + info[0] + ", originalPoiIndex=" + poiIndex + ", paraStart=" + info[1] + ", paraEnd=" + info[2]);
                    }
                } else {
                    // 直接使用段落索引作为全局索引
                    info[3] = originalPoiIndex;
                    info[4] = -1;
                }
                
                return info;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get paragraph info", e);
        }
        return null;
    }

    /**
     * 获取指定文档位置的文本
     * 
     * @param start 起始位置（包含）
     * @param end 结束位置（不包含）
     * @return 指定范围内的文本内容
     */
    @Override
    public String getText(long start, long end) {
        if (document == null) {
            // With no document, an empty string is returned instead of failing.
            Log.w(TAG, "getDocumentLength: document is null" );
            return "";
        }
        return document.getText(start, end);
    }

    /**
     * 获取指定范围内的文本内容（内部方法）
     * 用于在deleteTextWithSave中获取实际操作的文本
     */
    public String getTextInRange(long start, long end) {
        // An empty or inverted range returns an empty string without touching the document.
        if (document == null || start >= end) {
            return "";
        }

        try {
            StringBuilder text = new StringBuilder();
            long currentOffset = start;
            int iterationCount = 0;
            // The loop moves forward by at least one offset per pass and stops after 10000 passes.
            // A longer walk is cut short and the partial text is returned.
            final int MAX_ITERATIONS = 10000;
            int nullLeafCount = 0;

            while (currentOffset < end && iterationCount < MAX_ITERATIONS) {
                iterationCount++;

                // 获取包含当前位置的叶子节点
                DocumentNode leaf = document.getLeaf(currentOffset);
                if (leaf != null) {
                    long leafEnd;

                    if (leaf instanceof TextLeaf) {
                        String leafText = ((TextLeaf) leaf).getText();

                        if (leafText != null && !leafText.isEmpty()) {
                            // 计算叶子内的起始和结束位置
                            long leafStart = Math.max(leaf.getStartOffset(), start);
                            long leafEndPos = Math.min(leaf.getEndOffset(), end);

                            // 转换为文本索引
                            int textStartIdx = (int)(leafStart - leaf.getStartOffset());
                            int textEndIdx = (int)(leafEndPos - leaf.getStartOffset());

                            // 边界检查
                            if (textStartIdx < 0 || textEndIdx < 0 ||
                                textStartIdx > leafText.length() ||
                                textEndIdx > leafText.length()) {
                                if (enableLog) Log.w(TAG, "getTextInRange: invalid indices - startIndex=" + textStartIdx + ", endIndex=" + textEndIdx + ", leafText.length=" + leafText.length() + ", leaf range=[" + leaf.getStartOffset() + "," + leaf.getEndOffset() + "]");
                                // An inconsistent leaf is skipped as a whole rather than stopping
                                // the walk.
                                currentOffset = leaf.getEndOffset();
                                continue;
                            }

                            // 如果跨叶子边界，使用子字符串
                            if (textStartIdx < leafText.length() && textEndIdx <= leafText.length() && textStartIdx < textEndIdx) {
                                String subText = leafText.substring(textStartIdx, textEndIdx);
                                text.append(subText);

                                if (enableLog) Log.d(TAG, "getTextInRange: appended segment '" + subText.replace("\n", "\\n") + "' from leaf [" + leafStart + "," + leafEndPos + "]");
                            }
                        }

                        leafEnd = leaf.getEndOffset();
                    } else {
                        // 非TextLeaf，应该跳过
                        leafEnd = leaf.getEndOffset();
                    }

                    // 移动到下一个叶子 - 确保前进
                    if (leafEnd > currentOffset) {
                        currentOffset = leafEnd;
                    } else {
                        if (enableLog && leaf instanceof TextLeaf) Log.w(TAG, "getTextInRange: leaf.getEndOffset() (" + leafEnd + ") <= currentOffset (" + currentOffset + "), forcing increment");
                        // Forcing a step of one offset keeps a leaf whose end does not pass the
                        // current offset from looping forever.
                        currentOffset++;
                    }
                } else {
                    nullLeafCount++;
                    if (enableLog) Log.w(TAG, "getTextInRange: leaf is null at offset " + currentOffset + ", trying to skip to next position");
                    currentOffset++;
                }
            }

            if (enableLog) {
                if (iterationCount >= MAX_ITERATIONS) {
                    Log.e(TAG, "getTextInRange: max iterations reached, possible infinite loop");
                }
                if (nullLeafCount > 0) {
                    Log.w(TAG, "getTextInRange: encountered " + nullLeafCount + " null leaves");
                }
            }

            String result = text.toString();
            if (enableLog) {
                Log.d(TAG, "getTextInRange: [" + start + "," + end + "] -> length=" + result.length() + ", expected=" + (end - start) + ", match=" + (result.length() == (end - start)));
                if (result.length() != (end - start)) {
                    Log.w(TAG, "getTextInRange:  LENGTH MISMATCH! expected=" + (end - start) + ", actual=" + result.length() + ", diff=" + ((end - start) - result.length()));
                }
            }
            return result;

        } catch (Exception e) {
            Log.e(TAG, "getTextInRange: exception at range [" + start + "," + end + "]", e);
            // On an exception the whole result is dropped and an empty string is returned, not the
            // text gathered so far.
            return "";
        }
    }

    /**
     * 带格式属性的文本插入辅助方法（简化版）
     *
     * @param text 要插入的文本
     * @param offset 插入位置
     * @param fontSize 字体大小
     * @param fontColor 字体颜色
     * @param bold 是否粗体
     * @param italic 是否斜体
     */
    public void insertFormattedText(String text, long offset, int fontSize, int fontColor, boolean bold, boolean italic) {
        if (enableLog) Log.d(TAG ,"insertFormattedText offset: " + offset + ", text = " + text);
        V7.AttributeSet charAttribute = createFormattedCharAttr(fontSize, fontColor, bold, italic);
        insertText(text, offset, charAttribute, 0);
    }

    /**
     * 在指定的段落元素中插入Leaf到leaf集合的指定索引位置。
     *
     * @param paraElem 要在其中插入Leaf的段落元素
     * @param leafToInsert 要插入的TextLeaf
     * @param insertIndex 插入位置的LeafIndex
     */
    public void insertLeafAtIndex(V7.Paragraph paraElem, V7.TextLeaf leafToInsert, int insertIndex) {
        if (paraElem == null || leafToInsert == null) {
            if (enableLog) Log.w(TAG, "insertLeafAtIndex: invalid parameters");
            return;
        }

        try {
            V7.ElementList leafList = paraElem.leaves;
            if (leafList == null) {
                if (enableLog) Log.e(TAG, "insertLeafAtIndex: ParagraphElement leaf collection is null, cannot insert");
                return;
            }

            int beforeSize = leafList.size;
            if (enableLog) Log.d(TAG, "insertLeafAtIndex: inserting leaf '" + leafToInsert.getText() + "' at index " + insertIndex + ", before size=" + beforeSize + ", paraElem.hashCode=" + paraElem.hashCode());

            leafList.insert(leafToInsert, insertIndex);

            if (enableLog) {
                int afterSize = leafList.size;
                if (afterSize > beforeSize) {
                    Log.d(TAG, "insertLeafAtIndex: successfully inserted leaf, new size=" + afterSize);
                } else {
                    Log.e(TAG, "insertLeafAtIndex: failed to insert leaf, size unchanged: " + beforeSize + " -> " + afterSize);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertLeafAtIndex: error inserting leaf", e);
        }
    }

    /**
     * 简化版本的文本插入（不带格式属性）
     */
    public void insertPlainText(String text, long offset) {
        if (enableLog) Log.d(TAG ,"insertPlainText offset: " + offset + ", text = " + text);
        insertText(text, offset, null, 0);
    }


    @Override
    public boolean insertSpecialLeaf(short specialLeafType, String text, long insertOffset, V7.AttributeSet attr, long lExtra) {
        // Type 0 is a plain insert and leaves pendingSpecialLeafType untouched.
        if (specialLeafType == 0) {
            return insertText(text, insertOffset, attr, lExtra);
        }
        try {
            pendingSpecialLeafType.set(specialLeafType);
            return insertText(text, insertOffset, attr, lExtra);
        } finally {
            // Removing the value in finally keeps a failed or throwing insert from passing the
            // type on to later inserts on this thread.
            pendingSpecialLeafType.remove();
        }
    }

    /**
     * 结束批量操作并触发布局更新
     *
     * 1. 清除batchOperationMode标记
     * 2. 设置或清除批量插入范围
     * 3. 根据batchLayoutDirtyRange中累积的脏区域范围，统一标记一次布局脏区域
     *
     * @return 是否触发了布局更新（没有累积任何脏区域时返回false）
     */
    @Override
    public boolean endBatchOperation() {
        // A missing value or false both count as not batching, and in that case no thread-local
        // state is touched.
        if (batchOperationMode.get() == null || !batchOperationMode.get()) {
            Log.w(TAG, "endBatchOperation: not in batch operation mode");
            return false;
        }

        // 清除批量操作模式
        batchOperationMode.set(false);

        // 获取累积的脏区域范围
        long[] dirtyRangeArray = batchLayoutDirtyRange.get();
        // Both ranges are removed before use, so the next batch on this thread starts empty.
        batchLayoutDirtyRange.remove();

        // 设置批量插入范围
        long[] insertRangeArray = batchInsertRange.get();
        batchInsertRange.remove();  // 清除线程局部变量
        // Only a two-element [startOffset, length] array is passed on to BoundaryProbe; anything
        // else clears the insert range.
        if (insertRangeArray != null && insertRangeArray.length == 2) {
            // 将插入范围设置到 ThreadLocal（使用 BoundaryProbe 实现）
            // insertRangeArray 格式: [startOffset, length]
            BoundaryProbe.insertRange.set(insertRangeArray);
            if (enableLog) Log.d(TAG, "endBatchOperation: set batch insert range [" + insertRangeArray[0] + ", length=" + insertRangeArray[1] + "]");
        } else {
            // 没有有效的插入范围，清除 ThreadLocal
            clearInsertRange();
        }

        // 检查是否有累积的布局更新
        if (dirtyRangeArray != null && dirtyRangeArray.length == 2) {
            long startOffset = dirtyRangeArray[0];
            long endOffset = dirtyRangeArray[1];

            // The accumulated [start, end] is turned into a start and length. Worked example:
            // [20,45) marks 25 characters dirty at 20.
            Log.d(TAG, "endBatchOperation: triggering unified layout update for range [" + startOffset + ", " + endOffset + "]");

            // 触发一次统一的布局更新
            markLayoutDirty(startOffset, endOffset - startOffset, false, 0, 0);
            return true;
        }

        Log.d(TAG, "endBatchOperation: no layout updates accumulated during batch operation");
        return false;
    }

    public static final class DocumentState {
        public final ArrayList uiElements = new ArrayList();
    }

    /**
     * calculateTableIndices fills this for getParagraphInfo; inTable decides which pair of indices
     * goes into slots 3 and 4.
     */
    public static final class EditState {
        public boolean inTable;
        public int startIndex;
        public int endIndex;
    }
}
