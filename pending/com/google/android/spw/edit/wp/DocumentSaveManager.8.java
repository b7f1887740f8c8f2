package com.google.android.spw.edit.wp;

import android.util.Log;
import editmodel.EditOperation;
import java.util.List;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Applies EditOperation deletions that span a paragraph break to an XWPFDocument by moving content
 * between adjacent paragraphs and removing the emptied one.
 */
public class DocumentSaveManager
{
    private static final String TAG;
    
    private final boolean enableLog;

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

}
