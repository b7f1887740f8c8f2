package com.google.android.spw.wp.control;

import app.misc.SaveImageJob;

import app.layout.ShapeBase;
import app.layout.ControlHolder;

import app.model.AttributeUtil;
import app.model.Document;
import app.model.DocumentNode;

import app.attrs.CharAttributes;

import android.util.Log;
import android.widget.FrameLayout;

import app.scan.ScanHelpers;
import app.misc.BoundaryProbe;
import app.misc.FormatType;
import app.misc.EditCallback;
import app.misc.FormatResult;
import app.misc.MiscUtils;
import com.google.android.spw.edit.wp.LogFormatter;
import app.support.BuilderUtil;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import app.undo.EditOperation;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.EditOperationHandler;

import app.edit.focus.EditorControl;

/** @noinspection ALL*/
public class PrintWord extends FrameLayout implements EditOperationHandler
{
    private static final String TAG = "PrintWord";

    public APageListItem currentPageItem;
    public ShapeBase activeLeafView;
    public APageListItem previousPageItem;
    public APageListItem pendingPageItem;
    public final boolean debugLogging;
    public final Runnable pendingRunnable;
    public final UiHandler handler;
    public final PageCallback pageCallback;
    public float touchX;
    public float zoomFactor;
    public int currentPageIndex;
    /**
     * Volatile, so a write from one thread is seen by reads on other threads.
     */
    public volatile long lastUpdateTime;
    /**
     * Copy-on-write lists let the undo and redo lists be read while edits are posted to the
     * handler.
     */
    public final CopyOnWriteArrayList undoStack;
    public final CopyOnWriteArrayList redoStack;
    public float baseScale;
    public EditorControl editorHost;
    public ControlHolder pageRoot;

    // 文档内部的选区
    public static final class Anchor//字体大小编辑撤销
    {

        public float fromSize;
        public float newSize;

        public long start;
        public long end;

        public Anchor(){ }

    }


    public final void undoItalic(SaveImageJob job,EditOperation save)
    {
        // 分两条路径处理：按范围恢复 vs 全局切换

        if (save.getRangeRecords() != null && !((ArrayDeque)save.getRangeRecords()).isEmpty())
        {

            // 按范围恢复斜体状态

            ArrayList stateSnapshot = new ArrayList(save.getRangeRecords());

            for (Object o : stateSnapshot)

            {

                String rangeStateStr = (String) o;

                try

                {

                    // Each record has the form "start:end:flag". A record with fewer than three
                    // fields is skipped.
                    String[] rangeState = rangeStateStr.split(":");

                    if (rangeState.length >= 3)

                    {

                        long start = Long.parseLong(rangeState[0]);

                        long end = Long.parseLong(rangeState[1]);

                        // Boolean.parseBoolean yields false for anything other than "true",
                        // ignoring case, so a malformed flag removes italic rather than failing.
                        boolean isItalic = Boolean.parseBoolean(rangeState[2]);


                        if (debugLogging)
                        {

                            Log.d(TAG, "undoItalicOperation: Restoring [" + start + "," + end + "] to italic=" + isItalic + " (from: " + rangeState[2] + ")");

                        }

                        job.applyItalicInRange(start, end, isItalic, false);

                    }

                }

                catch (Exception e)

                {

                    Log.e(TAG, "undoItalicOperation: Failed to parse record: " + rangeStateStr, e);

                }

            }

        }

        else

        {

            // 全局切换斜体

            boolean currentItalic = save.appliedState;

            if (debugLogging) { LogFormatter.appendFlagAndLog(new StringBuilder("undoItalicOperation: Toggling entire range to italic="), !currentItalic, TAG); }

            job.applyItalicInRange(

                    save.startOffset,

                    save.endOffset,

                    !currentItalic,

                    false

            );

        }

        // 修改后刷新视图

        updatePagesAfterEditByRange(save.startOffset, save.endOffset);

    }

    // 运用字体名
    public final boolean applyFontName(int fontNameIndex)
    {
        long []selectionRange=this.getCurrentSelectionRange();

        // 空校验
        if (selectionRange == null)
        {
            // With no selection, nothing is applied and false is returned.
            return false;
        }
        return this.applyFormatting(selectionRange[0],selectionRange[1], FormatType.FONT_NAME, fontNameIndex, true);
    }

