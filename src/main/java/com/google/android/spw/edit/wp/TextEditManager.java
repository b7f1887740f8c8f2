package com.google.android.spw.edit.wp;

import app.misc.TextEditor;
import app.misc.WordEditBridge;
import model.Document;
import fonts.FontCatalog;
import model.AttributeUtil;
import model.Attribute2;
import model.DocumentNode;
import model.ParagraphElement;
import model.TextLeaf;
import com.google.android.spw.system.ReaderControl;
import undo.EditOperation;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import app.misc.BoundaryProbe;
import app.misc.TextSegment;
import wp.WPDocument;
import model.SpecialLeaf;
import app.bridge2.ErrorLogger;
import model.ElementList;
import model.LeafElement;
import view.LayoutNode;
import android.view.View;
import app.layout.table.TableElement;
import app.text.BuilderUtil;
import app.media.DispatchHandler;
import app.misc.CursorState;
import app.text.LogMessageBuilder;
import app.dispatch6.MultiCallback;
import format.LogAppender;
import editing.AdChoices;
import app.layout.table.StyleSpan2;
import app.layout.table.TableRow;
import app.misc.EditCallback;
import android.text.TextUtils;
import app.misc.FormatType;
import java.util.HashSet;



/**
 * 文本编辑管理器
 * 实现TextEditor，提供文本编辑功能
 */
public class TextEditManager implements TextEditor {

    private static final String TAG = "TextEditManager";

    // 默认字符与段落格式
    private static final boolean DEFAULT_FONT_BOLD = false;
    /**
     * -16777216 is 0xFF000000 read as a signed int.
     */
    private static final int DEFAULT_FONT_COLOR = -16777216;
    private static final boolean DEFAULT_FONT_ITALIC = false;
    private static final float DEFAULT_FONT_SIZE = 12.0F;
    private static final boolean DEFAULT_FONT_STRIKE = false;
    private static final int DEFAULT_FONT_UNDERLINE = 0;
    private static final int DEFAULT_PARA_ALIGN = 0;
    private static final int DEFAULT_PARA_INDENT = 0;
    private static final int SPLIT_ANCHOR_LEN = 30;

 /**
  * Read without editLock at the start of deleteText, so volatile makes a dispose from another
  * thread visible.
  */
 private volatile boolean isDisposed = false;

    /**
     * 编辑操作锁，确保 deleteText 操作的原子性
     */
    private final Object editLock = new Object();              // 文档模型
    private ModelBasedFormattingAPI formattingAPI;

    /**
     * the document model being edited, used for updating the model after editing
     * may be null if document model is not available
     *
     */
    private Document document;  // POI layer
    
    // Word 编辑桥接层
    private WordEditBridge wordEditBridge;

    /** 交互所使用的 ReaderControl；可为 null。 */
    private ReaderControl control;

    // 批量操作模式：合并短时间内的多次delete/insert操作（使用ThreadLocal确保线程隔离）
    private static final ThreadLocal<Boolean> batchOperationMode = new ThreadLocal<>();
    /**
     * These ThreadLocals are static, so batch mode and its ranges belong to the thread, not the
     * instance. A batch started through one TextEditManager also applies to every other instance
     * used on the same thread.
     */
    private static final ThreadLocal<long[]> batchLayoutDirtyRange = new ThreadLocal<>();

