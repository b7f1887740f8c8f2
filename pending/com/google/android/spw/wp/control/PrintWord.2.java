package com.google.android.spw.wp.control;

import app.misc.OffsetLocator;
import app.misc.TextEditor;
import app.misc.TextSegment;
import app.misc.MiscUtils;
import app.misc.CursorState;

import app.layout.ControlHolder;

import app.task.UiTask;

import text.Highlight;

import doc.AttributeUtil;
import doc.Attribute2;
import doc.Document;
import doc.DocumentNode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

import edit.EditOperation;
import operation.EditOperationHandler;

import app.edit.focus.EditorControl;
import app.edit.focus.TextEditRedoTask;

/**
 * Replays recorded edit operations against the page's document. It also carries selection, touch
 * and layout state for the page view.
 */
public class PrintWord extends FrameLayout implements EditOperationHandler {
    public APageListItem startItem;
    public APageListItem endItem;

    // Enables debug logging
    public final boolean debugLogging;

    public final Rect bounds;
    public final Rectangle anchorRect;
    public boolean dirty;
    public long endOffset;
    public float zoomLevel;
    public final Runnable longPressTask;
    public final MainHandler handler;
    public final SelectionListener selectionListener;
    public long cursorOffset;
    public float curTouchY;
    public float downX;
    public float downY;
    public boolean dragging;
    public long lastOffset;
    public long highlightEnd;
    public volatile boolean cancelled;
    public EditorControl editorHost;
    public ControlHolder pageRoot;
    public int anchorIndex;
    public int baseY;
    public int columnIndex;

    /**
     * Redo text edit (insert or delete)
     * Uses saveBean data to redo operation
     */
    public static void handleTextEditRedo(PrintWord self, EditOperation bean,
                                           final long[] focusRange, final boolean[] segmentsRestored,
                                           final boolean[] layoutTriggered, final boolean[] contentChanged) {
        TextEditor mgr;
        // Both stay -1 when the operation matches neither branch. Anchors are then not updated,
        // and selection is not requested.
        long offset = -1;
        long cursorOffset = -1;
        try {
            // Without the shared instance nothing is changed and no follow-up task is posted.
            if (!MiscUtils.isInstanceSet()) {
                return;
            }
            mgr = MiscUtils.instance.createTextEditManager(self.editorHost);
            
            if (self.debugLogging) {
                Log.d("PrintWord", "handleTextEditRedo: op=" + (int) bean.getOperation() + ", start=" + bean.getStart() + ", end=" + bean.getEnd() + ", insertText='" + bean.getInsertText() + "', startTableIndex=" + bean.getStartTableIndex() + ", endTableIndex=" + bean.getEndTableIndex());
            }
            
            if (bean.getOperation() == 16384) {
                Document doc = self.pageRoot.getDocument();
                
                // A negative position means the insert cannot be placed; the method returns
                // without posting the redo task.
                long insertPosition = OffsetLocator.locate(bean, doc);
                if (insertPosition < 0) {
                    if (self.debugLogging) {
                        Log.e("PrintWord", "handleTextEditRedo: failed to locate insert operation position");
                    }
                    return;
                }
                
                offset = insertPosition;
                
                EditOperation.EditSnapshot ra = bean.reverseContent;
                // Text from the reverse snapshot takes precedence over the bean's own insert text.
                String insertText = (ra != null && ra.getReverseText() != null) ? ra.getReverseText() : bean.getInsertText();
                // This check runs before the replace deletion, so empty text leaves the document
                // untouched.
                if (insertText == null || insertText.isEmpty()) {
                    if (self.debugLogging) {
                        Log.w("PrintWord", "handleTextEditRedo: insertText is null or empty");
                    }
                    return;
                }
                
                if (self.debugLogging) {
                    Log.d("PrintWord", "handleTextEditRedo: located insert operation at position=" + offset + ", inserting text='" + insertText.replace("\n", "\\n") + "'");
                }
                
                final String replacedText = bean.getDeletedText();
                if (replacedText != null && !replacedText.isEmpty()) {
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: detected replace operation, deleting old text='" + replacedText.replace("\n", "\\n") + "' first");
                    }
                    // A replace first removes the old text at the insert position. The later
                    // insert then lands where the old text began.
                    boolean deleteOk = mgr.deleteText(offset, offset + replacedText.length());
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: delete old text result=" + deleteOk);
                    }
                    // If the delete fails, the method returns before inserting anything and posts
                    // no follow-up task.
                    if (!deleteOk) {
                        if (self.debugLogging) {
                            Log.e("PrintWord", "handleTextEditRedo: failed to delete old text, aborting redo");
                        }
                        return;
                    }
                    // Pending operations are shifted back by the removed length so their offsets
                    // still match the shortened document.
                    mgr.adjustPendingOperationsOffset(offset, -replacedText.length(), false);
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: adjusted pending operations offset after delete");
                    }
                }
                