    // 取消列表
    public final void undoParagraphList(EditOperation save)
    {
        if (debugLogging)
        {

            Log.d(TAG, "handleParagraphListUndo: starting undo operation");

        }

        if (editorHost == null || pageRoot == null)
        {

            Log.w(TAG, "handleParagraphListUndo: invalid parameters");

            return;

        }


        try
        {

            Document doc = pageRoot.documentView.getDocument();

            if (doc == null)
            {

                Log.w(TAG, "handleParagraphListUndo: document is null");

                return;

            }

            long selectStart = save.startOffset;

            long selectEnd = save.endOffset;

            // 遍历所有受影响的段落

            long pos = selectStart;

            // Each pass handles one paragraph, so the counter caps the walk at 10000 paragraphs
            // even if offsets stop advancing.
            int safetyCounter = 0;

            final int MAX_ITERATIONS = 10000; // 防止无限循环

            // The end offset is inclusive, so the paragraph containing selectEnd is restored too.
            while (pos <= selectEnd && safetyCounter < MAX_ITERATIONS)
            {

                safetyCounter++;


                // 获取当前段落的节点

                DocumentNode node = doc.getParagraph(pos);

                // A missing paragraph or attribute set ends the walk. Paragraphs already restored
                // keep their restored values.
                if (node == null || node.getAttribute() == null)
                {

                    break;

                }


                // 恢复列表相关属性

                Integer oldListId;
                // The list ID and the list level are restored independently. A paragraph with no
                // saved entry keeps its current value.
                try
                {
                    oldListId = save.listIdMap.get(node);
                }
                catch (Exception e)
                {
                    // 没有可用的记录时不恢复
                    oldListId = null;
                }
                if (oldListId != null) {
                    AttributeUtil.instance.setListId(node.getAttribute(), oldListId);
                    if (debugLogging) {
                        Log.d(TAG, "handleParagraphListUndo: restored list ID to " + oldListId);
                    }
                }


                Integer oldListLevel = null;
                try
                {
                    oldListLevel = save.listLevelMap.get(node);
                }
                catch (Exception e)
                {
                    // 没有可用的记录时不恢复
                }

                if (oldListLevel != null)

                {

                    AttributeUtil.instance.setListLevel(node.getAttribute(), oldListLevel);

                    if (debugLogging) { Log.d(TAG, "handleParagraphListUndo: restored list level to " +oldListLevel); }

                }


                // 移动到下一个段落

                pos = node.getEndOffset() + 1;

            }


            if (debugLogging) { Log.d(TAG, "handleParagraphListUndo: undo operation completed"); }


            // 刷新页面视图

            refreshWordState();

        }

        catch (Exception e)

        {

            Log.e(TAG, "handleParagraphListUndo: error during undo", e);

            e.printStackTrace();

        }

    }

    public final void undoStrikeThrough(SaveImageJob job,EditOperation save)
    {
        // 分两条路径处理：按范围恢复 vs 全局切换


        if (save.getRangeRecords() != null && !((ArrayDeque)save.getRangeRecords()).isEmpty())
        {

            // 按范围恢复删除线状态

            ArrayList stateSnapshot = new ArrayList(save.getRangeRecords());

            for (Object o : stateSnapshot)
            {
                String rangeStateStr = (String) o;
                try
                {
                    String[] rangeState = rangeStateStr.split(":");
                    // Same record layout as italic: "start:end:flag". Shorter records are ignored.
                    if (rangeState.length >= 3)
                    {
                        long start = Long.parseLong(rangeState[0]);
                        long end = Long.parseLong(rangeState[1]);
                        boolean isStrikeThrough = Boolean.parseBoolean(rangeState[2]);
                        if (debugLogging)
                        {
                            Log.d(TAG, "undoStrikeThroughOperation: Restoring [" + start + "," + end + "] to strike=" + isStrikeThrough + " (from: " + rangeState[2] + ")");
                        }
                        job.applyStrikeThroughInRange(start, end, isStrikeThrough, false);

                    }

                }
                catch (Exception e)
                {
                    Log.e(TAG, "undoStrikeThroughOperation: Failed to parse record: " + rangeStateStr, e);

                }

            }

        }
        else
        {
            // 全局切换删除线
            boolean currentStrikeThrough = save.appliedState;
            if (debugLogging) { LogFormatter.appendFlagAndLog(new StringBuilder("undoStrikeThroughOperation: Toggling entire range to strike="), !currentStrikeThrough, TAG); }
            job.applyStrikeThroughInRange(
                    save.startOffset,
                    save.endOffset,
                    !currentStrikeThrough,
                    false
            );
        }
        // 修改后刷新视图
        updatePagesAfterEditByRange(save.startOffset, save.endOffset);
    }