    /**
     * Per-thread {start, length} pair accumulated while batch mode is on. Each thread edits its
     * own copy, so batches on different threads do not mix.
     */
    private static final ThreadLocal<long[]> batchInsertRange = new ThreadLocal<>();
    /**
     * 标志位：布局脏标志已经触发
     */
    private static final ThreadLocal<Boolean> layoutDirtyAlreadyTriggered = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            // Each thread starts at FALSE. The delete code only ever sets the flag to TRUE, and
            // only on the thread that ran it.
            return Boolean.FALSE;
        }
    };

    /**
     * Per-thread flag that deleteText reads to skip updateOffsetsAtomically. deleteText sets it
     * back to false after reading.
     */
    private static final ThreadLocal<Boolean> offsetsAlreadyUpdated = new ThreadLocal<Boolean>() {
        @Override
        public final Boolean initialValue() {
            return false; // 默认为 false
        }
    };
    // Feature switches
    private static final boolean ENABLE_LAYOUT_THROTTLE = false;
    private static final boolean ENABLE_FULL_DOC_VALIDATE = false;
    private static final boolean ENABLE_FULL_DOC_SNAPSHOT = false;
    /**
     * With enableLog false, every log guarded by it is skipped. Error logs outside such guards
     * still appear.
     */
    private final boolean enableLog; // [start, end] 插入范围

    private final AtomicBoolean layoutFramePending = new AtomicBoolean(false);
    

	/**
	 * pending 特殊叶子节点类型
	 */
    private final ThreadLocal<Short> pendingSpecialLeafType = new ThreadLocal<>();

    // ================== Split-type and cache state fields ==================
    /** Last segments captured when a paragraph split occurred */
    private volatile String lastSplitSegmentBeforeText = null;
    private volatile String lastSplitSegmentAfterText = null;

    /**
     * 上次Shape段落重定向后的起始偏移量。
     * 当 deleteTextWithSave 的删除被重定向到 Shape 段首时存储重定向后的 startOffset。
     * -1 表示最近一次删除未发生重定向。
     */
    private volatile long lastShapeRedirectStartOffset = -1;

    // ================== 段落分割标志 ==================
    private volatile boolean lastInsertWasParagraphSplit = false;

    /**
     * -1 and null mean no inheritance is pending; both are set after an end-of-paragraph split.
     * Each write is visible to other threads, but the pair is not updated as one unit.
     */
    private volatile long pendingSplitInheritedOffset = -1;
    private volatile Attribute2 pendingSplitInheritedAttr = null;

    /**
     * These fields are plain instance state, shared by every thread that uses this instance,
     * unlike the per-thread batch state above.
     */
    private List<TextLeaf> currentInsertedLeaves = new ArrayList<>();
    private long pendingLayoutMinOffset = -1L;
    private long pendingLayoutMaxAmount = 0L;
	/**
	 * When true, removeParagraph skips markLayoutDirty.
	 */
	private boolean suppressMarkLayoutDirty = false;
    private static final String WPTAG = "WPDocument";


    private void addToUndoList(EditOperation saveBean){
        if (enableLog) {
            Log.d(TAG, "addToUndoList called with saveBean: " + (saveBean != null ? "not null" : "null"));
        }

        // Without control the operation is dropped, even when wordEditBridge is set.
        if (control == null) {
            Log.e(TAG, "addToUndoList: control is null");
            return;
        }

        if (saveBean == null) {
            Log.e(TAG, "addToUndoList: saveBean is null");
            return;
        }

        // An Exception from recordOperation is logged and swallowed, so a failed undo record does
        // not abort the edit that called this.
        try {
            if (wordEditBridge != null) {
                if (enableLog) {
                    // opType is masked to its low 16 bits, so the hex log shows at most four
                    // digits.
                    Log.w(TAG, "addToUndoList: PUSH opType=0x" + Integer.toHexString(saveBean.type & 0xFFFF) +
                            ", range=[" + saveBean.rangeStart + "," + saveBean.rangeEnd + "], insertText='" + (saveBean.insertText != null ? saveBean.insertText.replace("\n", "\\n") : "null") +
                            "', deletedText='" + (saveBean.deletedText != null ? saveBean.deletedText.replace("\n", "\\n") : "null") + "'");
                }
                wordEditBridge.recordOperation(saveBean);
            } else if (enableLog) {
                Log.e(TAG, "addToUndoList: wordEditBridge is null, operation not added to undo list");

            }
        } catch (Exception e) {
            Log.e(TAG, "addToUndoList Failed", e);

        }
    }

    private void appendNewLeaf(ParagraphElement paraNode, String text, long start, Attribute2 attr) {
        // A provided attr is used as is, with no user formats applied. Only when attr is null is
        // the paragraph's last-leaf or default style merged with the catalog selection.
        Attribute2 cloned = attr != null ? attr : cloneLastLeafAttrOrDefault(paraNode);
        
        // 只有在没有明确提供属性时才应用用户选择的格式
        if (attr == null) {
            cloned = applyUserSelectedFormats(cloned);
            if (enableLog) {
                Log.d(TAG, "appendNewLeaf: applying user selected formats (no attr provided)");
            }
        } else if (enableLog) {
            Log.d(TAG, "appendNewLeaf: preserving provided attributes (attr != null, likely undo/redo)");
        }

        // The leaf spans [start, start + text.length()), so text must not be null. It is added to
        // currentInsertedLeaves before it joins the paragraph.
        TextLeaf newLeaf = createLeafElement(text, start, start + text.length(), cloned);
        // 追踪新插入的叶子节点
        currentInsertedLeaves.add(newLeaf);
        paraNode.addLeaf(newLeaf);
        if (enableLog) {
            Log.d(TAG, "appendNewLeaf: added leaf with text '" + text + "' at offset " + start);
        }
    }

    /**
     * Apply the pending font size from FontCatalog to a copy of the given attribute.
     * @deprecated Use applyUserSelectedFormats instead
     */
    @Deprecated
    private Attribute2 applyInsertFontSizeOverride(Attribute2 baseAttr) {
        try {
            // When no pending size above 0 is set, or on error, this returns baseAttr itself,
            // possibly null. Only a positive pending size yields a modified copy.
            float pending = FontCatalog.getInstance().getPendingFontSize();
            if (pending > 0) {
                Attribute2 src = baseAttr != null ? baseAttr : createDefaultCharAttr();
                Attribute2 cloned = safeCloneAttribute(src);
                AttributeUtil.INSTANCE.setFontSize(cloned, pending);
                return cloned;
            }
        } catch (Exception e) {
            Log.w(TAG, "applyInsertFontSizeOverride: error applying selected font size", e);
        }
        return baseAttr;
    }

    private Attribute2 applyUserSelectedFormats(Attribute2 baseAttr) {
        try {
            FontCatalog fc = FontCatalog.getInstance();
            
            // 添加调试信息：记录原始属性
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: baseAttr = " + baseAttr);
                fc.logState();
            }
            
            // 始终基于暂存 base 属性逐步覆写（无 base 时用默认）
            Attribute2 workingAttr = safeCloneAttribute(null != baseAttr ? baseAttr : createDefaultCharAttr());
            
            // 添加调试信息：记录复制后的属性
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: resultAttr = " + workingAttr);
            }
            
            // 1. 字号（必须 >0 才覆盖）
            float fontSizeFromCatalog = fc.getFontSize();
            // Font size and font index are the only fields that keep the base value when the
            // catalog has none. Size is kept when it is not above 0, and the index when it is
            // below 0.
            if (fontSizeFromCatalog > 0) {
                AttributeUtil.INSTANCE.setFontSize(workingAttr, fontSizeFromCatalog);
                if (enableLog) {
                    Log.d(TAG, "applyUserSelectedFormats: applied font size = " + fontSizeFromCatalog);
                }
            }
            
            // 2. 字体颜色
            int fontColorToApply = fc.colorOverride ? fc.fontColor :
                    (fc.textColors != null && !fc.textColors.isEmpty() ? fc.textColors.get(0) : 0xFF000000);
            // Color is always written. With no override and an empty or null list it falls back to
            // 0xFF000000, the same value as DEFAULT_FONT_COLOR.
            AttributeUtil.INSTANCE.setFontColor(workingAttr, fontColorToApply);
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: applied font color = " + Integer.toHexString(fontColorToApply));
            }
            
            // 3. 字体
            int fontIndexToApply = -1;
            // Only the first entry of each catalog list is consulted; later entries are ignored.
            if (fc.fontIndexes != null && !fc.fontIndexes.isEmpty()) {
                fontIndexToApply = fc.fontIndexes.get(0);
            }
            if (fontIndexToApply >= 0) {
                AttributeUtil.setFontIndex(workingAttr, fontIndexToApply);
                if (enableLog) {
                    Log.d(TAG, "applyUserSelectedFormats: applied font index = " + fontIndexToApply);
                }
            }
            
            // 4. 加粗
            boolean boldToApply = fc.boldOverride ? fc.bold :
                    (fc.boldStates != null && !fc.boldStates.isEmpty() && fc.boldStates.get(0) == 1);
            // Bold, italic, underline and strike are always written, replacing the base value. The
            // override value wins when its override flag is set. Otherwise the first list entry
            // must equal 1, and an empty or null list gives false.
            AttributeUtil.setBold(workingAttr, boldToApply);
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: applied bold = " + boldToApply);
            }
            
            // 5. 斜体
            boolean italicToApply = fc.italicOverride ? fc.italic :
                    (fc.italicStates != null && !fc.italicStates.isEmpty() && fc.italicStates.get(0) == 1);
            AttributeUtil.setItalic(workingAttr, italicToApply);
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: applied italic = " + italicToApply);
            }
            
            // 6. 下划线
            boolean underlineToApply = fc.underlineOverride ? fc.underline :
                    (fc.underlineStates != null && !fc.underlineStates.isEmpty() && fc.underlineStates.get(0) == 1);
            // Turning underline on also forces style 1 and a black underline color. Turning it off
            // sets style 0 but leaves the underline color as the base had it.
            if (underlineToApply) {
                // 确保下划线样式和颜色都设置正确
                AttributeUtil.setUnderline(workingAttr, 1);
                int underlineColor = 0xFF000000; // 黑色
                AttributeUtil.setUnderlineColor(workingAttr, underlineColor);
                if (enableLog) {
                    Log.d(TAG, "applyUserSelectedFormats: applied underline with color = " + Integer.toHexString(underlineColor));
                }
            } else {
                AttributeUtil.setUnderline(workingAttr, 0);
            }
            
            // 7. 删除线
            boolean strikeToApply = fc.strikeOverride ? fc.strikethrough :
                    (fc.strikeStates != null && !fc.strikeStates.isEmpty() && fc.strikeStates.get(0) == 1);
            AttributeUtil.setStrike(workingAttr, strikeToApply);
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: applied strike through = " + strikeToApply);
            }

            // 8. 背景色高亮
            int backgroundColorToApply = (fc.bgColors != null && !fc.bgColors.isEmpty()) ?
                    fc.bgColors.get(0) : 0;
            // A background of 0 counts as no selection and is written as 0xFFFFFFFF, so the result
            // never carries a background of 0.
            if (backgroundColorToApply != 0) {
                AttributeUtil.setBackgroundColor(workingAttr, backgroundColorToApply);
                if (enableLog) {
                    Log.d(TAG, "applyUserSelectedFormats: applied background color = " + Integer.toHexString(backgroundColorToApply));
                }
            } else {
                // NOTICE 如果背景色为0，则设置为白色
                AttributeUtil.setBackgroundColor(workingAttr, 0xFFFFFFFF);
            }
            
            return workingAttr;
        } catch (Exception e) {
            Log.e(TAG, "applyUserSelectedFormats: error applying user selected formats", e);
            return baseAttr;
        }
    }

    /**
     * 自动修复文档offset一致性问题
     * @param inconsistentParagraphs 不一致的段落索引列表
     * @return 修复是否成功
     */
    private boolean autoRepairDocumentOffsets(List<Integer> inconsistentParagraphs) {
        try {
            if (enableLog) {
                Log.d(TAG, "autoRepairDocumentOffsets: starting automatic repair");
            }
            
            // 如果不一致的段落太多，重新计算整个文档的offset
            int totalParagraphs = document.getParagraphCount(0L);
            // Example: with 20 paragraphs the limit is 5, so 6 or more bad paragraphs trigger a
            // recalculation from paragraph 0. With fewer than 4 paragraphs the limit is 0, and any
            // single bad paragraph does so.
            if (inconsistentParagraphs.size() > totalParagraphs / 4) {
                if (enableLog) {
                    Log.d(TAG, "autoRepairDocumentOffsets: too many issues, recalculating entire document");
                }
                recalculateAffectedParagraphOffsets(0, 0, 0);
                return true;
            }
            
            // 否则从第一个受影响的段落开始重新计算
            if (!inconsistentParagraphs.isEmpty()) {
                // Only the first entry is passed as the starting paragraph. An empty list leaves
                // the document untouched and still reports success.
                recalculateAffectedParagraphOffsets(inconsistentParagraphs.get(0), 0, 0);
            }
            
            if (enableLog) {
                Log.d(TAG, "autoRepairDocumentOffsets: repair completed");
            }
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "autoRepairDocumentOffsets: error during repair", e);
            return false;
        }
    }

    /**
     * 计算正确的POI索引位置
     * 处理表格情况：段落在表格中时，返回表格内offset之前的段落数
     * 
     * @param wpDoc poi文档对象
     * @param clickOffset 点击的偏移位置
     * @param targetParagraph 目标段落
     * @return 正确的POI索引
     */
    private int calculateCorrectPoiIndex(Document wpDoc, long clickOffset, DocumentNode targetParagraph) {
        if (null == wpDoc || null == targetParagraph) {
            if (enableLog) {
                Log.w(TAG, "calculateCorrectPoiIndex: wpDoc or paragraph is null");
            }
            return -1;
        }
        
        if (enableLog) {
            Log.d(TAG, "calculateCorrectPoiIndex: offset=" + clickOffset 
                + ", para range=" + targetParagraph.getStartOffset() + "-" + targetParagraph.getEndOffset());
        }
        
        try {
            // 检查段落是否在表格中
            if (AttributeUtil.INSTANCE.hasAttribute(targetParagraph.getAttribute(), (short) 4107)) {
                int tableLevel = AttributeUtil.getTableLevel(targetParagraph.getAttribute());
                
                if (tableLevel >= 0) {
                    // NOTICE 段落在表格中：查找offset所属的表格，手动计算表格内位置
                    DocumentNode tableNode = wpDoc.getElement(clickOffset);
                    if (null != tableNode && tableNode.getType() == 2) {
                        long tableStart = tableNode.getStartOffset();
                        long tableEnd = tableNode.getEndOffset();
                        
                        // 检查clickOffset是否在表格的范围内
                        if (clickOffset >= tableStart && clickOffset < tableEnd) {
                            // 计算表格内的索引
                            int tableSearchIndex = 0;
                            long currentOffset = tableStart;
                            // This counts the paragraphs entered while the offset is still before
                            // clickOffset. Example: a table spans 100–160 with paragraphs 100–120
                            // and 120–140, and the click is at 125. The walk visits 100 and 120
                            // and returns 2. A click exactly at 100 returns 0.
                            while (currentOffset < clickOffset && currentOffset < tableEnd) {
                                DocumentNode para = wpDoc.getParagraph(currentOffset);
                                if (null == para) break;
                                tableSearchIndex++;
                                currentOffset = para.getEndOffset();
                            }

                            return tableSearchIndex;
                        }
                    }
                }
            }
            
            // 非表格段落或未找到表格：使用标准计算（在文档中的段落索引）
            int poiIndex = wpDoc.getPoiIndex(clickOffset);
            if (enableLog) {
                Log.d(TAG, "calculateCorrectPoiIndex: non-table paragraph, standardIndex=" + poiIndex);
            }
            return poiIndex;
            
        } catch (Exception e) {
            Log.e(TAG, "calculateCorrectPoiIndex: error calculating POI index", e);
            return -1;
        }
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
    
    /**
     * 计算表格相关的索引信息
     * 
     * @param wpDoc poi文档对象
     * @param clickOffset 点击的偏移位置
     * @param targetParagraph 目标段落
     * @return 表格位置信息，如果不在表格中返回null
     */
    private EditState calculateTableIndices(Document wpDoc, long clickOffset, DocumentNode targetParagraph) {
        if (null == wpDoc || null == targetParagraph) {
            Log.w(TAG, "calculateTableIndices: wpDoc or paragraph is null");
            return null;
        }
        
        if (enableLog) {
            Log.d(TAG, "calculateTableIndices: offset=" + clickOffset 
                + ", para range=" + targetParagraph.getStartOffset() + "-" + targetParagraph.getEndOffset());
        }

        try {
	        // 检查段落是否在表格中
	        if (AttributeUtil.INSTANCE.hasAttribute(targetParagraph.getAttribute(), (short) 4107)) {
	            int tableLevel = AttributeUtil.getTableLevel(targetParagraph.getAttribute());
	            
	            if (tableLevel >= 0) {
	                if (enableLog) {
	                    Log.d(TAG, "calculateTableIndices: paragraph is in table, tableLevel=" + tableLevel);
	                }
	                // 查找offset所属的表格
	                DocumentNode tableNode = wpDoc.getElement(clickOffset);
	                
	                if (null != tableNode && tableNode.getType() == 2) {
	                    // 计算表格在文档中的位置
	                    int bodyElementIndex = wpDoc.getPoiIndex(tableNode.getStartOffset());

	                    // 检查clickOffset是否真的在表格的范围内
	                    // 防止在表格后的段落被误识别为表格内
	                    long tableStart = tableNode.getStartOffset();
	                    long tableEnd = tableNode.getEndOffset();
	                    
                    // The table range is half-open. An offset equal to tableEnd counts as after
                    // the table and falls through to the final return null.
                    if (clickOffset >= tableStart && clickOffset < tableEnd) {
                        // 计算段落在表格中的位置（优先方案：直接遍历表格段落）
                            long paraStart = targetParagraph.getStartOffset();
                            long paraEnd = targetParagraph.getEndOffset();
                            
                            // 边界检查：确保offset在段落范围内
                            if (clickOffset >= paraStart && clickOffset < paraEnd) {
                                // 从表格开始遍历到目标段落
                                int paragraphIndexInTable = -1;
                                int safetyCounter = 0;
                                final int MAX_ITERATIONS = 10000;  // 防止无限循环
                                long currentOffset = tableStart;
                                
                                // The walk starts at -1 and adds one per paragraph visited, so the
                                // first paragraph in the table gets index 0. It stops on the
                                // paragraph whose start equals paraStart. If findNodeFrom returns
                                // null at once, -1 is returned as the in-table index.
                                while (currentOffset <= paraStart && currentOffset < tableEnd && safetyCounter < MAX_ITERATIONS) {
                                    safetyCounter++;
                                    DocumentNode curPara = wpDoc.getParagraph(currentOffset);
                                    if (null == curPara) break;
                                    
                                    paragraphIndexInTable++;
                                    
                                    // 检查是否找到了目标段落
                                    if (curPara.getStartOffset() == paraStart) {
                                        if (enableLog) {
                                            Log.d(TAG, "calculateTableIndices: found target paragraph at relativeIndex=" 
                                                + paragraphIndexInTable + ", paraStart=" + paraStart + ", paraEnd=" + paraEnd);
                                        }
                                        break;
                                    }
                                    
                                    // 移动到下一个段落
                                    long nextOffset = curPara.getEndOffset();
                                    // A paragraph whose end is not past the current offset would
                                    // be visited again forever, so the offset moves forward by
                                    // one. MAX_ITERATIONS (10000) caps the walk even then, and the
                                    // index reached so far is returned.
                                    if (nextOffset <= currentOffset) {
                                        // 防止死循环：如果没有前进，强制增加
                                        if (enableLog) {
                                            Log.w(TAG, "calculateTableIndices: zero-length paragraph detected at offset " 
                                                + currentOffset + ", forcing increment");
                                        }
                                        currentOffset++;
                                    } else {
                                        currentOffset = nextOffset;
                                    }
                                }
                                
	                            // 返回结果：startIndex是表格位置，endIndex是段落在表格中的位置
	                            EditState result = new EditState();
	                            // Every result built here has inTable true. A paragraph without
	                            // the table flag, a negative table level, another node type at
	                            // clickOffset, or an exception yields null instead.
	                            result.inTable = true;
	                            result.startIndex = bodyElementIndex;
	                            result.endIndex = paragraphIndexInTable;

	                            if (enableLog) {
	                                Log.d(TAG, "calculateTableIndices:   found table - bodyElementIndex=" + bodyElementIndex 
	                                    + ", paragraphIndexInTable=" + paragraphIndexInTable
	                                    + " (offset=" + clickOffset 
	                                    + ", paraStart=" + paraStart + ", paraEnd=" + paraEnd 
	                                    + ", tableStart=" + tableStart + ", tableEnd=" + tableEnd + ")");
	                            }
	                            return result;
                            } else {
                            	// 边界情况：offset等于段落endOffset
                                if (clickOffset == paraEnd) {
                                    if (enableLog) {
                                        Log.w(TAG, "calculateTableIndices: offset=" + clickOffset 
                                            + " equals paragraph endOffset=" + paraEnd);
                                        Log.w(TAG, "  This is a boundary case - offset is at the end of current paragraph");
                                        Log.w(TAG, "  Will treat it as belonging to current paragraph for consistency");
                                    }
                                    
                                    int paragraphIndexInTable = -1;
                                    int safetyCounter = 0;
                                    final int MAX_ITERATIONS = 10000;
                                    long currentOffset = tableStart;
                                    
                                    while (currentOffset <= paraStart && currentOffset < tableEnd && safetyCounter < MAX_ITERATIONS) {
                                        safetyCounter++;
                                        DocumentNode curPara = wpDoc.getParagraph(currentOffset);
                                        if (null == curPara) break;
                                        
                                        paragraphIndexInTable++;
                                        
                                        if (curPara.getStartOffset() == paraStart) {
                                            if (enableLog) {
                                                Log.d(TAG, "calculateTableIndices: found target paragraph at relativeIndex=" 
                                                    + paragraphIndexInTable + " (boundary case)");
                                            }
                                            break;
                                        }
                                        
                                        long nextOffset = curPara.getEndOffset();
                                        if (nextOffset <= currentOffset) {
                                            if (enableLog) {
                                                Log.w(TAG, "calculateTableIndices: zero-length paragraph detected at offset " 
                                                    + currentOffset + " (boundary case), forcing increment");
                                            }
                                            currentOffset++;
                                        } else {
                                            currentOffset = nextOffset;
                                        }
                                    }
                                    
		                            // 返回结果：startIndex是表格位置，endIndex是段落在表格中的位置
		                            EditState result = new EditState();
		                            result.inTable = true;
		                            result.startIndex = bodyElementIndex;
		                            result.endIndex = paragraphIndexInTable;

		                            if (enableLog) {
		                                Log.d(TAG, "calculateTableIndices:   found table (boundary case) - bodyElementIndex=" + bodyElementIndex 
		                                    + ", paragraphIndexInTable=" + paragraphIndexInTable
		                                    + " (offset=" + clickOffset 
		                                    + ", paraStart=" + paraStart + ", paraEnd=" + paraEnd 
		                                    + ", tableStart=" + tableStart + ", tableEnd=" + tableEnd + ")");
		                            }
		                            return result;
                            } else {
                                // 异常情况：offset不在段落范围内（不应该发生）
                                if (enableLog) {
                                    Log.e(TAG, "calculateTableIndices: ERROR - offset=" + clickOffset 
                                        + " is not within paragraph range [" + paraStart + "," + paraEnd + "]");
                                    Log.e(TAG, "  This indicates inconsistent paragraph lookup");
                                }
                                
                                // Fallback逻辑：找到包含该offset的段落
                                int paragraphIndexInTable = -1;
                                int safetyCounter = 0;
                                final int MAX_ITERATIONS = 10000;
                                long currentOffset = tableStart;
                                
                                // Unlike the two walks above, this one matches the paragraph that
                                // contains clickOffset, using [start, end). It does not look for
                                // targetParagraph.
                                while (currentOffset <= clickOffset && currentOffset < tableEnd && safetyCounter < MAX_ITERATIONS) {
                                    safetyCounter++;
                                    DocumentNode curPara = wpDoc.getParagraph(currentOffset);
                                    if (null == curPara) break;
                                    
                                    paragraphIndexInTable++;
                                    long curParaStart = curPara.getStartOffset();
                                    long curParaEnd = curPara.getEndOffset();
                                    
                                    // 检查当前段落是否包含 clickOffset
                                    if (curParaStart <= clickOffset && clickOffset < curParaEnd) {
                                        if (enableLog) {
                                            Log.d(TAG, "calculateTableIndices: found paragraph containing offset (fallback)");
                                        }
                                        break;
                                    }
                                    
                                    // 移动到下一个段落
                                    if (curParaEnd <= currentOffset) {
                                        if (enableLog) {
                                            Log.w(TAG, "calculateTableIndices: zero-length paragraph detected at offset " 
                                                + currentOffset + " (fallback), forcing increment");
                                        }
                                        currentOffset++;
                                    } else {
                                        currentOffset = curParaEnd;
                                    }
                                }
                                
		                            // 返回结果
		                            EditState result = new EditState();
		                            result.inTable = true;
		                            result.startIndex = bodyElementIndex;
		                            result.endIndex = paragraphIndexInTable;

		                            if (enableLog) {
		                                Log.d(TAG, "calculateTableIndices:   found table (fallback) - bodyElementIndex=" + bodyElementIndex 
		                                    + ", paragraphIndexInTable=" + paragraphIndexInTable
		                                    + " (offset=" + clickOffset 
		                                    + ", tableStart=" + tableStart + ", tableEnd=" + tableEnd + ")");
		                            }
		                            return result;
                            }
                            }
                    }
	                }
	            }
	        }
	
	        if (enableLog) {
	            Log.d(TAG, "calculateTableIndices: paragraph is NOT in table");
	        }
	        return null;
        } catch (Exception e) {
            Log.e(TAG, "calculateTableIndices: error", e);
            return null;
        }
    }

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
                DocumentNode paragraphNode = document.getParagraph(i, 0L);
                if (paragraphNode == null || !(paragraphNode instanceof ParagraphElement)) {
                    continue;
                }

                ParagraphElement paragraph = (ParagraphElement) paragraphNode;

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
                    int currentNum = node.getAttribute().getValue((short) 4111, true);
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
    private Attribute2 cloneLastLeafAttrOrDefault(ParagraphElement paragraph) {
        try {
            int paraLeafCount = getLeafCount(paragraph);
            if (paraLeafCount > 0) {
                int lastIdx = paraLeafCount - 1;
                DocumentNode last = paragraph.getLeaf(lastIdx);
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
        Attribute2 attr = new Attribute2();

        // 1. 字号
        AttributeUtil.setFontSize(attr, fontSize);

        // 2. 字体颜色
        attr.setAttribute((short) 3, colorValue);

        // 3. 加粗
        attr.setAttribute((short) 4, bold ? 1 : 0);

        // 4. 斜体
        attr.setAttribute((short) 5, italic ? 1 : 0);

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
        Attribute2 attr = new Attribute2();

        // 默认左对齐
        AttributeUtil.setAlignment(attr, 0);

        // 默认无缩进
        AttributeUtil.setLeftIndent(attr, 0);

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
    private ParagraphElement createNewParagraph(
            Document document, long offset, Attribute2 paragraphAttr) {
        if (enableLog) {
            Log.d("TextEditManager", "createNewParagraph: creating new paragraph at offset " + offset);
        }

        ParagraphElement newParagraph = new ParagraphElement();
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
        bean.type = 16385;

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
            Document model = this.document;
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
                bean.anchorParagraphStartOffset = paraInfo[1];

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

    /**
     * Create SaveBean for insert operations (Word format).
     */
    private EditOperation createWordSaveBeanForInsert(String typedText, long startOffset) {
        EditOperation saveBean = new EditOperation();
        // The Word-model text edit type (an insert), which undo, redo and save read
        saveBean.type = 16384;
        saveBean.text = typedText;

        Attribute2 saveAttr = null;
        try {
            Attribute2 attr = this.findEffectiveInsertAttributes(startOffset, typedText);
            if (attr != null) {
                saveAttr = safeCloneAttribute(attr);
            }
        } catch (Exception e) {
            // A failed attribute lookup leaves saveAttr null, so the record is saved with
            // hasAttribute false.
            Log.d("TextEditManager", "createWordSaveBeanForInsert e = " + e.getMessage());
        }
        
        if (saveAttr != null) {
            saveBean.attribute = saveAttr;
            saveBean.hasAttribute = true;
            try {
                // These values feed only the log line; any Throwable is swallowed so reading them
                // can never abort building the record.
                float fs = AttributeUtil.getFontSize(null, saveAttr);
                boolean bold = AttributeUtil.isBold(null, saveAttr);
                int fIdx = AttributeUtil.getFontIndex(null, saveAttr);
                if (enableLog) {
                    Log.w("TextEditManager", "createWordSaveBeanForInsert: saveAttr for text='" + typedText.replace("\n", "\\n") + "' @offset=" + startOffset + ", fontSize=" + fs + ", fontBold=" + bold + ", fontIndex=" + fIdx);
                }
            } catch (Throwable t) {
                // ignore
            }
        } else {
            saveBean.hasAttribute = false;
            if (enableLog) {
                StringBuilder sb = new StringBuilder("createWordSaveBeanForInsert: saveAttr NULL for text='");
                sb.append(String.valueOf(typedText).replace("\n", "\\n")).append("' @offset=");
                ErrorLogger.appendOffset(sb, startOffset, "TextEditManager");
            }
        }
        saveBean.startOffset = saveBean.selectStartOffset = startOffset;
        // End is exclusive: "abc" at offset 10 gives start 10, end 13.
        saveBean.endOffset = startOffset + typedText.length();
        saveBean.timestamp = System.currentTimeMillis();
        saveContentAnchor(saveBean, startOffset);
        fillInsertAnchor(saveBean, typedText, startOffset);
        saveBean.hintParagraphIndex = getParagraphOnlyIndex(startOffset);
        if (enableLog) {
            Log.w("TextEditManager", "createWordSaveBeanForInsert: hintParaIndexInMain=" + saveBean.hintParagraphIndex + " @offset=" + startOffset);
        }
        
        // Snapshot
        EditOperation.EditSnapshot snap = new EditOperation.EditSnapshot();
        snap.text = typedText;
        if (saveAttr != null) {
            // The bean and its snapshot hold the same saveAttr instance.
            snap.attribute = saveAttr;
        } else {
            snap.attribute = null;
        }
        saveBean.snapshot = snap;
        
        // Set paragraph info
        try {
            long[] paraInfo = getParagraphInfo(startOffset);
            // getParagraphInfo returns paragraph index, start offset, end offset, POI index and an
            // in-table index that is negative outside a table; insert needs all five slots.
            if (paraInfo != null && paraInfo.length >= 5) {
                saveBean.paragraphIndex = (int)paraInfo[0];
                saveBean.tableBodyIndex = (int)paraInfo[3]; // POI Index
                saveBean.paragraphStartOffset = paraInfo[1];
                saveBean.paragraphEndOffset = paraInfo[2];
                
                saveBean.poiParagraphIndex = (int)paraInfo[3];
                saveBean.poiParagraphStartOffset = paraInfo[1];
                // Paragraph index within the table, when present
                if (paraInfo[4] >= 0) {
                    saveBean.paragraphIndexInTable = (int)paraInfo[4];
                    if (enableLog) Log.d("TextEditManager", "createWordSaveBeanForInsert: offset=" + startOffset 
                        + ", paragraphIndex=" + paraInfo[0] + ", tableBodyElementIndex=" + paraInfo[3] 
                        + ", paragraphIndexInTable=" + paraInfo[4] + ", paragraphStartOffset=" + paraInfo[1]);
                } else {
                    if (enableLog) Log.d("TextEditManager", "createWordSaveBeanForInsert: offset=" + startOffset 
                        + ", paragraphIndex=" + paraInfo[0] + ", paragraphIndexForPoi=" + paraInfo[3] 
                        + ", paragraphStartOffset=" + paraInfo[1]);
                }

                // Also get end paragraph info
                long endOffset = startOffset + typedText.length() - 1;
                // endOffset is the last inserted character: "ab" at 10 looks up offset 11. A
                // single character or empty text does not pass this test and reuses the start
                // paragraph.
                if (endOffset > startOffset) {
                    long[] endParaInfo = getParagraphInfo(endOffset);
                    // If the end lookup fails, the end paragraph fields keep their defaults.
                    if (endParaInfo != null && endParaInfo.length >= 5) {
                        saveBean.endParagraphIndex = (int)endParaInfo[3]; // POI Index
                        saveBean.endParagraphStartOffset = endParaInfo[1];
                        saveBean.endParagraphEndOffset = endParaInfo[2];
                    }
                } else {
                    saveBean.endParagraphIndex = saveBean.poiParagraphIndex;
                    saveBean.endParagraphStartOffset = saveBean.poiParagraphStartOffset;
                    saveBean.endParagraphEndOffset = paraInfo[2];
                }
            } else {
                if (enableLog) Log.w("TextEditManager", "createWordSaveBeanForInsert: failed to get paragraph info, using defaults");
                // The paragraph end offset and end paragraph fields are left unset here.
                saveBean.poiParagraphIndex = 0;
                saveBean.poiParagraphStartOffset = 0;
                saveBean.paragraphIndex = 0;
                saveBean.tableBodyIndex = 0;
                saveBean.paragraphStartOffset = 0;
            }
        } catch (Exception e) {
            // Logged whether or not enableLog is set; only the POI fields are reset, so fields
            // assigned before the exception keep their values.
            Log.e("TextEditManager", "Failed to set paragraph info for insert", e);
            saveBean.poiParagraphIndex = 0;
            saveBean.poiParagraphStartOffset = 0;
        }
        
        if (enableLog) Log.w("TextEditManager", "createWordSaveBeanForInsert: saveBean = " + saveBean);
        return saveBean;
    }

    /**
     * Create SaveBean for replace operations (Word format).
     */
    private EditOperation createWordSaveBeanForReplace(String newText, String oldText, long startOffset,
            long endOffset, Attribute2 oldAttr) {
        EditOperation saveBean = new EditOperation();
        // The Word-model text edit type (an insert), which undo, redo and save read
        saveBean.type = 16384;
        saveBean.text = newText;
        saveBean.oldText = oldText;
        saveBean.startOffset = startOffset;
        saveBean.endOffset = startOffset + newText.length();
        saveBean.timestamp = System.currentTimeMillis();
        
        // Set attribute
        if (oldAttr != null) {
            saveBean.attribute = safeCloneAttribute(oldAttr);
            saveBean.hasAttribute = true;
        } else {
            saveBean.hasAttribute = false;
        }
        
        // Set paragraph info
        try {
            long[] paraInfo = getParagraphInfo(startOffset);
            // Only four slots are needed because the in-table index is not read here.
            if (paraInfo != null && paraInfo.length >= 4) {
                saveBean.paragraphIndex = (int)paraInfo[0];
                saveBean.tableBodyIndex = (int)paraInfo[3]; // POI Index
                saveBean.paragraphStartOffset = paraInfo[1];
                saveBean.paragraphEndOffset = paraInfo[2];
                
                saveBean.poiParagraphIndex = (int)paraInfo[3];
                saveBean.poiParagraphStartOffset = paraInfo[1];
                if (enableLog) Log.d("TextEditManager", "createWordSaveBeanForReplace: startOffset=" + startOffset 
                    + ", paragraphIndex=" + paraInfo[0] + ", paragraphIndexForPoi=" + paraInfo[3] 
                    + ", oldText='" + oldText + "', newText='" + newText + "'");
                
                // Also get end paragraph info
                long endOffset2 = startOffset + newText.length();
                if (endOffset2 > startOffset) {
                    // Looks up the last character of the new text: "xy" at 5 gives endOffset2 7
                    // and looks up 6. Unlike insert, a single character passes the test and looks
                    // up startOffset itself.
                    long[] endParaInfo = getParagraphInfo(endOffset2 - 1);
                    if (endParaInfo != null && endParaInfo.length >= 4) {
                        saveBean.endParagraphIndex = (int)endParaInfo[3]; // POI Index
                        saveBean.endParagraphStartOffset = endParaInfo[1];
                        saveBean.endParagraphEndOffset = endParaInfo[2];
                    }
                } else {
                    saveBean.endParagraphIndex = saveBean.poiParagraphIndex;
                    saveBean.endParagraphStartOffset = saveBean.poiParagraphStartOffset;
                    saveBean.endParagraphEndOffset = paraInfo[2];
                }
            } else {
                if (enableLog) Log.w("TextEditManager", "createWordSaveBeanForReplace: failed to get paragraph info, using defaults");
                saveBean.poiParagraphIndex = 0;
                saveBean.poiParagraphStartOffset = 0;
            }
        } catch (Exception e) {
            Log.e("TextEditManager", "createWordSaveBeanForReplace: failed to set paragraph info", e);
            saveBean.poiParagraphIndex = 0;
            saveBean.poiParagraphStartOffset = 0;
        }
        
        return saveBean;
    }
    /**
     * Delete text across multiple paragraphs
     */
    private void deleteAcrossParagraphs(long startOffset, long endOffset) {
        // A missing document is only logged; unlike other failures, no exception reaches the
        // caller.
        if (document == null) {
            Log.e(TAG, "deleteAcrossParagraphs: document is null");
            return;
        }
        
        // 在删除操作之前记录 document length，用于计算 actualDeleteLength
        long docLengthBefore = -1;
        // -1 marks values not yet read, so the error log shows -1 if reading them fails.
        int paraCountBefore = -1;
        
        try {
            docLengthBefore = getDocumentLength();
            paraCountBefore = document.getParagraphCount(0L);
            
            if (enableLog) {
                Log.w(TAG, "deleteAcrossParagraphs: ===== START CROSS-PARAGRAPH DELETE =====");
                Log.w(TAG, "deleteAcrossParagraphs: range=[" + startOffset + ", " + endOffset + "]");
                Log.w(TAG, "deleteAcrossParagraphs: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            }
            DocumentNode startNode = document.getParagraph(startOffset);
            // 跨段落删除时，endOffset对应的节点取endOffset-1的位置（删除范围是左闭右开的）
            long useOffset = endOffset > startOffset ? endOffset -1 : endOffset;
            // 下界保护：确保不小于 0
            if (useOffset < 0) {
                // A negative useOffset only comes from endOffset <= startOffset. It is raised to 0
                // only when the document has content.
                useOffset =  docLengthBefore > 0 ? 0 : useOffset;
            }
            // 上界保护：确保 useOffset 不超过 docLengthBefore - 1
            if (docLengthBefore > 0 && useOffset >= docLengthBefore) {
                // An endOffset past the end maps to the last character. Example: length 100 and
                // endOffset 120 give useOffset 99.
                useOffset = docLengthBefore - 1;
            }
            DocumentNode endNode = document.getParagraph(useOffset);
            
            // 处理合并段落场景：删除范围正好是当前段落的最后一个字符，说明要合并段落
            // 此时将endNode指向下一个段落，并把useOffset调整到下一个段落的起始位置
            if (startNode == endNode && startNode instanceof ParagraphElement) {
                ParagraphElement para = (ParagraphElement) startNode;
                // 检查删除范围是否正好是段落的最后一个字符
                long deleteLength = endOffset - startOffset;
                // Deleting only the last character of a paragraph, its marker, means merging with
                // the next paragraph. Example: paragraph [10,15) and range [14,15) give useOffset
                // 14, which is the same paragraph. endNode is then pointed at the next paragraph,
                // so the index gap becomes 1 and the adjacent-paragraph path handles the merge.
                if (deleteLength == 1 && startOffset == para.endOffset - 1 && endOffset == para.endOffset) {
                    // 检查是否是主段落集合中的段落
                    if (isInMainParaCollection(para)) {
                        int currentParaIndex = document.getParagraphIndex(para.startOffset);
                        int paraCount = document.getParagraphCount(0L);
                        if (currentParaIndex >= 0 && currentParaIndex + 1 < paraCount) {
                            DocumentNode nextNode = document.getParagraph(currentParaIndex + 1, 0L);
                            if (nextNode instanceof ParagraphElement) {
                                // 将endNode指向下一个段落
                                endNode = nextNode;
                                ParagraphElement nextPara = (ParagraphElement) nextNode;
                                // 将useOffset调整为下一个段落的起始位置，以便getParagraphIndexAt能正确计算endParaIndex
                                useOffset = nextPara.startOffset;
                                if (enableLog) {
                                    Log.w(TAG, "deleteAcrossParagraphs: REDIRECT endPara to next for merge, curIdx=" + currentParaIndex + 
                                        ", cur=[" + para.startOffset + "," + para.endOffset + "], next=[" + nextPara.startOffset + "," + nextPara.endOffset + "]");
                                }
                            }
                        }
                    }
                }
            }
            
            if (startNode == null || endNode == null) {
                if (enableLog) {
                    Log.e(TAG, "deleteAcrossParagraphs: FAILED - invalid paragraph references");
                    Log.e(TAG, "deleteAcrossParagraphs: startPara=" + startNode + ", endPara=" + endNode);
                    Log.e(TAG, "deleteAcrossParagraphs: startOffset=" + startOffset + ", endOffset=" + endOffset + ", docLength=" + docLengthBefore);
                    if (endNode == null && endOffset >= docLengthBefore) {
                        Log.e(TAG, "deleteAcrossParagraphs: endPara is null even after trying last paragraph!");
                        Log.e(TAG, "deleteAcrossParagraphs: paraCount=" + document.getParagraphCount(0L));
                    }
                }
                // This exception is caught below and wrapped again, so callers see it as the
                // cause.
                throw new RuntimeException("Invalid paragraph references: startPara=" + startNode + ", endPara=" + endNode);
            }
            
            // This is the requested length; it drives offset recalculation, not the section
            // update.
            long totalDeleteLength = endOffset - startOffset;
            int startParaIndex = document.getParagraphIndex(startOffset);
            // The index is -1 whenever the document length is zero or could not be read, which
            // sends the delete to the "to end of document" branch below. When the length is
            // positive, the clamps above keep useOffset in range.
            int endParaIndex = docLengthBefore > 0 ? (useOffset >= 0 && useOffset < docLengthBefore) ? document.getParagraphIndex(useOffset) : (paraCountBefore - 1) : -1;
            if (enableLog) {
                Log.w(TAG, "deleteAcrossParagraphs: startParaIndex=" + startParaIndex + ", endParaIndex=" + endParaIndex + ", totalDeleteLength=" + totalDeleteLength);
                Log.w(TAG, "deleteAcrossParagraphs: startPara range=[" + startNode.getStartOffset() + ", " + startNode.getEndOffset() + "]");
                Log.w(TAG, "deleteAcrossParagraphs: endPara range=[" + endNode.getStartOffset() + ", " + endNode.getEndOffset() + "]");
            }
            if (endParaIndex < 0) {
                if (enableLog) {
                    Log.w(TAG, "deleteAcrossParagraphs: deleting from paragraph " + startParaIndex + " to end of document");
                }
                if (startNode instanceof ParagraphElement) {
                    deleteWithinParagraph((ParagraphElement) startNode, startOffset, startNode.getEndOffset());
                }
                int paraCount = document.getParagraphCount(0L);
                // Paragraphs are removed back to front so each removal leaves the lower indices
                // still to be visited unchanged.
                for (int i = paraCount - 1; i > startParaIndex; i--) {
                    DocumentNode path = document.getParagraph(i, 0L);
                    if (path != null) {
                        if (enableLog) {
                            Log.d(TAG, "deleteAcrossParagraphs: removing complete paragraph at index " + i);
                        }
                        removeParagraph((ParagraphElement) path);
                    }
                }
            } else if (endParaIndex - startParaIndex == 1) {
                // Exactly two paragraphs are involved, including the marker-merge case redirected
                // above.
                handleAdjacentParagraphDelete(startNode, endNode, startOffset, endOffset);
            } else {
                // 删除多个段落时，抑制中间层的 markLayoutDirty()，只在方法结束时触发一次
                suppressMarkLayoutDirty = true;
                try {
                    if (startNode instanceof ParagraphElement) {
                        long startParaStart = startNode.getStartOffset();
                        long startParaEnd = startNode.getEndOffset();
                        long deleteEndOffset;   
                        // Starting at the paragraph start removes the whole paragraph, marker
                        // included.
                        if (startOffset == startParaStart) {
                            deleteEndOffset = startParaEnd;
                            if (enableLog) {
                                Log.w(TAG, "deleteAcrossParagraphs: deleting from paragraph start, will delete entire paragraph including marker");
                            }
                        } else {
                            // Starting mid-paragraph keeps the marker at startParaEnd - 1 so the
                            // leftover head is still a paragraph. Example: paragraph [20,30) and
                            // startOffset 25 delete [25,29).
                            deleteEndOffset = startParaEnd - 1;
                            if (enableLog) {
                                Log.w(TAG, "deleteAcrossParagraphs: deleting from paragraph middle, will preserve paragraph marker");
                            }
                        }
                        if (enableLog) {
                            Log.w(TAG, "deleteAcrossParagraphs: ===== FIRST PARAGRAPH DELETE =====");
                            Log.w(TAG, "deleteAcrossParagraphs: paragraph range=[" + startParaStart + ", " + startParaEnd + "]");
                            Log.w(TAG, "deleteAcrossParagraphs: delete range in paragraph=[" + startOffset + ", " + deleteEndOffset + "]");
                            Log.w(TAG, "deleteAcrossParagraphs: will delete " + (deleteEndOffset - startOffset) + " characters");
                            try {
                                String paraText = getTextInRange(startParaStart, startParaEnd);
                                Log.w(TAG, "deleteAcrossParagraphs: paragraph text: '" + paraText.replace("\n", "\\n") + "'");
                                if (deleteEndOffset > startOffset) {
                                    String deleteText = getTextInRange(startOffset, deleteEndOffset);
                                    Log.w(TAG, "deleteAcrossParagraphs: text to delete: '" + deleteText.replace("\n", "\\n") + "'");
                                }
                            } catch (Exception e) {}
                            if (enableLog) {
                                Log.w(TAG, "deleteAcrossParagraphs: ===== END FIRST PARAGRAPH =====");
                            }
                        }
                        if (deleteEndOffset > startOffset) {
                            deleteWithinParagraph((ParagraphElement) startNode, startOffset, deleteEndOffset);
                        }
                    }
                    // Only paragraphs strictly between the two ends are removed; both ends are
                    // trimmed instead. Going from high index to low keeps the indices still to
                    // visit valid. Example: indices 2 and 5 remove 4, then 3.
                    for (int i = endParaIndex - 1; i > startParaIndex; i--) {
                        DocumentNode path = document.getParagraph(i, 0L);
                        if (path != null) {
                            if (enableLog) {
                                Log.d(TAG, "deleteAcrossParagraphs: removing complete paragraph at index " + i);
                            }
                            removeParagraphByIndex(i);
                        }
                    }
                    if (endNode instanceof ParagraphElement) {
                        if (startNode != endNode) {
                            // 从最后一个段落的开头删除到 endOffset
                            long endParaStart = endNode.getStartOffset();
                            long endParaEnd = endNode.getEndOffset();
                            // 不删除最后一个段落的段落标记（位于 endParaEnd - 1）
                            long actualDeleteEnd;
                            if (endParaEnd > endParaStart) {
                                // The end paragraph's marker is kept and endOffset is capped below
                                // it. Example: end paragraph [40,50) and endOffset 60 delete
                                // [40,49).
                                actualDeleteEnd = Math.min(endOffset, endParaEnd - 1);
                            } else {
                                actualDeleteEnd = endOffset;
                            }
                            // If the range ends at or before the end paragraph's start, that
                            // paragraph is left untouched.
                            if (actualDeleteEnd > endParaStart) {
                                deleteWithinParagraph((ParagraphElement) endNode, endParaStart, actualDeleteEnd);
                            }
                        }
                    }
                } finally {
                    // The flag is cleared even if a step throws, so later edits mark layout dirty
                    // again.
                    suppressMarkLayoutDirty = false;
                }
            }
            if (enableLog) {
                Log.w(TAG, "deleteAcrossParagraphs: recalculating affected paragraph offsets");
            }
            // 重新计算受影响段落的offset
            recalculateAffectedParagraphOffsets(startParaIndex, startOffset, totalDeleteLength);
            long docLengthAfter = getDocumentLength();
            int paraCountAfter = document.getParagraphCount(0L);
            
            if (enableLog) {
                Log.w(TAG, "deleteAcrossParagraphs: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
            }
            
            // 计算实际删除长度（用于通知布局）
            long actualDeleteLength = docLengthBefore - docLengthAfter;
            // Measured shrinkage can differ from endOffset - startOffset because kept markers
            // survive. Section offsets and layout therefore use the measured value.
            if (actualDeleteLength > 0) {
                // 更新section的endOffset（因为删除导致文档变短）
                updateSectionOffsetsAtomically(startOffset, actualDeleteLength, false);
                if (enableLog) {
                    Log.w(TAG, "deleteAcrossParagraphs: updated section endOffset after deleting " + actualDeleteLength + " characters");
                }
            } else {
                if (enableLog) {
                    Log.w(TAG, "deleteAcrossParagraphs: WARN - actualDeleteLength <= 0, docLengthBefore=" + docLengthBefore + ", docLengthAfter=" + docLengthAfter);
                }
            }
            
            // 标记offset已经更新完成
            offsetsAlreadyUpdated.set(Boolean.TRUE);
            if (enableLog) {
                Log.d(TAG, "deleteAcrossParagraphs: set offsetsAlreadyUpdated=true (offsets fully updated in sub-operation)");
                Log.w(TAG, "deleteAcrossParagraphs: manually triggering layout update after all paragraphs deleted");
            }
            // 手动触发布局更新
            if (actualDeleteLength > 0) {
                // A negative delta tells layout this is a deletion; the requested range is passed
                // along as well.
                markLayoutDirty(startOffset, -actualDeleteLength, true, startOffset, endOffset); // deltaLength是负数表示删除
            } else {
                // Layout is still marked dirty when no shrinkage was measured.
                markLayoutDirty(startOffset, 0L);
            }
            // 标记layout dirty已经触发
            layoutDirtyAlreadyTriggered.set(Boolean.TRUE);
            if (enableLog) {
                Log.d(TAG, "deleteAcrossParagraphs: set layoutDirtyAlreadyTriggered=true");
                Log.w(TAG, "deleteAcrossParagraphs: ===== END CROSS-PARAGRAPH DELETE (SUCCESS) =====");
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteAcrossParagraphs: ===== ERROR DURING CROSS-PARAGRAPH DELETE =====");
            Log.e(TAG, "deleteAcrossParagraphs: error during cross-paragraph deletion", e);
            Log.e(TAG, "deleteAcrossParagraphs: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            try {
                long docLengthAfter = getDocumentLength();
                int paraCountAfter = document != null ? document.getParagraphCount(0L) : -1;
                Log.e(TAG, "deleteAcrossParagraphs: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
                Log.e(TAG, "deleteAcrossParagraphs: document may be in inconsistent state!");
            } catch (Exception ex) {
                Log.e(TAG, "deleteAcrossParagraphs: failed to get document state after error", ex);
            }
            Log.e(TAG, "deleteAcrossParagraphs: ===== END CROSS-PARAGRAPH DELETE (FAILED) =====");
            // Nothing is rolled back: the document may be partly changed and neither per-thread
            // flag is set.
            throw new RuntimeException("Failed to delete across paragraphs", e);
        }
    }

    /**
     * Deletes the half-open range [startOffset, endOffset) from the model. Returns false when
     * either end paragraph cannot be found or anything throws, including a null document or a
     * non-Paragraph node. There is no rollback, so after an exception the model may be partly
     * changed.
     */
    private boolean deleteFromDocumentModel(long startOffset, long endOffset) {
        // Set to -1 first so the catch block can still log them if the failure happens before they
        // are read.
        long docLengthBefore = -1;
        int paraCountBefore = -1;
        try {
            docLengthBefore = getDocumentLength();
            paraCountBefore = document != null ? document.getParagraphCount(0L) : -1;
            if (enableLog) {
                Log.w(TAG, "deleteFromDocumentModel: ===== START DELETE MODEL UPDATE =====");
                Log.w(TAG, "deleteFromDocumentModel: range=[" + startOffset + ", " + endOffset + "]");
                Log.w(TAG, "deleteFromDocumentModel: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            }
            
            DocumentNode startPara = document.getParagraph(startOffset);
            // If end offset is at or beyond document end, use the last character position
            long effectiveEndOffset = endOffset;
            // For the half-open range [start, end), the end paragraph is looked up at the last
            // deleted character, so [10, 15) uses offset 14. A deletion ending exactly on a
            // paragraph boundary is then not charged to the next paragraph. An empty range keeps
            // end == start.
            if (endOffset > startOffset) {
                // For range [start, end), the last character is at end-1
                effectiveEndOffset = endOffset - 1;
            }
            // Ensure effectiveEndOffset is valid
            if (effectiveEndOffset < 0 && docLengthBefore > 0) {
                effectiveEndOffset = 0;
            }
            // If effectiveEndOffset is beyond document, use last character
            if (docLengthBefore > 0 && effectiveEndOffset >= docLengthBefore) {
                // Clamps to the last character, e.g. length 100 and range [90,120) give lookup
                // offset 99.
                effectiveEndOffset = docLengthBefore - 1;
            }
            DocumentNode endPara = document.getParagraph(effectiveEndOffset);
            
            if (enableLog) {
                Log.w(TAG, "deleteFromDocumentModel: adjusted end paragraph lookup offset lastOffsetForEndPara=" + effectiveEndOffset + " (original endOffset=" + endOffset + ")");
            }
            
            if (startPara == null || endPara == null) {
                if (enableLog) {
                    Log.e(TAG, "deleteFromDocumentModel: FAILED - paragraph lookup failed");
                    Log.e(TAG, "deleteFromDocumentModel: startPara=" + startPara + ", endPara=" + endPara);
                    Log.e(TAG, "deleteFromDocumentModel: startOffset=" + startOffset + ", endOffset=" + endOffset + ", docLength=" + docLengthBefore);
                }
                // End paragraph still missing although the end offset was clamped to the last character
                if (endPara == null && endOffset >= docLengthBefore) {
                    if (enableLog) {
                        Log.e(TAG, "deleteFromDocumentModel: endPara is null even after trying last paragraph!");
                    }
                    int paraCount = document.getParagraphCount(0L);
                    if (enableLog) Log.e(TAG, "deleteFromDocumentModel: paraCount=" + paraCount);
                }
                return false;
            }
            
            if (enableLog) {
                Log.w(TAG, "deleteFromDocumentModel: startPara range=[" + startPara.getStartOffset() + ", " + startPara.getEndOffset() + "]");
                Log.w(TAG, "deleteFromDocumentModel: endPara range=[" + endPara.getStartOffset() + ", " + endPara.getEndOffset() + "]");
            }
            
            if (startPara == endPara) {
                if (enableLog) {
                    Log.w(TAG, "deleteFromDocumentModel: same paragraph deletion");
                }
                // Even with both ends in one paragraph, a merge with the following paragraph is
                // handled by the cross-paragraph path.
                if (shouldMergeWithNextParagraph(startPara, startOffset, endOffset)) {
                    if (enableLog) Log.w(TAG, "deleteFromDocumentModel: MERGE detected, forward to deleteAcrossParagraphs, range=[" + startOffset + "," + endOffset + "]");
                    deleteAcrossParagraphs(startOffset, endOffset);
                } else {
                    deleteWithinParagraph((ParagraphElement)startPara, startOffset, endOffset);
                }
            } else {
                if (enableLog) {
                    Log.w(TAG, "deleteFromDocumentModel: cross-paragraph deletion");
                }
                deleteAcrossParagraphs(startOffset, endOffset);
            }
            
            long docLengthAfter = getDocumentLength();
            int paraCountAfter = document != null ? document.getParagraphCount(0L) : -1;
            if (enableLog) {
                Log.w(TAG, "deleteFromDocumentModel: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
                Log.w(TAG, "deleteFromDocumentModel: ===== END DELETE MODEL UPDATE (SUCCESS) =====");
            }
            
            return true;
        } catch (Exception e) {
            Log.e(TAG, "deleteFromDocumentModel: ===== ERROR DURING DELETE MODEL UPDATE =====");
            Log.e(TAG, "deleteFromDocumentModel: error deleting from document model", e);
            Log.e(TAG, "deleteFromDocumentModel: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            try {
                long docLengthAfter = getDocumentLength();
                int paraCountAfter = document != null ? document.getParagraphCount(0L) : -1;
                Log.e(TAG, "deleteFromDocumentModel: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
                Log.e(TAG, "deleteFromDocumentModel: document may be in inconsistent state!");
            } catch (Exception e2) {
                Log.e(TAG, "deleteFromDocumentModel: failed to get document state after error", e2);
            }
            Log.e(TAG, "deleteFromDocumentModel: ===== END DELETE MODEL UPDATE (FAILED) =====");
            return false;
        }
    }

    /**
     * A null paragraph or an empty or reversed range is a no-op. Failures in the main deletion are
     * rethrown wrapped in a RuntimeException. Failures in the later repair steps are only logged.
     */
    private void deleteWithinParagraph(ParagraphElement paraElem, long startOffset, long endOffset) {
        if (paraElem == null) {
            if (enableLog) {
                Log.e(TAG, "deleteWithinParagraph: paraElem is null!");
            }
            return;
        }
        
        if (startOffset >= endOffset) {
            if (enableLog) {
                Log.e(TAG, "deleteWithinParagraph: invalid range - start=" + startOffset + " >= end=" + endOffset);
            }
            return;
        }
        
        try {
            final long paraStart = paraElem.startOffset;
            final long paraEnd = paraElem.endOffset;
            
            if (startOffset < paraStart || endOffset > paraEnd) {
                if (enableLog) {
                    Log.w(TAG, "deleteWithinParagraph: delete range [" + startOffset + "," + endOffset + 
                          "] exceeds paragraph range [" + paraStart + "," + paraEnd + "]");
                }
                // Clamps to the paragraph, e.g. para [20,50] with delete [15,60] gives [20,50]. If
                // the range does not overlap at all, it becomes empty or reversed, the overlap
                // test below skips every leaf, and nothing is removed.
                startOffset = Math.max(startOffset, paraStart);
                endOffset = Math.min(endOffset, paraEnd);
                
                if (enableLog) {
                    Log.w(TAG, "deleteWithinParagraph: adjusted to [" + startOffset + "," + endOffset + "]");
                }
            }
            
            if (enableLog) {
                Log.d(TAG, "deleteWithinParagraph: deleting range " + startOffset + "-" + endOffset + 
                      " from paragraph at " + paraStart + "-" + paraEnd);
                
                // Dump all leaves before deletion
                Log.w(TAG, "deleteWithinParagraph: ===== PARAGRAPH LEAVES BEFORE DELETE =====");
                int leafCountBefore = getLeafCount(paraElem);
                Log.w(TAG, "deleteWithinParagraph: paragraph has " + leafCountBefore + " leaves");
                for (int i = 0; i < leafCountBefore; i++) {
                    DocumentNode check = paraElem.getLeaf(i);
                    if (check != null) {
                        String text = "";
                        if (check instanceof TextLeaf) {
                            text = check.getText();
                        }
                        Log.w(TAG, "deleteWithinParagraph: leaf[" + i + "] range=[" + 
                              check.getStartOffset() + ", " + check.getEndOffset() + 
                              "], text='" + text.replace("\n", "\\n") + "'");
                    }
                }
                Log.w(TAG, "deleteWithinParagraph: ===== END LEAVES =====");
            }

            // The leaf count is re-read on every pass because removals shrink the list. Each
            // removeLeafAtIndex(..., i--) steps back so the leaf that moved into index i is
            // visited next.
            for (int i = 0; i < getLeafCount(paraElem); i++) {
                DocumentNode leaf = paraElem.getLeaf(i);
                if (leaf == null) continue;

                final long leafStart = leaf.getStartOffset();
                final long leafEnd = leaf.getEndOffset();

                // Half-open overlap test: a leaf that merely touches the range at a boundary is
                // left alone.
                if (leafEnd <= startOffset || leafStart >= endOffset) {
                    continue;
                }

                // This is checked before cases 3 and 4 so that they only ever see overlap on one
                // side. The range lies strictly inside this one leaf, so the loop stops after the
                // split.
                if (leafStart < startOffset && leafEnd > endOffset) {
                    if (enableLog) {
                        Log.d(TAG, "deleteWithinParagraph: splitting leaf at index " + i + 
                              " (range " + leafStart + "-" + leafEnd + ")");
                        Log.w(TAG, "deleteWithinParagraph: CASE 1 - leaf contains delete range");
                        Log.w(TAG, "deleteWithinParagraph: leaf=[" + leafStart + ", " + leafEnd + "]," +
                              " delete=[" + startOffset + ", " + endOffset + "]");
                    }
                    splitLeafForDeletion(paraElem, (TextLeaf)leaf, startOffset, endOffset, i);
                    break;

                } else if (leafStart >= startOffset && leafEnd <= endOffset) {
                    if (enableLog) {
                        Log.d(TAG, "deleteWithinParagraph: removing leaf at index " + i + 
                              " (range " + leafStart + "-" + leafEnd + ")");
                        Log.w(TAG, "deleteWithinParagraph: CASE 2 - leaf fully inside delete range");
                    }
                    removeLeafAtIndex(paraElem, i--);

                } else if (leafStart < startOffset && leafEnd <= endOffset) {
                    if (enableLog) {
                        Log.d(TAG, "deleteWithinParagraph: truncating end of leaf at index " + i + 
                              " (range " + leafStart + "-" + leafEnd + ")");
                        Log.w(TAG, "deleteWithinParagraph: CASE 3 - truncate leaf end");
                        Log.w(TAG, "deleteWithinParagraph: leaf=[" + leafStart + ", " + leafEnd + "]," +
                              " delete=[" + startOffset + ", " + endOffset + "]," +
                              " new end=" + startOffset);
                    }
                    if (!truncateLeafEnd((TextLeaf)leaf, startOffset)) {
                        removeLeafAtIndex(paraElem, i--);
                    }

                } else if (leafStart >= startOffset && leafEnd > endOffset) {
                    if (enableLog) {
                        Log.d(TAG, "deleteWithinParagraph: truncating start of leaf at index " + i + 
                              " (range " + leafStart + "-" + leafEnd + ")");
                        Log.w(TAG, "deleteWithinParagraph: CASE 4 - truncate leaf start");
                        Log.w(TAG, "deleteWithinParagraph: leaf=[" + leafStart + ", " + leafEnd + "]," +
                              " delete=[" + startOffset + ", " + endOffset + "]," +
                              " new start=" + endOffset);
                    }
                    if (!truncateLeafStart((TextLeaf)leaf, endOffset)) {
                        removeLeafAtIndex(paraElem, i--);
                    }
                }
            }

            // Order matters: adjust the end offset, drop leaves left empty by truncation, then
            // recompute the end from the leaves that remain.
            updateParagraphEndOffsetAfterDelete(paraElem);
            removeEmptyOrInvalidLeaves(paraElem);

            // 根据叶子范围重新计算段落结束位置
            recalcParagraphEndFromLeaves(paraElem);

            // Runs only when logging and the range still overlaps the paragraph. It reports
            // leftover leaves but changes nothing.
            if (enableLog && startOffset < paraElem.endOffset && endOffset > paraElem.startOffset) {
                // Validation: check for any leaves that are fully inside the delete range
                int leafCountAfter = getLeafCount(paraElem);
                for (int i = 0; i < leafCountAfter; i++) {
                    DocumentNode check = paraElem.getLeaf(i);
                    if (check != null) {
                        long txtStart = check.getStartOffset();
                        long txtEnd = check.getEndOffset();
                        // This leaf should NOT be fully inside the delete range
                        if (txtStart >= startOffset && txtEnd <= endOffset) {
                            Log.e(TAG, "deleteWithinParagraph: CRITICAL - leaf[" + i + "] range=[" + 
                                  txtStart + ", " + txtEnd + "] is fully inside delete range=[" + 
                                  startOffset + ", " + endOffset + "]");
                        }
                    }
                }
            }
            // 修复受影响边界附近相邻段落的范围
            try {
                // min(end, start) never exceeds start, so minAdj is always paraElem.startOffset. A
                // failed repair is ignored and does not abort the deletion.
                long minAdj = Math.max(paraElem.startOffset, Math.min(paraElem.endOffset, paraElem.startOffset));
                repairAdjacentParagraphRanges(minAdj);
            } catch (Throwable ignore) {}

            try {
                // 若非表格段，段落startOffset应等于首叶start
                int leafCount = getLeafCount(paraElem);
                if (leafCount > 0) {
                    DocumentNode first = paraElem.getLeaf(0);
                    if (first != null) {
                        long firstLeafStart = first.getStartOffset();
                        long paraStartNow = paraElem.startOffset;
                        // Only ever moves the start forward, to the first leaf. Table paragraphs
                        // are recognised by attribute property 4107 together with a table level >=
                        // 0. If the attribute check throws, the paragraph is treated as not in a
                        // table.
                        if (firstLeafStart > paraStartNow) {
                            // Check if this paragraph is in a table
                            boolean paraInTable = false;
                            try {
                                if (paraElem.attribute != null) {
                                    paraInTable = AttributeUtil.hasAttribute(paraElem.attribute, (short) 4107) &&
                                                  AttributeUtil.getTableLevel(paraElem.attribute) >= 0;
                                }
                            } catch (Exception ignore) {}
                            
                            if (paraInTable) {
                                // Paragraph is in table: don't update startOffset as it would affect table cell boundaries
                                if (enableLog) {
                                    Log.w(TAG, "deleteWithinParagraph: paragraph is in table (tableLevel >= 0)");
                                    Log.w(TAG, "  NOT updating paragraph startOffset to preserve table cell boundary");
                                    Log.w(TAG, "  paraStart=" + paraStartNow + ", firstLeafStart=" + firstLeafStart);
                                    Log.w(TAG, "  This ensures undo operation can correctly locate the original cell position");
                                }
                            } else {
                                // Not in table: move paraStart to the first leaf's start
                                if (enableLog) {
                                    Log.w(TAG, "deleteWithinParagraph: \u3010CRITICAL FIX\u3011updating paragraph startOffset from " + paraStartNow + " to " + firstLeafStart + " (delete removed content from paragraph beginning)");
                                }
                                paraElem.startOffset = firstLeafStart;
                            }
                        }
                    }
                }

                // 强制每个叶子范围单调，避免负长度/重叠
                long prevEnd = paraElem.startOffset;
                // Makes the leaf ranges monotonic, starting from the paragraph start. For example,
                // [10,15],[13,20] becomes [10,15],[15,20], and a leaf [17,16] gets end 17. The
                // paragraph end then becomes the last leaf end. With no leaves, the paragraph
                // collapses to zero length at its start.
                for (int i = 0; i < leafCount; i++) {
                    DocumentNode leaf = paraElem.getLeaf(i);
                    if (leaf == null) continue;
                    long s = leaf.getStartOffset();
                    long e = leaf.getEndOffset();
                    // 叶子开始不得早于前一端
                    if (s < prevEnd) {
                        if (enableLog) Log.w(TAG, "deleteWithinParagraph: correcting non-monotonic start " + s + " -> " + prevEnd);
                        leaf.setStartOffset(prevEnd);
                        s = prevEnd;
                    }
                    // 结束不得早于开始
                    if (e < s) {
                        if (enableLog) Log.w(TAG, "deleteWithinParagraph: correcting end < start " + e + " < " + s + ", set end=start");
                        leaf.setEndOffset(s);
                        e = s;
                    }
                    prevEnd = e;
                }
                // 仅在不同时更新段落endOffset
                if (paraElem.endOffset != prevEnd) {
                    paraElem.endOffset = prevEnd;
                }
            } catch (Throwable t) {
                Log.w(TAG, "deleteWithinParagraph: post-delete invariant check failed", t);
            }

        } catch (Exception e) {
            Log.e(TAG, "deleteWithinParagraph: error during deletion", e);
            throw new RuntimeException("Failed to delete within paragraph", e);
        }
    }

    /**
     * Does nothing without a bridge. Only the single page containing changeOffset is relaid out;
     * delta is used for logging only. A negative page index or an error skips the update.
     */
    private void doUpdatePageAfterEdit(long changeOffset, long delta) {
        if (wordEditBridge == null) return;
        try {
            // 只重排受影响的页，差量为0时也触发
            if (enableLog) Log.d(TAG, "doUpdatePageAfterEdit: trigger from offset " + changeOffset + ", amount=" + delta);
            int pageIndex = findPageIndexForOffset(wordEditBridge, changeOffset);
            if (enableLog) Log.w(TAG, "doUpdatePageAfterEdit: offset=" + changeOffset + " amount=" + delta + " \u2192 pageIndex=" + pageIndex);
            if (pageIndex >= 0) {
                if (enableLog) Log.d(TAG, "doUpdatePageAfterEdit: updating page " + pageIndex);
                wordEditBridge.updatePage(pageIndex);
            }
        } catch (Exception e) {
            Log.e(TAG, "doUpdatePageAfterEdit: error in layout update", e);
        }
    }

    /**
     * Diagnostic output only. It picks the paragraph whose half-open range holds changeOffset,
     * falling back to index 0 when none does. It prints up to three paragraphs on each side, e.g.
     * target 5 prints 2 through 8. Any error is logged and ignored.
     */
    private void dumpOffsetsAroundChangePoint(long changeOffset) {
        try {
            int totalParagraphs = document.getParagraphCount(0L);
            // 找到包含该offset的段落索引
            int targetIdx = -1;
            for (int i = 0; i < totalParagraphs; i++) {
                DocumentNode pe = document.getParagraph(i, 0L);
                if (pe != null) {
                    long ps = pe.getStartOffset();
                    long pe2 = pe.getEndOffset();
                    if (ps <= changeOffset && pe2 > changeOffset) {
                        targetIdx = i;
                        break;
                    }
                }
            }
            if (targetIdx < 0) targetIdx = 0;
            
            // 输出前后各3个段落
            int startIdx = Math.max(0, targetIdx - 3);
            // The +4 is exclusive, giving three paragraphs after the target.
            int endIdx = Math.min(totalParagraphs, targetIdx + 4);
            
            Log.w(TAG, "===== OFFSET DUMP after updateOffsetsAtomically (changeOffset=" + changeOffset + ") =====");
            for (int p = startIdx; p < endIdx; p++) {
                DocumentNode para = document.getParagraph(p, 0L);
                if (para == null) continue;
                // Check if paragraph is in table
                boolean inTable = false;
                try {
                    inTable = para.getAttribute() != null && 
                              AttributeUtil.hasAttribute(para.getAttribute(), (short) 4107) &&
                              AttributeUtil.getTableLevel(para.getAttribute()) >= 0;
                } catch (Exception e) {
                    // Ignore attribute check error
                }
                Log.w(TAG, "  para[" + p + "] range=[" + para.getStartOffset() + "," + para.getEndOffset() + "] inTable=" + inTable);
                if (para instanceof ParagraphElement) {
                    ParagraphElement paragraph = (ParagraphElement)para;
                    int leafCount = getLeafCount(paragraph);
                    for (int l = 0; l < leafCount; l++) {
                        DocumentNode leaf = paragraph.getLeaf(l);
                        if (leaf != null) {
                            String text = leaf instanceof TextLeaf ? leaf.getText() : "?";
                            int textLen = text != null ? text.length() : -1;
                            long rangeLen = leaf.getEndOffset() - leaf.getStartOffset();
                            // Flags leaves whose text length differs from their offset span.
                            String match = (textLen >= 0 && textLen != rangeLen) ? " *** TEXT/OFFSET MISMATCH ***" : "";
                            Log.w(TAG, "    leaf[" + l + "] range=[" + leaf.getStartOffset() + "," + leaf.getEndOffset() + "]" + " textLen=" + textLen + " rangeLen=" + rangeLen + match);
                        }
                    }
                }
            }
            Log.w(TAG, "===== END OFFSET DUMP =====");
        } catch (Throwable t) {
            Log.w(TAG, "dumpOffsetsAroundChangePoint failed", t);
        }
    }

    /**
     * Records up to 30 characters of context on each side of the deleted range, taken only from
     * the paragraph holding startOffset. Example: paragraph [100,200] and delete [150,160] give
     * before [120,150) and after [160,190).
     */
    private void fillDeleteAnchor(final EditOperation op, final long startOffset, final long endOffset) {
        if (op == null || document == null) {
            return;
        }
        try {
            DocumentNode para = document.getParagraph(startOffset);
            if (para == null) {
                return;
            }
            long paraStart = para.getStartOffset();
            long paraEnd = para.getEndOffset();
            long beforeStart = Math.max(paraStart, startOffset - 30);
            String beforeText = "";
            // Skips the read when the deletion starts at the paragraph start, so textBefore stays
            // "".
            if (beforeStart < startOffset) {
                beforeText = document.getText(beforeStart, startOffset);
            }
            // The paragraph's last offset is never included. Delete [150,185] in paragraph
            // [100,200] gives after [185,199).
            long afterEnd = Math.min(paraEnd - 1, endOffset + 30);
            String afterText = "";
            if (endOffset < afterEnd) {
                afterText = document.getText(endOffset, afterEnd);
            }
            // Both fields are assigned only after both reads succeed, so a failure leaves the
            // operation's previous values untouched.
            op.textBefore = beforeText;
            op.textAfter = afterText;
        } catch (Throwable t) {
            Log.w(TAG, "fillDeleteAnchor: failed", t);
        }
    }

    // Stores up to 30 characters of context before and after the inserted text; at the start of a
    // paragraph the tail of the previous paragraph serves as the leading context.
    private void fillInsertAnchor(EditOperation operation, String text, long offset) {
        if (operation == null || document == null || text == null) {
            return;
        }
        try {
            DocumentNode paragraph = document.getParagraph(offset);
            if (paragraph == null) {
                return;
            }
            long paragraphStart = paragraph.getStartOffset();
            long paragraphEnd = paragraph.getEndOffset();
            int len = 30;
            String beforeText = "";
            // The leading context never reaches back past the paragraph start. With an offset of
            // 110 in a paragraph starting at 100, only 10 characters are taken.
            long beforeStart = Math.max(paragraphStart, offset - len);
            if (beforeStart < offset) {
                beforeText = document.getText(beforeStart, offset);
            }
            long insertEnd = offset + text.length();
            String afterText = "";
            // The trailing context stops before paragraphEnd - 1 so the paragraph mark is never
            // included. For example, inserting "ab" at 120 in a paragraph spanning [100,150) reads
            // the after text from [122,149).
            long afterEnd = Math.min(paragraphEnd - 1, insertEnd + len);
            if (insertEnd < afterEnd) {
                afterText = document.getText(insertEnd, afterEnd);
            }
            // The previous paragraph is borrowed only when the insert begins its own paragraph and
            // that paragraph is not the first in the document.
            if (beforeText.isEmpty() && offset == paragraphStart && paragraphStart > 0) {
                try {
                    DocumentNode prevElement = document.getParagraph(paragraphStart - 1);
                    if (prevElement instanceof ParagraphElement) {
                        long prevStart = ((LeafElement) prevElement).startOffset;
                        // The end is pulled back by one to leave out the previous paragraph's
                        // mark. The "\n" appended below stands in for that mark, so the anchor
                        // still records the paragraph break.
                        long prevEnd = ((LeafElement) prevElement).endOffset - 1;
                        long prevTailStart = Math.max(prevStart, prevEnd - len);
                        if (prevTailStart < prevEnd) {
                            String prevTail = document.getText(prevTailStart, prevEnd);
                            if (prevTail != null && !prevTail.isEmpty()) {
                                beforeText = prevTail + "\n";
                                if (enableLog) {
                                    Log.w(TAG, "fillInsertAnchor: cross-para anchor, prevTail='"
                                            + prevTail.replace("\n", "\\n") + "', afterEmpty="
                                            + afterText.isEmpty());
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (enableLog) {
                        Log.w(TAG, "fillInsertAnchor: cross-para anchor failed", e);
                    }
                }
            }
            // Both anchors are assigned even when empty. If an exception is raised earlier, the
            // operation's existing anchors stay as they were.
            operation.anchorBefore = operation.beforeText = beforeText;
            operation.anchorAfter = operation.afterText = afterText;
        } catch (Throwable e) {
            // This is logged regardless of enableLog, unlike the cross-paragraph failure above.
            Log.w(TAG, "fillInsertAnchor: failed", e);
        }
    }

    /**
     * The attributes for text inserted at offset are chosen in this order: the text leaf at
     * offset; the leaf under the last inserted character; the tail of the previous paragraph when
     * offset is a paragraph start; then any text leaf found at offset or at the inserted end. The
     * result is null when none is found or an Exception is raised.
     */
    private Attribute2 findEffectiveInsertAttributes(long offset, String text) {
        if (document == null) {
            return null;
        }
        try {
            DocumentNode paragraph = document.getParagraph(offset);
            if (paragraph instanceof ParagraphElement) {
                String logPhase = "direct";
                DocumentNode candidateLeaf = ((ParagraphElement) paragraph).getLeaf(offset);
                // When no leaf covers the offset, the last inserted character is probed instead,
                // clamped into [start, end - 1] of the paragraph. For example, offset 40 with
                // "abc" probes 42, but in a paragraph spanning [0,41) the probe becomes 40.
                if (candidateLeaf == null && text != null && !text.isEmpty()) {
                    long tailProbeOffset = offset + text.length() - 1;
                    ParagraphElement paraElement = (ParagraphElement) paragraph;
                    long safeProbeOffset = Math.max(paraElement.startOffset, Math.min(paraElement.endOffset - 1, tailProbeOffset));
                    candidateLeaf = paraElement.getLeaf(safeProbeOffset);
                    logPhase = "tail";
                }
                if (candidateLeaf instanceof TextLeaf) {
                    Attribute2 leafAttr = ((LeafElement) candidateLeaf).attribute;
                    try {
                        Attribute2 resolved = safeCloneAttribute(leafAttr);
                        Attribute2 paraAttr = ((ParagraphElement) paragraph).attribute;
                        float fontSize = AttributeUtil.getFontSize(paraAttr, leafAttr);
                        boolean fontBold = AttributeUtil.isBold(paraAttr, leafAttr);
                        boolean fontItalic = AttributeUtil.isItalic(paraAttr, leafAttr);
                        int fontName = AttributeUtil.getFontIndex(paraAttr, leafAttr);
                        int fontColor = AttributeUtil.getFontColor(paraAttr, leafAttr);
                        int fUnderline = AttributeUtil.getUnderline(paraAttr, leafAttr);
                        int fUnderlineColor = AttributeUtil.getUnderlineColor(paraAttr, leafAttr);
                        boolean fDStrike = AttributeUtil.isDoubleStrike(paraAttr, leafAttr);
                        int fHighlight = AttributeUtil.getHighlight(paraAttr, leafAttr);
                        // Font size is written only when positive, and color only when
                        // non-negative. Otherwise the clone keeps its own value. The remaining
                        // properties are always overwritten.
                        if (fontSize > 0) {
                            AttributeUtil.setFontSize(resolved, fontSize);
                        }
                        AttributeUtil.setBold(resolved, fontBold);
                        AttributeUtil.setItalic(resolved, fontItalic);
                        AttributeUtil.setFontIndex(resolved, fontName);
                        if (fontColor >= 0) {
                            AttributeUtil.setFontColor(resolved, fontColor);
                        }
                        AttributeUtil.setUnderline(resolved, fUnderline);
                        AttributeUtil.setUnderlineColor(resolved, fUnderlineColor);
                        AttributeUtil.setDoubleStrike(resolved, fDStrike);
                        AttributeUtil.setHighlight(resolved, fHighlight);
                        String leafTextForLog = candidateLeaf.getText();
                        if (enableLog) {
                            Log.w(TAG, "findEffectiveInsertAttributes: offset=" + offset
                                    + ", phase=" + logPhase
                                    + ", leafText='" + (leafTextForLog == null ? "null" : leafTextForLog.replace("\n", "\\n")) + "'"
                                    + ", leafRange=[" + ((LeafElement) candidateLeaf).startOffset + "," + ((LeafElement) candidateLeaf).endOffset + "]"
                                    + ", resolvedFontSize=" + fontSize
                                    + ", fontBold=" + fontBold
                                    + ", fontName=" + fontColor
                                    + ", fUnderline=" + fUnderline
                                    + ", fUnderlineColor=" + Integer.toHexString(fUnderlineColor)
                                    + ", fHighlight=" + Integer.toHexString(fHighlight));
                        }
                        return resolved;
                    } catch (Throwable e) {
                        if (enableLog) {
                            Log.w(TAG, "findEffectiveInsertAttributes: resolve failed, return raw leafAttr", e);
                        }
                    }
                    // If merging fails, the leaf's own attribute is used without paragraph values.
                    return leafAttr;
                }
                long paraStart = ((ParagraphElement) paragraph).startOffset;
                if (paraStart > 0 && offset == paraStart) {
                    DocumentNode prevElement = document.getParagraph(paraStart - 1);
                    if (prevElement instanceof ParagraphElement) {
                        ParagraphElement prevParaElement = (ParagraphElement) prevElement;
                        long prevEnd = prevParaElement.endOffset;
                        // prevEnd - 2 is the last character before the previous paragraph's mark.
                        // For a paragraph spanning [10,20), the probe is 18. A paragraph holding
                        // only its mark falls back to its start offset.
                        long tailProbeOffset = prevEnd - 2;
                        DocumentNode tailLeaf = prevParaElement.getLeaf(Math.max(prevParaElement.startOffset, tailProbeOffset));
                        if (tailLeaf instanceof TextLeaf) {
                            if (enableLog) {
                                Log.w(TAG, "findEffectiveInsertAttributes: inherit from prev para tail leaf, paraStart="
                                        + paraStart + ", prevEnd=" + prevEnd);
                            }
                            // This path hands back the previous leaf's attribute as it is, without
                            // merging paragraph-level values as the direct and tail paths do.
                            return ((LeafElement) tailLeaf).attribute;
                        }
                    }
                }
            }
            // This is the fallback for nodes that are not paragraphs, and for paragraphs where the
            // earlier probes found no text leaf. The probe is clamped at 0.
            DocumentNode leafOnly = document.getLeaf(offset);
            if (leafOnly == null && text != null && text.length() > 0) {
                long newEnd = Math.max(0L, offset + text.length() - 1);
                leafOnly = document.getLeaf(newEnd);
            }
            if (leafOnly instanceof TextLeaf) {
                return ((LeafElement) leafOnly).attribute;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Pages are treated as half-open ranges [startOffset, endOffset). The method returns -1 for a
     * null bridge, a negative offset, no pages, or an error.
     */
    private int findPageIndexForOffset(WordEditBridge wordEditBridge, long offset) {
        if (wordEditBridge == null || offset < 0) {
            return -1;
        }
        try {
            int totalPageCount = wordEditBridge.getPageCount();
            if (totalPageCount <= 0) {
                return -1;
            }
            for (int i = 0; i < totalPageCount; i++) {
                LayoutNode page = wordEditBridge.getPage(i);
                if (page != null) {
                    long pageStartOffset = page.startOffset;
                    long pageEndOffset = page.endOffset;
                    if (offset >= pageStartOffset && offset < pageEndOffset) {
                        if (enableLog) Log.d(TAG, "findPageIndexForOffset: offset " + offset + " found in page " + i + " (range: " + pageStartOffset + "-" + pageEndOffset + ")");
                        return i;
                    }
                }
            }
            // An offset inside no page is mapped to the last page. This covers offsets past the
            // end, gaps between pages, and pages that came back null.
            if (offset >= 0) {
                 if (enableLog) Log.d(TAG, "findPageIndexForOffset: offset " + offset + " at/beyond all pages, returning last page index " + (totalPageCount - 1));
                 return totalPageCount - 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "findPageIndexForOffset: error finding page for offset " + offset, e);
        }
        return -1;
    }

    // Walks backwards over paragraphs that hold shapes or only a paragraph mark and returns the
    // position before the mark of the nearest text paragraph, or 0 if none is found.
    private long findSafeCursorBeforeShapeParagraphs(long docEnd) {
        if (document == null || docEnd <= 0) {
            return 0;
        }
        long cursor = docEnd;
        int scanned = 0;
        // At most 50 paragraphs are skipped. Past that limit the method returns 0.
        int maxScan = 50;
        while (cursor > 0 && scanned < maxScan) {
            DocumentNode paraBase = document.getParagraph(cursor - 1);
            if (paraBase == null) {
                break;
            }
            long paraStart = paraBase.getStartOffset();
            long paraEnd = paraBase.getEndOffset();
            long textLen = paraEnd - paraStart;
            // This stops the scan if findParagraph returns a paragraph that does not start before
            // cursor, which would otherwise keep the loop from moving backwards.
            if (paraStart >= cursor) {
                break;
            }
            // Shape paragraphs are skipped before the length test, so they are passed over even
            // when they contain text.
            if (paraBase instanceof ParagraphElement && paragraphContainsShapeLeaf((ParagraphElement) paraBase)) {
                cursor = paraStart;
                scanned++;
                continue;
            }
            // A length above 1 means the paragraph has more than its mark. For a paragraph
            // spanning [30,36), the cursor returned is 35, just before the mark.
            if (textLen > 1) {
                long safeCursor = paraEnd - 1;
                if (enableLog) Log.d(TAG, "findSafeCursorBeforeShapeParagraphs: found text para [" + paraStart + "," + paraEnd + "], returning cursor=" + safeCursor);
                return safeCursor;
            } else {
                if (enableLog) Log.d(TAG, "findSafeCursorBeforeShapeParagraphs: skipping buffer para [" + paraStart + "," + paraEnd + "] (length=" + textLen + ")");
                cursor = paraStart;
                scanned++;
            }
        }
        return 0;
    }

    /**
     * Each leaf is clamped into its paragraph's range, and any leaf left with start >= end is
     * given a length of one.
     */
    private void fixLeafElementOffsets(ParagraphElement paragraph) {
        try {
            long paraStartOffset = paragraph.startOffset;
            long paraEndOffset = paragraph.endOffset;
            int leafCount = getLeafCount(paragraph);
            for (int i = 0; i < leafCount; i++) {
                DocumentNode leaf = paragraph.getLeaf(i);
                if (leaf != null) {
                    long leafStartOffset = leaf.getStartOffset();
                    long leafEndOffset = leaf.getEndOffset();
                    if (leafStartOffset < paraStartOffset) {
                        if (enableLog) Log.w(TAG, "fixLeafElementOffsets: fixing leaf start offset from " + leafStartOffset + " to " + paraStartOffset);
                        leaf.setStartOffset(paraStartOffset);
                    }
                    if (leafEndOffset > paraEndOffset) {
                        if (enableLog) Log.w(TAG, "fixLeafElementOffsets: fixing leaf end offset from " + leafEndOffset + " to " + paraEndOffset);
                        leaf.setEndOffset(paraEndOffset);
                    }
                    if (leafStartOffset >= leafEndOffset) {
                        long newLeafEnd = leafStartOffset + 1;
                        if (enableLog) Log.w(TAG, "fixLeafElementOffsets: fixing invalid leaf end offset from " + leafEndOffset + " to " + newLeafEnd);
                        leaf.setEndOffset(newLeafEnd);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "fixLeafElementOffsets: error fixing leaf element offsets", e);
        }
    }

    /**
     * Paragraph ranges are repaired before their leaves, because the leaf clamp reads the
     * paragraph's repaired start and end. The section range is then rebuilt from the repaired
     * paragraphs. Only paragraphs of area 0 are visited.
     */
    private void fixOffsetInconsistencies() {
        try {
            if (enableLog) Log.d(TAG, "fixOffsetInconsistencies: starting to fix offset inconsistencies");
            int paraCount = document.getParagraphCount(0);
            for (int i = 0; i < paraCount; i++) {
                DocumentNode paraBase = document.getParagraph(i, 0);
                if (paraBase != null) {
                    fixParagraphOffsets(paraBase, i);
                    if (paraBase instanceof ParagraphElement) {
                        fixLeafElementOffsets((ParagraphElement) paraBase);
                    }
                }
            }
            fixSectionOffsets();
            if (enableLog) Log.d(TAG, "fixOffsetInconsistencies: offset inconsistencies fixed successfully");
        } catch (Exception e) {
            Log.e(TAG, "fixOffsetInconsistencies: error fixing inconsistencies", e);
        }
    }

    private void fixParagraphOffsets(DocumentNode paraBase, int paraIndex) {
        try {
            long paraStartOffset = paraBase.getStartOffset();
            long paraEndOffset = paraBase.getEndOffset();
            if (paraStartOffset < 0) {
                if (enableLog) Log.w(TAG, "fixParagraphOffsets: fixing invalid para start offset for para " + paraIndex + " from " + paraStartOffset + " to 0");
                paraBase.setStartOffset(0L);
            }
            // Every paragraph keeps a length of at least one, which is room for its mark.
            if (paraEndOffset <= paraStartOffset) {
                long newParaEnd = paraStartOffset + 1;
                if (enableLog) Log.w(TAG, "fixParagraphOffsets: fixing invalid para end offset for para " + paraIndex + " from " + paraEndOffset + " to " + newParaEnd);
                paraBase.setEndOffset(newParaEnd);
            }
        } catch (Exception e) {
            Log.e(TAG, "fixParagraphOffsets: error fixing paragraph offsets for para " + paraIndex, e);
        }
    }

    /**
     * The section is set to span from the smallest paragraph start to the largest paragraph end in
     * area 0.
     */
    private void fixSectionOffsets() {
        try {
            int paraCount = document.getParagraphCount(0);
            long minStart = Long.MAX_VALUE;
            long maxEnd = 0;
            for (int i = 0; i < paraCount; i++) {
                DocumentNode para = document.getParagraph(i, 0);
                if (para != null) {
                    long start = para.getStartOffset();
                    long end = para.getEndOffset();
                    minStart = Math.min(minStart, start);
                    maxEnd = Math.max(maxEnd, end);
                }
            }
            // Nothing is changed when every paragraph was null or no paragraph ends past 0.
            if (minStart != Long.MAX_VALUE && maxEnd > 0) {
                // Moves the start of the first section element of area 0.
                try {
                    ElementList sections = document.getSectionElements(0L);
                    if (sections != null && sections.size > 0) {
                        DocumentNode section = sections.get(0);
                        if (section != null) {
                            section.setStartOffset(minStart);
                        }
                    }
                } catch (Exception e) {
                    Log.e(WPTAG, "Error setting start offset for area " + 0L, e);
                }
                // The area end is set even when updating the section start failed above.
                document.setEndOffset(maxEnd);
                if (enableLog) Log.d(TAG, "fixSectionOffsets: updated section offsets to [" + minStart + ", " + maxEnd + "]");
            }
        } catch (Exception e) {
            Log.e(TAG, "fixSectionOffsets: error fixing section offsets", e);
        }
    }

    /**
     * The pending values and the flag are reset before the update runs. Edits recorded during
     * doUpdatePageAfterEdit therefore start a new batch instead of being wiped afterwards. A
     * minimum offset of -1 means nothing is pending.
     */
    private void flushPendingLayoutDirty() {
        long offset = pendingLayoutMinOffset;
        long amount = pendingLayoutMaxAmount;
        pendingLayoutMinOffset = -1;
        pendingLayoutMaxAmount = 0;
        layoutFramePending.set(false);
        if (offset < 0) {
            return;
        }
        doUpdatePageAfterEdit(offset, amount);
    }

    /**
     * The bridge's document takes priority over the control's view. Null is returned when the
     * document is not a wpdoc Document.
     */
    private Document getDocumentFromControl(com.google.android.spw.system.ReaderControl control) {
        try {
            if (wordEditBridge != null) {
                model.Document doc = wordEditBridge.getDocument();
                return doc instanceof Document ? doc : null;
            } else if (control != null) {
                View view = control.getView();
                if (view instanceof WordEditBridge) {
                    model.Document doc = ((WordEditBridge) view).getDocument();
                    return doc instanceof Document ? doc : null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "getDocumentFromControl e = " + e.getMessage());
            return null;
        }
        return null;
    }

    private int getLeafCount(ParagraphElement paragraph) {
        if (paragraph == null) {
            return 0;
        }
        ElementList leaves = paragraph.leaves;
        if (leaves == null) {
            return 0;
        }
        return leaves.size;
    }

    /**
     * The result counts only Paragraph elements among the body elements of area 0, so tables or
     * other peers before the target do not shift it. Matching is by identity, and -1 is returned
     * when the target is missing or on any error.
     */
    private int getParagraphOnlyIndex(long paragraphStartOffset) {
        // This check also returns -1 when document is null.
        if (!(document instanceof Document)) {
            return -1;
        }
        try {
            DocumentNode target = document.getParagraph(paragraphStartOffset);
            if (!(target instanceof ParagraphElement)) {
                return -1;
            }
            ElementList peers = document.getParagraphs(0);
            if (peers == null) {
                return -1;
            }
            int index = 0;
            for (int i = 0; i < peers.size; i++) {
                DocumentNode peer = peers.get(i);
                if (peer == target) {
                    return index;
                }
                if (peer instanceof ParagraphElement) {
                    index++;
                }
            }
            return -1;
        } catch (Throwable throwable) {
            return -1;
        }
    }

    public static long[] getCurrentDeleteRange() {
        return BoundaryProbe.getDeleteRange();
    }

    public static long[] getCurrentInsertRange() {
        return BoundaryProbe.insertRange.get();
    }

    /**
     * 合并两个相邻段落：删除 [startOffset, endOffset) 范围，
     * 并把 endPara 中剩余的 leaves 并入 startPara，最后移除 endPara
     */
    private void handleAdjacentParagraphDelete(DocumentNode startPara, DocumentNode endPara, long startOffset, long endOffset) {
        try {
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: merging adjacent paragraphs");
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: startPara range=" + startPara.getStartOffset() + "-" + startPara.getEndOffset() +
                    ", endPara range=" + endPara.getStartOffset() + "-" + endPara.getEndOffset());
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: delete range=" + startOffset + "-" + endOffset);

            // 在任何修改之前，先计算 endPara 的原始 index
            int paraEndOriginalIndex = document.getParagraphIndex(endPara.getStartOffset());
            if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: endPara original index=" + paraEndOriginalIndex + " (saved before merge)");

            // 1. 收集endPara中需要保留的leaves（endOffset之后的部分）
            java.util.ArrayList<TextLeaf> keepLeaves = new java.util.ArrayList<>();
            if (endPara instanceof ParagraphElement) {
                ParagraphElement endPara2 = (ParagraphElement) endPara;
                ElementList elementList = endPara2.leaves;
                if (enableLog) {
                    Log.w("TextEditManager", "handleAdjacentParagraphDelete: ===== SCANNING END PARA LEAVES =====");
                    Log.w("TextEditManager", "handleAdjacentParagraphDelete: endPara has " + elementList.size + " leaves");
                    Log.w("TextEditManager", "handleAdjacentParagraphDelete: endOffset=" + endOffset);
                }
                for (int i = 0; i < elementList.size; i++) {
                    DocumentNode leaf = endPara2.getLeaf(i);
                    if (leaf != null) {
                        long leafStart = leaf.getStartOffset();
                        long leafEnd = leaf.getEndOffset();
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
            if (startPara instanceof ParagraphElement) {
                ParagraphElement sp = (ParagraphElement) startPara;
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
            if (startPara instanceof ParagraphElement) {
                ParagraphElement sp = (ParagraphElement) startPara;
                deleteWithinParagraph(sp, startOffset, sp.endOffset);
            }

            // 3. 将keepLeaves合并到startPara
            if (!keepLeaves.isEmpty() && startPara instanceof ParagraphElement) {
                ParagraphElement sp = (ParagraphElement) startPara;
                // keepLeaves 紧跟在 startPara 已保留内容之后
                long mergedLeafOffset = sp.endOffset;
                if (enableLog) Log.d("TextEditManager", "handleAdjacentParagraphDelete: merging " + keepLeaves.size() + " leaves starting at offset " + mergedLeafOffset + " (startPara ends at " + sp.endOffset + ")");
                for (TextLeaf keptLeaf : keepLeaves) {
                    // 克隆后再设置偏移
                    TextLeaf cloned = cloneLeafElement(keptLeaf);
                    String keptText = cloned.getText();
                    long len = keptText != null ? keptText.length() : 0;
                    cloned.startOffset = mergedLeafOffset;
                    mergedLeafOffset += len;
                    cloned.endOffset = mergedLeafOffset;

                    // 如果该叶子是“换行标记叶子”（只包含 \n/\r），
                    // 合并进 startPara 时用前段“可见内容末尾叶子”的属性覆盖
                    if (startPrevVisibleTailLeafAttr != null && keptText != null && !keptText.isEmpty() && isAllNewlineChars(keptText)) {
                        cloned.attribute = safeCloneAttribute(startPrevVisibleTailLeafAttr);
                        if (enableLog) Log.w("TextEditManager", "handleAdjacentParagraphDelete: override merged marker leaf attr with prev tail visible leaf attr, markerText='" + keptText.replace("\n", "\\n").replace("\r", "\\r") + "'");
                    }

                    sp.addLeaf(cloned);
                }
                // 手动设置startPara的end
                sp.endOffset = mergedLeafOffset;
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
    private void insertIntoExistingLeaf(ParagraphElement paraElement, DocumentNode leafElement, String text, long offset, Attribute2 charAttr) {
        if (!(leafElement instanceof TextLeaf)) {
            if (enableLog) Log.w("TextEditManager", "insertIntoExistingLeaf: leafElement is not LeafElement");
            return;
        }

        TextLeaf leaf = (TextLeaf) leafElement;

        // 如果当前leaf是图片/形状，文本插入到图片/形状的前面，而不是并入同一个节点
        if (isShapeLeaf(leaf)) {
            if (enableLog) Log.d("TextEditManager", "insertIntoExistingLeaf: target is shape/image leaf, inserting BEFORE it. range=[" + leaf.startOffset + "," + leaf.endOffset + "]");

            long insertPos = leaf.startOffset;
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
        long startOffset = leaf.startOffset;

        // 计算在当前leafelement内的相对偏移量
        long relativeOffset = paraElement.startOffset + offset - startOffset;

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
                        prevLeafInfo.append(leftText).append("', range=[").append(leftTextLeaf.startOffset).append(",").append(leftTextLeaf.endOffset).append("]");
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

    private boolean isInMainParaCollection(ParagraphElement para) {
        if (para == null || !(this.document instanceof Document)) {
            return false;
        }
        ElementList mainParaCol = this.document.getParagraphs(0L);
        if (mainParaCol == null) return false;
        for (int i = 0; i < mainParaCol.size; ++i) {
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
            isShape = AttributeUtil.hasAttribute(attr, (short) 13);
        }

        if (enableLog) {
            Log.d("TextEditManager", "isShapeLeaf: " + isShape+", startOffset= "+leaf.getStartOffset()+", endOffset= "+leaf.getEndOffset()+", leafTxt = "+leaf.getText());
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
    private boolean paragraphContainsShapeLeaf(ParagraphElement para) {
        if (para == null) return false;
        int leafCount = getLeafCount(para);
        boolean hasShape = false;
        boolean hasNonWhitespaceText = false;
        for (int i = 0; i < leafCount; i++) {
            DocumentNode leaf = para.getLeaf(i);
            if (leaf == null) continue;
            Attribute2 attr = leaf.getAttribute();
            if (attr != null && AttributeUtil.hasAttribute(attr, (short) 13)) {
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

    private void recalcParagraphEndFromLeaves(ParagraphElement para) {
        if (para == null) return;
        try {
            long paraStart = para.startOffset;
            long paraEnd = para.endOffset;

            int leafCount = getLeafCount(para);
            if (enableLog) Log.w("TextEditManager", "recalcParagraphEndFromLeaves: para=[" + paraStart + "," + paraEnd + "], leafCount=" + leafCount);
            if (leafCount <= 0) return;

            long minStart = Long.MAX_VALUE;
            long maxEnd = Long.MIN_VALUE;

            for (int i = 0; i < leafCount; i++) {
                DocumentNode leaf = para.getLeaf(i);
                if (leaf == null) continue;

                long s = leaf.getStartOffset();
                long e = leaf.getEndOffset();

                if (s < minStart) minStart = s;
                if (e > maxEnd) maxEnd = e;

                if (enableLog && i == leafCount - 1) {
                    Log.w("TextEditManager", "recalcParagraphEndFromLeaves last leaf[" + i + "]: range=[" + s + "," + e + "], text='" +
                        (leaf instanceof TextLeaf ? leaf.getText() : "N/A") + "'");
                }
            }

            if (maxEnd != Long.MIN_VALUE && maxEnd != paraEnd) {
                if (enableLog) Log.w("TextEditManager", "recalcParagraphEndFromLeaves: para=[" + paraStart + "," + paraEnd + "], recalc end from leaves: " + paraEnd + " -> " + maxEnd);
                para.endOffset = maxEnd;
                if (enableLog) Log.w("TextEditManager", "recalcParagraphEndFromLeaves: paragraph updated: [" + paraStart + "," + paraEnd + "] -> [" + para.startOffset + "," + para.endOffset + "]");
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

	/**
	 * 重新计算受影响段落的 offset（删除后调用）
	 * 
	 * @param startParaIndex
	 *            受影响的第一个段落索引
	 * @param deleteStart
	 *            删除范围的起始位置
	 * @param deleteLength
	 *            删除范围的长度
	 */
	private void recalculateAffectedParagraphOffsets(int startParaIndex, long deleteStart, long deleteLength) {
		// Any exception is logged and swallowed. Offsets updated before the failure stay changed.
		try {
			if (enableLog) {
				Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: recalculating from index " + startParaIndex);
			}

			// The count is read once. Paragraphs added or removed during the pass are not seen.
			int paraCount = document.getParagraphCount(0L);

			// 获取起始段落的前一个段落的 end（如果存在）
			long lastEnd = 0;
			// Offsets restart from the end of the previous paragraph, so the recalculated
			// paragraphs stay contiguous with the untouched ones. Index 0 starts at 0.
			if (startParaIndex > 0) {
				DocumentNode prevPara = document.getParagraph(startParaIndex - 1, 0L);
				if (prevPara != null) {
					lastEnd = prevPara.getEndOffset();
				}
			}

			// 重新计算从起始段落到最后一个段落的所有 offset
			for (int i = startParaIndex; i < paraCount; i++) {
				DocumentNode node = document.getParagraph(i, 0L);
				if (node == null || !(node instanceof ParagraphElement)) {
					continue;
				}

				ParagraphElement paraElem = (ParagraphElement) node;

				// 重新计算段落的 [start, end]
				paraElem.startOffset = lastEnd;

				// 重新计算段落内所有 leaves 的 offset
				ElementList leaves = paraElem.leaves;
				// Leaves are laid end to end from the paragraph start, so no gap survives inside a
				// paragraph.
				long leafStart = lastEnd;

				for (int j = 0; j < leaves.size; j++) {
					DocumentNode leaf = paraElem.getLeaf(j);
					if (leaf == null || !(leaf instanceof TextLeaf)) {
						continue;
					}

					TextLeaf textLeaf = (TextLeaf) leaf;

					// 检查特殊节点标志（13）
					boolean isSpecialNode = AttributeUtil.INSTANCE.hasAttribute(textLeaf.attribute, (short) 13);

					if (isSpecialNode) {
						// 特殊节点保持原长度（至少为 1），不依赖文本内容
						long specialLength = (textLeaf.endOffset > textLeaf.startOffset) ? (textLeaf.endOffset - textLeaf.startOffset) : 1;
						textLeaf.startOffset = leafStart;
						leafStart += specialLength;
						textLeaf.endOffset = leafStart;
					} else {
						// 普通文本节点：使用 leaf.getText()，而不是字符缓冲区
						String text = textLeaf.getText();
						if (text != null) {
							int textLen = text.length();
							textLeaf.startOffset = leafStart;
							leafStart += textLen;
							textLeaf.endOffset = leafStart;
						}
					}
				}

				// The paragraph end is the end of its last counted leaf. A paragraph with no text
				// leaves gets end == start.
				paraElem.endOffset = leafStart;
				lastEnd = leafStart;

				// 手动标记 leaves 为 dirty，确保不会从缓存获取
				leaves.cachedIndex = -1;

				if (enableLog) {
					Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: para " + i + " updated to ["
							+ paraElem.startOffset + ", " + paraElem.endOffset + "]");
				}
			}

			// 重新计算表格的 offset
			Document wpDoc = document;
			// The field is already typed Document, so this test fails only when it is null.
			if (!(wpDoc instanceof Document)) {
				return;
			}

			// 手动标记段落集合为 dirty，确保不会从缓存获取
			ElementList paraCollection = wpDoc.getParagraphs(0L);
			if (paraCollection != null) {
				paraCollection.cachedIndex = -1;
				if (enableLog) {
					Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: invalidated paragraph collection cache");
				}
			}

			ElementList tables = wpDoc.getTables(0L);
			if (tables == null) {
				return;
			}

			int tableCount = tables.size;
			if (enableLog) {
				Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: recalculating " + tableCount
						+ " tables, deleteStart=" + deleteStart + ", deleteLength=" + deleteLength);
			}

			for (int i = 0; i < tableCount; i++) {
				DocumentNode table = tables.get(i);
				if (table == null) {
					continue;
				}

				long oldTableStart = table.getStartOffset();
				long oldTableEnd = table.getEndOffset();
				long newTableStart = oldTableStart;
				long newTableEnd = oldTableEnd;

				// 如果删除范围在表格之前或之中，需要调整表格的 offset
				if (deleteLength > 0) {
					// A table wholly after the deleted range shifts left by the deleted length.
					// For example, deleting [10,15) moves a table at [20,30] to [15,25].
					if (oldTableStart >= deleteStart + deleteLength) {
						// 表格完全在删除范围之后，表格的 offset 减少 deleteLength
						newTableStart = oldTableStart - deleteLength;
						newTableEnd = oldTableEnd - deleteLength;
						if (enableLog) {
							Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
									+ "] is after delete range, offset decreased by " + deleteLength);
						}
					} else if (oldTableEnd > deleteStart) {
						// 删除范围与表格重叠，需要从段落重新计算
						if (enableLog) {
							Log.w("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
									+ "] overlaps with delete range, recalculating from paragraphs");
						}
						// Long.MAX_VALUE marks the table for a rebuild from paragraphs.
						// newTableEnd is reset to 0 so the rebuild can grow it from the first
						// table paragraph it finds.
						newTableStart = Long.MAX_VALUE; // 标记为需要重新计算
						newTableEnd = 0;
					} else {
						// 删除范围在表格之前，表格的 offset 不变
						if (enableLog) {
							Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
									+ "] is before delete range, offset unchanged");
						}
					}
				}

				// 需要重新计算时，从段落重新计算表格范围
				int paraInTableCount = 0;
				// The scan starts at paragraph 0 and takes the first contiguous run of paragraphs
				// with level >= 0. Paragraphs before that run are skipped.
				if (newTableStart == Long.MAX_VALUE) {
					// 找到所有属于该表格的段落（通过 level）
					// 增加容错：允许段落之间存在少量空隙
					long maxGap = 100; // 最大允许的间隙（字符数）

					for (int j = 0; j < paraCount; j++) {
						DocumentNode para = document.getParagraph(j, 0L);
						if (para == null) {
							continue;
						}

						int paraLevel = AttributeUtil.INSTANCE.getListLevel(para.getAttribute());
						long paraStart = para.getStartOffset();
						long paraEnd = para.getEndOffset();

						// 检查是否是表格内的段落（level >= 0）
						if (paraLevel < 0) {
							// 如果已经找到表格了，遇到非表格段落应该停止
							if (newTableStart != Long.MAX_VALUE) {
								if (enableLog) {
									Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
											+ "] stopping at index " + j + ", found non-table para, range=["
											+ paraStart + "," + paraEnd + "]");
								}
								break;
							}
							continue;
						}

						// 第一次找到表格段落
						if (newTableStart == Long.MAX_VALUE) {
							newTableStart = paraStart;
							newTableEnd = paraEnd;
							paraInTableCount++;
							if (enableLog) {
								Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
										+ "] first para at index " + j + ", level=" + paraLevel + ", range=["
										+ paraStart + "," + paraEnd + "]");
							}
						} else {
							// 检查是否连续（允许小的间隙）
							if (paraStart == newTableEnd) {
								// 完全连续，直接扩展 end
								newTableEnd = paraEnd;
								paraInTableCount++;
							} else if (paraStart <= newTableEnd + maxGap) {
								// 存在小的间隙，但段落的start在合理范围内，仍然包含
								if (paraEnd > newTableEnd) {
									newTableEnd = paraEnd;
								}
								paraInTableCount++;
							} else {
								// 间隙太大，停止处理
								if (enableLog) {
									Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
											+ "] stopping at index " + j + ", gap too large: paraStart=" + paraStart
											+ ", newTableEnd=" + newTableEnd);
								}
								break;
							}
						}
					}
				}

				// Nothing is written only when the range is unchanged. paraInTableCount stays 0
				// outside the rebuild, so an unmoved table always ends up here.
				if (newTableStart == oldTableStart && newTableEnd == oldTableEnd
						&& (newTableStart == Long.MAX_VALUE || newTableEnd <= 0 || paraInTableCount <= 0)) {
					if (enableLog) {
						Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i
								+ "] offset unchanged [" + oldTableStart + "," + oldTableEnd + "]");
					}
				} else {
					// 计算 offset 偏移量（在更新范围之前计算）
					long offsetChange = oldTableStart - newTableStart;

					// 更新表格范围
					table.setStartOffset(newTableStart);
					table.setEndOffset(newTableEnd);
					// 更新表格内部元素的 offset
					if (table instanceof TableElement) {
						// offsetChange is only logged. Inner elements are shifted from the delete
						// range itself.
						updateTableInternalElementOffsets((TableElement) table, deleteStart, deleteLength, false);
					}
					if (enableLog) {
						Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: table[" + i + "] updated from ["
								+ oldTableStart + "," + oldTableEnd + "] to [" + newTableStart + "," + newTableEnd
								+ "]" + ", offsetChange=" + offsetChange + ", contains " + paraInTableCount
								+ " paragraphs");
					}
				}
			}

			// 手动标记表格集合为 dirty，确保不会从缓存获取
			tables.cachedIndex = -1;
			if (enableLog) {
				Log.d("TextEditManager", "recalculateAffectedParagraphOffsets: invalidated table collection cache");
			}
		} catch (Exception e) {
			Log.e("TextEditManager", "recalculateAffectedParagraphOffsets: error recalculating offsets", e);
		}
	}

	/**
	 * 若删除起点落在含图片/表格等 shape leaf 的段落上（或紧邻的短段落），则重定向为安全光标左侧的 1 字符删除范围，
	 * 防止误删结构 sentinel。未命中时返回 null。
	 */
	private long[] redirectDeleteIfShapeParagraph(long docStart, long docEnd) {
		// Any failure returns null, so the caller keeps the original delete range.
		try {
			DocumentNode node = document.getParagraph(docStart);
			if (node == null || !(node instanceof ParagraphElement))
				return null;

			DocumentNode target = null;
			boolean isShapePara = false;
			if (paragraphContainsShapeLeaf((ParagraphElement) node)) {
				isShapePara = true;
				target = node;
			}
			if (!isShapePara) {
				long paraEnd = node.getEndOffset();
				// The forward probe runs only when the delete starts on the last character of the
				// paragraph. For example, with the paragraph at [0,10], docStart must be 9.
				if (docStart == paraEnd - 1) {
					long docLength = document.getLength();
					for (int i = 0; i < 3 && paraEnd < docLength; i++) {
						DocumentNode next = document.getParagraph(paraEnd);
						// A node with the same start as the current paragraph means findNode made
						// no progress, so the walk stops.
						if (next == null || next.getStartOffset() == node.getStartOffset())
							break;
						if (next instanceof ParagraphElement && paragraphContainsShapeLeaf((ParagraphElement) next)) {
							isShapePara = true;
							target = next;
							break;
						}
						long len2 = next.getEndOffset() - next.getStartOffset();
						// Only paragraphs of at most 2 characters are stepped over, and at most 3
						// of them, before giving up.
						if (len2 > 2)
							break;
						paraEnd = next.getEndOffset();
					}
				}
			}
			if (!isShapePara) {
				long paraStart = node.getStartOffset();
				if (docStart == paraStart && docStart > 0) {
					long pos = docStart - 1;
					// pos > 0 means offset 0 is never probed when walking back.
					for (int i = 0; i < 3 && pos > 0; i++) {
						DocumentNode prev = document.getParagraph(pos);
						if (prev == null || prev.getStartOffset() == node.getStartOffset())
							break;
						if (prev instanceof ParagraphElement && paragraphContainsShapeLeaf((ParagraphElement) prev)) {
							isShapePara = true;
							target = prev;
							break;
						}
						long len3 = prev.getEndOffset() - prev.getStartOffset();
						if (len3 > 2)
							break;
						pos = prev.getStartOffset() - 1;
					}
				}
			}

			if (!isShapePara || target == null || target.getStartOffset() < 0)
				return null;
			// 计算安全光标，直接把原删除压缩为 1 字符（光标左侧）
			long safeCursor = findSafeCursorBeforeShapeParagraphs(target.getStartOffset());
			// The delete shrinks to the one character left of the safe cursor. A cursor of 42
			// gives [41,42]. A cursor of 0 or less keeps the original range.
			if (safeCursor <= 0)
				return null;
			long newStart = safeCursor - 1;
			long newEnd = safeCursor;
			if (newStart < 0)
				return null;
			if (enableLog) {
				Log.d("TextEditManager", "redirectDeleteIfShapeParagraph: REDIRECT [" + docStart + "," + docEnd
						+ "] -> [" + newStart + "," + newEnd + "]");
			}
			return new long[] { newStart, newEnd };
		} catch (Exception e) {
			Log.w("TextEditManager", "redirectDeleteIfShapeParagraph: check failed", e);
			return null;
		}
	}

	/**
	 * 删除空的或无效的 leaves（start >= end 或空文本节点）
	 */
	private void removeEmptyOrInvalidLeaves(ParagraphElement paragraph) {
		if (paragraph == null) {
			return;
		}

		// 从后往前遍历，避免删除元素后索引变化
		int leafCount = getLeafCount(paragraph);
		// Walking from the last index down keeps the indexes still to visit valid after a removal.
		for (int i = leafCount - 1; i >= 0; i--) {
			DocumentNode leaf = paragraph.getLeaf(i);
			if (leaf == null) {
				continue;
			}

			// 使用 isShapeLeaf 统一检测，图片/shape leaf 不删除
			if (isShapeLeaf(leaf)) {
				if (enableLog) {
					Log.d("TextEditManager", new StringBuilder()
							.append("removeEmptyOrInvalidLeaves: skipping shape/image leaf at index=").append(i)
							.append(", range=[").append(leaf.getStartOffset()).append(",").append(leaf.getEndOffset()).append("]")
							.toString());
				}
				continue;
			}

			long leafStart = leaf.getStartOffset();
			long leafEnd = leaf.getEndOffset();

			// 检查 start >= end（无效范围）
			boolean invalidRange = leafStart >= leafEnd;
			// 检查文本节点是否为空文本
			boolean emptyText = false;
			if (leaf instanceof TextLeaf) {
				// A getText failure leaves emptyText false, so such a leaf is removed only for an
				// invalid range.
				try {
					String t = leaf.getText();
					if (t == null || t.length() == 0) {
						emptyText = true;
					}
				} catch (Throwable ignore) {
				}
			}

			if (invalidRange || emptyText) {
				if (enableLog) {
					Log.w("TextEditManager", new StringBuilder()
							.append("removeEmptyOrInvalidLeaves: removing leaf at index=").append(i)
							.append(", start=").append(leafStart).append(", end=").append(leafEnd)
							.append(", emptyText=").append(emptyText).toString());
				}
				removeLeafAtIndex(paragraph, i);
			}
		}

		// 删除后更新段落的 end
		updateParagraphEndOffsetAfterDelete(paragraph);
	}

	/**
	 * 删除指定索引的 leaf
	 */
	private void removeLeafAtIndex(ParagraphElement paragraph, int index) {
		if (paragraph == null || index < 0) {
			if (enableLog) {
				Log.w("TextEditManager", "removeLeafAtIndex: invalid parameters");
			}
			return;
		}

		try {
			ElementList leafCollection = paragraph.leaves;
			if (leafCollection == null) {
				if (enableLog && enableLog) {
					Log.e("TextEditManager", "removeLeafAtIndex: ParagraphElement leaf collection is null, cannot remove");
				}
				return;
			}

			int leafCount = leafCollection.size;
			if (index >= leafCount) {
				if (enableLog) {
					Log.e("TextEditManager",
							"removeLeafAtIndex: index out of bounds, index=" + index + ", size=" + leafCount);
				}
				return;
			}

			if (enableLog) {
				DocumentNode leaf = leafCollection.get(index);
				String leafText = leaf != null ? leaf.getText() : "null";
				Log.d("TextEditManager", "removeLeafAtIndex: removing leaf '" + leafText + "' at index " + index
						+ ", before size=" + leafCount + ", paraElem.hashCode=" + paragraph.hashCode());
			}

			// Only the leaf list shrinks. The paragraph's start and end are left for the caller to
			// fix.
			leafCollection.remove(index);

			if (enableLog) {
				int afterSize = leafCollection.size;
				if (afterSize < leafCount) {
					Log.d("TextEditManager", "removeLeafAtIndex: successfully removed leaf, new size=" + afterSize);
				} else {
					Log.e("TextEditManager", "removeLeafAtIndex: failed to remove leaf, size unchanged: " + leafCount
							+ " -> " + afterSize);
				}
			}
		} catch (Exception e) {
			Log.e("TextEditManager", "removeLeafAtIndex: error removing leaf", e);
		}
	}

	/**
	 * 从文档中删除段落
	 */
	private void removeParagraph(ParagraphElement paragraph) {
		if (paragraph == null || document == null) {
			return;
		}

		try {
			if (enableLog) {
				Log.d("TextEditManager", "removeParagraph: attempting to remove paragraph with range "
						+ paragraph.startOffset + "-" + paragraph.endOffset);
			}

			// 找到段落在文档中的索引
			int paraIndex = document.getParagraphIndex(paragraph.startOffset);
			if (paraIndex < 0) {
				Log.e("TextEditManager", "removeParagraph: cannot find paragraph index");
				return;
			}

			// 记录段落的范围，用于 markLayoutDirty
			long paraStart = paragraph.startOffset;

			Document wpDoc = document;
			if (!(wpDoc instanceof Document)) {
				if (enableLog) {
					Log.e("TextEditManager", "removeParagraph: document is not WPDocument");
				}
				return;
			}

			ElementList paraCollection = wpDoc.getParagraphs(0L);
			if (paraCollection != null) {
				int size = paraCollection.size;
				if (enableLog) {
					Log.d("TextEditManager", "removeParagraph: paraIndex=" + paraIndex + ", collection size=" + size);
				}
				if (paraIndex >= 0 && paraIndex < size) {
					paraCollection.remove(paraIndex);
					if (enableLog) {
						Log.d("TextEditManager", "removeParagraph: successfully removed paragraph at index " + paraIndex
								+ ", new collection size=" + paraCollection.size);
					}
					// In batch mode the caller is expected to mark layout dirty once for the whole
					// range.
					if (!suppressMarkLayoutDirty) {
						markLayoutDirty(paraStart, 0L);
					} else {
						if (enableLog) {
							Log.d("TextEditManager", "removeParagraph: skipping markLayoutDirty (in batch mode)");
						}
					}
				} else {
					if (enableLog) {
						Log.e("TextEditManager",
								"removeParagraph: invalid paraIndex=" + paraIndex + ", collection size=" + size);
					}
				}
			} else {
				if (enableLog) {
					Log.e("TextEditManager", "removeParagraph: paraCollection is null");
				}
			}
		} catch (Exception e) {
			Log.e("TextEditManager", "removeParagraph: error removing paragraph", e);
		}
	}

	/**
	 * 通过索引删除段落
	 */
	private void removeParagraphByIndex(int paraIndex) {
		if (document == null || paraIndex < 0) {
			if (enableLog) {
				Log.e("TextEditManager", "removeParagraphByIndex: invalid parameters");
			}
			return;
		}

		try {
			ElementList paraCollection = document.getParagraphs(0L);
			if (paraCollection != null) {
				int size = paraCollection.size;
				if (enableLog) {
					Log.d("TextEditManager",
							"removeParagraphByIndex: removing paraIndex=" + paraIndex + ", collection size=" + size);
				}
				if (paraIndex >= 0 && paraIndex < size) {
					if (enableLog) {
						DocumentNode para = document.getParagraph(paraIndex, 0L);
						if (para != null) {
							Log.d("TextEditManager", "removeParagraphByIndex: removing paragraph range="
									+ para.getStartOffset() + "-" + para.getEndOffset());
						}
					}
					// No layout marking or offset update happens here, unlike removeParagraph.
					paraCollection.remove(paraIndex);
					if (enableLog) {
						Log.d("TextEditManager", "removeParagraphByIndex: successfully removed paragraph at index "
								+ paraIndex + ", new collection size=" + paraCollection.size);
					}
				} else {
					if (enableLog) {
						Log.e("TextEditManager", "removeParagraphByIndex: invalid paraIndex=" + paraIndex
								+ ", collection size=" + size);
					}
				}
			} else {
				if (enableLog) {
					Log.e("TextEditManager", "removeParagraphByIndex: paraCollection is null");
				}
			}
		} catch (Exception e) {
			Log.e("TextEditManager", "removeParagraphByIndex: error removing paragraph", e);
		}
	}

	/**
	 * 校正 pos 所在段落与相邻段落的范围：先基于 leaves 重算三段的结束位置，
	 * 再把重叠的 end 夹到下一段的 start；段落顺序错乱时只记录日志，不做修复。
	 */
	private void repairAdjacentParagraphRanges(long pos) {
		if (document == null)
			return;
		try {
			// Ends of all three paragraphs are rebuilt from leaves before any overlap check, so
			// the comparisons use fresh values.
			int paraIndex = document.getParagraphIndex(pos);
			DocumentNode nodeElem = document.getParagraph(paraIndex, 0L);
			ParagraphElement cur = null;
			if (nodeElem instanceof ParagraphElement) {
				cur = (ParagraphElement) nodeElem;
				// 重新计算当前段落的结束位置，基于 leaves
				recalcParagraphEndFromLeaves(cur);
			}

			ParagraphElement prev = null;
			if (paraIndex > 0) {
				DocumentNode prevElem = document.getParagraph(paraIndex - 1, 0L);
				if (prevElem instanceof ParagraphElement) {
					prev = (ParagraphElement) prevElem;
					// 重新计算前一段落的结束位置，基于 leaves
					recalcParagraphEndFromLeaves(prev);
				}
			}

			ParagraphElement next = null;
			if (paraIndex < document.getParagraphCount(0L) - 1) {
				DocumentNode nextElem = document.getParagraph(paraIndex + 1, 0L);
				if (nextElem instanceof ParagraphElement) {
					next = (ParagraphElement) nextElem;
					// 重新计算后一段落的结束位置，基于 leaves
					recalcParagraphEndFromLeaves(next);
				}
			}

			// 调整 prev.end 以不压过 cur.start
			if (prev != null && cur != null && prev != cur) {
				boolean overlap = prev.endOffset > cur.startOffset;
				if (overlap) {
					// 安全性检查
					if (prev.startOffset < cur.startOffset) {
						// 这才是真正的重叠 - 修复
						if (enableLog)
							Log.w("TextEditManager", "[PARA-CHECK] overlap(prev,curr): prev=" + prev.startOffset + "-"
									+ prev.endOffset + ", currStart=" + cur.startOffset + ", clamp prev.end to curr.start");
						prev.endOffset = cur.startOffset;
					} else {
						// 这是严重错误！prev 和 cur 的顺序反了
						if (enableLog) {
							Log.e("TextEditManager", "[PARA-CHECK] ❌ CRITICAL: invalid paragraph order detected!");
							Log.e("TextEditManager", "[PARA-CHECK]   prev: index=" + (paraIndex - 1) + ", range=["
									+ prev.startOffset + "," + prev.endOffset + "]");
							Log.e("TextEditManager", "[PARA-CHECK]   curr: index=" + paraIndex + ", range=["
									+ cur.startOffset + "," + cur.endOffset + "]");
							Log.e("TextEditManager", "[PARA-CHECK]   Problem: prev.start=" + prev.startOffset
									+ " >= curr.start=" + cur.startOffset);
							Log.e("TextEditManager", "[PARA-CHECK]   This indicates severe paragraph structure corruption!");
							Log.e("TextEditManager", "[PARA-CHECK]   Skipping repair to avoid further corruption");
						}
						// 不进行修复，避免进一步破坏
					}
				}
			}

			// 调整 cur.end 以不压过 next.start
			if (cur != null && next != null && cur != next) {
				boolean overlap = cur.endOffset > next.startOffset;
				if (overlap) {
					// 先检查 cur.start 是否也在 next.start 之后（更严重的问题）
					if (cur.startOffset < next.startOffset) {
						// 只有 end 越界，这是正常的重叠，可以修复
						if (enableLog)
							Log.w("TextEditManager", "[PARA-CHECK] overlap(curr,next): curr=" + cur.startOffset + "-"
									+ cur.endOffset + ", nextStart=" + next.startOffset + ", clamp curr.end to next.start");
						cur.endOffset = next.startOffset;
					} else {
						// cur.start >= next.start，这是严重错误！cur 和 next 的顺序反了
						if (enableLog) {
							Log.e("TextEditManager", "[PARA-CHECK] ❌ CRITICAL: invalid paragraph order detected!");
							Log.e("TextEditManager", "[PARA-CHECK]   curr: index=" + paraIndex + ", range=["
									+ cur.startOffset + "," + cur.endOffset + "]");
							Log.e("TextEditManager", "[PARA-CHECK]   next: index=" + (paraIndex + 1) + ", range=["
									+ next.startOffset + "," + next.endOffset + "]");
							Log.e("TextEditManager", "[PARA-CHECK]   Problem: curr.start=" + cur.startOffset
									+ " >= next.start=" + next.startOffset);
							Log.e("TextEditManager", "[PARA-CHECK]   This indicates severe paragraph structure corruption!");
							Log.e("TextEditManager", "[PARA-CHECK]   Skipping repair to avoid further corruption");
						}
						// 不进行修复，避免进一步破坏
					}
				}
			}
		} catch (Throwable t) {
			Log.w("TextEditManager", "repairAdjacentParagraphRanges failed", t);
		}
	}

    /**
     * ドキュメントステートのスナップショット
     */
    public static final class DocumentState {
        /**
         * Snapshot entries that deleteText passes to rollbackDocumentState.
         */
        public final ArrayList<DeleteRange> items;
        public DocumentState() {
            items = new ArrayList<>();
        }
} // ログタグ

    /**
     * 削除範囲と、その範囲での変更内容のリスト
     */
    public static final class DeleteRange {
        /**
         * Start offset of the range. The matching end is kept as given.
         */
        public final long start;

        public final long end;

        public final ArrayList<LeafState> changes;

        public DeleteRange(long start, long end) {
            this.changes = new ArrayList<>();

            // 範囲を設定
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Leaf元素状态，用于恢复
     */
    public static final class LeafState {
        public final String text;
        public final long startOffset;
        public final long endOffset;
        public final Attribute2 attributes;

        public LeafState(String text, long startOffset, long endOffset, Attribute2 attributes) {
            this.text = text;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.attributes = attributes;
        }
    }


    /**
     * 回滚文档状态
     */
    private void rollbackDocumentState(DocumentState state) {
        if (state == null || state.items.isEmpty()) {
            if (enableLog)
                Log.w(TAG, "rollbackDocumentState: invalid state, skipping rollback");
            if (enableLog)
                Log.w(TAG, "rollbackDocumentState: state=" + state + (state != null ? ", paragraphCount=" + state.items.size() : ""));
            return;
        }

        long docLengthBefore = -1;
        int paraCountBefore = -1;
        try {
            docLengthBefore = getDocumentLength();
            if (document != null) {
                paraCountBefore = document.getParagraphCount(0);
            }

            if (enableLog) Log.w(TAG, "rollbackDocumentState: ===== START ROLLBACK =====");
            if (enableLog) Log.w(TAG, "rollbackDocumentState: rolling back " + state.items.size() + " paragraphs");
            if (enableLog) Log.w(TAG, "rollbackDocumentState: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);

            // 清空并重建整个文档
            if (enableLog) Log.w(TAG, "rollbackDocumentState: clearing document content");
            // The whole document is rebuilt from the snapshot, so any content added after
            // saveDocumentState is lost, and offsets are restored exactly as saved.
            clearDocumentContent();
            int paraCountAfterClear = -1;
            if (document != null) {
                paraCountAfterClear = document.getParagraphCount(0);
            }
            if (enableLog) Log.w(TAG, "rollbackDocumentState: paraCountAfterClear=" + paraCountAfterClear);
            
            int restoredParagraphCount = 0;
            int restoredLeafCount = 0;
            for (DeleteRange range : state.items) {
                try {
                    ParagraphElement para = new ParagraphElement();
                    para.startOffset = range.start;
                    para.endOffset = range.end;

                    int paragraphLeafCount = 0;
                    for (LeafState leafState : range.changes) {
                        try {
                            TextLeaf leaf = new TextLeaf(leafState.text);
                            leaf.startOffset = leafState.startOffset;
                            leaf.endOffset = leafState.endOffset;
                            if (leafState.attributes != null) {
                                // Cloned again so the snapshot stays unchanged and can be rolled
                                // back to more than once.
                                leaf.attribute = safeCloneAttribute(leafState.attributes);
                            }
                            para.addLeaf(leaf);
                            paragraphLeafCount++;
                            restoredLeafCount++;
                        } catch (Exception leafEx) {
                            // A failing leaf or paragraph is logged and skipped, so the rebuilt
                            // document can be missing parts while the rollback still counts as
                            // successful.
                            Log.e(TAG, "rollbackDocumentState: failed to restore leaf in paragraph " + restoredParagraphCount, leafEx);
                        }
                    }
                    document.appendParagraph(para, range.start);
                    restoredParagraphCount++;
                    if (enableLog) Log.d(TAG, "rollbackDocumentState: restored paragraph " + restoredParagraphCount + " with " + paragraphLeafCount + " leaves");
                } catch (Exception paraEx) {
                    Log.e(TAG, "rollbackDocumentState: failed to restore paragraph " + restoredParagraphCount, paraEx);
                }
            }

            if (enableLog) {
                long docLengthAfter = getDocumentLength();
                int paraCountAfter = -1;
                if (document != null) {
                    paraCountAfter = document.getParagraphCount(0);
                }
                Log.w(TAG, "rollbackDocumentState: restored " + restoredParagraphCount + " paragraphs, " + restoredLeafCount + " leaves");
                Log.w(TAG, "rollbackDocumentState: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
                
                // 验证恢复结果
                if (restoredParagraphCount != state.items.size()) {
                    Log.e(TAG, "rollbackDocumentState: WARNING - restored paragraph count mismatch!");
                    Log.e(TAG, "rollbackDocumentState: expected=" + state.items.size() + ", actual=" + restoredParagraphCount);
                }
                
                Log.w(TAG, "rollbackDocumentState: ===== END ROLLBACK (SUCCESS) =====");
            }
        } catch (Exception e) {
            Log.e(TAG, "rollbackDocumentState: ===== ERROR DURING ROLLBACK =====");
            Log.e(TAG, "rollbackDocumentState: error during rollback", e);
            Log.e(TAG, "rollbackDocumentState: docLengthBefore=" + docLengthBefore + ", paraCountBefore=" + paraCountBefore);
            
            // 尝试获取回滚后的状态
            try {
                long docLengthAfter = getDocumentLength();
                int paraCountAfter = -1;
                if (document != null) {
                    paraCountAfter = document.getParagraphCount(0);
                }
                Log.e(TAG, "rollbackDocumentState: docLengthAfter=" + docLengthAfter + ", paraCountAfter=" + paraCountAfter);
            } catch (Exception getStateEx) {
                Log.e(TAG, "rollbackDocumentState: failed to get document state after rollback error", getStateEx);
            }
            
            // 尝试清理不一致的状态
            try {
                Log.w(TAG, "rollbackDocumentState: attempting to clear document content");
                // After a failure, clearDocumentContent is called again so the document is not
                // left partly rebuilt.
                clearDocumentContent();
                Log.w(TAG, "rollbackDocumentState: document content cleared");
            } catch (Exception cleanupEx) {
                Log.e(TAG, "rollbackDocumentState: CRITICAL - cleanup failed after rollback error", cleanupEx);
            }
            
            Log.e(TAG, "rollbackDocumentState: ===== END ROLLBACK (FAILED) =====");
        }
    }

    /**
     * 只删除本次操作中新插入的元素（不重置原有内容）
     */
    private void rollbackInsertedLeavesOnly(long startOffset, long endOffset) {
        if (currentInsertedLeaves == null || currentInsertedLeaves.isEmpty()) {
            return;
        }

        try {
            // 1. 删除所有本次新插入的 Leaf 元素
            for (TextLeaf leaf : currentInsertedLeaves) {
                if (leaf == null) continue;

                try {
                    // 通过 leaf 的偏移量找到它所属的段落
                    if (document == null) continue;

                    // The owning paragraph is found from the leaf's start offset, and the leaf is
                    // matched by identity, not by content, removing only the first match.
                    DocumentNode docNode = document.getParagraph(leaf.startOffset);
                    if (docNode instanceof ParagraphElement) {
                        ParagraphElement para = (ParagraphElement) docNode;

                        // 在段落的 leaves 中查找并删除这个 leaf
                        ElementList leaves = para.leaves;
                        if (leaves != null) {
                            for (int i = 0; i < leaves.size; i++) {
                                if (leaves.get(i) == leaf) {
                                    removeLeafAtIndex(para, i);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "rollbackInsertedLeavesOnly: failed to remove a leaf", t);
                }
            }

            // 2. 还原偏移量到操作前的状态
            try {
                // Offsets are reverted with false in the order leaf, paragraph, table, section.
                updateLeafElementOffsetsAtomically(startOffset, endOffset, false);
                updateParagraphOffsetsAtomically(startOffset, endOffset, false);
                updateTableOffsetsAtomically(startOffset, endOffset, false);
                updateSectionOffsetsAtomically(startOffset, endOffset, false);
            } catch (Throwable t) {
                Log.w(TAG, "rollbackInsertedLeavesOnly: offset reverse failed", t);
            }

            Log.w(TAG, "rollbackInsertedLeavesOnly: rolled back " + currentInsertedLeaves.size() +
                " inserted leaves at offset=" + startOffset);

        } catch (Throwable t) {
            Log.e(TAG, "rollbackInsertedLeavesOnly: critical failure", t);
        }
    }

    /**
     * 保存当前文档状态（用于事务性保护）
     */
    private DocumentState saveDocumentState() {
        if (document == null) {
            return null;
        }
        document.getLength();
                
        DocumentState state = new DocumentState();
        try {
            long docLength = document.getLength();

            int paraHint = 0;
            try {
                paraHint = document.getParagraphCount(0);
            } catch (Exception e) {
                // best-effort only; fall back to a conservative scan limit
            }

            // Caps the scan at the paragraph count plus 1024, with at least one paragraph assumed,
            // so a getParagraph that keeps returning the same node cannot loop forever; hitting
            // the cap leaves a partial snapshot.
            int maxIterations = Math.max(1, paraHint) + 1024;
            int iterations = 0;

            long currentOffset = 0;
            while (currentOffset < docLength) {
                if (iterations++ >= maxIterations) {
                    break;
                }
                DocumentNode docNode = document.getParagraph(currentOffset);
                if (docNode == null) {
                    break;
                }

                long paraStart = docNode.getStartOffset();
                long paraEnd = docNode.getEndOffset();

                if (paraEnd <= currentOffset) {
                    if (enableLog)
                        Log.w(TAG, "saveDocumentState: non-progressing paragraph detected at offset=" + currentOffset + ", paraRange=" + paraStart + "-" + paraEnd + ", advancing to avoid infinite loop");
                    // Skips ahead by the paragraph's length, at least 1 and clamped to docLength,
                    // so the loop always moves forward even when a paragraph ends at or before the
                    // current offset.
                    currentOffset = Math.min(docLength, currentOffset + Math.max(1, paraEnd - paraStart));
                    continue;
                }
                    
                // Non-Paragraph nodes are still recorded with their range, but with no leaves.
                DeleteRange range = new DeleteRange(paraStart, paraEnd);
                    
                // 保存该段落中每个 Leaf 的状态
                if (docNode instanceof ParagraphElement) {
                    ParagraphElement para = (ParagraphElement) docNode;
                    ElementList leaves = para.leaves;
                    
                    if (leaves != null) {
                        for (int i = 0; i < leaves.size; i++) {
                            DocumentNode child = leaves.get(i);

                            // Only TextLeaf children are recorded; other child types are not
                            // captured and will be missing after a rollback.
                            if (child instanceof TextLeaf) {
                                TextLeaf leaf = (TextLeaf) child;
                                String leafText = leaf.getText();
                                long leafStart = leaf.startOffset;
                                long leafEnd = leaf.endOffset;
                                
                                // 克隆属性
                                Attribute2 clonedAttr = safeCloneAttribute(leaf.attribute);
                                
                                LeafState leafState = new LeafState(leafText, leafStart, leafEnd, clonedAttr);
                                range.changes.add(leafState);
                            }
                        }
                    }
                }
                    
                state.items.add(range);
                currentOffset = paraEnd;
            }
                
            if (enableLog) {
                if (iterations >= maxIterations)
                    Log.w(TAG, "saveDocumentState: reached safety limit while scanning paragraphs, state may be partial");
                Log.d(TAG, "saveDocumentState: saved " + state.items.size() + " paragraphs");
            }
        } catch (Exception e) {
            Log.e(TAG, "saveDocumentState: error saving document state", e);
            // A failed snapshot returns an empty state, and rollbackDocumentState skips empty
            // states, so a snapshot failure means no rollback happens later.
            return new DocumentState(); // 返回空状态
        }
        
        return state;
    }

    private boolean shouldMergeWithNextParagraph(DocumentNode docNode, long start, long end) {
        if (!(docNode instanceof ParagraphElement)) {
            return false;
        }
        
        ParagraphElement para = (ParagraphElement) docNode;
        long deleteLength = end - start;
        
        // 条件1：删除长度必须为1（删除单个字符，即换行符）
        if (deleteLength != 1L) {
            return false;
        }
        
        long paraEnd = para.endOffset;
        
        // 条件2：删除范围必须是段落末尾的换行符，即 [paraEnd - 1, paraEnd]
        if (start != paraEnd - 1L) {
            return false;
        }
        if (end != paraEnd) {
            return false;
        }
        
        if (!isInMainParaCollection(para)) {
            return false;
        }
        int paraIndex = document.getParagraphIndex(para.startOffset);
        if (paraIndex < 0) {
            return false;
        }
        
        int paraCount = document.getParagraphCount(0L);
        // The last paragraph has nothing to merge with.
        if (paraIndex + 1 >= paraCount) {
            return false;
        }
        
        DocumentNode nextNode = document.getParagraph(paraIndex + 1, 0L);
        if (!(nextNode instanceof ParagraphElement)) {
            return false;
        }
        
        return true;
    }

    private void splitAndInsertLeaf(ParagraphElement paraElem, TextLeaf originalLeaf, 
                                    String insertText, int insertPos, Attribute2 attr) {
        if (paraElem == null || originalLeaf == null || insertText == null) {
            if (enableLog) {
                Log.e(TAG, "splitAndInsertLeaf: invalid parameters - paraElem=" + paraElem + 
                           ", originalLeaf=" + originalLeaf + ", insertText=" + insertText);
            }
            return;
        }
        
        // 检查是否是 Shape/Image leaf，不能分割
        if (isShapeLeaf(originalLeaf)) {
            if (enableLog) {
                Log.w(TAG, "splitAndInsertLeaf: cannot split shape/image leaf, delegating to insertIntoExistingLeaf");
            }
            // Shape or image leaves are never split; the offset passed is the leaf's start
            // relative to the paragraph start.
            insertIntoExistingLeaf(paraElem, originalLeaf, insertText, originalLeaf.startOffset - paraElem.startOffset, attr);
            return;
        }
         
        String originalText = originalLeaf.getText();
        if (originalText == null) {
            if (enableLog) {
                Log.e(TAG, "splitAndInsertLeaf: originalText is null");
            }
            return;
        }
         
        // 校验插入位置是否合法
        if (insertPos < 0 || insertPos > originalText.length()) {
            if (enableLog) {
                Log.e(TAG, "splitAndInsertLeaf: invalid insertPos=" + insertPos + 
                           ", originalText.length=" + originalText.length());
            }
            return;
        }
         
        if (enableLog) {
            DispatchHandler.logIntMessage(insertPos, TAG, BuilderUtil.concat(
                "splitAndInsertLeaf: starting split operation - originalText='", originalText,
                "', insertText='", insertText, "', insertPos="));
        }
         
        // 步骤 1：分割原始 Leaf
        long originalStartOffset = originalLeaf.startOffset;
         
        // 前半部分：originalText[0:insertPos]
        String beforeText = originalText.substring(0, insertPos);
        long beforeStartOffset = originalStartOffset;
        long beforeEndOffset = originalStartOffset + insertPos;
        TextLeaf beforeLeaf = createLeafElement(beforeText, beforeStartOffset, beforeEndOffset, originalLeaf.attribute);
         
        // 中间部分：insertText（使用新的属性）
        Attribute2 insertAttr = attr != null ? attr : applyUserSelectedFormats(originalLeaf.attribute);
        // Example: "abcd" at offset 20 with "XY" inserted at 2 gives "ab" at 20-22, "XY" at 22-24
        // and "cd" at 24-26.
        long insertStartOffset = beforeEndOffset;
        long insertEndOffset = insertStartOffset + insertText.length();
        TextLeaf insertLeaf = createLeafElement(insertText, insertStartOffset, insertEndOffset, insertAttr);
         
        // 后半部分：originalText[insertPos:end]
        String afterText = originalText.substring(insertPos);
        long afterStartOffset = insertEndOffset;
        long afterEndOffset = afterStartOffset + afterText.length();
        TextLeaf afterLeaf = createLeafElement(afterText, afterStartOffset, afterEndOffset, originalLeaf.attribute);
                 
        // 步骤 2：将新插入的 leaf 添加到追踪列表中
        currentInsertedLeaves.add(beforeLeaf);
        currentInsertedLeaves.add(insertLeaf);
        currentInsertedLeaves.add(afterLeaf);
                 
        // 步骤 3：从段落中移除原始 leaf，在原位置插入 3 个新 leaf
        int leafIndex = getLeafIndex(paraElem, originalLeaf);
        removeLeafAtIndex(paraElem, leafIndex);
                 
        // 在原位置插入，保持顺序：beforeLeaf, insertLeaf, afterLeaf
        insertLeafAtIndex(paraElem, beforeLeaf, leafIndex);
        insertLeafAtIndex(paraElem, insertLeaf, leafIndex + 1);
        insertLeafAtIndex(paraElem, afterLeaf, leafIndex + 2);
    }

    /**
     * 分割leaf以进行部分删除
     * 
     * @param para 段落元素
     * @param leaf 要分割的leaf
     * @param deleteStart 删除起始位置
     * @param deleteEnd 删除结束位置
     * @param leafIndex leaf在段落中的索引
     */
    private void splitLeafForDeletion(ParagraphElement para, TextLeaf leaf, long deleteStart, long deleteEnd, int leafIndex) {
        try {
            String originalText = leaf.getText();
            long leafStart = leaf.startOffset;
            long leafEnd = leaf.endOffset;

            if (enableLog) Log.d(TAG, "splitLeafForDeletion: splitting leaf='" + originalText + "' at " + leafStart + "-" + leafEnd + ", delete range=" + deleteStart + "-" + deleteEnd);

            TextLeaf beforeLeaf = null;
            TextLeaf afterLeaf = null;

            // 创建删除范围前的leaf（如果有）
            int beforeEndIndex = (int)(deleteStart - leafStart);
            if (beforeEndIndex > 0) {
                String beforeText = originalText.substring(0, beforeEndIndex);

                beforeLeaf = new TextLeaf(beforeText);
                beforeLeaf.startOffset = leafStart;
                beforeLeaf.endOffset = deleteStart;
                // Both halves share the same attributes object with the original leaf rather than
                // a copy, so changing one half's attributes changes the other.
                beforeLeaf.attribute = leaf.attribute; // 沿用原属性

                if (enableLog) Log.d(TAG, "splitLeafForDeletion: created beforeLeaf='" + beforeText + "' at " + beforeLeaf.startOffset + "-" + beforeLeaf.endOffset);
            }

            // 创建删除范围后的leaf（如果有）
            int afterStartIndex = (int)(deleteEnd - leafStart);
            if (afterStartIndex < originalText.length()) {
                String afterText = originalText.substring(afterStartIndex);

                afterLeaf = new TextLeaf(afterText);
                // The after part keeps its original absolute offsets (13-15 in the example) and is
                // not shifted left here.
                afterLeaf.startOffset = deleteEnd;
                afterLeaf.endOffset = leafEnd;
                afterLeaf.attribute = leaf.attribute; // 沿用原属性

                if (enableLog) Log.d(TAG, "splitLeafForDeletion: created afterLeaf='" + afterText + "' at " + afterLeaf.startOffset + "-" + afterLeaf.endOffset);
            }

            // 移除原始leaf
            removeLeafAtIndex(para, leafIndex);
            if (enableLog) Log.d(TAG, "splitLeafForDeletion: removed original leaf at index " + leafIndex);

            // 插入分割后的leaves（保持顺序）
            int insertIndex = leafIndex;
            if (beforeLeaf != null) {
                insertLeafAtIndex(para, beforeLeaf, insertIndex);
                if (enableLog) Log.d(TAG, "splitLeafForDeletion: inserted beforeLeaf at index " + insertIndex);
                insertIndex++;
            }
            if (afterLeaf != null) {
                insertLeafAtIndex(para, afterLeaf, insertIndex);
                if (enableLog) Log.d(TAG, "splitLeafForDeletion: inserted afterLeaf at index " + insertIndex);
            }

            if (enableLog) Log.d(TAG, "splitLeafForDeletion: successfully deleted " + (deleteEnd - deleteStart) + " characters from range " + deleteStart + "-" + deleteEnd);

        } catch (Exception e) {
            Log.e(TAG, "splitLeafForDeletion: error during leaf splitting", e);
            // Any failure is rethrown so the caller sees it, but by then the original leaf may
            // already have been removed without its replacements inserted.
            throw new RuntimeException("Failed to split leaf for deletion", e);
        }
    }
    
    /**
     * Split a paragraph at the specified offset.
     *
     * @param para The paragraph to split
     * @param splitOffset The document offset at which to split
     */
    private void splitParagraphAtOffset(ParagraphElement para, long splitOffset) {
        // With no paragraph or no document this is a no-op.
        if (para == null || document == null) return;
        try {
            long paraEnd = para.endOffset;

            int paraIndex = -1;
            // Find para by identity in element list 0; the lookup by start offset is only a
            // fallback.
            ElementList mainList = document.getParagraphs(0);
            if (mainList != null) {
                int count = mainList.size;
                for (int i = 0; i < count; i++) {
                    if (mainList.get(i) == para) {
                        paraIndex = i;
                        break;
                    }
                }
            }
            // Fallback to Document's lookup method if not found
            if (paraIndex < 0) {
                paraIndex = document.getParagraphIndex(para.startOffset);
            }
            
            // Nothing has been changed yet, so a paragraph that cannot be located leaves the
            // document untouched.
            if (paraIndex < 0) return;
            
            // Collect leaves to move to new paragraph
            int leafCount = getLeafCount(para);
            ArrayList<TextLeaf> leavesToMove = new ArrayList<TextLeaf>();
            int leafToSplit = -1;
            
            for (int i = 0; i < leafCount; i++) {
                DocumentNode elem = para.getLeaf(i);
                if (elem instanceof TextLeaf) {
                    TextLeaf leaf = (TextLeaf) elem;
                    if (leaf.startOffset >= splitOffset) {
                        // Leaf is entirely after split point - move it
                        leavesToMove.add(leaf);
                    } else if (leaf.startOffset < splitOffset && leaf.endOffset > splitOffset) {
                        leafToSplit = i;
                    }
                }
            }
            
            // Handle leaf split if needed
            if (leafToSplit >= 0) {
                DocumentNode elem = para.getLeaf(leafToSplit);
                if (elem instanceof TextLeaf) {
                    TextLeaf splitLeaf = (TextLeaf) elem;
                    String text = splitLeaf.getText();
                    // splitPos is relative to the leaf's text. Example: leaf [10,20) "abcdefghij"
                    // split at 14 keeps "abcd" as [10,14), and the clone gets "efghij" as [14,20).
                    int splitPos = (int) (splitOffset - splitLeaf.startOffset);
                    
                    // A cut is made only strictly inside the text; at either end no leaf needs
                    // cutting.
                    if (text != null && splitPos > 0 && splitPos < text.length()) {
                        splitLeaf.setText(text.substring(0, splitPos));
                        splitLeaf.endOffset = splitOffset;

                        TextLeaf newLeaf = splitLeaf.clone();
                        newLeaf.startOffset = splitOffset;
                        newLeaf.setText(text.substring(splitPos));
                        newLeaf.endOffset = splitOffset + (text.length() - splitPos);
                        // Put first so the tail comes before the whole leaves that follow it.
                        leavesToMove.add(0, newLeaf);
                        
                        if (enableLog) Log.d("TextEditManager", "splitParagraphAtOffset: split leaf at " + splitOffset);
                    }
                }
            }

            // Nothing lies at or after splitOffset, so no new paragraph is created and para keeps
            // its range. This also happens when a straddling leaf's text does not allow the cut
            // below.
            if (leavesToMove.isEmpty()) {
                return;
            }

            // Remove leaves from original paragraph (in reverse order)
            for (int i = leafCount - 1; i >= 0; i--) {
                DocumentNode elem = para.getLeaf(i);
                if (elem instanceof TextLeaf) {
                    TextLeaf leaf = (TextLeaf) elem;
                    if (leaf.startOffset >= splitOffset) {
                        removeLeafAtIndex(para, i);
                    }
                }
            }
            
            // Update original paragraph range
            para.endOffset = splitOffset;

            // Example: para [10,30) split at 18 becomes [10,18), and the new paragraph takes
            // [18,30).
            ParagraphElement newPara = new ParagraphElement();
            newPara.startOffset = splitOffset;
            newPara.endOffset = paraEnd;

            Attribute2 origAttr = para.attribute;
            if (origAttr != null) {
                // The new paragraph stays in the original's list at the same level, filled in only
                // where the copy lacks them; its restart value is reset so the original's restart
                // setting is not repeated.
                Attribute2 cloned = safeCloneAttribute(origAttr);
                try {
                    AttributeUtil ru = AttributeUtil.INSTANCE;
                    int origListId = AttributeUtil.getListId(origAttr);
                    int origListLevel = AttributeUtil.getListLevel(origAttr);
                    int clonedListId = AttributeUtil.getListId(cloned);
                    int clonedListLevel = AttributeUtil.getListLevel(cloned);
                    if (origListId >= 0 && clonedListId < 0) ru.setListId(cloned, origListId);
                    if (origListLevel >= 0 && clonedListLevel < 0) ru.setListLevel(cloned, origListLevel);
                    if (origListId >= 0)    ru.setListRestart(cloned, -1);   
                    if (enableLog) Log.w("TextEditManager", "splitParagraphAtOffset: newPara attr listID="
                            + AttributeUtil.getListId(cloned)
                            + ", listLevel=" + AttributeUtil.getListLevel(cloned)
                            + " (orig listID=" + origListId
                            + ", listLevel=" + origListLevel
                            + "; clonedBefore listID=" + clonedListId
                            + ", listLevel=" + clonedListLevel + ")");
                } catch (Throwable e) {
                    if (enableLog) Log.w("TextEditManager", "splitParagraphAtOffset: ensure listID failed", e);
                }

                // Clear the paragraph border id (attribute 4116) on the new paragraph
                cloned.setAttribute((short) 4116, -1);
                if (enableLog) Log.w("TextEditManager", "splitParagraphAtOffset: cleared PARA_BORDER_ID for newPara at splitOffset=" + splitOffset);
                // When para has no attributes, the new paragraph keeps whatever its constructor
                // gave it.
                newPara.attribute = cloned;
            }

            // Add moved leaves to new paragraph
            for (TextLeaf leaf : leavesToMove) {
                newPara.addLeaf(leaf);
            }
            
            // Insert new paragraph after original
            ElementList list = document.getParagraphs(0);
            if (list != null) {
                // Inserted directly after para, at the index found above.
                list.insert(newPara, paraIndex + 1);
                if (enableLog) Log.d("TextEditManager", "splitParagraphAtOffset: split at " + splitOffset +
                    ", old=[" + para.startOffset + "," + para.endOffset + "], new=[" + newPara.startOffset + "," + newPara.endOffset + "]");
                try {
                    // Once a list gains an item, the values stored for that list are cleared so
                    // its numbering is not taken from values stored before the split.
                    int listId = AttributeUtil.getListId(newPara.attribute);
                    if (listId >= 0) {
                        int affected = clearStoredNumberValueInList(listId);
                        if (enableLog) Log.w("TextEditManager", "splitParagraphAtOffset: cleared storedNumberValue in listID="
                                + listId + ", affectedParaCount=" + affected);
                    }
                } catch (Throwable e) {
                    if (enableLog) Log.w("TextEditManager", "splitParagraphAtOffset: clear storedNumberValue failed", e);
                }
            }
        } catch (Exception e) {
            Log.e("TextEditManager", "splitParagraphAtOffset: error at offset=" + splitOffset, e);
        }
    }
    
    private boolean splitParagraphForNewline(long offset) {
        try {
            DocumentNode node = document.getParagraph(offset);
            if (!(node instanceof ParagraphElement)) {
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: SKIP non-paragraph at offset=" + offset);
                return false;
            }

            ParagraphElement para = (ParagraphElement) node;
            if (!isInMainParaCollection(para)) {
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: SKIP in-table/cell para=[" + para.startOffset + "," + para.endOffset + "]");
                return false;
            }

            // The split falls just after the newline at offset. Example: para [10,30) with a
            // newline at 20 gives splitAt 21, leaving para [10,21) and a new paragraph [21,30).
            long splitAt = offset + 1;
            // The position para.end - 1 holds the paragraph's end mark, so splitAt must lie before
            // para.end. splitAt == para.end - 1 is still allowed and gives a new paragraph holding
            // only that position.
            if (splitAt >= para.endOffset) {
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: SKIP splitAt=" + splitAt
                        + " >= paraEnd=" + para.endOffset + ", para=[" + para.startOffset + "," + para.endOffset + "]");
                return false;
            }

            if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: PRE-SPLIT para=[" + para.startOffset + "," + para.endOffset
                    + "], splitAt=" + splitAt);

            Attribute2 inheritedAttr = null;
            try {
                // Up to 30 characters on each side, clamped to the paragraph; the after side stops
                // at para.end - 1 so the end mark is left out. Example: para [10,30), offset 20
                // gives before [10,20) and after [21,29).
                long beforeStart = Math.max(para.startOffset, offset - 30);
                long beforeEnd = offset;
                String beforeText = document.getText(beforeStart, beforeEnd);

                long afterStart = splitAt;
                long afterEnd = Math.min(para.endOffset - 1, splitAt + 30);
                String afterText = (afterStart < afterEnd) ? document.getText(afterStart, afterEnd) : "";

                lastSplitSegmentBeforeText = beforeText;
                lastSplitSegmentAfterText = afterText;
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: anchor before='"
                        + (beforeText != null ? beforeText.replace("\n", "\\n") : "null")
                        + "', after='"
                        + (afterText != null ? afterText.replace("\n", "\\n") : "null")
                        + "'");
            } catch (Throwable e) {
                lastSplitSegmentBeforeText = null;
                lastSplitSegmentAfterText = null;
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: record anchor failed", e);
            }

            // Given the check above, the after range is empty exactly when splitAt == para.end -
            // 1, so anchorEmpty mostly repeats strictEqual. If reading failed, both fields are
            // null and anchorEmpty is false.
            boolean beforeNonEmpty = (lastSplitSegmentBeforeText != null && !lastSplitSegmentBeforeText.isEmpty());
            boolean afterEmpty = (lastSplitSegmentAfterText == null || lastSplitSegmentAfterText.isEmpty());
            boolean strictEqual = (splitAt == para.endOffset - 1);
            boolean anchorEmpty = (beforeNonEmpty && afterEmpty);
            boolean isEndOfParaEnter = strictEqual || anchorEmpty;
            // Formatting is carried over only for Enter at the paragraph end; on a mid-paragraph
            // split the moved text keeps its own leaf attributes.
            boolean allowInheritFromPrevTail = isEndOfParaEnter;

            String reason = (strictEqual && anchorEmpty) ? "both"
                    : strictEqual ? "strictEqual"
                    : anchorEmpty ? "anchorEmpty"
                    : "none";
            if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: isEndOfParaEnter=" + allowInheritFromPrevTail
                    + " reason=" + reason
                    + " splitAt=" + splitAt + " paraEnd=" + para.endOffset);

            if (!allowInheritFromPrevTail) {
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: mid-paragraph Enter, skip attr inheritance (splitAt=" + splitAt + ", paraEnd=" + para.endOffset + ")");
            }

            if (allowInheritFromPrevTail) {
                try {
                    Attribute2 paraAttr = para.attribute;
                    int leafCount = getLeafCount(para);
                    DocumentNode lastLeaf = null;
                    // Scan back to the last TextLeaf with visible text. Blank or line-break leaves
                    // are skipped, but the first one met is kept as a fallback, so a paragraph of
                    // only blank leaves still yields its last leaf.
                    for (int i = leafCount - 1; i >= 0; i--) {
                        DocumentNode elem = para.getLeaf(i);
                        if (elem instanceof TextLeaf) {
                            String text = elem.getText();
                            if (text == null || text.isEmpty() || text.trim().isEmpty()
                                    || text.contains("\n") || text.contains("\r")) {
                                if (lastLeaf == null) lastLeaf = elem;
                                continue;
                            }
                            lastLeaf = elem;
                            break;
                        }
                    }

                    if (lastLeaf instanceof TextLeaf) {
                        // Start from a copy of the leaf's own attributes, then write in values
                        // resolved from paragraph and leaf together, so the copy carries the
                        // effective look even where it comes from the paragraph.
                        inheritedAttr = safeCloneAttribute(((TextLeaf) lastLeaf).attribute);

                        try {
                            Attribute2 leafAttrSnapshot = ((TextLeaf) lastLeaf).attribute;
                            float resolvedFontSizeObj = AttributeUtil.getFontSize(paraAttr, leafAttrSnapshot);
                            boolean resolvedIsFontBold = AttributeUtil.isBold(paraAttr, leafAttrSnapshot);
                            boolean resolvedIsFontItalic = AttributeUtil.isItalic(paraAttr, leafAttrSnapshot);
                            int resolvedFontColorObj = AttributeUtil.getFontColor(paraAttr, leafAttrSnapshot);
                            int resolvedFontNameIdObj = AttributeUtil.getFontIndex(paraAttr, leafAttrSnapshot);
                            int resolvedUnderlineObj = AttributeUtil.getUnderline(paraAttr, leafAttrSnapshot);
                            int resolvedUnderlineColorObj = AttributeUtil.getUnderlineColor(paraAttr, leafAttrSnapshot);
                            boolean resolvedStrikeObj = AttributeUtil.isStrike(paraAttr, leafAttrSnapshot);
                            int resolvedHighlightObj = AttributeUtil.getHighlight(paraAttr, leafAttrSnapshot);

                            // Font size is written only when positive and font name only when
                            // non-negative; the other properties are always written, false and
                            // zero included.
                            if (resolvedFontSizeObj > 0) {
                                AttributeUtil.setFontSize(inheritedAttr, resolvedFontSizeObj);
                            }
                            AttributeUtil.setBold(inheritedAttr, resolvedIsFontBold);
                            AttributeUtil.setItalic(inheritedAttr, resolvedIsFontItalic);
                            AttributeUtil.setFontColor(inheritedAttr, resolvedFontColorObj);
                            if (resolvedFontNameIdObj >= 0) {
                                AttributeUtil.setFontIndex(inheritedAttr, resolvedFontNameIdObj);
                            }
                            AttributeUtil.setUnderline(inheritedAttr, resolvedUnderlineObj);
                            AttributeUtil.setUnderlineColor(inheritedAttr, resolvedUnderlineColorObj);
                            AttributeUtil.setStrike(inheritedAttr, resolvedStrikeObj);
                            AttributeUtil.setHighlight(inheritedAttr, resolvedHighlightObj);

                            if (enableLog) {
                                Log.w("TextEditManager", "splitParagraphForNewline: snapshot prev tail leaf attr"
                                        + ", leafText='" + ((TextLeaf) lastLeaf).getText() + "'"
                                        + ", resolvedFontSize=" + resolvedFontSizeObj
                                        + ", fontBold=" + resolvedIsFontBold
                                        + ", fontColor=" + java.lang.Integer.toHexString(resolvedFontColorObj)
                                        + ", fontName=" + resolvedFontNameIdObj
                                        + ", fUnderline=" + resolvedUnderlineObj
                                        + ", fUnderlineColor=" + java.lang.Integer.toHexString(resolvedUnderlineColorObj)
                                        + ", fHighlight=" + java.lang.Integer.toHexString(resolvedHighlightObj));
                            }
                        } catch (Throwable e) {
                            if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: resolve effective attr failed", e);
                        }
                    }
                } catch (Throwable e) {
                    if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: snapshot prev tail leaf attr failed", e);
                }
            }

            // The tail-leaf snapshot above is taken before this call, while those leaves still
            // belong to para; after the split they sit in the new paragraph.
            splitParagraphAtOffset(para, splitAt);

            if (inheritedAttr != null) {
                if (pendingSplitInheritedAttr != null && enableLog) {
                    Log.w("TextEditManager", "splitParagraphForNewline: discard stale pending attr @offset=" + pendingSplitInheritedOffset);
                }
                // Only one pending inheritance is kept; a later split replaces any earlier one.
                pendingSplitInheritedOffset = splitAt;
                pendingSplitInheritedAttr = inheritedAttr;
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: record inherited attr at offset=" + splitAt);

                try {
                    DocumentNode newNode = document.getParagraph(splitAt);
                    if (newNode instanceof ParagraphElement) {
                        ParagraphElement newPara = (ParagraphElement) newNode;
                        // A start equal to splitAt shows the split made a new paragraph. If the
                        // split returned early, the node here is para itself, whose start is at
                        // most offset, and nothing is overridden.
                        if (newPara.startOffset == splitAt) {
                            int leafCount = getLeafCount(newPara);
                            int overrideCount = 0;
                            for (int i = 0; i < leafCount; i++) {
                                DocumentNode elem = newPara.getLeaf(i);
                                if (!(elem instanceof TextLeaf)) continue;
                                String text = elem.getText();
                                if (text == null || text.isEmpty() || text.trim().isEmpty()
                                        || text.contains("\n") || text.contains("\r")) {
                                    // Only blank or line-break leaves take the inherited look,
                                    // each with its own copy so no two leaves share one attribute
                                    // object. Leaves with visible text keep theirs.
                                    Attribute2 cloned = safeCloneAttribute(inheritedAttr);
                                    ((LeafElement) elem).attribute = cloned;
                                    overrideCount++;
                                }
                            }
                            if (overrideCount > 0) {
                                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: override new para whitespace leaves"
                                        + ", overrideCount=" + overrideCount
                                        + "/" + leafCount);
                            } else {
                                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: no whitespace leaf in new para to override"
                                        + ", totalLeafCount=" + leafCount);
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: override new para leaf attr failed", e);
                }
            }

            if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: POST-SPLIT prev=[" + para.startOffset + "," + para.endOffset + "]");
            // True means the paragraph qualified for a split; the split itself may still have left
            // it unchanged.
            return true;
        } catch (Throwable e) {
            Log.e("TextEditManager", "splitParagraphForNewline: error at offset=" + offset, e);
            return false;
        }
    }
    
    /**
     * Truncate a text leaf from the end.
     *
     * @param leaf The text leaf to truncate
     * @param endOffset The document offset where truncation ends (exclusive)
     * @return true if leaf should be kept, false if it should be removed
     */
    private boolean truncateLeafEnd(TextLeaf leaf, long endOffset) {
        // 图片叶子/形状锚点叶子是原子的：禁止删除其文字
        if (isShapeLeaf(leaf)) {
            if (enableLog) Log.d("TextEditManager", "truncateLeafEnd: shape/image leaf is atomic, preserving entirely. range=[" + leaf.startOffset + "," + leaf.endOffset + "]");
            return true;
        }
        String text = leaf.getText();
        // Keeps [leaf.start, endOffset). Example: leaf [40,50) "abcdefghij" with endOffset 44
        // keeps "abcd" as [40,44). When endOffset is at or past the text's end, the leaf is kept
        // unchanged.
        int newLen = (int) (endOffset - leaf.startOffset);
        
        if (newLen <= 0) {
            if (enableLog) Log.d("TextEditManager", "truncateLeafEnd: entire leaf in delete range, should be removed");
            return false;
        }
        
        if (text != null && newLen < text.length()) {
            String newText = text.substring(0, newLen);
            if (enableLog) Log.d("TextEditManager", "truncateLeafEnd: truncating leaf from '" + text + "' to '" + newText + "'");
            leaf.setText(newText);
            leaf.endOffset = endOffset;
        }
        
        return true;
    }
    
    /**
     * Truncate a text leaf from the start.
     *
     * <p><b>Atomic Shape Protection:</b> Leaves identified as shape/image anchors
     * via {@link #isShapeLeaf(DocumentNode)} are preserved entirely (not truncated).
     * This matches the behavior of {@link #truncateLeafEnd(TextLeaf, long)}.
     *
     * @param leafElem The text leaf to truncate
     * @param newStart The new start offset (exclusive - chars before this are removed)
     * @return true if leaf should be kept, false if it should be removed
     */
    private boolean truncateLeafStart(TextLeaf leafElem, long newStart) {
        if (leafElem == null) {
            if (enableLog) Log.e("TextEditManager", "truncateLeafStart: leafElem is null");
            return false;
        }
        
        // 图片叶子/形状锚点叶子是原子的：禁止删除其文字
        if (isShapeLeaf(leafElem)) {
            if (enableLog) Log.d("TextEditManager", "truncateLeafStart: shape/image leaf is atomic, preserving entirely. range=[" + leafElem.startOffset + "," + leafElem.endOffset + "]");
            return true;
        }
        
        // A leaf whose text cannot be read is reported for removal, as is one with null text.
        String text;
        try {
            text = leafElem.getText();
        } catch (Throwable e) {
            Log.e("TextEditManager", "truncateLeafStart: getText failed", e);
            return false;
        }
        
        if (text == null) {
            if (enableLog) Log.w("TextEditManager", "truncateLeafStart: text is null, treat as empty and remove");
            return false;
        }
        
        long oldStart = leafElem.startOffset;
        long oldEnd = leafElem.endOffset;
        
        if (enableLog) Log.d("TextEditManager", "truncateLeafStart: oldRange=" + oldStart + "-" + oldEnd + ", newStart=" + newStart + ", textLen=" + text.length());
        
        // Example: leaf [40,50) "abcdefghij" with newStart 43 drops 3 characters, leaving
        // "defghij" as [43,50).
        int deleteCount = (int)(newStart - oldStart);
        
        // A newStart at or before the start removes nothing, and the leaf is kept as it is.
        if (deleteCount <= 0) {
            if (newStart < oldStart) {
                if (enableLog) Log.w("TextEditManager", "truncateLeafStart: newStart < oldStart, clamp to oldStart");
            }
            return true; // No deletion needed
        }
        
        if (deleteCount >= text.length()) {
            if (enableLog) Log.d("TextEditManager", "truncateLeafStart: entire leaf in delete range, should be removed");
            return false; // Delete all content
        }
        
        // Update range and text
        leafElem.startOffset = newStart;
        String newText = text.substring(deleteCount);
        leafElem.setText(newText);
        
        // Keep the end consistent with the new text length
        long expectedEnd = newStart + newText.length();
        if (leafElem.endOffset != expectedEnd) {
            if (enableLog) Log.w("TextEditManager", "truncateLeafStart: correcting end from " + leafElem.endOffset + " to " + expectedEnd);
            leafElem.endOffset = expectedEnd;
        }
        
        if (enableLog) Log.v("TextEditManager", "truncateLeafStart: resultRange=" + leafElem.startOffset + "-" + leafElem.endOffset + ", text='" + newText + "'");
        return true;
    }



    private boolean tryClearNextParaSpecialIndentForBackspace(long start, long end) {
        try {
            if (document == null) return false;

            long len = end - start;
            // Acts only on a one-character deletion that is exactly a main-collection paragraph's
            // end mark, [para.end - 1, para.end).
            if (len != 1) return false;

            DocumentNode node = document.getParagraph(start);
            if (!(node instanceof ParagraphElement)) return false;

            ParagraphElement curPara = (ParagraphElement) node;
            // 仅当 start 落在段落末尾承载空间（start == para.b - 1）时，才触发“吞掉下一段首缩进”的行为。
            if (start != curPara.endOffset - 1) return false;
            if (end != curPara.endOffset) return false;

            if (!isInMainParaCollection(curPara)) return false;

            int curIndex = document.getParagraphIndex(curPara.startOffset);
            int paraCount = document.getParagraphCount(0);
            // The last paragraph has no next paragraph to change.
            if (curIndex < 0 || curIndex + 1 >= paraCount) return false;

            DocumentNode nextNode = document.getParagraph(curIndex + 1, 0);
            if (!(nextNode instanceof ParagraphElement)) return false;

            ParagraphElement nextPara = (ParagraphElement) nextNode;
            Attribute2 attr = nextPara.attribute;
            if (attr == null) return false;

            int special = AttributeUtil.getSpecialIndent(attr);
            // A zero or negative indent leaves nothing to clear, and false means nothing was done.
            if (special <= 0) return false;
            if (enableLog) {
                Log.w("TextEditManager", "tryClearNextParaSpecialIndentForBackspace: CLEAR specialIndent=" + special
                        + " on nextPara=[" + nextPara.startOffset + "," + nextPara.endOffset + "]"
                        + ", curPara=[" + curPara.startOffset + "," + curPara.endOffset + "]");
            }

            EditOperation op = new EditOperation();
            op.type = 4104;
            op.startOffset = nextPara.startOffset;
            op.endOffset = nextPara.startOffset;
            // The old indent is saved into the undo operation before the next step zeroes it;
            // swapping the two would record 0, and undo could not bring the indent back.
            op.saveSpecialIndent(nextPara, special);

            AttributeUtil.setSpecialIndent(attr, 0);

            addToUndoList(op);
            CursorState.getInstance().invalidate();

            long dirtyStart = nextPara.startOffset;
            long dirtyLength = nextPara.endOffset - nextPara.startOffset;
            // Relayout is requested from the next paragraph's start with length 0; dirtyLength is
            // used only in the log.
            markLayoutDirty(dirtyStart, 0);
            if (enableLog) {
                Log.w("TextEditManager", "tryClearNextParaSpecialIndentForBackspace: POST-CLEAR dirtyStart=" + dirtyStart
                        + ", dirtyLen=" + dirtyLength);
            }

            // True means the indent was cleared and recorded for undo; no characters are deleted
            // here.
            return true;
        } catch (Throwable e) {
            Log.e("TextEditManager", "tryClearNextParaSpecialIndentForBackspace: error", e);
            return false;
        }
    }

    /**
     * Try to exit list mode when press Enter on an empty list paragraph.
     *
     * Behavior:
     *  - If paragraph is empty and has listID/listLevel, then:
     *    - clear listID/listLevel
     *    - record as single EditOperation into undoList (include attribute snapshot)
     *
     * @return true if handled
     */
    private boolean tryExitEmptyListItemOnEnter(long paraStart) {
        try {
            if (document == null) {
                return false;
            }
            DocumentNode node = document.getParagraph(paraStart);
            if (!(node instanceof ParagraphElement)) {
                return false;
            }
            ParagraphElement p = (ParagraphElement) node;
            Attribute2 attr = p.attribute;
            if (attr == null) {
                return false;
            }
            AttributeUtil au = AttributeUtil.INSTANCE;
            int listId = au.getListId(attr);
            int listLevel = au.getListLevel(attr);
            // A paragraph counts as a list item when either value is non-negative. Both must be
            // negative to fall through to normal Enter handling.
            if (listId < 0 && listLevel < 0) {
                return false;
            }

            long pStart = p.startOffset;
            long pEnd = p.endOffset;
            String ptext = "";
            // The last offset of the paragraph is left out of the emptiness check. For [10,11],
            // lastOffset is 10, which is not > 10, so no text is read and the paragraph counts as
            // empty. Whitespace-only text such as [10,13] holding two spaces also counts as empty.
            long lastOffset = pEnd - 1;
            if (lastOffset > pStart) {
                ptext = document.getText(pStart, lastOffset);
            }
            boolean isEmpty = (ptext == null || ptext.trim().isEmpty());
            if (!isEmpty) {
                return false;
            }

            if (enableLog) {
                Log.w(TAG, "tryExitEmptyListItemOnEnter: HIT" + " listID=" + listId
                        + ", listLevel=" + listLevel
                        + ", para=[" + pStart + "," + pEnd + "]");
            }

            EditOperation opUndo = new EditOperation();
            opUndo.type = 4109;
            opUndo.startOffset = pStart;
            opUndo.cursorOffset = pStart;
            opUndo.flags = 0;
            opUndo.pendingListId = -1;
            opUndo.pendingListLevel = -1;
            // The old list values are stored in the undo entry before they are cleared below, so
            // undo can restore both.
            opUndo.listIdByParagraph.put(p, Integer.valueOf(listId));
            opUndo.listLevelByParagraph.put(p, Integer.valueOf(listLevel));
            // A failure here leaves the snapshot and range fields unset, but the operation is
            // still recorded and the list values are still cleared.
            try {
                opUndo.snapshot = document.snapshotAt(p.startOffset);
                opUndo.oldStart = pStart;
                opUndo.oldEnd = pEnd;
                opUndo.newStart = pStart;
                opUndo.newEnd = pEnd;
                opUndo.timestamp = System.currentTimeMillis();
            } catch (Throwable ignored) {
                // ignore
            }

            // Clearing happens after the snapshot, so the snapshot reflects the paragraph while it
            // was still a list item.
            au.setListId(attr, -1);
            au.setListLevel(attr, -1);
            addToUndoList(opUndo);
            CursorState.getInstance().refresh();

            markLayoutDirty(pStart, 0);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "tryExitEmptyListItemOnEnter: error", e);
            return false;
        }
    }

    /**
     * document is not checked for null here. A null document or a non-Paragraph result fails
     * inside the try, and the method returns false.
     */
    private boolean updateDocumentModel(String text, long insertOffset, Attribute2 attr, long paraStart) {
        try {
            DocumentNode node = document.getParagraph(insertOffset);
            if (node == null || !(node instanceof ParagraphElement)) {
                if (enableLog) {
                    Log.d(TAG, "updateDocumentModel: no existing paragraph at offset " + insertOffset + ", creating new one");
                }
                node = createNewParagraph(document, insertOffset, attr);
                if (enableLog) {
                    Log.d(TAG, "updateDocumentModel: new paragraph added to document at area " + paraStart);
                }
            }

            ParagraphElement paragraph = (ParagraphElement) node;
            if (enableLog) {
                Log.d(TAG, "updateDocumentModel: working with paragraph at " + paragraph.startOffset + "-" + paragraph.endOffset);
            }

            if (enableLog && paragraph.attribute != null) {
                try {
                    AttributeUtil au = AttributeUtil.INSTANCE;
                    int listID = au.getListId(paragraph.attribute);
                    int listLevel = au.getListLevel(paragraph.attribute);
                    Log.d(TAG, "updateDocumentModel: current paragraph list properties - listID=" + listID + ", listLevel=" + listLevel);
                } catch (Exception e) {
                    Log.e(TAG, "updateDocumentModel: error getting list properties", e);
                }
            }

            // 计算插入位置相对于段落开头的偏移量
            long relativeOffset = insertOffset - paragraph.startOffset;

            // -- Leaf element处理 --
            DocumentNode leaf = paragraph.getLeaf(insertOffset);
            if (leaf == null) {
                if (enableLog) {
                    Log.d(TAG, "updateDocumentModel: no leaf at offset " + insertOffset + ", appending new leaf");
                }
                appendNewLeaf(paragraph, text, insertOffset, attr);
            } else {
                if (enableLog) {
                    Log.d(TAG, "updateDocumentModel: inserting into existing leaf at offset " + insertOffset);
                }
                insertIntoExistingLeaf(paragraph, leaf, text, relativeOffset, attr);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateDocumentModel: error updating document model", e);
            return false;
        }
    }

    /**
     * 更新页面中所有元素的偏移量（文档绑定版本）
     * 用于在插入文本后更新后续元素的偏移量
     *
     * @param insertOffset 插入位置的偏移量
     * @param insertAmount 插入文本的长度
     */
    private void updateLeafElementOffsetsAfterInsert(long insertOffset, long insertAmount) {
        int paraCount = document.getParagraphCount(0L);
        for (int i = 0; i < paraCount; i++) {
            DocumentNode para = document.getParagraph(i, 0L);
            if (para != null && para instanceof ParagraphElement) {
                updateLeafOffsetsInParagraphAfterInsert((ParagraphElement) para, insertOffset, insertAmount);
            }
        }
    }

    private void updateLeafElementOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        int paraCount = document.getParagraphCount(0L);
        for (int i = 0; i < paraCount; i++) {
            DocumentNode para = document.getParagraph(i, 0L);
            if (para != null && para instanceof ParagraphElement) {
                updateLeafOffsetsInParagraph((ParagraphElement) para, changeOffset, changeAmount, isInsert);
            }
        }
    }

    /**
     * Shifts every leaf unconditionally, so call it only for a paragraph whose whole range moved
     * left by deleteAmount.
     */
    private void updateLeafOffsetsAfterParagraphRemove(ParagraphElement para, long deleteAmount) {
        for (int j = 0; j < getLeafCount(para); j++) {
            DocumentNode leaf = para.getLeaf(j);
            if (leaf != null) {
                leaf.setStartOffset(leaf.getStartOffset() - deleteAmount);
                leaf.setEndOffset(leaf.getEndOffset() - deleteAmount);
            }
        }
    }

    /**
     * 更新段落内所有元素的偏移量（原子操作）
     * @param para 要更新的段落对象
     * @param changeOffset 变化位置的偏移量
     * @param changeAmount 偏移量变化量
     * @param isInsert 是否为插入操作（true=插入，false=删除）
     */
    private void updateLeafOffsetsInParagraph(ParagraphElement para, long changeOffset, long changeAmount, boolean isInsert) {
        for (int j = 0; j < getLeafCount(para); j++) {
            DocumentNode leaf = para.getLeaf(j);
            if (leaf != null) {
                long oldStart = leaf.getStartOffset();
                long oldEnd = leaf.getEndOffset();

                if (isInsert) {
                    // 插入操作：对插入位置之后或包含插入点的元素进行偏移
                    if (oldStart >= changeOffset) {
                        leaf.setStartOffset(oldStart + changeAmount);
                        leaf.setEndOffset(oldEnd + changeAmount);
                    } else if (oldEnd > changeOffset) {
                        leaf.setEndOffset(oldEnd + changeAmount);
                    }
                } else {
                    // 删除操作：对删除位置之后的元素进行偏移
                    long deleteEnd = changeOffset + changeAmount;
                    if (oldStart >= deleteEnd) {
                        leaf.setStartOffset(oldStart - changeAmount);
                        leaf.setEndOffset(oldEnd - changeAmount);
                        if (enableLog) {
                            StringBuilder sb = LogMessageBuilder.begin("updateLeafOffsetsInParagraph: updated leaf after delete range - old: ",
                                    "-", oldStart);
                            sb.append(oldEnd);
                            LogAppender.appendValue(oldStart - changeAmount, ", new: ", "-", sb);
                            MultiCallback.logAppended(sb, oldEnd - changeAmount, TAG);
                        }
                    } else if (oldStart >= changeOffset && oldEnd <= deleteEnd) {
                        // 完全在删除范围内，不更新
                        if (enableLog) {
                            MultiCallback.logAppended(LogMessageBuilder.begin("updateLeafOffsetsInParagraph: skipping leaf in delete range - ",
                                    "-", oldStart), oldEnd, TAG);
                        }
                    } else if (oldEnd > changeOffset && oldStart < changeOffset) {
                        // 跨越删除位置，不更新
                        if (enableLog) {
                            MultiCallback.logAppended(LogMessageBuilder.begin("updateLeafOffsetsInParagraph: skipping truncated leaf - ",
                                    "-", oldStart), oldEnd, TAG);
                        }
                    }
                    // oldEnd < changeOffset: 删除之前，不更新
                }
            }
        }
    }

    /**
     * 更新段落内所有元素的偏移量（文档模型版本）
     * 用于在插入文本后更新段落内后续元素的偏移量
     *
     * @param para 要更新的段落对象
     * @param insertOffset 插入位置的偏移量
     * @param insertAmount 插入文本的长度
     */
    private void updateLeafOffsetsInParagraphAfterInsert(ParagraphElement para, long insertOffset, long insertAmount) {
        long oldStart = para.startOffset;
        long oldEnd = para.endOffset;
        long newStart = oldStart;
        long newEnd = oldEnd;

        if (oldStart > insertOffset) {
            newStart += insertAmount;
            newEnd += insertAmount;
        } else if (oldEnd >= insertOffset) {
            newEnd += insertAmount;
        }

        // The range stays unchanged only when the paragraph ends before insertOffset. Then no leaf
        // of it can need a shift.
        if (newStart == oldStart && newEnd == oldEnd) {
            return;
        }

        // 确定需要更新的元素列表
        java.util.ArrayList<DocumentNode> elementsToUpdate = new java.util.ArrayList<DocumentNode>();
        boolean paragraphAfterInsertPoint = (oldStart > insertOffset);

        if (enableLog) {
            StringBuilder sb = LogMessageBuilder.begin("updateLeafOffsetsInParagraphAfterInsert: processing paragraph - current range: ",
                    "-", oldStart);
            sb.append(oldEnd);
            LogAppender.appendValue(newStart, ", will be: ", "-", sb);
            ErrorLogger.logBuilder(sb.append(newEnd),
                    paragraphAfterInsertPoint ? " (paragraph after insert)" : " (paragraph contains insert)", TAG);
        }

        // 使用Set避免重复检查
        java.util.HashSet<String> processedOffsets = new java.util.HashSet<String>();

        for (int j = 0; j < getLeafCount(para); j++) {
            DocumentNode leaf = para.getLeaf(j);
            if (leaf != null) {
                long currentLeafStart = leaf.getStartOffset();
                long currentLeafEnd = leaf.getEndOffset();

                // 检查是否在跳过列表中（新插入的元素）
                String offsetKey = currentLeafStart + "-" + currentLeafEnd;
                boolean shouldSkip = false;
                // Leaves in currentInsertedLeaves are matched by reference, not by offsets, and
                // are never shifted here.
                for (TextLeaf insertedLeaf : currentInsertedLeaves) {
                    if (leaf == insertedLeaf) {
                        shouldSkip = true;
                        break;
                    }
                }
                if (shouldSkip) {
                    if (enableLog) {
                        Log.d(TAG, "updateLeafOffsetsInParagraphAfterInsert: skipping newly inserted element - " +
                              "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                    }
                    continue;
                }

                // 避免重复处理
                if (processedOffsets.contains(offsetKey)) {
                    if (enableLog) {
                        Log.w(TAG, "updateLeafOffsetsInParagraphAfterInsert: WARNING - duplicate offset detected, skipping - " +
                              "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                    }
                    continue;
                }

                // 判断是否需要更新
                if (paragraphAfterInsertPoint) {
                    elementsToUpdate.add(leaf);
                    processedOffsets.add(offsetKey);
                    if (enableLog) {
                        Log.d(TAG, "updateLeafOffsetsInParagraphAfterInsert: marking element for update (paragraph after insert) - " +
                              "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                    }
                } else {
                    if (currentLeafStart >= insertOffset) {
                        elementsToUpdate.add(leaf);
                        processedOffsets.add(offsetKey);
                        if (enableLog) {
                            Log.d(TAG, "updateLeafOffsetsInParagraphAfterInsert: marking element for update (after insert point) - " +
                                  "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                        }
                    } else {
                        if (enableLog) {
                            Log.d(TAG, "updateLeafOffsetsInParagraphAfterInsert: skipping element (before insert point) - " +
                                  "text='" + leaf.getText() + "', start=" + currentLeafStart + ", end=" + currentLeafEnd);
                        }
                    }
                }
            }
        }

        // 更新元素
        for (DocumentNode element : elementsToUpdate) {
            long oldElementStart = element.getStartOffset();
            long oldElementEnd = element.getEndOffset();
            element.setStartOffset(oldElementStart + insertAmount);
            element.setEndOffset(oldElementEnd + insertAmount);

            if (enableLog) {
                StringBuilder sb = new StringBuilder("updateLeafOffsetsInParagraphAfterInsert: updated element - text='");
                sb.append(element.getText());
                sb.append("', from (");
                sb.append(oldElementStart);
                LogAppender.appendValue(oldElementEnd, "-", ") to (", sb);
                Log.d(TAG, sb.append(element.getStartOffset()).append("-").append(element.getEndOffset()).append(")").toString());
            }
        }
        if (enableLog && getLeafCount(para) > 0) {
            DocumentNode lastLeaf = para.getLeaf(getLeafCount(para) - 1);
            if (lastLeaf != null) {
                MultiCallback.logAppended(new StringBuilder("updateLeafOffsetsInParagraphAfterInsert: after update - last leaf end=")
                        .append(lastLeaf.getEndOffset()).append(", paragraph end="), para.endOffset, TAG);
            }
        }
    }

    /**
     * Leaves must be shifted before paragraphs here. updateLeafOffsetsInParagraphAfterInsert
     * decides shift-or-keep from the paragraph's current start and end, so running the paragraph
     * update first would classify leaves against already moved ranges. If a step throws, the steps
     * before it stay applied and the RuntimeException is thrown to the caller.
     */
    private void updateOffsetsAfterInsert(long insertOffset, long insertAmount) {
        if (enableLog) {
            MultiCallback.logAppended(
                LogMessageBuilder.begin("updateOffsetsAfterInsert: starting offset update - insertOffset=",
                    ", insertAmount=", insertOffset),
                insertAmount,
                TAG
            );
        }

        try {
            // 更新所有元素的偏移量（包括段落内的元素）
            updateLeafElementOffsetsAfterInsert(insertOffset, insertAmount);

            // 更新所有段落的偏移量
            updateParagraphOffsetsAfterInsert(insertOffset, insertAmount);

            // 更新表格的偏移量
            updateTableOffsetsAfterInsert(insertOffset, insertAmount);

            // 更新Section的偏移量
            updateSectionOffsetsAtomically(insertOffset, insertAmount, true);

            // 验证偏移量一致性
            validateOffsetConsistency();

            Log.d(TAG, "updateOffsetsAfterInsert: offset update completed successfully");
        } catch (Exception e) {
            Log.e(TAG, "updateOffsetsAfterInsert: error during offset update", e);
            throw new RuntimeException("Failed to update offsets after insert", e);
        }
    }

    /**
     * 原子化更新所有偏移量
     * 统一管理所有偏移量更新操作，避免重复更新和遗漏更新
     * @param changeOffset 变化位置的偏移量
     * @param changeAmount 变化量
     * @param isInsert 是否为插入操作（true=插入，false=删除）
     */
    private void updateOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        if (enableLog) {
            Log.d(TAG, LogMessageBuilder.begin("updateOffsetsAtomically: starting atomic offset update - changeOffset=",
                  ", changeAmount=", changeOffset).append(changeAmount).append(", " +
                  "isInsert=").append(isInsert).toString());
        }

        try {
            // 统一更新所有类型的偏移量
            updateParagraphOffsetsAtomically(changeOffset, changeAmount, isInsert);
            updateLeafElementOffsetsAtomically(changeOffset, changeAmount, isInsert);
            updateTableOffsetsAtomically(changeOffset, changeAmount, isInsert);
            updateSectionOffsetsAtomically(changeOffset, changeAmount, isInsert);

            // 验证偏移量一致性
            validateOffsetConsistency();

            // 对于删除操作，额外执行段落相邻范围检查和修复
            if (!isInsert) {
                repairAdjacentParagraphRanges(changeOffset);
            }

            Log.d(TAG, "updateOffsetsAtomically: atomic offset update completed successfully");

            // 输出删除点前后的偏移量信息（用于调试）
            if (!isInsert && enableLog) {
                dumpOffsetsAroundChangePoint(changeOffset);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateOffsetsAtomically: error during atomic offset update", e);
            throw new RuntimeException("Failed to update offsets atomically", e);
        }
    }

    /**
     * The new end is taken from the last leaf, which relies on leaves being stored in offset
     * order. With no leaves, end collapses to start.
     */
    private void updateParagraphEndOffsetAfterDelete(ParagraphElement para) {
        if (para == null) {
            return;
        }

        int leafCount = getLeafCount(para);
        if (leafCount > 0) {
            DocumentNode lastLeaf = para.getLeaf(leafCount - 1);
            if (lastLeaf != null) {
                long newParaEnd = lastLeaf.getEndOffset();
                if (para.endOffset != newParaEnd) {
                    if (enableLog) {
                        Log.d(TAG, "updateParagraphEndOffsetAfterDelete: updating paragraph end offset from " +
                              para.endOffset + " to " + newParaEnd);
                    }
                    para.endOffset = newParaEnd;
                }
            }
        } else {
            // 段落中没有元素了，设置end为start
            if (para.endOffset != para.startOffset) {
                if (enableLog) {
                    MultiCallback.logAppended(new StringBuilder("updateParagraphEndOffsetAfterDelete: empty paragraph, setting end = start = "),
                            para.startOffset, TAG);
                }
                para.endOffset = para.startOffset;
            }
        }
    }

    /**
     * The three cases are start > insertOffset (shift), start <= insertOffset < end (extend), and
     * end <= insertOffset (unchanged). For paragraphs [0,10] and [10,20], inserting 5 at 10 leaves
     * the first as is and makes the second [10,25]. This matches leaves, where only leaves with
     * start >= 10 move.
     */
    private void updateParagraphOffsetsAfterInsert(long insertOffset, long insertAmount) {
        int paraCount = document.getParagraphCount(0L);
        for (int i = 0; i < paraCount; i++) {
            DocumentNode para = document.getParagraph(i, 0L);
            if (para != null) {
                long oldStart = para.getStartOffset();
                long oldEnd = para.getEndOffset();

                // 新的偏移计算逻辑：
                // 1. 如果段落在插入点之后，移动整个段落
                // 2. 如果插入点在段落范围内，只扩展结束位置
                // 3. 如果段落在插入点之前，不移动
                if (oldStart > insertOffset) {
                    // 段落在插入点之后，移动整个段落
                    para.setStartOffset(oldStart + insertAmount);
                    para.setEndOffset(oldEnd + insertAmount);
                    if (enableLog) {
                        StringBuilder sb = new StringBuilder("updateParagraphOffsetsAfterInsert: para[");
                        sb.append(i);
                        sb.append("] SHIFT BOTH [");
                        sb.append(oldStart);
                        LogAppender.appendValue(oldEnd, ",", "] -> [", sb);
                        ErrorLogger.logLong(sb.append(para.getStartOffset()).append(",").append(para.getEndOffset()).append("] insertOffset="),
                                insertOffset, TAG);
                    }
                } else if (oldEnd > insertOffset) {
                    // 插入点在段落范围内，只扩展结束位置
                    para.setEndOffset(oldEnd + insertAmount);
                    if (enableLog) {
                        StringBuilder sb = new StringBuilder("updateParagraphOffsetsAfterInsert: para[");
                        sb.append(i);
                        sb.append("] EXTEND END [");
                        sb.append(oldStart);
                        LogAppender.appendValue(oldEnd, ",", "] -> [", sb);
                        ErrorLogger.logLong(sb.append(para.getStartOffset()).append(",").append(para.getEndOffset()).append("] insertOffset="),
                                insertOffset, TAG);
                    }
                }
                // 如果 oldEnd <= insertOffset，段落在插入点之前，不需要更新
            }
        }
    }

    /**
     * Any paragraph starting at or after deleteOffset shifts left with all its leaves, including
     * paragraphs that lie inside the deleted range. A paragraph containing deleteOffset keeps its
     * end. Errors are logged and swallowed, unlike the atomic path.
     */
    private void updateParagraphOffsetsAfterRemove(long deleteOffset, long deleteAmount) {
        if (document == null) {
            return;
        }

        try {
            int paraCount = document.getParagraphCount(0L);
            for (int i = 0; i < paraCount; i++) {
                DocumentNode para = document.getParagraph(i, 0L);
                if (para != null) {
                    long oldStart = para.getStartOffset();
                    long oldEnd = para.getEndOffset();

                    if (oldStart >= deleteOffset) {
                        para.setStartOffset(oldStart - deleteAmount);
                        para.setEndOffset(oldEnd - deleteAmount);

                        if (para instanceof ParagraphElement) {
                            updateLeafOffsetsAfterParagraphRemove((ParagraphElement) para, deleteAmount);
                        }

                        if (enableLog) {
                            Log.d(TAG, "updateParagraphOffsetsAfterRemove: updated paragraph " + i +
                                  " from " + oldStart + "-" + oldEnd +
                                  " to " + para.getStartOffset() + "-" + para.getEndOffset());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateParagraphOffsetsAfterRemove: error updating offsets", e);
        }
    }

    /**
     * 原子化更新段落偏移量
     * 统一处理段落偏移量的更新，避免重复更新
     * @param changeOffset 变化位置的偏移量
     * @param changeAmount 变化量
     * @param isInsert 是否为插入操作（true=插入，false=删除）
     */
    private void updateParagraphOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        int paraCount = document.getParagraphCount(0L);

        if (enableLog) {
            Log.d(TAG, LogMessageBuilder.begin("updateParagraphOffsetsAtomically: START - changeOffset=", ", changeAmount=",
                    changeOffset).append(changeAmount)
                    .append(", isInsert=").append(isInsert)
                    .append(", paraCount=").append(paraCount).toString());
        }

        for (int i = 0; i < paraCount; i++) {
            DocumentNode para = document.getParagraph(i, 0L);
            if (para == null) {
                // This warning is logged even when enableLog is false.
                Log.w(TAG, "updateParagraphOffsetsAtomically: paragraph " + i + " is null");
                continue;
            }

            long oldStart = para.getStartOffset();
            long oldEnd = para.getEndOffset();

            if (enableLog) {
                Log.d(TAG, "updateParagraphOffsetsAtomically: [BEFORE] para[" + i + "] offsets: " +
                      oldStart + "-" + oldEnd +
                      " (length=" + (oldEnd - oldStart) + ")");
            }

            // 检查段落是否在表格中 - 如果在表格中，需要更特殊的处理
            boolean isInTable = false;
            // Any failure while reading table attributes is treated as not in a table, and the
            // paragraph is then truncated normally.
            try {
                if (para.getAttribute() != null && AttributeUtil.INSTANCE.hasAttribute(para.getAttribute(), (short) 4107)) {
                    isInTable = AttributeUtil.INSTANCE.getTableLevel(para.getAttribute()) >= 0;
                }
            } catch (Exception e) {
                // 忽略异常，假设不在表格中
            }

            if (isInsert) {
                // 插入操作：只更新changeOffset之后或包含changeOffset的段落
                if (oldStart >= changeOffset) {
                    para.setStartOffset(oldStart + changeAmount);
                    para.setEndOffset(oldEnd + changeAmount);
                } else if (oldEnd > changeOffset) {
                    // 段落包含插入点，扩展结束位置
                    para.setEndOffset(oldEnd + changeAmount);
                }
            } else {
                // 删除操作：
                // changeOffset: 删除区间起点
                // changeAmount: 删除区间长度（字符数）
                // 删除区间为 [changeOffset, changeOffset + changeAmount)
                //
                // 1) 删除区间之后的段落：整体左移 changeAmount
                // 2) 删除区间内或与删除区间相交的段落：只截断结束位置（end），不改变 start
                long cutEndByDelete = changeOffset + changeAmount;

                if (oldStart >= cutEndByDelete) {
                    // 段落在删除区间之后，整体左移
                    para.setStartOffset(oldStart - changeAmount);
                    para.setEndOffset(oldEnd - changeAmount);
                } else if (oldEnd > changeOffset) {
                    // 段落与删除区间相交（或包含在内），只截断结束位置
                    if (isInTable && oldStart <= changeOffset && changeOffset < oldEnd) {
                        // 表格段落不更新偏移量，保留单元格边界，以便撤销时能定位原单元格
                        if (enableLog) {
                            Log.w(TAG, "updateParagraphOffsetsAtomically: para[" + i + "] is in table, NOT updating offsets");
                            Log.w(TAG, "  Preserving table cell boundary: [" + oldStart + "," + oldEnd + "]");
                            Log.w(TAG, "  This ensures undo operation can correctly locate the original cell position");
                        }
                    } else {
                        // 对于非表格段落，正常更新偏移量
                        long newEnd = oldEnd - changeAmount;
                        // The clamp keeps every truncated paragraph at least one offset long, so
                        // end is never at or before start.
                        if (newEnd <= oldStart) {
                            // 防止产生负数或start==end的段落
                            long correctedNewEnd = oldStart + 1;
                            if (enableLog) {
                                StringBuilder sb = new StringBuilder("updateParagraphOffsetsAtomically: preventing invalid end offset - paraIndex=");
                                sb.append(i);
                                sb.append(", original end=");
                                sb.append(oldEnd);
                                LogAppender.appendValue(newEnd, ", would be ", ", corrected to ", sb);
                                ErrorLogger.logLong(sb, correctedNewEnd, TAG);
                            }
                            newEnd = correctedNewEnd;
                        }
                        para.setEndOffset(newEnd);
                        if (enableLog) {
                            StringBuilder sb = LogFormatter.formatParagraph(i, "updateParagraphOffsetsAtomically: [AFTER] para[", "] offsets: ");
                            sb.append(para.getStartOffset()).append("-").append(para.getEndOffset())
                            .append(" (length=").append(para.getEndOffset() - para.getStartOffset()).append(")");
                            Log.d(TAG, sb.toString());
                        }
                    }
                }
                // 段落完全位于删除区间之前 (oldEnd <= changeOffset) 则不更新
            }
        }
    }

    /**
     * 更新Section偏移量 - 插入版本
     */
    private void updateSectionOffsetsAfterInsert(long insertOffset, long insertAmount) {
        try {
            DocumentNode section = document.getSection(0L);
            if (section != null) {
                // 只有当insertOffset在section范围内时才更新section的结束偏移量
                long sectionStart = section.getStartOffset();
                long sectionEnd = section.getEndOffset();

                // 检查insertOffset是否在section范围内
                if (insertOffset >= sectionStart && insertOffset < sectionEnd) {
                    long newSectionEnd = insertAmount + sectionEnd;
                    section.setEndOffset(newSectionEnd);
                    if (enableLog) {
                        Log.d(TAG, "updateSectionOffsetsAfterInsert: updated section end offset from " +
                              sectionEnd + " to " + newSectionEnd +
                              " (insertOffset=" + insertOffset + ", sectionEnd=" + sectionEnd + ")");
                    }
                } else {
                    if (enableLog) {
                        Log.d(TAG, "updateSectionOffsetsAfterInsert: skipped update - insertOffset=" +
                              insertOffset + " not in section range [" + sectionStart + ", " + sectionEnd + "]");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateSectionOffsetsAfterInsert: error updating section offsets", e);
        }
    }

    /**
     * 原子化更新Section偏移量
     * 统一处理section偏移量的更新，避免重复更新
     * @param changeOffset 变化位置的偏移量
     * @param changeAmount 变化量
     * @param isInsert 是否为插入操作（true=插入，false=删除）
     */
    private void updateSectionOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        try {
            DocumentNode section = document.getSection(0L);
            if (section != null) {
                long sectionStart = section.getStartOffset();
                long sectionEnd = section.getEndOffset();

                if (isInsert) {
                    // 检查changeOffset是否在section范围内（包括边界）
                    if (changeOffset >= sectionStart && changeOffset <= sectionEnd) {
                        // 插入操作：更新section的结束偏移量
                        long newSectionEnd = sectionEnd + changeAmount;
                        section.setEndOffset(newSectionEnd);
                        if (enableLog) {
                            Log.d(TAG, "updateSectionOffsetsAtomically: insert - updated section end offset from " +
                                    sectionEnd + " to " + newSectionEnd +
                                    " (changeOffset=" + changeOffset + ", changeAmount=" + changeAmount + ")");
                        }
                    } else {
                        if (enableLog) {
                            // 更详细的日志，包括为什么跳过
                            Log.w(TAG, "updateSectionOffsetsAtomically: insert SKIPPED - changeOffset=" +
                                    changeOffset + " is outside section range [" + sectionStart + ", " + sectionEnd + "]");
                        }
                    }
                } else {
                    // 删除操作：更新section的结束偏移量
                    if (changeOffset >= sectionStart && changeOffset < sectionEnd) {
                        long newSectionEnd = sectionEnd - changeAmount;
                        section.setEndOffset(Math.max(sectionStart, newSectionEnd));
                        if (enableLog) {
                            Log.d(TAG, "updateSectionOffsetsAtomically: delete - updated section end offset from " +
                                    sectionEnd + " to " + Math.max(sectionStart, newSectionEnd));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateSectionOffsetsAtomically: error updating section offsets", e);
        }
    }

    /**
     * 更新表格行及其单元格（StyleSpan）的偏移。
     *
     * <p>
     * 遍历表格的所有行的所有单元格，按插入或删除调整位于 changeOffset 之后或跨越它的偏移。
     * </p>
     *
     * @param table  要更新的表格元素
     * @param changeOffset  偏移变化的起始位置
     * @param changeAmount  偏移变化的量
     * @param isInsert  true 表示插入，false 表示删除
     */
    private void updateTableInternalElementOffsets(TableElement table, long changeOffset, long changeAmount, boolean isInsert) {
        try {
            ElementList rows = table.rows;
            // A table with no row list is left as it is. Only children that are TableRow are
            // adjusted, and inside them only StyleSpan2 cells.
            if (rows == null) return;

            for (int i = 0; i < rows.size; i++) {
                DocumentNode row = rows.get(i);
                if (row instanceof TableRow) {
                    TableRow tableRow = (TableRow) row;
                    long rowStart = tableRow.startOffset;
                    long rowEnd = tableRow.endOffset;

                    // 处理行本身的偏移更新
                    if (isInsert) {
                        // Insert rule: a row that starts strictly after changeOffset moves whole.
                        // A row that starts at or before it only grows if it ends after it. For
                        // example, inserting 5 at 10 turns row [12,20] into [17,25] and row
                        // [10,20] into [10,25]. Row [5,10] is unchanged.
                        if (rowStart > changeOffset) {
                            // 行在插入位置之后，更新行偏移
                            tableRow.startOffset = rowStart + changeAmount;
                            tableRow.endOffset = rowEnd + changeAmount;
                        } else if (rowEnd > changeOffset) {
                            // 行跨越插入位置，更新行结束偏移
                            tableRow.endOffset = rowEnd + changeAmount;
                        }
                    } else {
                        // Delete rule: the removed range is [changeOffset, changeOffset +
                        // changeAmount). A row starting at or after its end moves back by
                        // changeAmount. For example, deleting 5 at 10 turns [15,30] into [10,25].
                        if (rowStart >= changeOffset + changeAmount) {
                            // 行完全在删除范围之后，更新行偏移
                            tableRow.startOffset = rowStart - changeAmount;
                            tableRow.endOffset = rowEnd - changeAmount;
                        } else if (rowEnd > changeOffset) {
                            // 行跨越删除位置，调整行偏移
                            if (rowStart >= changeOffset) {
                                // A row starting inside the deleted range is clamped to start at
                                // changeOffset. A row that starts before the range keeps its
                                // start.
                                tableRow.startOffset = changeOffset;
                            }
                            if (rowEnd <= changeOffset + changeAmount) {
                                // A row ending inside the deleted range is cut back to
                                // changeOffset. A row wholly inside the range becomes empty and is
                                // not removed. For example, deleting 5 at 10 turns [12,14] into
                                // [10,10], [8,12] into [8,10] and [8,20] into [8,15].
                                tableRow.endOffset = changeOffset;
                            } else {
                                tableRow.endOffset = rowEnd - changeAmount;
                            }
                        }
                    }

                    // 处理行内单元格的偏移更新
                    for (int j = 0; j < tableRow.cells.size; j++) {
                        DocumentNode cell = tableRow.cells.get(j);
                        if (cell instanceof StyleSpan2) {
                            StyleSpan2 styleSpan = (StyleSpan2) cell;
                            long cellStart = styleSpan.startOffset;
                            long cellEnd = styleSpan.endOffset;

                            if (isInsert) {
                                // Cells follow the same insert rule as rows. A cell that starts
                                // exactly at changeOffset keeps its start and only its end grows.
                                if (cellStart > changeOffset) {
                                    styleSpan.startOffset = cellStart + changeAmount;
                                    styleSpan.endOffset = cellEnd + changeAmount;
                                    if (enableLog) {
                                        android.util.Log.w("TextEditManager", "updateTableInternalElementOffsets: cell SHIFT BOTH [" + cellStart + "," + cellEnd + "] -> [" + styleSpan.startOffset + "," + styleSpan.endOffset + "] changeOffset=" + changeOffset);
                                    }
                                } else if (cellEnd > changeOffset) {
                                    styleSpan.endOffset = cellEnd + changeAmount;
                                    if (enableLog) {
                                        android.util.Log.w("TextEditManager", "updateTableInternalElementOffsets: cell EXTEND END [" + cellStart + "," + cellEnd + "] -> [" + styleSpan.startOffset + "," + styleSpan.endOffset + "] changeOffset=" + changeOffset);
                                    }
                                } else {
                                    if (enableLog) {
                                        android.util.Log.w("TextEditManager", "updateTableInternalElementOffsets: cell UNCHANGED [" + cellStart + "," + cellEnd + "] changeOffset=" + changeOffset);
                                    }
                                }
                            } else {
                                // Cells follow the same delete rule as rows, including the
                                // clamping to changeOffset and empty cells being kept.
                                if (cellStart >= changeOffset + changeAmount) {
                                    styleSpan.startOffset = cellStart - changeAmount;
                                    styleSpan.endOffset = cellEnd - changeAmount;
                                } else if (cellEnd > changeOffset) {
                                    if (cellStart >= changeOffset) {
                                        styleSpan.startOffset = changeOffset;
                                    }
                                    if (cellEnd <= changeOffset + changeAmount) {
                                        styleSpan.endOffset = changeOffset;
                                    } else {
                                        styleSpan.endOffset = cellEnd - changeAmount;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (enableLog) {
                android.util.Log.d("TextEditManager", "updateTableInternalElementOffsets: updated " + rows.size + " rows and their cells");
            }
        } catch (Exception e) {
            android.util.Log.e("TextEditManager", "updateTableInternalElementOffsets: error updating table internal elements", e);
        }
    }

    /**
     * 插入后更新所有表格的偏移。
     */
    private void updateTableOffsetsAfterInsert(long insertOffset, long insertAmount) {
        try {
            // The tables are fetched once, and each table's start and end are compared before any
            // change is made to it.
            ElementList tables = this.document.getTables(0L);
            if (tables == null || tables.size == 0) {
                return;
            }

            if (enableLog) {
                android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: checking " + tables.size + " tables, insertOffset=" + insertOffset + ", insertAmount=" + insertAmount);
            }

            for (int i = 0; i < tables.size; i++) {
                DocumentNode tableElement = tables.get(i);
                if (tableElement != null) {
                    long startOffset = tableElement.getStartOffset();
                    long endOffset = tableElement.getEndOffset();

                    // Unlike rows and cells, a table is also extended when it ends exactly at the
                    // insert offset. For example, inserting 3 at 20 turns table [10,20] into
                    // [10,23].
                    if (startOffset > insertOffset) {
                        // 表格在插入位置之后，整体后移
                        long newStart = startOffset + insertAmount;
                        tableElement.setStartOffset(newStart);
                        long newEnd = endOffset + insertAmount;
                        tableElement.setEndOffset(newEnd);
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: updated table " + i + " (after insert) - range: " + startOffset + "-" + endOffset + " -> " + newStart + "-" + newEnd);
                        }
                    } else if (endOffset >= insertOffset) {
                        // 表格包含插入位置，更新结束偏移
                        long newEnd = endOffset + insertAmount;
                        tableElement.setEndOffset(newEnd);
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: updated table " + i + " (contains insert) - endOffset: " + endOffset + " -> " + newEnd);
                        }

                        // 用表格范围内带 4107 标记的段落的最大结束位置修正 endOffset
                        int paraCount = this.document.getParagraphCount(0L);
                        long realEnd = startOffset;
                        for (int j = 0; j < paraCount; j++) {
                            DocumentNode para = this.document.getParagraph(j, 0L);
                            if (para != null && para.getAttribute() != null) {
                                AttributeUtil.INSTANCE.getClass();
                                if (AttributeUtil.hasAttribute(para.getAttribute(), (short) 4107)
                                        && para.getStartOffset() >= startOffset && para.getStartOffset() < tableElement.getEndOffset()
                                        && para.getEndOffset() > realEnd) {
                                    realEnd = para.getEndOffset();
                                }
                            }
                        }
                        // The comparison uses the end already moved by insertAmount, so the
                        // correction applies only when a flagged paragraph reaches past it.
                        if (realEnd > tableElement.getEndOffset()) {
                            if (enableLog) {
                                android.util.Log.w("TextEditManager", "updateTableOffsetsAfterInsert: table " + i + " endOffset correction: " + tableElement.getEndOffset() + " -> " + realEnd);
                            }
                            tableElement.setEndOffset(realEnd);
                        }
                    }

                    // 更新表格内部元素的偏移
                    if (tableElement instanceof TableElement) {
                        TableElement table = (TableElement) tableElement;
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: table " + i + " has " + (table.rows != null ? table.rows.size : 0) + " rows, table range=[" + tableElement.getStartOffset() + "," + tableElement.getEndOffset() + "]");
                        }
                        // Rows and cells are adjusted after the table range, and with the original
                        // insertOffset, not with the corrected end.
                        updateTableInternalElementOffsets(table, insertOffset, insertAmount, true);
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAfterInsert: completed updating internal elements for table " + i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("TextEditManager", "updateTableOffsetsAfterInsert: error updating table offsets", e);
        }
    }

    /**
     * 原子性地更新所有表格偏移。
     */
    private void updateTableOffsetsAtomically(long changeOffset, long changeAmount, boolean isInsert) {
        // This follows the same rules as the insert path and the delete rules used for rows. It
        // has no paragraph-based end correction. Any exception stops the remaining tables, and
        // tables already updated keep their changes.
        try {
            // 在函数开始时获取一次表格列表引用
            ElementList tables = this.document.getTables(0L);
            if (tables == null || tables.size == 0) {
                return;
            }

            if (enableLog) {
                android.util.Log.d("TextEditManager", "updateTableOffsetsAtomically: processing " + tables.size + " tables, changeOffset=" + changeOffset + ", changeAmount=" + changeAmount + ", isInsert=" + isInsert);
            }

            // 遍历所有表格，更新其开始和结束偏移
            for (int i = 0; i < tables.size; i++) {
                DocumentNode tableElement = tables.get(i);
                if (tableElement != null) {
                    long startOffset = tableElement.getStartOffset();
                    long endOffset = tableElement.getEndOffset();

                    if (enableLog) {
                        android.util.Log.d("TextEditManager", "updateTableOffsetsAtomically: table " + i + " before update - range=[" + startOffset + "," + endOffset + "]");
                    }

                    // A table ending exactly at changeOffset is extended here as well, while a row
                    // with the same range is not.
                    if (isInsert) {
                        // 插入操作：更新在插入位置后的表格偏移
                        if (startOffset > changeOffset) {
                            // 表格在插入位置之后，完全移动
                            tableElement.setStartOffset(startOffset + changeAmount);
                            tableElement.setEndOffset(endOffset + changeAmount);
                        } else if (endOffset >= changeOffset) {
                            // 表格包含插入位置，更新结束偏移
                            tableElement.setEndOffset(endOffset + changeAmount);
                        }
                    } else {
                        // 删除操作：更新在删除范围后的表格偏移
                        if (startOffset >= changeOffset + changeAmount) {
                            // 表格完全在删除范围之后，移动偏移
                            tableElement.setStartOffset(startOffset - changeAmount);
                            tableElement.setEndOffset(endOffset - changeAmount);
                        } else if (endOffset > changeOffset) {
                            // 表格跨越删除范围，需要调整偏移
                            if (startOffset >= changeOffset) {
                                tableElement.setStartOffset(changeOffset);
                            }
                            // For example, deleting 5 at 10 turns table [8,12] into [8,10],
                            // [12,14] into [10,10] and [8,20] into [8,15].
                            if (endOffset <= changeOffset + changeAmount) {
                                tableElement.setEndOffset(changeOffset);
                            } else {
                                tableElement.setEndOffset(endOffset - changeAmount);
                            }
                        }
                    }

                    if (enableLog) {
                        android.util.Log.d("TextEditManager", "updateTableOffsetsAtomically: updated table " + i + " - range: " + startOffset + "-" + endOffset + " -> " + tableElement.getStartOffset() + "-" + tableElement.getEndOffset());
                    }

                    // 在更新表格偏移之后立即更新表格内部元素（StyleSpan）的偏移
                    if (tableElement instanceof TableElement) {
                        TableElement table = (TableElement) tableElement;
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "updateTableOffsetsAtomically: table " + i + " has " + (table.rows != null ? table.rows.size : 0) + " rows");
                        }
                        updateTableInternalElementOffsets(table, changeOffset, changeAmount, isInsert);
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("TextEditManager", "updateTableOffsetsAtomically: error updating table offsets", e);
        }
    }

    /**
     * 更新撤销/重做状态并通知监听器。
     */
    private void updateUndoRedoState() {
        try {
            // With no bridge, CursorState keeps its previous undo and redo flags.
            if (wordEditBridge == null) {
                return;
            }

            boolean newCanUndo = wordEditBridge.canUndo();
            boolean newCanRedo = wordEditBridge.canRedo();

            CursorState editState = CursorState.getInstance();
            boolean currentCanUndo = editState.canUndo;
            boolean currentCanRedo = editState.canRedo;

            // 如果状态发生变化，更新EditStateManager
            if (currentCanUndo != newCanUndo || currentCanRedo != newCanRedo) {
                editState.canUndo = newCanUndo;
                editState.canRedo = newCanRedo;

                for (AdChoices observer : editState.observers) {
                    try {
                        observer.getClass();
                    } catch (Exception e) {
                        Log.e("EditStateManager", "Error notifying undo/redo state change to observer", e);
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("TextEditManager", "updateUndoRedoState: error updating undo/redo state", e);
        }
    }

    /**
     * 校验删除范围是否合法。
     *
     * @param start 起始偏移
     * @param end   结束偏移（不含）
     * @return 删除范围有效返回 <code>true</code>
     */
    private boolean validateDeleteRange(long start, long end) {
        // end is exclusive. An empty range (start == end) is rejected. end == document length is
        // accepted, so the last character can be deleted.
        if (start < 0 || end < 0) {
            Log.e("TextEditManager", "validateDeleteRange: negative offset - start=" + start + ", end=" + end);
            return false;
        }
        if (start >= end) {
            Log.e("TextEditManager", "validateDeleteRange: start >= end - start=" + start + ", end=" + end);
            return false;
        }
        long docLength = this.document.getLength();
        if (end > docLength) {
            Log.e("TextEditManager", "validateDeleteRange: end offset exceeds document length - end=" + end + ", docLength=" + docLength);
            return false;
        }

        // 语义日志：记录删除上下文
        if (enableLog) {
            try {
                Log.w("TextEditManager", "validateDeleteRange: ===== CONTEXT VALIDATION =====");

                // 语义日志：获取删除范围前面的文本，帮助发现范围偏差
                if (start > 0) {
                    // The window is clamped to the document start. For example, start = 4 gives
                    // the range [0,4].
                    long contextStart = Math.max(0, start - 10); // 往前看10个字符
                    String beforeText = getTextInRange(contextStart, start);
                    Log.w("TextEditManager", "validateDeleteRange: text BEFORE delete range (offset " + contextStart + " to " +  start
                            + "): '" + beforeText.replace("\n", "\\n") + "'");

                    // 如果删除范围开始在单词中间，警告
                    if ( start > 0 && beforeText.length() > 0) {
                        char lastCharBefore = beforeText.charAt(beforeText.length() - 1);
                        if (lastCharBefore != '\n' && lastCharBefore != ' ') {
                            Log.w("TextEditManager", "validateDeleteRange:  WARNING - delete starts mid-word/character!");
                            Log.w("TextEditManager", "validateDeleteRange:  Last char before delete: '" + lastCharBefore
                                    + "' (U+" + Integer.toHexString(lastCharBefore) + ")");
                            Log.w("TextEditManager", "validateDeleteRange:  This might indicate incorrect selection range!");
                        }
                    }
                } else {
                    Log.w("TextEditManager", "validateDeleteRange: delete starts at document beginning (offset 0)");
                }

                // 语义日志：获取删除范围后面的文本作为对比
                if (end < docLength) {
                    // The window is clamped to the document length. For example, end = 95 with
                    // length 100 gives the range [95,100].
                    long contextEnd = Math.min(docLength, end + 10); // 往后看10个字符
                    String afterText = getTextInRange(end, contextEnd);
                    Log.w("TextEditManager", "validateDeleteRange: text AFTER delete range (offset " + end + " to " + contextEnd
                            + "): '" + afterText.replace("\n", "\\n") + "'");
                } else {
                    Log.w("TextEditManager", "validateDeleteRange: delete ends at document end");
                }

                Log.w("TextEditManager", "validateDeleteRange: ===== END CONTEXT =====");
            } catch (Exception e) {
                Log.w("TextEditManager", "validateDeleteRange: failed to log context", e);
            }
        }

        return true;
    }

    /**
     * 校验指定区域附近的文档一致性。
     *
     * <p>
     * 检查 offset 所在段落及其前后相邻段落的 Leaf 偏移。
     * </p>
     *
     * @param offset 修改位置
     * @return 一致性良好返回 <code>true</code>
     */
    private boolean validateDocumentConsistencyAround(long offset) {
        // A null document and any thrown error both count as consistent, so false only ever means
        // a bad leaf was actually found.
        if (this.document == null) {
            return true;
        }

        try {
            // 获取该偏移处的段落
            DocumentNode node = this.document.getParagraph(offset);
            // When the node at offset is not a Paragraph, nothing is checked and the result is
            // true.
            if (node instanceof ParagraphElement) {
                ParagraphElement para = (ParagraphElement) node;

                // 验证段落内 Leaf 偏移一致性
                if (!validateLeafOffsetsInParagraph(para, para.startOffset, para.endOffset)) {
                    return false;
                }

                // 同时检查前一个和后一个段落
                long prevOffset = para.startOffset - 1;
                if (prevOffset >= 0) {
                    DocumentNode prevNode = this.document.getParagraph(prevOffset);
                    if (prevNode instanceof ParagraphElement) {
                        ParagraphElement prevPara = (ParagraphElement) prevNode;
                        if (prevNode != para) {
                            if (!validateLeafOffsetsInParagraph(prevPara, prevPara.startOffset, prevPara.endOffset)) {
                                return false;
                            }
                        }
                    }
                }

                // 检查段落后的下一个段落
                long nextOffset = para.endOffset + 1;
                if (nextOffset < this.document.getLength()) {
                    DocumentNode nextNode = this.document.getParagraph(nextOffset);
                    if (nextNode instanceof ParagraphElement) {
                        ParagraphElement nextPara = (ParagraphElement) nextNode;
                        if (nextNode != para) {
                            if (!validateLeafOffsetsInParagraph(nextPara, nextPara.startOffset, nextPara.endOffset)) {
                                return false;
                            }
                        }
                    }
                }
            }

            return true;
        } catch (Throwable t) {
            // 出错时视为一致
            if (enableLog) {
                Log.w("TextEditManager", "validateDocumentConsistencyAround: error, treat as consistent", t);
            }
            return true;
        }
    }

    /**
     * 校验插入位置是否有效。
     *
     * <p>语义说明：</p>
     * <ul>
     *   <li>offset < 0 → 无效</li>
     *   <li>offset > 文档长度 → 无效</li>
     *   <li>offset == 文档长度（文档末尾/空行）→ 有效</li>
     *   <li>offset 在已有段落内 → 有效</li>
     * </ul>
     */
    private boolean validateInsertPosition(long offset) {
        // 基础边界检查
        if (offset < 0) {
            // Only a negative offset or an offset past the document end returns false.
            Log.w("TextEditManager", "validateInsertPosition: offset < 0 - offset=" + offset);
            return false;
        }

        try {
            long documentLength = this.document.getLength();
            int paraCount = this.document.getParagraphCount(0L);

            if (enableLog) {
                Log.d("TextEditManager", "validateInsertPosition: checking offset=" + offset
                    + ", documentLength=" + documentLength + ", paraCount=" + paraCount);
            }

            // 情况1：文档为空，任何位置都允许插入
            if (documentLength <= 0) {
                Log.d("TextEditManager", "validateInsertPosition: document is empty, allowing insert at offset=" + offset);
                return true;
            }

            // 情况2：offset 超出文档末尾，无效
            if (offset > documentLength) {
                Log.w("TextEditManager", "validateInsertPosition: offset > documentLength - offset=" + offset
                    + ", documentLength=" + documentLength);
                return false;
            }

            // 情况3：offset 在文档末尾（空行），允许插入
            if (offset == documentLength) {
                Log.d("TextEditManager", "validateInsertPosition: allowing insert at document end (empty line)");
                return true;
            }

            // 情况4：offset 在已有段落内，允许插入
            // 尝试获取该位置的Leaf节点来验证
            DocumentNode leaf = this.document.getLeaf(offset);
            // Whether or not the leaf is an empty-line leaf, the result is true; this branch only
            // changes the log message.
            if (leaf != null) {
                // 检查这是否是一个空行的Leaf
                if (isEmptyLineLeaf(leaf)) {
                    Log.d("TextEditManager", "validateInsertPosition: allowing insert in empty line at offset=" + offset);
                    return true;
                }
            }

            // 其他情况：允许插入
            Log.d("TextEditManager", "validateInsertPosition: position is valid - offset=" + offset);
            return true;

        } catch (Exception e) {
            // If the document cannot be read, the insert is allowed rather than blocked.
            Log.e("TextEditManager", "validateInsertPosition: error getting document length", e);
            // 无法验证时，允许插入
            return true;
        }
    }

    /**
     * 验证段落内所有 Leaf 的偏移一致性。
     *
     * <p>语义检查：确保每个Leaf的start < end，且所有Leaf的范围都在段落的 [start, end] 范围内。</p>
     *
     * @param paragraph 待检查段落
     * @param paraStart 段落开始偏移
     * @param paraEnd 段落结束偏移
     * @return 一致性良好返回 <code>true</code>
     */
    private boolean validateLeafOffsetsInParagraph(ParagraphElement paragraph, long paraStart, long paraEnd) {
        // Null leaves are skipped. The first leaf that is empty, inverted, or outside [paraStart,
        // paraEnd] makes the check fail, and the leaves after it are not examined. getLeafCount is
        // evaluated again on every iteration.
        for (int i = 0; i < getLeafCount(paragraph); i++) {
            DocumentNode leaf = paragraph.getLeaf(i);
            if (leaf == null) continue;

            long leafStart = leaf.getStartOffset();
            long leafEnd = leaf.getEndOffset();

            // 检查1：Leaf 范围的合理性
            // leafStart 应该 >= paraStart，leafEnd 应该 <= paraEnd，leafStart < leafEnd
            if (leafStart < paraStart || leafEnd > paraEnd || leafStart >= leafEnd) {
                if (enableLog) {
                    Log.w("TextEditManager", "validateLeafOffsetsInParagraph: invalid leaf offsets - "
                            + "leafIndex=" + i
                            + ", start=" + leafStart + ", end=" + leafEnd
                            + ", paraStart=" + paraStart + ", paraEnd=" + paraEnd);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * 校验文档偏移一致性。
     */
    private void validateOffsetConsistency() {
        validateDocumentConsistency();
    }

    /**
     * 调整待执行操作的偏移。
     * 当前不做调整（改用 Scheme D 动态定位），仅检查 control 与 wordEditBridge。
     */
    @Override
    public void adjustPendingOperationsOffset(long changeOffset, long changeAmount, boolean isAddOperation) {
        // No offsets are changed on any path. The parameters are only logged, and the null checks
        // below only add warnings.
        if (enableLog) {
            Log.d("TextEditManager", "adjustPendingOperationsOffset: DISABLED for Scheme D");
            Log.d("TextEditManager", "  (changeOffset=" + changeOffset + ", changeAmount=" + changeAmount + ", isInsert=" + isAddOperation + ")");
            Log.d("TextEditManager", "  Using content anchors and deletedText for dynamic location instead");
        }

        if (this.control == null) {
            Log.w("TextEditManager", "adjustPendingOperationsOffset: control is null");
            return;
        }

        try {
            WordEditBridge bridge = this.wordEditBridge;
            if (bridge == null) {
                Log.w("TextEditManager", "adjustPendingOperationsOffset: wordEditBridge is null");
                return;
            }

            if (enableLog) {
                Log.d("TextEditManager", "adjustPendingOperationsOffset: SKIPPED (using Scheme D dynamic location)");
            }

        } catch (Exception e) {
            Log.e("TextEditManager", "adjustPendingOperationsOffset FAILED: " + e.getMessage(), e);
        }
    }

    /**
     * 在文档末尾追加文本。
     */
    public void appendText(String text, Attribute2 attr) {
        if (enableLog) {
            android.util.Log.d("TextEditManager", "appendText text = " + text);
        }
        // The text goes in at offset == document length, which validateInsertPosition accepts as
        // the document end.
        long offset = this.document.getLength();

        insertText(text, offset, attr, 0);
    }

    /**
     * 设置或取消指定范围的加粗。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param isBold 是否加粗
     * @return 操作是否成功
     */
    public boolean applyBoldInRange(long startOffset, long endOffset, boolean isBold) {
        return applyBoldInRange(startOffset, endOffset, isBold, true);
    }

    /**
     * 设置选中文字的颜色。
     * @param fontColor 目标颜色
     */
    public boolean applyFontColorInRange(long startOffset, long endOffset, int fontColor) {
        return applyFontColorInRange(startOffset, endOffset, fontColor, true);
    }

    /**
     * 设置选中文字的字体。
     * @param fontIndex 目标字体索引
     */
    public boolean applyFontNameInRange(long startOffset, long endOffset, int fontIndex) {
        return applyFontNameInRange(startOffset, endOffset, fontIndex, true);
    }

    /**
     * 设置选中文字的字体大小。
     * @param fontSize 目标字体大小
     */
    @Override
    public boolean applyFontSizeInRange(long startOffset, long endOffset, float fontSize) {
        return applyFontSizeInRange(startOffset, endOffset, fontSize, true);
    }

    /**
     * 设置或取消指定范围的高亮颜色。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param highlightColor 高亮颜色
     * @return 操作是否成功
     */
    public boolean applyHighlightColorInRange(long startOffset, long endOffset, int highlightColor) {
        return applyHighlightColorInRange(startOffset, endOffset, highlightColor, true);
    }

    /**
     * 设置或取消指定范围的斜体。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param isItalic 是否斜体
     * @return 操作是否成功
     */
    public boolean applyItalicInRange(long startOffset, long endOffset, boolean isItalic) {
        return applyItalicInRange(startOffset, endOffset, isItalic, true);
    }

    /**
     * 设置或取消指定范围的删除线。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param isStrikeThrough 是否删除线
     * @return 操作是否成功
     */
    public boolean applyStrikeThroughInRange(long startOffset, long endOffset, boolean isStrikeThrough) {
        return applyStrikeThroughInRange(startOffset, endOffset, isStrikeThrough, true);
    }

    /**
     * 设置或取消指定范围的下划线。
     *
     * @param startOffset 起始偏移
     * @param endOffset 结束偏移
     * @param isUnderline 是否下划线
     * @return 操作是否成功
     */
    public boolean applyUnderlineInRange(long startOffset, long endOffset, boolean isUnderline) {
        return applyUnderlineInRange(startOffset, endOffset, isUnderline, true);
    }

    /**
     * Attribute keys follow createFormattedCharAttr: 3 is the color, and 4 and 5 take 1 or 0 for
     * bold and italic. The defaults are 12.0f, opaque black, font index 0 and no underline.
     */
    public Attribute2 createDefaultCharAttr() {
        Attribute2 attr = new Attribute2();
        AttributeUtil.INSTANCE.getClass();
        AttributeUtil.setFontSize(attr, 12.0f);

        // 文字颜色为黑色（ARGB）
        int textColor = 0xFF000000;

        // 0xFF000000 has alpha FF, so the text is fully opaque, and the RGB part is 0.
        attr.setAttribute((short) 3, textColor);

        attr.setAttribute((short) 4, 0); // 取消粗体
        attr.setAttribute((short) 5, 0); // 取消斜体

        AttributeUtil.setFontIndex(attr, 0);
        AttributeUtil.setUnderline(attr, false);
        return attr;
    }

    /**
     * Unlike createDefaultCharAttr, this sets neither the font index nor underline.
     */
    public Attribute2 createFormattedCharAttr(float fontSize, int color, boolean isBold, boolean isItalic) {
        Attribute2 attr = new Attribute2();
        AttributeUtil.INSTANCE.getClass();
        AttributeUtil.setFontSize(attr, fontSize);
        attr.setAttribute((short) 3, color);
        attr.setAttribute((short) 4, isBold ? 1 : 0);
        attr.setAttribute((short) 5, isItalic ? 1 : 0);
        return attr;
    }

    /**
     * 创建叶子元素。
     *
     * @param text     文本内容
     * @param start    起始偏移
     * @param end      结束偏移
     * @param attr     样式属性
     * @return 构建好的叶子
     *
     * <p>当 pendingSpecialLeafType 为 1 时，创建 SpecialLeaf 而不是普通 TextLeaf。</p>
     *
     * @see #insertText(String, long, Attribute2, long)
     */
    public TextLeaf createLeafElement(String text, long start, long end, Attribute2 attr) {
        // 检查是否需要创建特殊 Leaf
        TextLeaf leaf;
        // The type is per thread and is not cleared here, so the value stays in effect for every
        // later call on the same thread until something resets it.
        Short pendingSpecialLeaf = this.pendingSpecialLeafType.get();

        // Only the value 1 selects SpecialLeaf. Null or any other value gives a plain TextLeaf.
        if (pendingSpecialLeaf != null && pendingSpecialLeaf.shortValue() == 1) {
            // 创建 SpecialLeaf
            leaf = new SpecialLeaf(text);
        } else {
            // 创建普通 TextLeaf
            leaf = new TextLeaf(text);
        }

        leaf.startOffset = start;
        leaf.endOffset = end;
        // The leaf stores the result of safeCloneAttribute, not attr itself. effectiveAttr is
        // logged separately because it may be null.
        Attribute2 effectiveAttr = leaf.attribute = safeCloneAttribute(attr);

        if (this.enableLog) {
            String leafClassName = leaf.getClass().getSimpleName();
            android.util.Log.d("TextEditManager", "createLeafElement: created leaf cls=" + leafClassName
                    + " text='" + text + "', offset=[" + start + "," + end + "], attr=" + (attr != null ? "provided" : "null")
                    + ", effectiveAttr=" + (effectiveAttr != null ? "set" : "null")
                    + ", pendingSpecialLeafType=" + pendingSpecialLeaf);
        }

        return leaf;
    }

    /**
     * Deletes the range [start, end), with end exclusive. Returns false when disposed, when there
     * is no document, when the range is empty or reversed, when a single-character delete hits the
     * shape guard, or on any failure. Returns true only after the model, offsets, consistency,
     * layout, cursor and undo state are all updated.
     */
    @Override
    public boolean deleteText(long start, long end) {
        if (isDisposed) {
            Log.w(TAG, "deleteText: already disposed, ignoring");
            return false;
        }

        if (document == null) {
            Log.e(TAG, "deleteText: document is null");
            return false;
        }

        // Rejects empty ranges such as (5,5) and reversed ones such as (8,5).
        if (start >= end) {
            ErrorLogger.logError(LogMessageBuilder.build("deleteText: invalid parameters - start=", ", end=", start),
                                 end, TAG);
            return false;
        }

        // Only one deletion on this manager runs at a time. The checks above run before the lock
        // is taken.
        synchronized (editLock) {
        // 操作中フラグ（後処理で false になる）
        AtomicBoolean unlocked = new AtomicBoolean(true);
        // Example: start=10, end=13 gives 3 characters.
        long deleteLength = end - start;

        // 文档状态快照，用于回滚（在 try 块外部声明，以便在 catch 块中访问）
        DocumentState beforeDeleteState = null;

        try {
            if (enableLog) {
                Log.d(TAG, "deleteText: starting atomic delete operation - start="
                           + start + ", end=" + end);
            }

            // Diagnostics only. Any exception inside is caught, so logging never aborts the
            // delete.
            if (enableLog) {
                try {
                    // 诊断：输出要删除的文本内容
                    String textToDelete = getTextInRange(start, end);
                    Log.d(TAG, "deleteText: ===== DELETE RANGE DIAGNOSTIC =====");
                    Log.d(TAG, "deleteText: range=[" + start + ", " + end + "], length=" + deleteLength);
                    Log.d(TAG, "deleteText: text content (first 100 chars): '"

                               + (textToDelete.length() > 100 ? textToDelete.substring(0, 100) + "..." : textToDelete) + "'");
                    if (textToDelete.length() > 0) {
                        char firstChar = textToDelete.charAt(0);
                        char lastChar = textToDelete.charAt(textToDelete.length() - 1);
                        Log.d(TAG, "deleteText: first char='" + firstChar + "' (U+" + Integer.toHexString(firstChar)
                                   + "), last char='" + lastChar + "' (U+" + Integer.toHexString(lastChar) + ")");
                    }
                    // 诊断：输出要删除范围内的段落信息
                    DocumentNode startPara = document.getParagraph(start);
                    // Since end is exclusive, this can be the paragraph after the last deleted
                    // character.
                    DocumentNode endPara = document.getParagraph(end);
                    if (startPara != null) {
                        Log.d(TAG, "deleteText: start paragraph range=[" + startPara.getStartOffset() + ", " + startPara.getEndOffset() + "]");
                        try {
                            String startParaText = getTextInRange(startPara.getStartOffset(), startPara.getEndOffset());
                            Log.d(TAG, "deleteText: start paragraph text: '" + startParaText.replace("\n", "\\n") + "'");
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    if (endPara != null && endPara != startPara) {
                        Log.d(TAG, "deleteText: end paragraph range=[" + endPara.getStartOffset() + ", " + endPara.getEndOffset() + "]");
                    }
                    Log.d(TAG, "deleteText: ===== END DIAGNOSTIC =====");
                } catch (Exception e) {
                    Log.e(TAG, "deleteText: failed to log diagnostic info", e);
                }
            }

            // 连续删除保护：单字符删除时检查删除位置所在的段落
            // 涉及图形段落时，光标移到安全位置并取消删除
            if (deleteLength == 1 && document != null) {
                // Only single-character deletes are guarded. If the check throws, it is logged and
                // the normal delete goes ahead.
                try {
                    // 检查删除位置所在的段落
                    DocumentNode paragraph = document.getParagraph(start);
                    if (paragraph != null) {
                        boolean shapeProtected = false;
                        long shapeParaStart = -1L;

                        // Case 1: the character lies inside a paragraph that holds a shape leaf.
                        if (paragraph instanceof ParagraphElement && paragraphContainsShapeLeaf((ParagraphElement) paragraph)) {
                            shapeParaStart = paragraph.getStartOffset();
                            if (enableLog) {
                                Log.w(TAG, "deleteText: ★ SHAPE PARA PROTECTION Case1 ★ delete ["
                                      + start + "," + end + "] is INSIDE shape paragraph ["
                                      + paragraph.getStartOffset() + "," + paragraph.getEndOffset() + "]");
                            }
                            shapeProtected = true;
                        }

                        // 删除段落末尾的换行符时，检查后面的短段落中是否有图形段落（最多 3 个）
                        if (!shapeProtected) {
                            long paraEnd = paragraph.getEndOffset();
                            // True only when the single deleted character is the paragraph's last
                            // one, its newline. For a paragraph [20,30) that means start=29.
                            if (start == paraEnd - 1L) {
                                long docLength = document.getLength();
                                int scan = 0;
                                DocumentNode next;
                                // Scans at most 3 following paragraphs, each starting where the
                                // previous one ends. It stops at document end, at a null node, at
                                // a node that resolves back to the current paragraph (so the
                                // offset cannot stall), at a shape paragraph, or after checking
                                // the first paragraph longer than 2 characters.
                                for (long offset = paraEnd; scan < 3 && offset < docLength; offset = next.getEndOffset(), scan++) {
                                    next = document.getParagraph(offset);
                                    if (next == null) {
                                        break;
                                    }
                                    if (next.getStartOffset() == paragraph.getStartOffset()) {
                                        break;
                                    }
                                    if (next instanceof ParagraphElement && paragraphContainsShapeLeaf((ParagraphElement) next)) {
                                        shapeParaStart = next.getStartOffset();
                                        if (enableLog) {
                                            Log.w(TAG, "deleteText: SHAPE PARA PROTECTION Case2 - delete ["
                                                  + start + "," + end + "] removes '\\n' of para ["
                                                  + paragraph.getStartOffset() + "," + paraEnd + "], shape para ["
                                                  + next.getStartOffset() + "," + next.getEndOffset() + "] found at scan=" + scan);
                                        }
                                        shapeProtected = true;
                                        break;
                                    }
                                    // Only short paragraphs, such as a lone newline, are stepped
                                    // over. A longer one is still checked for a shape above before
                                    // the scan stops, so a shape right after a run of blank lines
                                    // is caught.
                                    if (next.getEndOffset() - next.getStartOffset() > 2L) {
                                        break;
                                    }
                                }
                            }
                        }

                        if (shapeProtected && shapeParaStart >= 0L) {
                            long safeCursor = findSafeCursorBeforeShapeParagraphs(shapeParaStart);
                            if (enableLog) {
                                Log.w(TAG, "deleteText: ★ cursor skip to safe position: " + safeCursor
                                      + " (shapeParaStart=" + shapeParaStart + ")");
                            }
                            // The cursor moves but no text is removed, so the caller gets false.
                            // The finally block still runs and clears the delete range.
                            CursorState.getInstance().cursorOffset = safeCursor;
                            return false;
                        }
                    }
                } catch (Exception e) {
                    if (enableLog) {
                        Log.w(TAG, "deleteText: shape paragraph protection check failed", e);
                    }
                }
            }

            // 0. 为布局器设置删除范围
            long[] delRange = new long[] { start, end };
            // Set before validation so the layouter sees the range. The finally block clears it on
            // every exit path.
            BoundaryProbe.setDeleteRange(delRange);
            if (enableLog) {
                Log.d(TAG, "deleteText: set delete range info for layouter - [" + start + ", " + end + "]");
            }

            // 2. 削除範囲を検証
            if (!validateDeleteRange(start, end)) {
                throw new TextEditException(
                        TextEditException.ErrorType.INVALID_DELETE_RANGE,
                        "Invalid delete range: start=" + start + ", end=" + end,
                        start, end);
            }

            // 1. 文档状态快照（用于回滚）
            beforeDeleteState = saveDocumentState();
            if (beforeDeleteState == null) {
                throw new TextEditException(
                        TextEditException.ErrorType.DOCUMENT_NOT_READY,
                        "Failed to save document state before delete operation",
                        start, end);
            }

            if (enableLog) {
                try {
                    // 검증: 삭제 전 문서 상태 확인
                    long lenBeforeDelete = getDocumentLength();
                    Document doc = document;
                    int paraCountBeforeDelete = doc != null ? doc.getParagraphCount(0L) : -1;

                    Log.w(TAG, "deleteText: ===== BEFORE DELETE MODEL UPDATE =====");
                    Log.w(TAG, "deleteText: docLength=" + lenBeforeDelete + ", paraCount=" + paraCountBeforeDelete);

                    // 삭제 범위 앞뒤 텍스트 확인
                    if (start > 0) {
                        // Clamped at 0. For start=3 this logs 3 characters, not 5.
                        long preStart = Math.max(0L, start - 5L);
                        String textBefore = getTextInRange(preStart, start);
                        Log.w(TAG, "deleteText: text BEFORE delete range (last 5 chars): '" +
                                   textBefore.replace("\n", "\\n") + "'");
                    }

                    String textToDelete = getTextInRange(start, end);
                    Log.w(TAG, "deleteText: text TO DELETE: '" +
                               (textToDelete.length() > 50 ? textToDelete.substring(0, 50) + "..." : textToDelete).replace("\n", "\\n") + "'");

                    if (end < lenBeforeDelete) {
                        // Clamped to the document length so the read never runs past the end.
                        long postEnd = Math.min(lenBeforeDelete, end + 5L);
                        String textAfter = getTextInRange(end, postEnd);
                        Log.w(TAG, "deleteText: text AFTER delete range (first 5 chars): '" +
                                   textAfter.replace("\n", "\\n") + "'");
                    }
                    Log.w(TAG, "deleteText: ===== END BEFORE DELETE =====");
                } catch (Exception e) {
                    Log.w(TAG, "deleteText: failed to log before-delete state", e);
                }
            }

            // 3. ドキュメントモデルを更新
            boolean updateSuccess = deleteFromDocumentModel(start, end);
            if (!updateSuccess) {
                throw new TextEditException(
                        TextEditException.ErrorType.MODEL_UPDATE_FAILED,
                        "Failed to update document model during delete operation",
                        start, end);
            }

            // 4. オフセットを原子的に同期
            // 如果子操作已经更新了 offset，则不再重复更新
            if (!Boolean.TRUE.equals(offsetsAlreadyUpdated.get())) {
                // Shifts offsets by deleteLength from start. It is skipped when a sub-operation on
                // this thread already did so, which would otherwise shift twice.
                try {
                    updateOffsetsAtomically(start, deleteLength, false);
                } catch (Exception e) {
                    throw new TextEditException(
                            TextEditException.ErrorType.OFFSET_UPDATE_FAILED,
                            "Failed to update offsets atomically",
                            start, end, e);
                }
            } else {
                // Already updated by sub-operation, skip to avoid double update
                if (enableLog) {
                    Log.d(TAG, "deleteText: skipping updateOffsetsAtomically (already updated by sub-operation)");
                }
            }
            // This reset is reached only on the success path. On a thrown exception the flag keeps
            // whatever value it had.
            offsetsAlreadyUpdated.set(false); // Reset for next operation

            // 5. ドキュメントレベルの一貫性を検証（繰り返し、リトライ用）
            boolean consistencyOk = false;
            // Up to 3 attempts. The first validates only around start; later attempts validate the
            // whole document. The loop stops at the first success, and unlocked stays true inside
            // try, so it never ends the loop early here.
            for (int i = 0; i < 3 && !consistencyOk && unlocked.get(); i++) {
                consistencyOk = (i == 0) ?
                                validateDocumentConsistencyAround(start) :
                                validateDocumentConsistency();

                if (!consistencyOk) {
                    if (enableLog) {
                        Log.w(TAG, "deleteText: document consistency validation failed, attempt "
                                   + (i+1) + "/3");

                    }

                    // A repair runs after attempts 1 and 2 only. A failure on attempt 3 goes
                    // straight to the exception below.
                    if (i < 2) { // 最後の試行でない場合のみ修復を試行
                        try {
                            fixOffsetInconsistencies();
                             Thread.yield();
                            } catch (Exception e) {
                            Log.w(TAG, "deleteText: failed to fix inconsistencies, retry " + (i + 1), e);
                        }
                    }
                }
            }

            // After 3 failed attempts this throws, and the catch below rolls back.
            if (!consistencyOk) {
                throw new TextEditException(
                        TextEditException.ErrorType.CONSISTENCY_VALIDATION_FAILED,
                        "Document consistency validation failed after 3 attempts",
                        start, end);
            }

            // 6. レイアウトを無効化マーク
            // 如果子操作已经触发了 markLayoutDirty，则不再重复触发
            if (!layoutDirtyAlreadyTriggered.get().booleanValue()) {

                try {
                    markLayoutDirty(start, deleteLength, true, start,end);
                } catch (Exception e) {
                    // レイアウト無効化の失敗はクリティカルではない
                    Log.w(TAG, "deleteText: failed to mark layout dirty, but operation succeeded", e);
                }
            } else {
                if (enableLog) {
                    Log.d(TAG, "deleteText: skipping markLayoutDirty (already triggered by sub-operation)");
                }
            }

            // This reset is likewise reached only after consistency passes.
            layoutDirtyAlreadyTriggered.set(false); // Reset for next operation

            // 7. カーソル状態をリセット
            CursorState.getInstance().reset();

            // 8. Undo/Redoスタックを更新
            updateUndoRedoState();

            if (enableLog) {
                Log.d(TAG, "deleteText: atomic delete operation completed successfully");
            }

            // Reached only after every step above has succeeded.
            return true;

        } catch (TextEditException e) {
            // Only CONSISTENCY_VALIDATION_FAILED and MODEL_UPDATE_FAILED roll back.
            // INVALID_DELETE_RANGE and DOCUMENT_NOT_READY are thrown before the model changes, and
            // OFFSET_UPDATE_FAILED returns false with no rollback.
            Log.e(TAG, "deleteText: " + e.getMessage(), e);

            // エラー解析後のデータ状態
            try {
                long currentLength = getDocumentLength();
                Document doc = document;
                int paragraphCount = doc != null ? doc.getParagraphCount(0L) : -1;
                Log.e(TAG, "deleteText: document state after error - length=" + currentLength +
                      ", paraCount=" + paragraphCount);
            } catch (Exception captureEx) {
                Log.e(TAG, "deleteText: failed to get document state after error", captureEx);
            }

            // エラー発生時のロールバック処理
            // CONSISTENCY_VALIDATION_FAILED 或 MODEL_UPDATE_FAILED 时回滚
            if (e.getErrorType() == TextEditException.ErrorType.CONSISTENCY_VALIDATION_FAILED ||
                e.getErrorType() == TextEditException.ErrorType.MODEL_UPDATE_FAILED) {
                // For the two rolled-back types the snapshot is never null here, because a null
                // snapshot throws DOCUMENT_NOT_READY before the model update.
                if (beforeDeleteState != null) {
                    Log.w(TAG, "deleteText: rolling back due to " + e.getErrorType());
                    try {
                        rollbackDocumentState(beforeDeleteState);

                        // 回滚後检查状态
                        long postRollbackLength = getDocumentLength();
                        Document doc = document;
                        int postRollbackParagraphCount = doc != null ? doc.getParagraphCount(0L) : -1;
                        Log.w(TAG, "deleteText: document state after rollback - length=" + postRollbackLength +
                              ", paraCount=" + postRollbackParagraphCount);

                        // 回滚后验证文档状态（如果文档结构被破坏，可能需要额外清理）
                        boolean postRollbackConsistency = validateDocumentConsistency();
                        // Consistency after rollback is only logged. The method still returns
                        // false.
                        if (!postRollbackConsistency) {
                            Log.e(TAG, "deleteText: CRITICAL - document consistency validation failed after rollback!");
                            Log.e(TAG, "deleteText: document may be corrupted, length=" + postRollbackLength);
                        } else {
                            Log.d(TAG, "deleteText: rollback successful, document consistency validated");
                        }
                    } catch (Exception rollbackEx) {
                        Log.e(TAG, "deleteText: CRITICAL - rollback failed!", rollbackEx);
                        // 回滚失败时，尝试清理可能损坏的文档状态
                        try {
                            // Last resort when rollback itself throws. The document content is
                            // cleared rather than left half-deleted.
                            clearDocumentContent();
                            Log.e(TAG, "deleteText: cleared document content after rollback failure");
                        } catch (Exception cleanupEx) {
                            Log.e(TAG, "deleteText: CRITICAL - cleanup also failed after rollback failure", cleanupEx);
                        }
                    }
                } else {
                    Log.e(TAG, "deleteText: CRITICAL - beforeState is null, cannot rollback!");
                }
            }

            return false;

        } catch (Exception e) {
            // Any other exception rolls back whenever a snapshot exists, whatever step it came
            // from. Before the snapshot, only logging happens.
            Log.e(TAG, "deleteText: unexpected error during atomic delete operation", e);

            // エラー解析後のデータ状態
            try {
                long currentLength = getDocumentLength();
                Document doc = document;
                int paragraphCount = doc != null ? doc.getParagraphCount(0L) : -1;
                Log.e(TAG, "deleteText: document state after unexpected error - length=" + currentLength +
                      ", paraCount=" + paragraphCount);
            } catch (Exception captureEx) {
                Log.e(TAG, "deleteText: failed to get document state after unexpected error", captureEx);
            }

            // 予期しない例外

            // まず取消処理を試みる
            if (beforeDeleteState != null) {
                Log.w(TAG, "deleteText: rolling back due to unexpected error");
                try {
                    rollbackDocumentState(beforeDeleteState);

                    // 회복后ステータス確認
                    long postRollbackLength = getDocumentLength();
                    Document doc = document;
                    int postRollbackParagraphCount = doc != null ? doc.getParagraphCount(0L) : -1;
                    Log.w(TAG, "deleteText: document state after rollback - length=" + postRollbackLength +
                          ", paraCount=" + postRollbackParagraphCount);

                    // 回滚後检查文档状态
                    boolean postRollbackConsistency = validateDocumentConsistency();
                    if (!postRollbackConsistency) {
                        Log.e(TAG, "deleteText: CRITICAL - document consistency validation failed after rollback!");
                        Log.e(TAG, "deleteText: document may be corrupted, length=" + postRollbackLength);
                    } else {
                        Log.d(TAG, "deleteText: rollback successful, document consistency validated");
                    }
                } catch (Exception rollbackEx) {
                    Log.e(TAG, "deleteText: CRITICAL - rollback failed!", rollbackEx);
                    // 回滚失败时，尝试清理可能损坏的文档状态
                    try {
                        clearDocumentContent();
                        Log.e(TAG, "deleteText: cleared document content after rollback failure");
                    } catch (Exception cleanupEx) {
                        Log.e(TAG, "deleteText: CRITICAL - cleanup also failed after rollback failure", cleanupEx);
                    }
                }
            } else {
                Log.e(TAG, "deleteText: CRITICAL - beforeState is null, cannot rollback!");
            }

            return false;
        } finally {
            // 削除範囲情報と ThreadLocal 状態を必ずクリア
            unlocked.set(false);
            // Runs on every exit, including the shape-guard return, so no stale delete range is
            // left for the layouter.
            clearDeleteRange();
            cleanupAfterOperation();
            if (enableLog) {
                Log.d(TAG, "deleteText: cleared delete range info and ThreadLocal state");
            }
        }
        }

    }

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
        model.Attribute2 deleteCharAttr = null;
        if (segments != null && !segments.isEmpty()) {
            // The first segment's attributes stand for the whole deleted range, even when later
            // segments carry different formatting.
            TextSegment firstSegment = segments.get(0);
            if (firstSegment.attributes != null) {
                deleteCharAttr = firstSegment.attributes;
            }
        }
        
        // 创建删除操作
        undo.EditOperation deleteOp = this.createWordSaveBeanForDelete(start, end, deletedText);

        if (deleteCharAttr != null) {
            deleteOp.charAttr = deleteCharAttr;
                deleteOp.hasCharAttr = true;
        }

                if (segments != null && !segments.isEmpty()) {
                        deleteOp.segments = segments;
                }

                        // 创建 EditSnapshot，固化当前状态用于 undo/redo
                         undo.EditOperation.EditSnapshot snapshot = new undo.EditOperation.EditSnapshot();
                         // The snapshot holds the same segments list and string as deleteOp, not
                         // copies.
                         snapshot.text = deletedText;
                         snapshot.segments = segments;
                         snapshot.attribute = deleteOp.charAttr;
                         deleteOp.snapshot = snapshot;

        // 合并标记：删除可能触发段落合并时，在deleteOp中记录合并信息

        try {
            // 检查删除是否会触发与下一段落的合并
            model.DocumentNode targetPara = document.getParagraph(start);
            // Merge details must be read here, before deleteText runs. After the delete the two
            // paragraphs are already joined, and the second paragraph's attributes and position no
            // longer exist.
            if (targetPara instanceof model.ParagraphElement) {
                model.ParagraphElement firstParagraph = (model.ParagraphElement) targetPara;

                // 检查删除范围是否可能触发段落合并
                if (targetPara instanceof model.ParagraphElement && shouldMergeWithNextParagraph(targetPara, start, end)) {
                    // 查找相邻的段落
                    int firstParaIdx = document.getParagraphIndex(((model.ParagraphElement) targetPara).startOffset);
                    int totalParas = document.getParagraphCount(0);

                    // Deleting at the end of the last paragraph has no following paragraph, so no
                    // merge information is recorded.
                    if (firstParaIdx >= 0 && firstParaIdx + 1 < totalParas) {
                        targetPara = document.getParagraph(firstParaIdx + 1, 0);
                        if (targetPara instanceof model.ParagraphElement) {
                            model.ParagraphElement secondParagraph = (model.ParagraphElement) targetPara;
                            model.Attribute2 secondParaAttr = ((model.ParagraphElement) targetPara).attribute;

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
                                    deleteOp.paragraphMerge = true;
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
    public model.Attribute2 getDefaultCharacterAttributes() {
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
            model.DocumentNode lastPara = this.document.getParagraph(paraIdx - 1, 0);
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
    public int getLeafIndex(model.ParagraphElement paraElem, model.TextLeaf targetLeaf) {
        if (paraElem == null || targetLeaf == null) {
            if (enableLog) Log.w(TAG, "getLeafIndex: invalid parameters");
            return -1;
        }

        model.ElementList leafList = paraElem.leaves;
        if (leafList == null) {
            if (enableLog) Log.w(TAG, "getLeafIndex: leaf collection is null");
            return -1;
        }

        int total = leafList.size;
        if (enableLog) Log.d(TAG, "getLeafIndex: searching for targetLeaf='" + targetLeaf.getText() + "' in " + total + " leaves, targetLeaf.hashCode=" + targetLeaf.hashCode());

        for (int i = 0; i < total; i++) {
            model.DocumentNode leaf = leafList.get(i);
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
            DocumentNode paraElem = document.getParagraph(redirectedOffset);
            if (paraElem != null) {
                // 获取段落索引
                long originalPoiIndex = this.document.getParagraphIndex(redirectedOffset);
                
                long[] info = new long[5];
                info[0] = originalPoiIndex; // 保存段落索引
                info[1] = paraElem.getStartOffset();   // 段落开始位置
                info[2] = paraElem.getEndOffset();   // 段落结束位置
                
                if (this.document instanceof Document) {
                    Document wpDoc = this.document;
                    // 获取POI索引
                    int poiIndex = wpDoc.getPoiIndex(redirectedOffset);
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
        model.Attribute2 charAttribute = createFormattedCharAttr(fontSize, fontColor, bold, italic);
        insertText(text, offset, charAttribute, 0);
    }

    /**
     * 在指定的段落元素中插入Leaf到leaf集合的指定索引位置。
     *
     * @param paraElem 要在其中插入Leaf的段落元素
     * @param leafToInsert 要插入的TextLeaf
     * @param insertIndex 插入位置的LeafIndex
     */
    public void insertLeafAtIndex(model.ParagraphElement paraElem, model.TextLeaf leafToInsert, int insertIndex) {
        if (paraElem == null || leafToInsert == null) {
            if (enableLog) Log.w(TAG, "insertLeafAtIndex: invalid parameters");
            return;
        }

        try {
            model.ElementList leafList = paraElem.leaves;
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
    public boolean insertSpecialLeaf(short specialLeafType, String text, long insertOffset, model.Attribute2 attr, long lExtra) {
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

    public static final class FlagIntPair {
        public boolean flag;
        public int first;
        public int second;
    }

    /**
     * Returns false when disposed, with a null document or empty text, on an invalid position, or
     * on a failed model update or consistency check. On success the order is: model update, offset
     * shift, optional paragraph split, check, range record, dirty mark, repair, cursor, undo
     * state.
     */
    @Override
    public boolean insertText(String text, long offset, Attribute2 attr, long area) {
        if (isDisposed) {
            android.util.Log.w("TextEditManager", "insertText: already disposed, ignoring");
            return false;
        }

        if (enableLog) {
            StringBuilder sb = new StringBuilder();
            sb.append("insertText: CALLED - offset=").append(offset)
                    .append(", text='").append(text).append("', area=").append(area)
                    .append(", textLength=").append(text != null ? text.length() : 0);
            android.util.Log.d("TextEditManager", sb.toString());
        }

        // 插入换行符时记录上下文日志
        if (enableLog && ("\n".equals(text) || "\r\n".equals(text))) {
            // This runs before the null-document check below. With a null document, getParagraphAt
            // throws, and this catch absorbs it, so logging never blocks the insert.
            try {
                DocumentNode node = document.getParagraph(offset);
                if (node != null) {
                    long paraStart = node.getStartOffset();
                    long paraEnd = node.getEndOffset();
                    boolean isAtParagraphStart = (offset == paraStart);
                    // The position one before the paragraph end also counts as the end for this
                    // log.
                    boolean isAtParagraphEnd = (offset == paraEnd || offset == paraEnd - 1);

                    android.util.Log.d("TextEditManager", "insertText: newline context - para=[" + paraStart + "," + paraEnd + "], " +
                           "isLineStart=" + isAtParagraphStart +
                           ", isLineEnd=" + isAtParagraphEnd +
                           ", relativePos=" + (offset - paraStart) +
                           "/" + (paraEnd - paraStart));

                    // 检查前后文本
                    String beforeText = "";
                    String afterText = "";
                    if (offset > paraStart) {
                        DocumentNode beforeNode = document.getLeaf(offset - 1);
                        if (beforeNode != null) {
                            beforeText = beforeNode.getText();
                            if (beforeText != null && beforeText.length() > 20) {
                                // Keeps only the last 20 characters for the log: a 25-character
                                // leaf logs as "..." plus its final 20.
                                beforeText = "..." + beforeText.substring(beforeText.length() - 20);
                            }
                        }
                    }

                    if (offset < paraEnd) {
                        DocumentNode afterNode = document.getLeaf(offset);
                        if (afterNode != null) {
                            afterText = afterNode.getText();
                            if (afterText != null && afterText.length() > 20) {
                                afterText = afterText.substring(0, 20) + "...";
                            }
                        }
                    }

                    android.util.Log.d("TextEditManager", "insertText: newline context - before='" + beforeText + "', after='" + afterText + "'");
                }
            } catch (Exception e) {
                android.util.Log.e("TextEditManager", "insertText: error getting newline context", e);
            }
        }

        // Empty text is rejected even though the newline logging above already ran.
        if (document == null || TextUtils.isEmpty(text)) {
            android.util.Log.w("TextEditManager", "insertText: invalid parameters - document=" + document +
                    ", text=" + text);
            return false;
        }

        // 使用同步锁确保插入操作的原子性
        synchronized (editLock) {
            try {
                // 清空当前插入的叶子列表
                currentInsertedLeaves.clear();

                if (enableLog) {
                    android.util.Log.d("TextEditManager", "insertText: starting atomic insert operation - offset=" + offset + ", text=" + text);
                }

                // 插入换行符时记录当前段落信息
                if (enableLog && (text.equals("\n") || text.equals("\r\n"))) {
                    android.util.Log.d("TextEditManager", "insertText: inserting newline at offset " + offset);
                    DocumentNode node = document.getParagraph(offset);
                    if (node != null) {
                        android.util.Log.d("TextEditManager", "insertText: current paragraph range=" +
                                node.getStartOffset() + "-" + node.getEndOffset() +
                                ", inserting at relative position " + (offset - node.getStartOffset()));

                        // 记录当前段落的列表属性
                        if (node.getAttribute() != null) {
                            try {
                                Attribute2 attribute = node.getAttribute();
                                android.util.Log.d("TextEditManager", "insertText: current paragraph list properties - listID=" +
                                        AttributeUtil.getListId(attribute) + ", listLevel=" +
                                        AttributeUtil.getListLevel(node.getAttribute()));
                            } catch (Exception e) {
                                android.util.Log.e("TextEditManager", "insertText: error getting list properties", e);
                            }
                        }

                        // 如果插入位置在段落开头，特别记录
                        if (offset == node.getStartOffset()) {
                            android.util.Log.d("TextEditManager", "insertText: inserting newline at beginning of paragraph");
                        }
                    }
                }

                // 验证插入位置
                boolean validationResult = validateInsertPosition(offset);

                if (!validationResult) {
                    android.util.Log.w("TextEditManager", "insertText: invalid insert position - offset=" + offset);
                    return false;
                }

                // 更新文档模型
                boolean updateResult = updateDocumentModel(text, offset, attr, area);

                if (!updateResult) {
                    android.util.Log.e("TextEditManager", "insertText: failed to update document model");
                    return false;
                }

                // 更新offset（在文档模型更新成功后立即执行）
                updateOffsetsAfterInsert(offset, text.length());

                // 记录本次插入是否触发段落分裂
                lastInsertWasParagraphSplit = false;
                // The flag is reset before this check so a non-newline insert never leaves a stale
                // true for insertTextWithSave to read. The split runs only after offsets were
                // already shifted for the inserted text.
                if (isNewlineText(text)) {
                    lastInsertWasParagraphSplit = splitParagraphForNewline(offset);
                }

                // 验证文档一致性
                if (!validateDocumentConsistencyAround(offset)) {
                    // This path only removes leaves recorded in currentInsertedLeaves during this
                    // call. replaceText instead restores a full saved snapshot.
                    android.util.Log.e("TextEditManager", "insertText: document consistency validation failed, rolling back");
                    rollbackInsertedLeavesOnly(offset, text.length()); // 仅回退insertText新增的叶子
                    return false;
                }

                // 记录当前插入操作的范围信息（用于延迟更新）
                if (isInBatchOperationMode()) {
                    long[] existingRange = batchInsertRange.get();
                    if (existingRange != null && existingRange.length == 2) {
                        // 合并范围：取最小的起始位置和总长度
                        long newStart = Math.min(existingRange[0], offset);
                        // Batch ranges merge by taking the smaller start and summing lengths, so
                        // the result is a start plus total inserted length, not a span covering
                        // both inserts. For example, {10, 3} followed by 2 characters at 5 becomes
                        // {5, 5}.
                        long newLength = existingRange[1] + text.length();
                        batchInsertRange.set(new long[]{newStart, newLength});
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "insertText: [BATCH MODE] extended insert range to [" +
                                newStart + ", totalLength=" + newLength + "]");
                        }
                    } else {
                        // 首次记录
                        batchInsertRange.set(new long[]{offset, text.length()});
                        if (enableLog) {
                            android.util.Log.d("TextEditManager", "insertText: [BATCH MODE] accumulated insert range [" +
                                offset + ", length=" + text.length() + "]");
                        }
                    }
                } else {
                    // 单次操作模式：正常记录
                    long[] insertRange = {offset, text.length()};
                    // Outside batch mode the range goes to BoundaryProbe rather than to this
                    // class's own thread-local.
                    BoundaryProbe.pendingInsertRange.set(insertRange);
                }

                // 标记布局失效，确保重新排版
                markLayoutDirty(offset, text.length());

                // 修复插入位置所在段落及相邻段落的范围
                try {
                    // Repair failures, including Errors, are swallowed. The insert still returns
                    // true even if paragraph ranges stay unrepaired.
                    DocumentNode nodeAtOffset = document.getParagraph(offset);
                    if (nodeAtOffset instanceof ParagraphElement) {
                        recalcParagraphEndFromLeaves((ParagraphElement) nodeAtOffset);
                    }
                    repairAdjacentParagraphRanges(offset);
                } catch (Throwable ignore) {
                    // 修复失败不影响主流程
                }

                // 更新光标状态
                CursorState.getInstance().refresh();

                // 更新撤销/重做状态
                updateUndoRedoState();

                android.util.Log.d("TextEditManager", "insertText: atomic insert operation completed successfully");
                return true;

            } catch (Exception e) {
                android.util.Log.e("TextEditManager", "insertText: error during atomic insert operation", e);
                // 发生错误时仅回退新插入的叶子
                rollbackInsertedLeavesOnly(offset, text.length());
                return false;
            } finally {
                // 确保在所有情况下都清空列表
                currentInsertedLeaves.clear();

                // 清空插入范围记录
                clearInsertRange();
                // The finally block runs on every exit, including the early false returns after
                // validation or model failure.
                cleanupAfterOperation();

                if (enableLog) {
                    android.util.Log.d("TextEditManager", "insertText: cleared insert range info and ThreadLocal state");
                }
            }
        }
    }

    /**
     * 便捷插入方法：在指定位置插入文本并更新撤销/重做
     * 内部复用现有的 insertText 与 addToUndoList
     */
    @Override
    public boolean insertTextWithSave(String text, long offset, long area) {
        if (isDisposed) {
            android.util.Log.w("TextEditManager", "insertTextWithSave: already disposed, ignoring");
            return false;
        }

        if (enableLog) android.util.Log.d("TextEditManager", "insertTextWithSave CALLED: text='" + text + "', offset=" + offset + ", area=" + area);

        if (document == null) {
            android.util.Log.e("TextEditManager", "insertTextWithSave: document is null");
            return false;
        }
        // 换行时若处于空列表项，则退出列表而不插入
        if (isNewlineText(text) && tryExitEmptyListItemOnEnter(offset)) {
            // This returns true although nothing was inserted, and insertTextWithSave adds no undo
            // entry of its own for this path.
            if (enableLog) android.util.Log.w("TextEditManager", "insertTextWithSave: empty-list-item Enter @offset=" + offset + ", exited list without insert");
            return true;
        }

        // 执行插入操作
        if (insertText(text, offset, null, area)) {
            // 更新撤销/重做（仅对有效文本/偏移创建 WordSaveBean）
            if (!TextUtils.isEmpty(text) && offset >= 0) {
                // The split flag and segment texts read below were set by the insertText call just
                // above.
                EditOperation saveBean = createWordSaveBeanForInsert(text, offset);
                // 记录是否发生段落分裂及分裂前后文本
                if (lastInsertWasParagraphSplit) {
                    saveBean.paragraphSplit = true;
                    saveBean.splitBefore = lastSplitSegmentBeforeText;
                    saveBean.splitAfter = lastSplitSegmentAfterText;
                    if (enableLog) android.util.Log.w("TextEditManager", "insertTextWithSave: mark saveBean.paragraphSplit=true at offset=" + offset + ", before='" + (lastSplitSegmentBeforeText==null?"null":lastSplitSegmentBeforeText.replace("\n","\\n")) + "', after='" + (lastSplitSegmentAfterText==null?"null":lastSplitSegmentAfterText.replace("\n","\\n")) + "'");
                }
                if (enableLog) android.util.Log.d("TextEditManager", "insertTextWithSave: created WordSaveBean for text='" + text + "'");
                addToUndoList(saveBean);
                if (enableLog) android.util.Log.d("TextEditManager", "insertTextWithSave: added to undo list successfully");
                // 调整待处理操作的偏移
                adjustPendingOperationsOffset(offset, text.length(), true);
                if (enableLog) android.util.Log.d("TextEditManager", "  insertTextWithSave: adjusted pending operations offset");
                return true;
            }
            // insertText already returns false on empty text, so this branch is reached only with
            // a negative offset. The inserted text remains in the model, but no undo entry is
            // recorded.
            android.util.Log.w("TextEditManager", "insertTextWithSave: invalid parameters after insert");
            return false;
        } else {
            android.util.Log.e("TextEditManager", "insertTextWithSave: insertText failed");
        }
        return false;
    }

    /**
     * 在文档开头插入文本
     * @param prefix 要插入的前缀文本
     * @param attr 可选的属性（可为 null）
     */
    public void prependText(String prefix, Attribute2 attr) {
        // The result is dropped: a disposed instance, a null document or an empty prefix leaves
        // the document unchanged without any signal to the caller.
        if (enableLog) android.util.Log.d("TextEditManager", "prependText text = " + prefix);
        insertText(prefix, 0, attr, 0);
    }

    /**
     * 替换文本：替换指定区间为指定文本
     * 原子替换：先删除后插入，一次性完成
     * @param newText 新的文本
     * @param startOffset 替换起始位置
     * @param endOffset 替换结束位置
     * @return 是否替换成功
     */
    public boolean replaceText(String newText, long startOffset, long endOffset) {
        if (isDisposed) {
            android.util.Log.w("TextEditManager", "replaceText: already disposed, ignoring");
            return false;
        }

        // 参数验证
        if (newText == null || startOffset < 0 || endOffset < 0) {
            android.util.Log.w("TextEditManager", "replaceText: invalid parameters - newText=" + newText +
                    ", startOffset=" + startOffset + ", endOffset=" + endOffset);
            return false;
        }

        // Only non-empty ranges are accepted, so a pure insertion must go through insertText.
        // newText may be empty, since only null is rejected.
        if (startOffset >= endOffset) {
            android.util.Log.w("TextEditManager", "replaceText: invalid range - startOffset=" + startOffset +
                    " >= endOffset=" + endOffset);
            return false;
        }

        if (document == null) {
            android.util.Log.e("TextEditManager", "replaceText: document is null");
            return false;
        }

        // 使用同步锁确保替换操作的原子性
        synchronized (editLock) {
            // The snapshot is declared outside the try so the catch can restore it. It stays null
            // until step 3, so an exception before then rolls nothing back.
            DocumentState memento = null;
            Attribute2 capturedOldAttr = null; // 旧属性

            try {
                if (enableLog) {
                    android.util.Log.d("TextEditManager", "replaceText: starting atomic replace operation - " +
                            "startOffset=" + startOffset + ", endOffset=" + endOffset +
                            ", oldLength=" + (endOffset - startOffset) +
                            ", newText='" + newText + "', newLength=" + newText.length());
                }

                // 步骤1: 捕获旧内容与属性
                String oldText = getTextInRange(startOffset, endOffset);

                if (enableLog) {
                    android.util.Log.d("TextEditManager", "replaceText: old text='" + oldText + "'");
                }

                // 捕获旧属性
                try {
                    // The attribute is captured before deletion, while the leaf at startOffset
                    // still holds the replaced text's formatting.
                    DocumentNode oldNode = document.getLeaf(startOffset);
                    if (oldNode instanceof TextLeaf) {
                        capturedOldAttr = safeCloneAttribute(oldNode.attribute);
                    }
                } catch (Exception e) {
                    android.util.Log.w("TextEditManager", "replaceText: failed to capture old attributes", e);
                }

                // 步骤2: 验证替换范围
                if (!validateDeleteRange(startOffset, endOffset)) {
                    android.util.Log.w("TextEditManager", "replaceText: invalid replace range");
                    return false;
                }

                // 步骤3: 保存文档状态（用于回滚）
                memento = saveDocumentState();
                // The snapshot is taken after validation and before any change, so every later
                // failure can restore the exact pre-replace document.
                if (memento == null) {
                    android.util.Log.e("TextEditManager", "replaceText: failed to save document state");
                    return false;
                }

                // 步骤4: 确定插入文本的属性策略
                Attribute2 insertAttr = capturedOldAttr;
                // Fallback order is the old leaf attribute, then the paragraph's last leaf or
                // default, then null if both fail. The result is always passed through
                // applyUserSelectedFormats.
                if (insertAttr == null) {
                    // 如果捕获失败，使用默认属性（根据段落属性）
                    try {
                        DocumentNode paragraphNode = document.getParagraph(startOffset);
                        if (paragraphNode instanceof ParagraphElement) {
                            insertAttr = cloneLastLeafAttrOrDefault((ParagraphElement) paragraphNode);
                        }
                    } catch (Exception e) {
                        android.util.Log.w("TextEditManager", "replaceText: using default attributes", e);
                    }
                }

                // 应用用户输入格式
                Attribute2 modifiedInsertAttr = applyUserSelectedFormats(insertAttr);

                // 步骤5: 计算长度差
                long oldLength = endOffset - startOffset;
                long newLength = newText.length();
                // The delta is only logged. Replacing [10, 15) with "ab" gives old 5, new 2, delta
                // -3.
                long lengthDelta = newLength - oldLength;

                if (enableLog) {
                    android.util.Log.d("TextEditManager", "replaceText: oldLength=" + oldLength +
                            ", newLength=" + newLength + ", offsetDelta=" + lengthDelta);
                }

                // 步骤6: 执行原子替换：先删除后插入
                // 6.1 删除旧文本
                boolean deleteSuccess = deleteFromDocumentModel(startOffset, endOffset);
                // A failed delete restores the snapshot, so a partial deletion is never left
                // behind.
                if (!deleteSuccess) {
                    android.util.Log.e("TextEditManager", "replaceText: delete operation failed");
                    rollbackDocumentState(memento);
                    return false;
                }

                // 6.2 更新offset数组（删除操作）
                updateOffsetsAtomically(startOffset, oldLength, false);

                // 6.3 插入新文本
                boolean insertSuccess = updateDocumentModel(newText, startOffset, modifiedInsertAttr, 0);
                if (!insertSuccess) {
                    android.util.Log.e("TextEditManager", "replaceText: insert operation failed");
                    rollbackDocumentState(memento);
                    return false;
                }

                // 6.4 更新offset数组（插入操作）
                updateOffsetsAfterInsert(startOffset, newLength);

                // 步骤7: 修复相关段落的范围并验证文档一致性
                try {
                    // Ranges are repaired before validation so the consistency check sees the
                    // repaired paragraph ends.
                    DocumentNode node = document.getParagraph(startOffset);
                    if (node instanceof ParagraphElement) {
                        recalcParagraphEndFromLeaves((ParagraphElement) node);
                    }
                    repairAdjacentParagraphRanges(startOffset);
                } catch (Throwable t) {
                    android.util.Log.w("TextEditManager", "replaceText: paragraph range repair failed", t);
                }

                // This checks the whole document, unlike insertText, which only validates around
                // the insert offset.
                if (!validateDocumentConsistency()) {
                    android.util.Log.e("TextEditManager", "replaceText: document consistency validation failed, rolling back");
                    rollbackDocumentState(memento);
                    return false;
                }

                // 步骤8: 标记布局失效，确保重新排版
                long delta = Math.max(oldLength, newLength);
                markLayoutDirty(startOffset, delta);

                // 步骤9: 更新光标状态
                CursorState.getInstance().refresh();

                // 步骤10: 更新撤销/重做状态
                updateUndoRedoState();

                android.util.Log.d("TextEditManager", "replaceText: atomic replace operation completed successfully");
                return true;

            } catch (Exception e) {
                android.util.Log.e("TextEditManager", "replaceText: error during atomic replace operation", e);
                // 发生错误时回滚到保存的状态
                if (memento != null) {
                    rollbackDocumentState(memento);
                }
                return false;
            } finally {
                // 确保在所有情况下都清空列表
                currentInsertedLeaves.clear();
                clearDeleteRange();
                clearInsertRange();
                cleanupAfterOperation();
                if (enableLog) {
                    android.util.Log.d("TextEditManager", "replaceText: cleaned up ThreadLocal state");
                }
            }
        }
    }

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
            DocumentNode para = document.getParagraph(startOffset);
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
    public boolean restoreParagraphAttributes(long offset, Attribute2 attr) {
        // Returns true only when at least one attribute actually changed. False covers no change,
        // null input, a missing paragraph and exceptions alike.
        if (document == null || attr == null) {
            return false;
        }
        
        try {
            DocumentNode para = document.getParagraph(offset);
            if (para == null) {
                return false;
            }
            
            // The paragraph's own attribute object is modified in place. Only the eight properties
            // below are compared; all others on it are kept.
            Attribute2 para_attr = para.getAttribute();
            if (para_attr == null) {
                return false;
            }
            
            // 记录是否有属性发生变化
            boolean hasChanges = false;
            
            // 恢复段落属性（只恢复需要恢复的属性）
            int targetAlign = AttributeUtil.INSTANCE.getParaAlign(attr);
            int currentAlign = AttributeUtil.INSTANCE.getParaAlign(para_attr);
            if (targetAlign != currentAlign) {
                AttributeUtil.INSTANCE.setAlignment(para_attr, targetAlign);
                hasChanges = true;
            }
            
            int targetSpaceBefore = AttributeUtil.INSTANCE.getSpaceBefore(attr);
            int currentSpaceBefore = AttributeUtil.INSTANCE.getSpaceBefore(para_attr);
            if (targetSpaceBefore != currentSpaceBefore) {
                AttributeUtil.INSTANCE.setSpaceBefore(para_attr, targetSpaceBefore);
                hasChanges = true;
            }
            
            int targetSpaceAfter = AttributeUtil.INSTANCE.getSpaceAfter(attr);
            int currentSpaceAfter = AttributeUtil.INSTANCE.getSpaceAfter(para_attr);
            if (targetSpaceAfter != currentSpaceAfter) {
                AttributeUtil.INSTANCE.setSpaceAfter(para_attr, targetSpaceAfter);
                hasChanges = true;
            }
            
            int targetIndentFirst = AttributeUtil.INSTANCE.getSpecialIndent(attr);
            int currentIndentFirst = AttributeUtil.INSTANCE.getSpecialIndent(para_attr);
            if (targetIndentFirst != currentIndentFirst) {
                AttributeUtil.INSTANCE.setSpecialIndent(para_attr, targetIndentFirst);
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
            
            int targetIndentLeft = AttributeUtil.INSTANCE.getLeftIndent(attr);
            int currentIndentLeft = AttributeUtil.INSTANCE.getLeftIndent(para_attr);
            if (targetIndentLeft != currentIndentLeft) {
                AttributeUtil.INSTANCE.setLeftIndent(para_attr, targetIndentLeft);
                hasChanges = true;
            }
            
            int targetIndentRight = AttributeUtil.INSTANCE.getRightIndent(attr);
            int currentIndentRight = AttributeUtil.INSTANCE.getRightIndent(para_attr);
            if (targetIndentRight != currentIndentRight) {
                AttributeUtil.INSTANCE.setRightIndent(para_attr, targetIndentRight);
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

        ElementList elements = document.getParagraphs(0L);
        if (elements == null) {
            return;
        }

        try {
            // STEP 0: 删除零长度ghost段落（从后向前，避免索引错位）
            for (int i = elements.size - 1; i >= 0; i--) {
                DocumentNode node = elements.get(i);
                if (node == null) continue;

                long nodeStart = node.getStartOffset();
                // 元素按offset排序，从后向前遍历，越过opOffset即可退出
                if (nodeStart <= opOffset) {
                    if (nodeStart < opOffset) break;

                    if (node instanceof ParagraphElement) {
                        ParagraphElement vp = (ParagraphElement) node;
                        // 删除零长度ghost段落
                        if (vp.startOffset == opOffset && getLeafCount(vp) == 0) {
                            if (enableLog) {
                                Log.w("TextEditManager", "restructureParagraphs: STEP0 removing zero-length ghost para idx=" + i + " at rangeStart=" + opOffset);
                            }
                            elements.remove(i);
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

            int startIdx = document.getParagraphIndex(opOffset);
            int endIdx = document.getParagraphIndex(opEndOffset > 0 ? opEndOffset - 1 : 0);
            if (enableLog) {
                Log.d("TextEditManager", "restructureParagraphs: startParaIdx=" + startIdx + ", endParaIdx=" + endIdx + ", expectedStarts=" + newlineNextOffsets);
            }

            // 检查范围内每个段落的start是否是预期的段落边界
            // 如果某个段落的start既不是opOffset，也不是\n后字符offset，
            // 需要与前一个段落合并
            // 从后向前合并，避免索引变化
            for (int i = endIdx; i > startIdx; i--) {
                DocumentNode node = elements.get(i);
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
                DocumentNode prevNode = elements.get(i - 1);
                // Merges only when both nodes are VParagraphs; any other pairing is left as it is.
                // Only TextLeaf leaves are moved into the previous paragraph before the current
                // one is removed.
                if (prevNode instanceof ParagraphElement && node instanceof ParagraphElement) {
                    ParagraphElement prevPara = (ParagraphElement) prevNode;
                    ParagraphElement curPara = (ParagraphElement) node;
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
                    elements.remove(i);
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
                DocumentNode paraNode = document.getParagraph(newlineOffset);
                if (paraNode != null && paraNode instanceof ParagraphElement) {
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
                        splitParagraphAtOffset((ParagraphElement) paraNode, afterNewline);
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
    public Attribute2 safeCloneAttribute(Attribute2 source) {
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
                Attribute2 cloned = source.clone();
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
        Attribute2 defaultAttr = createDefaultCharAttr();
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
                DocumentNode node = document.getParagraph(i, 0L);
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
                if (node instanceof ParagraphElement) {
                    ParagraphElement para = (ParagraphElement) node;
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

  /**
   * 文本编辑专用异常类
   */
  public static class TextEditException extends Exception {
    private final ErrorType errorType;
    private final long startOffset;
    private final long endOffset;

    public enum ErrorType {
      INVALID_PARAMETERS,         // 参数无效
      DOCUMENT_NOT_READY,         // 文档未就绪
      INVALID_DELETE_RANGE,       // 无效的删除范围
      MODEL_UPDATE_FAILED,        // 模型更新失败
      CONSISTENCY_VALIDATION_FAILED, // 一致性验证失败
      OFFSET_UPDATE_FAILED,       // 偏移量更新失败
      LAYOUT_UPDATE_FAILED,
    }

    public TextEditException(ErrorType errorType, String message, long startOffset, long endOffset) {
      super(message);
      this.errorType = errorType;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
    }

    /**
     * Keeps the underlying failure reachable through getCause().
     */
    public TextEditException(ErrorType errorType, String message, long startOffset, long endOffset, Throwable cause) {
      super(message, cause);
      this.errorType = errorType;
      this.startOffset = startOffset;
      this.endOffset = endOffset;
    }

    public ErrorType getErrorType() { return errorType; }
    public long getStartOffset() { return startOffset; }
    public long getEndOffset() { return endOffset; }

    @Override
    public String getMessage() {
      // Uses super.getMessage() so the plain text is wrapped only once; calling getMessage() here
      // would recurse without end. Example: "TextEditException[INVALID_DELETE_RANGE]: bad (range:
      // 5-3)".
      return String.format("TextEditException[%s]: %s (range: %d-%d)",
              errorType.name(), super.getMessage(), startOffset, endOffset);
    }
  }
}