                // Snapshot segments are preferred; the bean's segments are used only when the
                // snapshot has none.
                List<TextSegment> textSegments = (ra != null) ? ra.segments : null;
                if (textSegments == null) {
                    textSegments = bean.segments;
                }
                
                if (textSegments != null && !textSegments.isEmpty()) {
                    // The segment path sets segmentsRestored and layoutTriggered but never
                    // contentChanged; only the plain insert below sets contentChanged.
                    segmentsRestored[0] = true;
                    long cursorOffset2 = offset;
                    
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: restoring with text segments, total=" + textSegments.size());
                    }
                    
                    mgr.startBatchOperation();
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: [BATCH MODE] started batch operation for " + textSegments.size() + " segments");
                    }
                    
                    boolean allSegmentsInserted = true;
                    
                    try {
                        for (TextSegment segment : textSegments) {
                            String segmentText = segment.text;
                            Attribute2 segmentAttrs = segment.attributes;
                            
                            if (segmentAttrs == null) {
                                segmentAttrs = mgr.getDefaultCharacterAttributes();
                            }
                            
                            // A failed segment still advances cursorOffset2 by its length, so
                            // later segments land where they would if every insert had worked.
                            // Paragraph restructuring and paragraph attributes below are applied
                            // only when every segment succeeded.
                            boolean segmentOk = mgr.insertText(segmentText, cursorOffset2, segmentAttrs, (long)0);
                            if (!segmentOk) {
                                if (self.debugLogging) {
                                    Log.e("PrintWord", "handleTextEditRedo: segment insert failed: '" + segmentText + "'");
                                }
                                allSegmentsInserted = false;
                            }
                            
                            // Segments go in back to back. For example, "ab" and "cde" at offset
                            // 10 are inserted at 10 and 12, and cursorOffset2 ends at 15.
                            cursorOffset2 += segmentText.length();
                        }
                        
                        if (allSegmentsInserted) {
                            mgr.restructureParagraphsAfterRestore(offset, cursorOffset2);
                            
                            self.restoreParagraphAttributesFromSegments(doc, textSegments, offset);
                        }
                        
                        if (self.debugLogging) {
                            Log.d("PrintWord", "handleTextEditRedo: all segments processed, result=" + allSegmentsInserted + ", final cursorOffset=" + cursorOffset2);
                        }
                    } finally {
                        boolean editorDirectlyUpdated = mgr.endBatchOperation();
                        if (self.debugLogging) {
                            Log.d("PrintWord", "handleTextEditRedo: [BATCH MODE] ended batch operation, layout triggered=" + editorDirectlyUpdated);
                        }
                        layoutTriggered[0] = editorDirectlyUpdated;
                    }
                    
                    cursorOffset = cursorOffset2;
                    
                } else {
                    Attribute2 insertAttrs;
                    
                    // Attribute precedence: snapshot attributes, then the bean's attributes when
                    // flagged present, then the editor's defaults.
                    if (ra != null && ra.attributes != null) {
                        insertAttrs = ra.attributes;
                    } else {
                        if (bean.hasAttributes && bean.getAttributes() != null) {
                            insertAttrs = bean.getAttributes();
                        } else {
                            insertAttrs = mgr.getDefaultCharacterAttributes();
                        }
                    }
                    boolean insertResult = mgr.insertText(insertText, offset, insertAttrs, (long)0);
                    if (insertResult) {
                        contentChanged[0] = true;
                    }

                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: insertText('" + insertText + "') result=" + insertResult + ", at=" + offset);
                    }
                    
                    cursorOffset = offset + insertText.length();
                }
                
                // For a line break the focus collapses to a caret after the inserted text;
                // otherwise it spans the inserted text. For example, "hello" at 40 gives [40,45],
                // and "\n" at 40 gives [41,41].
                if (isLineBreak(insertText)) {
                    long caretPos = offset + insertText.length();
                    focusRange[0] = caretPos;
                    focusRange[1] = caretPos;
                    if (self.debugLogging) {
                        Log.w("BugTrace", "handleTextEditRedo: collapse focusRange for newline, caret=" + caretPos);
                    }
                } else {
                    focusRange[0] = offset;
                    focusRange[1] = offset + insertText.length();
                }
                
            } else if (bean.getOperation() == 16385) {
                Document doc = self.pageRoot.getDocument();
                offset = OffsetLocator.locate(bean, doc);
                if (self.debugLogging) {
                    Log.w("BugTrace", "handleTextEditRedo: ENTRY TEXT_DELETE locate=" + offset + " beanStart=" + bean.getStart() + " beanEnd=" + bean.getEnd());
                }
                // A failed locate returns before any deletion or follow-up task.
                if (offset < 0) {
                    if (self.debugLogging) {
                        Log.w("BugTrace", "handleTextEditRedo: LOCATE_FAIL returning");
                    }
                    return;
                }
                if (self.debugLogging) {
                    String originalDeletedText = bean.getDeletedText();
                    Log.d("PrintWord", "handleTextEditRedo: [DELETE] original operation - start=" + bean.getStart() + ", end=" + bean.getEnd() + ", deletedText='" + (originalDeletedText != null ? originalDeletedText.replace("\n", "\\n") : "null") + "'");
                }
                
                String deletedText = null;
                EditOperation.EditSnapshot ra = bean.reverseContent;
                if (ra != null) {
                    deletedText = ra.getReverseText();
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: [DELETE] reverseContent.reverseText='" + (deletedText != null ? deletedText.replace("\n", "\\n") : "null") + "'");
                    }
                }
                if (deletedText == null || deletedText.isEmpty()) {
                    deletedText = bean.getDeletedText();
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: [DELETE] using saveBean.deletedText='" + (deletedText != null ? deletedText.replace("\n", "\\n") : "null") + "'");
                    }
                }
                if (deletedText != null && !deletedText.isEmpty()) {
                    int expectedLength = deletedText.length();
                    long deleteEnd = offset + expectedLength;
                    try {
                        String actualText = doc.getText(offset, deleteEnd);
                        if (self.debugLogging) {
                            Log.w("BugTrace", "handleTextEditRedo: firstCheck match=" + actualText.equals(deletedText) + " pos=" + offset + " deleteEnd=" + deleteEnd);
                        }
                        // The text at the located offset differs from the recorded deletion, so
                        // the code searches for another copy of it. The nearest copy to the
                        // recorded start wins.
                        if (!actualText.equals(deletedText)) {
                            long docLength = doc.getLength();
                            long originalPos = bean.getStart();
                            long bestMatchPos = -1;
                            long minDistance = Long.MAX_VALUE;
                            
                            int searchRadius = 500; 
                            // The window spans 500 characters either side of the recorded start,
                            // clamped to the document. For example, start 120 with length 300
                            // scans from 0 up to 300 - expectedLength.
                            long searchStart = Math.max(0, originalPos - searchRadius);
                            long searchEnd = Math.min(docLength, originalPos + searchRadius);
                            
                            // Nearest match around the original start first, then the whole document
                            for (long pos = searchStart; pos <= searchEnd - expectedLength; pos++) {
                                try {
                                    String textAtPos = doc.getText(pos, pos + expectedLength);
                                    if (textAtPos.equals(deletedText)) {
                                        long distance = Math.abs(pos - originalPos);
                                        if (distance < minDistance) {
                                            minDistance = distance;
                                            bestMatchPos = pos;
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            
                            if (bestMatchPos < 0) {
                                // The whole-document scan runs only when the window held no match.
                                // It also picks the copy closest to the recorded start.
                                for (long pos = 0; pos <= docLength - expectedLength; pos++) {
                                    try {
                                        String textAtPos = doc.getText(pos, pos + expectedLength);
                                        if (textAtPos.equals(deletedText)) {
                                            long distance = Math.abs(pos - originalPos);
                                            if (distance < minDistance) {
                                                minDistance = distance;
                                                bestMatchPos = pos;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            
                            if (bestMatchPos >= 0) {
                                offset = bestMatchPos;
                                deleteEnd = offset + expectedLength;
                                // The text is read again at the chosen position, and the redo is
                                // abandoned if it no longer matches.
                                String verifyText = doc.getText(offset, deleteEnd);
                                if (!verifyText.equals(deletedText)) {
                                    if (self.debugLogging) {
                                        Log.e("PrintWord", "handleTextEditRedo: [DELETE] verification failed after relocation");
                                    }
                                    return;
                                }
                            } else {
                                long fallbackOffset = originalPos;
                                // Reached only when no copy exists anywhere. It deletes from the
                                // recorded start, with the end clipped to the document length. For
                                // example, start 290, length 20 and length of document 300 give
                                // [290,300].
                                if (fallbackOffset >= 0 && fallbackOffset <= docLength) {
                                    deleteEnd = Math.min(docLength, fallbackOffset + expectedLength);
                                    offset = fallbackOffset;
                                } else {
                                    if (self.debugLogging) {
                                        Log.e("PrintWord", "handleTextEditRedo: [DELETE] cannot find deletedText and fallbackOffset is invalid");
                                    }
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PrintWord", "handleTextEditRedo: [DELETE] failed to get actual text", e);
                        return;
                    }
                    
                    if (self.debugLogging) {
                        Log.w("BugTrace", "handleTextEditRedo: PRE-DELETE pos=" + offset + " deleteEnd=" + deleteEnd + " deletedLen=" + deletedText.length());
                        try {
                            String actualText = doc.getText(offset, deleteEnd);
                            Log.w("BugTrace", "handleTextEditRedo: actualMatch=" + actualText.equals(deletedText) + " actualLen=" + actualText.length());
                        } catch (Exception e) {
                            Log.w("BugTrace", "handleTextEditRedo: actualRead failed " + e.getMessage());
                        }
                    }
                    boolean deleteResult = mgr.deleteText(offset, deleteEnd);
                    if (self.debugLogging) {
                        Log.w("BugTrace", "handleTextEditRedo: POST-DELETE ok=" + deleteResult + " range=[" + offset + "," + deleteEnd + "]");
                    }
                    if (deleteResult) {
                        contentChanged[0] = true;
                    }
                    focusRange[0] = offset;
                    focusRange[1] = offset;
                } else {
                    // With no recorded text, the recorded length is applied at the located offset,
                    // not at the recorded start. For example, start 50, end 58 and located 52
                    // delete [52,60].
                    long deleteEnd = bean.getEnd();
                    long deleteLength = deleteEnd - bean.getStart();
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: [DELETE] deletedText is empty, using range length=" + deleteLength);
                        long actualEnd = offset + deleteLength;
                        try {
                            String actualText = doc.getText(offset, actualEnd);
                            Log.d("PrintWord", "handleTextEditRedo: [DELETE] actual text at [" + offset + "," + actualEnd + "] = '" + actualText.replace("\n", "\\n") + "'");
                        } catch (Exception e) {
                            Log.e("PrintWord", "handleTextEditRedo: [DELETE] failed to get actual text", e);
                        }
                    }
                    boolean deleteResult = mgr.deleteText(offset, offset + deleteLength);
                    if (deleteResult) {
                        contentChanged[0] = true;
                    }
                    if (self.debugLogging) {
                        Log.d("PrintWord", "handleTextEditRedo: deleteText result=" + deleteResult + ", range=[" + offset + "," + (offset + deleteLength) + "]");
                    }
                    focusRange[0] = offset;
                    focusRange[1] = offset;
                }
                // After any delete the caret sits at the start of the removed range.
                cursorOffset = offset;
            }

            /******************************************Common after text modification******************************************/
            self.cancelled = true;

            CursorState cs = CursorState.getInstance();
            cs.cursorOffset = cursorOffset;
            
            if (offset >= 0) {
                self.updateContentAnchorsAfterTextEdit(bean, offset);
            }
            
            // Incremental selection needs both the bean's request and a cursor offset that one of
            // the branches set.
            final boolean shouldSelectIncrementally = bean.shouldSelect() && (cursorOffset >= 0);
            // The task runs later on the handler's thread. The result arrays are passed so it sees
            // the flags set above.
            self.handler.post(new TextEditRedoTask(self, contentChanged, shouldSelectIncrementally, cursorOffset, focusRange, bean));
            
        } catch (Exception e) {
            Log.e("PrintWord", "handleTextEditRedo: " + " ERROR", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the SAVE_ERROR message once; posts instead of sending a message when memory usage is high.
     */
    public static void sendSaveErrorSafely(PrintWord self, Serializable issue, boolean[] errorReported) {
        // errorReported is a shared one-element flag; once it is true, every later call returns
        // here.
        if (errorReported[0]) {
            if (self.debugLogging) {
                Log.d("PrintWord", "saveEdit sendSaveErrorSafely: error already reported, skipping");
            }
            return;
        }
        
        final float memoryUsage = self.getMemoryUsageRatio();
        final Handler handler = self.handler;
        
        try {
            // Above 80% memory use the error is posted as a task instead of a message.
            if (memoryUsage > 0.8f) {
                if (self.debugLogging) {
                    Log.d("PrintWord", "saveEdit sendSaveErrorSafely: Memory usage high (" + String.format("%.1f", memoryUsage * 100) + "%), using post instead of sendMessage");
                }
                // On this path the flag is set before posting. On the message path it is set only
                // after sendMessage, so a null message leaves it false and a later call can try
                // again.
                errorReported[0] = true;
                handler.post(new UiTask(8, self, issue, errorReported));
            } else {
                Message msg = handler.obtainMessage(1016);
                if (msg != null) {
                    msg.obj = issue;
                    handler.sendMessage(msg);
                    errorReported[0] = true;
                    if (self.debugLogging) {
                        Log.d("PrintWord", "saveEdit sendSaveErrorSafely: SAVE_ERROR message sent successfully");
                    }
                } else {
                    if (self.debugLogging) {
                        Log.e("PrintWord", "saveEdit sendSaveErrorSafely: failed to obtain message, handler may be null");
                    }
                }
            }
        } catch (OutOfMemoryError oom) {
            Log.e("PrintWord", "saveEdit sendSaveErrorSafely: OutOfMemoryError when sending error message", oom);
            if (self.debugLogging) {
                Runtime runtime = Runtime.getRuntime();
                long maxMemory = runtime.maxMemory();
                long totalMemory = runtime.totalMemory();
                long freeMemory = runtime.freeMemory();
                Log.e("PrintWord", "saveEdit sendSaveErrorSafely: Memory info - max=" + maxMemory + ", total=" + totalMemory + ", free=" + freeMemory + ", used=" + (totalMemory - freeMemory));
            }
            // A Throwable issue prints its stack trace; anything else is logged through its string
            // form.
            if (issue instanceof Throwable) {
                ((Throwable) issue).printStackTrace();
            } else {
                Log.e("PrintWord", "saveEdit sendSaveErrorSafely: error=" + issue);
            }
        } catch (Throwable t) {
            Log.e("PrintWord", "saveEdit sendSaveErrorSafely: exception when sending error message", t);
            if (issue instanceof Throwable) {
                ((Throwable) issue).printStackTrace();
            } else {
                Log.e("PrintWord", "saveEdit sendSaveErrorSafely: error=" + issue);
            }
        }
    }

    /**
     * Paragraph special indent undo/redo: locates the paragraph and sets the saved special indent on it.
     */
    public final void handleParagraphSpecialIndent(EditOperation bean, boolean undo) {
        final String logLabel = undo ? "handleParagraphSpecialIndentUndo" : "handleParagraphSpecialIndentRedo";
        if (editorHost == null || pageRoot == null) {
            Log.w("PrintWord", logLabel + ": invalid parameters");
            return;
        }
        try {
            Document document = pageRoot.view.getDocument();
            if (document == null) {
                Log.w("PrintWord", logLabel + ": document is null");
                return;
            }
            // The map is chosen by direction, and only its first value is used. LinkedHashMap
            // keeps insertion order, so that value is the first one added.
            LinkedHashMap<DocumentNode, Integer> targetMap = undo ? bean.undoIndentMap : bean.redoIndentMap;
            if (targetMap == null || targetMap.isEmpty()) {
                Log.w("PrintWord", logLabel + ": map is empty");
                return;
            }
            Integer newSpecialIndent = targetMap.values().iterator().next();
            if (newSpecialIndent == null) {
                Log.w("PrintWord", logLabel + ": target value is null");
                return;
            }
            // The saved paragraph start is preferred for lookup; the bean's offset is used only
            // when no start was saved.
            long locateOffset = bean.paragraphStart >= 0 ? bean.paragraphStart : bean.offset;
            DocumentNode para = document.getParagraph(locateOffset);
            if (para == null || para.getAttribute() == null) {
                Log.w("PrintWord", logLabel + ": no paragraph at offset=" + locateOffset);
                return;
            }
            long savedStart = bean.paragraphStart;
            long savedEnd = bean.paragraphEnd;
            boolean logBugTrace = debugLogging;
            // 安全检查：startOffset 不一致则跳过；endOffset 不一致仅告警不跳过
            if (savedStart >= 0 && para.getStartOffset() != savedStart) {
                if (logBugTrace) {
                    Log.w("BugTrace", logLabel + ": SKIP startOffset mismatch - liveStart=" + para.getStartOffset() + ", savedStart=" + savedStart);
                }
                return;
            }
            if (savedEnd >= 0 && para.getEndOffset() != savedEnd && logBugTrace) {
                Log.w("BugTrace", logLabel + ": WARN endOffset mismatch (proceed) - liveEnd=" + para.getEndOffset() + ", savedEnd=" + savedEnd + ", liveStart=" + para.getStartOffset() + ", savedStart=" + savedStart);
            }
            // The old value is read only for the trace log.
            int oldSpecialIndent = AttributeUtil.getSpecialIndent(para.getAttribute());
            AttributeUtil.setSpecialIndent(para.getAttribute(), newSpecialIndent);
            if (logBugTrace) {
                Log.w("BugTrace", logLabel + ": setSpecialIndent " + oldSpecialIndent + "->" + newSpecialIndent + " locateOffset=" + locateOffset + ", liveParaRange=[" + para.getStartOffset() + "," + para.getEndOffset() + "], savedRange=[" + savedStart + "," + savedEnd + "]");
            }
            // The state is refreshed after the attribute change so the new indent is picked up.
            refreshWordState();
            try {
                // The caret goes to the saved start, or to the live paragraph start when none was
                // saved.
                long cursorPos = savedStart >= 0 ? savedStart : para.getStartOffset();
                CursorState.getInstance().updateCursorOffset(cursorPos, true);
                if (logBugTrace) {
                    Log.w("BugTrace", logLabel + ": updateCursor to " + cursorPos);
                }
            } catch (Throwable e) {
                Log.w("PrintWord", logLabel + ": updateCursorOffset failed", e);
            }
        } catch (Exception e) {
            Log.e("PrintWord", logLabel + ": error", e);
        }
    }

    /**
     * Uses the current highlight, or the offset before the caret when nothing is selected.
     */
    public final void deleteHighlightOrBackspace() {
        // Returns when there is no Word control to read a highlight from.
        if (!hasWordControl()) return;
        Word word = (Word) this.pageRoot.getControl().getView();
        Highlight highlight = word.getHighlight();
        if (highlight == null || !highlight.isSelected()) {
            long selectStart = CursorState.getInstance().cursorOffset;
            // With no selection, font info comes from the character before the caret: caret 7
            // reads offset 6. At offset 0 it reads 0 itself.
            getFontInfoAtOffset(selectStart > 0 ? selectStart - 1 : selectStart);
            this.editorHost.panel.selectionHandler.onSelectionChanged(null, false);
        } else {
            getFontInfoFromSelection(highlight);
            String selText = highlight.getSelectText();
            this.editorHost.panel.selectionHandler.onSelectionChanged(selText, false);
        }
    }

}