    public final void applyFontSizeAdjustment(long selectStart, long selectEnd, LinkedHashMap sizeMap)//字体大小调整
    {

        if (debugLogging)
        {

            Log.d(TAG, "applyFontSizeAdjustment: start=" + selectStart + ", end=" + selectEnd+ ", map=" + sizeMap);

        }


        try
        {

            Document doc = pageRoot.documentView.getDocument();

            if (doc == null)
            {

                Log.e(TAG, "applyFontSizeAdjustment: document is null");

                return;

            }

            // 如果结束位置在文档末尾，调整结束位置

            if (selectEnd == doc.getLength() && selectEnd > 0)
            {

                selectEnd = selectEnd - 1;

                if (debugLogging)
                {

                    Log.d(TAG, "applyFontSizeAdjustment: adjusted selectEnd to " + selectEnd);

                }

            }


            if (!MiscUtils.isInstanceSet())
            {
                Log.w(TAG, "applyFontSizeAdjustment: edit module not available");
                return;
            }

            SaveImageJob job1 = MiscUtils.instance.createTextEditManager(editorHost);
            if (job1 == null)
            {
                Log.e(TAG, "applyFontSizeAdjustment: failed to create TextEditManager");
                return;
            }


            // 第一步：收集所有需要调整的 LeafView 及其原始字体大小

            ArrayList leafViewData = new ArrayList(); // 存储 (fontSize, startOffset, endOffset)

            long pos = selectStart;

            int totalLeafViewCount = 0;

            int tableLeafViewCount = 0;


            while (pos < selectEnd)
            {

                try
                {
                    // Table membership only affects the counts in the debug log.
                    boolean isInTable = isOffsetInTable(pos);

                    // 获取该位置的 LeafView
                    ShapeBase leafView = getLeafViewFromOffset(pos);

                    if (leafView instanceof ShapeBase)
                    {

                        // 获取文本内容
                        String text = leafView.getText();
                        if (ScanHelpers.hasVisibleChars(text))
                        {
                            // 获取字体大小
                            CharAttributes attrs = leafView.charAttributes;
                            if (attrs != null)
                            {

                                float originalFontSize = attrs.fontSize;
                                // A positive override size takes precedence over the base size.
                                // Zero or negative means no override.
                                float actualFontSize = attrs.overrideFontSize > 0 ? attrs.overrideFontSize : originalFontSize;

                                // 检查该字体大小是否在映射中

                                Float newFontSize = (Float) sizeMap.get(actualFontSize);

                                // This compares the unboxed values, so a mapping to the same size
                                // is skipped and records nothing.
                                if (newFontSize != null && newFontSize != actualFontSize)
                                {

                                    // 记录这个 LeafView 的信息
                                    long leafViewStart = leafView.node.getStartOffset();
                                    long leafViewEnd = leafView.node.getEndOffset();
                                    // 与选择范围取交集，避免处理超出选择范围的内容
                                    long actualStart = Math.max(leafViewStart, selectStart);
                                    long actualEnd = Math.min(leafViewEnd, selectEnd);

                                    Anchor fontSizeData = new Anchor();

                                    fontSizeData.start = actualStart;
                                    fontSizeData.end = actualEnd;
                                    fontSizeData.fromSize = actualFontSize;
                                    fontSizeData.newSize = newFontSize;
                                    leafViewData.add(fontSizeData);

                                    totalLeafViewCount++;
                                    if (isInTable)
                                    {
                                        tableLeafViewCount++;
                                    }
                                    if (debugLogging)
                                    {
                                        Log.d(TAG, "applyFontSizeAdjustment: recorded adjustment ["
                                                + actualStart + ", " + actualEnd + "] from "
                                                + actualFontSize + " to " + newFontSize
                                                + (isInTable ? " (in table)" : ""));

                                    }

                                }

                            }

                        }

                    }
                    else
                    {
                        // A missing leaf, or one that is not a ShapeBase, advances a single
                        // offset.
                        pos = pos + 1;
                        continue;
                    }
                    // 移动到下一个 LeafView

                    long next = leafView.node.getEndOffset();
                    // If a leaf ends at or before pos, step forward by one so the scan always
                    // makes progress.
                    if (next <= pos)
                    {
                        next = pos + 1;
                    }
                    pos = next;
                }
                catch (Exception e)
                {
                    Log.e(TAG, "applyFontSizeAdjustment: error at offset " + pos, e);
                    // After a failure at one offset, the scan skips just that character and goes
                    // on.
                    pos = pos + 1;
                }
            }

            if (debugLogging)
            {
                Log.d(TAG, "applyFontSizeAdjustment: processed " + totalLeafViewCount + " LeafViews (table: " + tableLeafViewCount + ", normal: " + (totalLeafViewCount - tableLeafViewCount) + ") in range [" + selectStart + ", " + selectEnd + "]");
            }

            // 第二步：对收集到的 LeafView 进行字体大小调整

            if (leafViewData.isEmpty())
            {
                if (debugLogging)
                {

                    Log.w(TAG, "applyFontSizeAdjustment: no font sizes need adjustment");

                }

                return;

            }


            if (debugLogging)
            {

                Log.d(TAG, "applyFontSizeAdjustment: applying " + leafViewData.size() + " adjustments");

            }


            for (Object o : leafViewData)
            {
                Anchor data = (Anchor) o;
                boolean success = job1.applyFontSizeInRange(data.start, data.end, data.newSize);

                if (debugLogging && !success)

                {

                    Log.w(TAG, "applyFontSizeAdjustment: failed to apply font size " + data.newSize + " to range [" + data.start + ", " + data.end + "]");

                }
            }


            // 第三步：创建编辑记录并添加到undo列表
            EditOperation save = new EditOperation();
            save.startOffset = selectStart;
            save.endOffset = selectEnd;
            save.opType = 1;
            for (Object value : leafViewData)
            {
                Anchor data = (Anchor) value;
                // Each record is "start:end:fromSize:newSize", for example "15:25:12.0:14.0".
                // Unlike the style undo records, this format has four fields.
                String fontSizeRecord = data.start + ":" +
                        data.end + ":" +
                        data.fromSize + ":" +
                        data.newSize;
                ((ArrayDeque)save.getRangeRecords()).offer(fontSizeRecord);
            }

            addTextEditOperation(save);

            ThreadLocal xx =BoundaryProbe.currentRange;
            long[] bounds = new long[2];

            bounds[0] = selectStart;

            bounds[1] = selectEnd;

            try
            {
                // The selection bounds are visible through the thread-local only while
                // refreshWordState runs. The finally block clears them, even if the refresh
                // throws, so later refreshes on this thread never see stale bounds.
                xx.set(bounds);
                refreshWordState();
            }
            finally
            {
                xx.remove();
            }
            if (debugLogging)

            {

                Log.d(TAG, "applyFontSizeAdjustment: completed, adjusted " + leafViewData.size() + " ranges");

            }

        }

        catch (Throwable e)

        {

            Log.e(TAG, "applyFontSizeAdjustment: exception occurred", e);

        }
    }

