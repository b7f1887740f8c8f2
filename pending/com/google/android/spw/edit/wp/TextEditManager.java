package com.google.android.spw.edit.wp;

import app.misc.TextEditor;
import app.misc.WordEditBridge;

import wpdoc.Document;
import fontformat.FontCatalog;
import wpmodel.AttributeUtil;
import wpmodel.Attribute2;
import wpmodel.DocumentNode;
import wpmodel.Paragraph;
import wpmodel.TextLeaf;
import com.google.android.spw.system.ReaderControl;
import undo.EditOperation;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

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

    private volatile boolean isDisposed = false;
    private final Object editLock = new Object();

    private ModelBasedFormattingAPI formattingAPI;
    private Document document;  // POI layer
    
    // Word 编辑桥接层
    private WordEditBridge wordEditBridge;
    
    
	// Control
    private ReaderControl control;


    // Batch-mode state, kept per thread
	private static final ThreadLocal<Boolean> batchOperationMode = new ThreadLocal<>();
	/**
	 * Static ThreadLocals are shared by every instance but kept separate per thread. These three
	 * have no initial value, so get() returns null until set on that thread, unlike the
	 * withInitial(FALSE) flags below.
	 */
	private static final ThreadLocal<long[]> batchLayoutDirtyRange = new ThreadLocal<>();
	private static final ThreadLocal<long[]> batchInsertRange = new ThreadLocal<>(); // {start, end} of scene-inserted text
    // Whether layout was already triggered within the current operation
    private static final ThreadLocal<Boolean> layoutDirtyAlreadyTriggered = ThreadLocal.withInitial(() -> Boolean.FALSE);
    // Whether offsets were already updated within the current operation
    private static final ThreadLocal<Boolean> offsetsAlreadyUpdated = ThreadLocal.withInitial(() -> Boolean.FALSE);
    // Feature switches
    private static final boolean ENABLE_LAYOUT_THROTTLE = false;
    private static final boolean ENABLE_FULL_DOC_VALIDATE = false;
    private static final boolean ENABLE_FULL_DOC_SNAPSHOT = false;
    /**
     * With enableLog false, every log guarded by it is skipped. Error logs outside such guards
     * still appear.
     */
    private final boolean enableLog = false;
    private final AtomicBoolean layoutFramePending = new AtomicBoolean(false);
    

	/**
	 * pending 特殊叶子节点类型
	 */
    private final ThreadLocal<Short> pendingSpecialLeafType = new ThreadLocal<>();

    // ================== Split-type and cache state fields ==================
    /** Last segments captured when a paragraph split occurred */
    private volatile String lastSplitSegmentBeforeText = null;
    private volatile String lastSplitSegmentAfterText = null;

    private volatile long lastShapeRedirectStartOffset = -1;

    // ================== 段落分割标志 ==================
    private volatile boolean lastInsertWasParagraphSplit = false;
    private volatile long pendingSplitInheritedOffset = -1;
    private volatile Attribute2 pendingSplitInheritedAttr = null;

    /**
     * These fields are plain instance state, shared by every thread that uses this instance,
     * unlike the per-thread batch state above.
     */
    private List<TextLeaf> currentInsertedLeaves = new ArrayList<>();
    private long pendingLayoutMinOffset = -1;
    private long pendingLayoutMaxAmount = 0;
    private boolean suppressMarkLayoutDirty = false;

    /**
     * 私有构造函数
     */
    private TextEditManager() {
    }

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
                    Log.w(TAG, "addToUndoList: PUSH opType=0x" + Integer.toHexString(saveBean.opType & 0xFFFF) +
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

    private void appendNewLeaf(Paragraph paraNode, String text, long start, Attribute2 attr) {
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
                AttributeUtil.instance.setFontSize(cloned, pending);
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
                AttributeUtil.instance.setFontSize(workingAttr, fontSizeFromCatalog);
                if (enableLog) {
                    Log.d(TAG, "applyUserSelectedFormats: applied font size = " + fontSizeFromCatalog);
                }
            }
            
            // 2. 字体颜色
            int fontColorToApply = fc.colorOverride ? fc.colorValue :
                    (fc.colorValues != null && !fc.colorValues.isEmpty() ? fc.colorValues.get(0) : 0xFF000000);
            // Color is always written. With no override and an empty or null list it falls back to
            // 0xFF000000, the same value as DEFAULT_FONT_COLOR.
            AttributeUtil.instance.setFontColor(workingAttr, fontColorToApply);
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: applied font color = " + Integer.toHexString(fontColorToApply));
            }
            
            // 3. 字体
            int fontIndexToApply = -1;
            // Only the first entry of each catalog list is consulted; later entries are ignored.
            if (fc.fontIndexValues != null && !fc.fontIndexValues.isEmpty()) {
                fontIndexToApply = fc.fontIndexValues.get(0);
            }
            if (fontIndexToApply >= 0) {
                AttributeUtil.setFontIndex(workingAttr, fontIndexToApply);
                if (enableLog) {
                    Log.d(TAG, "applyUserSelectedFormats: applied font index = " + fontIndexToApply);
                }
            }
            
            // 4. 加粗
            boolean boldToApply = fc.boldOverride ? fc.boldValue :
                    (fc.boldValues != null && !fc.boldValues.isEmpty() && fc.boldValues.get(0) == 1);
            // Bold, italic, underline and strike are always written, replacing the base value. The
            // override value wins when its override flag is set. Otherwise the first list entry
            // must equal 1, and an empty or null list gives false.
            AttributeUtil.setBold(workingAttr, boldToApply);
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: applied bold = " + boldToApply);
            }
            
            // 5. 斜体
            boolean italicToApply = fc.italicOverride ? fc.italicValue :
                    (fc.italicValues != null && !fc.italicValues.isEmpty() && fc.italicValues.get(0) == 1);
            AttributeUtil.setItalic(workingAttr, italicToApply);
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: applied italic = " + italicToApply);
            }
            
            // 6. 下划线
            boolean underlineToApply = fc.underlineOverride ? fc.underlineValue :
                    (fc.underlineValues != null && !fc.underlineValues.isEmpty() && fc.underlineValues.get(0) == 1);
            // Turning underline on also forces style 1 and a black underline color. Turning it off
            // sets style 0 but leaves the underline color as the base had it.
            if (underlineToApply) {
                // 确保下划线样式和颜色都设置正确
                AttributeUtil.setUnderlineStyle(workingAttr, 1);
                int underlineColor = 0xFF000000; // 黑色
                AttributeUtil.setUnderlineColor(workingAttr, underlineColor);
                if (enableLog) {
                    Log.d(TAG, "applyUserSelectedFormats: applied underline with color = " + Integer.toHexString(underlineColor));
                }
            } else {
                AttributeUtil.setUnderlineStyle(workingAttr, 0);
            }
            
            // 7. 删除线
            boolean strikeToApply = fc.strikeOverride ? fc.strikeValue :
                    (fc.strikeValues != null && !fc.strikeValues.isEmpty() && fc.strikeValues.get(0) == 1);
            AttributeUtil.setStrikeThrough(workingAttr, strikeToApply);
            if (enableLog) {
                Log.d(TAG, "applyUserSelectedFormats: applied strike through = " + strikeToApply);
            }

            // 8. 背景色高亮
            int backgroundColorToApply = (fc.backgroundValues != null && !fc.backgroundValues.isEmpty()) ?
                    fc.backgroundValues.get(0) : 0;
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
            int totalParagraphs = document.getSize(0L);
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
            if (AttributeUtil.instance.hasTableFlag(targetParagraph.getAttribute(), (short) 4107)) {
                int tableLevel = AttributeUtil.getTableLevel(targetParagraph.getAttribute());
                
                if (tableLevel >= 0) {
                    // NOTICE 段落在表格中：查找offset所属的表格，手动计算表格内位置
                    DocumentNode tableNode = wpDoc.findNodeAt(clickOffset);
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
                                DocumentNode para = wpDoc.findNodeFrom(currentOffset);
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
            int poiIndex = wpDoc.getBodyElementIndex(clickOffset);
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
     * 表格位置计算结果
     */
    public static final class EditState {
        public int startIndex;  // 表格在文档中的位置（表格元素索引）
        public int endIndex;    // 段落在表格中的位置（段落索引）
        public boolean inTable;  // 是否在表格中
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
	        if (AttributeUtil.instance.hasTableFlag(targetParagraph.getAttribute(), (short) 4107)) {
	            int tableLevel = AttributeUtil.getTableLevel(targetParagraph.getAttribute());
	            
	            if (tableLevel >= 0) {
	                if (enableLog) {
	                    Log.d(TAG, "calculateTableIndices: paragraph is in table, tableLevel=" + tableLevel);
	                }
	                // 查找offset所属的表格
	                DocumentNode tableNode = wpDoc.findNodeAt(clickOffset);
	                
	                if (null != tableNode && tableNode.getType() == 2) {
	                    // 计算表格在文档中的位置
	                    int bodyElementIndex = wpDoc.getBodyElementIndex(tableNode.getStartOffset());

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
                                    DocumentNode curPara = wpDoc.findNodeFrom(currentOffset);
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
                                        DocumentNode curPara = wpDoc.findNodeFrom(currentOffset);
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
                                    DocumentNode curPara = wpDoc.findNodeFrom(currentOffset);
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

}