    public final void resetTextEditMode()
    {
        this.applyParagraphList(2);
    }

    public final void undoUnderline(SaveImageJob job,EditOperation save)
    {
        // 分两条路径处理：按范围恢复 vs 全局切换


        if (save.getRangeRecords() != null && !((ArrayDeque)save.getRangeRecords()).isEmpty())
        {

            // 按范围恢复下划线状态

            ArrayList stateSnapshot = new ArrayList(save.getRangeRecords());

            for (Object o : stateSnapshot)

            {

                String rangeStateStr = (String) o;

                try

                {

                    String[] rangeState = rangeStateStr.split(":");

                    if (rangeState.length >= 3)

                    {

                        long start = Long.parseLong(rangeState[0]);

                        long end = Long.parseLong(rangeState[1]);

                        // The third field is an underline type rather than a flag. Any positive
                        // type turns underline on, and zero or a negative value turns it off. A
                        // non-numeric type is caught below.
                        int savedUnderlineType = Integer.parseInt(rangeState[2]);

                        boolean enable = savedUnderlineType > 0;


                        if (debugLogging)

                        {

                            Log.d(TAG, "undoUnderlineOperation: Restoring [" + start + "," + end + "] to underline=" + enable + " (type: " + savedUnderlineType + ")");

                        }

                        job.applyUnderlineInRange(start, end, enable, false);

                    }

                }

                catch (Exception e)

                {

                    Log.e(TAG, "undoUnderlineOperation: Failed to parse record: "+ rangeStateStr, e);

                }

            }

        }

        else

        {

            // 全局切换下划线

            boolean currentlyUnderline = save.appliedState;

            if (debugLogging) { LogFormatter.appendFlagAndLog(new StringBuilder("undoUnderlineOperation: Toggling entire range to underline="), !currentlyUnderline, TAG); }

            job.applyUnderlineInRange(

                    save.startOffset,

                    save.endOffset,

                    !currentlyUnderline,

                    false

            );
        }
        // 修改后刷新视图

        updatePagesAfterEditByRange(save.startOffset, save.endOffset);
    }
    /**

     * 将格式应用到选中范围 - 使用模型 API
     *
     * @param startOffset 起始位置
     * @param endOffset 结束位置
     * @param ft 格式类型
     * @param value 格式的值
     * @param isAdd 是否添加该格式
     * @return 是否应用成功
     */
    public final boolean applyFormatting(long startOffset, long endOffset, FormatType ft, Integer value,
                                   boolean isAdd)
    {
        try
        {
            if (debugLogging)
            {
                Log.d(TAG, "applyFormattingWithModelAPI: START - type=" + ft + ", range=[" + startOffset + "," + endOffset + "], value=" + value + ", isAdd=" + isAdd);
            }
            if (!MiscUtils.isInstanceSet())
            {
                Log.w(TAG, "applyFormattingWithModelAPI: edit module not available");
                return false;
            }
            EditCallback formattingAPI = null;
            SaveImageJob job = MiscUtils.instance.createTextEditManager(editorHost);
            if (job == null)
            {
                Log.e(TAG, "applyFormattingWithModelAPI: TextEditManager is null");
                return false;
            }
            formattingAPI = job.getFormattingAPI();
            if (formattingAPI == null)
            {
                Log.e(TAG, "applyFormattingWithModelAPI: FormattingAPI is null");
                return false;
            }
            // 使用统一的格式应用方法
            FormatResult result = formattingAPI.applyFormattingToRange(startOffset, endOffset, ft, value, isAdd);

            if (!result.success)
            {
                // 应用失败
                Log.e(TAG, "applyFormattingWithModelAPI: failed - " + result.errorMessage);
                return false;
            }

            // 记录编辑操作（重要：必须记录到undoList）
            EditOperation saveBean = result.saveBean;
            // If the model returns no edit record, the change still succeeds but adds no undo
            // entry.
            if (saveBean != null)
            {
                this.undoStack.add(saveBean);
                if (debugLogging)
                {
                    Log.d(TAG, "applyFormattingWithModelAPI: added saveBean to undo list, size=" + this.undoStack.size());
                }
            }

            // 更新视图
            updatePagesAfterEditByRange(startOffset, endOffset);

            // 调用编辑回调
            this.onEditOperChange(this.redoStack.size(), this.undoStack.size(), null, false);

            if (debugLogging)
            {
                Log.d(TAG, "applyFormattingWithModelAPI: SUCCESS - processed " +
                        (result.processedLeaves != null ? result.processedLeaves.size() : 0) + " leaves");
            }

            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "applyFormattingWithModelAPI: ERROR", e);
            // Any exception makes the call report failure instead of propagating.
            return false;
        }
    }


    // 重做编辑
    public final void redoTextEdit(final EditOperation save)
    {

        if (editorHost == null) return;


        if (debugLogging)
        {

            StringBuilder builder = new StringBuilder("handleTextEditRedo: ENTRY opType=0x")
                    .append(Integer.toHexString(save.opType & 0xFFFF)).append(", range=[").append(save.startOffset).append(",");

            BuilderUtil.appendValueAndLog(save.endOffset, "]", "BugTrace", builder);

        }


        // The selection is reset before the redo is posted to the handler.
        this.resetSelection(true);


        // These single-element arrays let the posted lambda update the flags and bounds. The
        // bounds value -1 marks them as not yet set.
        final boolean[] sanityCheckDone = {false};

        final boolean[] matchOk = {false};

        final boolean[] exceptionCaught = {false};

        final long[] selectBounds = {-1, -1};


        // 在 handler 中执行重做
        handler.post(() -> onEditFinished(this, save, selectBounds, matchOk, sanityCheckDone, exceptionCaught));

    }

}
