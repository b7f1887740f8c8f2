package com.google.android.spw.wp.control;

import app.misc.CursorState;
import app.misc.MiscUtils;
import app.misc.OffsetLocator;
import app.misc.TextEditor;
import app.misc.TextSegment;

import app.layout.ControlHolder;

import model.Attribute2;
import model.Document;

import android.animation.ValueAnimator;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Scroller;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.system.beans.pagelist.PageScrollRunner;
import java.util.ArrayList;
import java.util.List;

import operation.EditOperation;

import editing.EditOperationHandler;

import app.edit.focus.EditorControl;
import app.edit.focus.TextEditUndoTask;

/**
 * Print-oriented word processing control.
 */
public class PrintWord extends FrameLayout implements EditOperationHandler {

    private static final String TAG = "PrintWord";

    /** Enables detailed log output. */
    public final boolean DEBUG_LOG_ENABLED;

    public APageListView pageListView;
    public ControlHolder pageRoot;
    public EditorControl editorHost;
    public final SelectionListener selectionListener;
    public volatile boolean cancelled;
    public long cachedStart;
    public final MainHandler handler;

    public float downX;

    public float zoomLevel;

    public ValueAnimator animator;

    /**
     * Handle text edit undo operation.
     * Segment restores run between startBatchOperation/endBatchOperation so layout is triggered once.
     */
    public final void handleTextEditUndo(EditOperation et, boolean[] changed, long[] outUndoSelection, boolean[] outStructureReplaced, boolean[] outNewlineRestore) {
        // All results go back through the caller's arrays, and each must be non-null. changed[0]
        // is set when the document changed. outUndoSelection needs two slots, one for the
        // selection start and one for its end. outStructureReplaced[0] marks a segment restore.
        // outNewlineRestore[0] records whether ending the batch triggered layout.
        try {
            // Without a MiscUtils instance the undo does nothing: no edit, no CursorState write
            // and no follow-up task.
            if (!MiscUtils.isInstanceSet()) {
                return;
            }
            TextEditor textEditor = MiscUtils.instance.createTextEditManager(editorHost);
            
            if (DEBUG_LOG_ENABLED) {
                Log.d(TAG, "handleTextEditUndo: ========== START TEXT EDIT UNDO ==========");
                Log.d(TAG, "handleTextEditUndo: isExist=" + false + " (true=exitEditOper, false=normalUndo)");
                String deletedTextPreview = et.getDeletedText() != null ? et.getDeletedText().replace("\n", "\\n") : "null";
                String insertTextPreview = et.getInsertText() != null ? et.getInsertText().replace("\n", "\\n") : "null";
                Log.d(TAG, "handleTextEditUndo: op=" + et.getOperationType() + " (" + attributeName(et.getOperationType()) + "), " +
                      "start=" + et.getSelectStartOffset() + ", end=" + et.getSelectEndOffset() + ", " +
                      "deletedText='" + deletedTextPreview + "', " +
                      "insertText='" + insertTextPreview + "', " +
                      "startTableIndex=" + et.getStartTableIndex() + ", endTableIndex=" + et.getEndTableIndex());
            }
            
            // Undo operation
            long adjustedSelectionStart = -1;
            // Only these two operation types edit the document. Any other type goes straight to
            // the follow-up task with adjustedSelectionStart at -1, so no caret update is
            // requested.
            if (et.getOperationType() == 16384) {
                // INSERT operation: UNDO = DELETE
                // Locate the operation position from the operation's saved context
                Document doc = pageRoot.getDocument();
                long operationPosition = OffsetLocator.locate(et, doc);
                
                // In the insert branch a negative position makes the whole undo give up, whereas
                // the delete branch falls back to a clamped offset.
                if (operationPosition < 0) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.e(TAG, "handleTextEditUndo: failed to locate insert operation position");
                    }
                    // Returning here also skips the content anchor update, the CursorState write
                    // and the follow-up task.
                    return;
                }
                adjustedSelectionStart = operationPosition;
                
                // Prefer snapshot's insertText if available; otherwise fallback to operation field
                EditOperation.EditSnapshot snap = et.snapshot;
                // Snapshot text wins over the operation field whenever it is non-null, even if it
                // is empty.
                String insertText = (snap != null && snap.getText() != null)
                        ? snap.getText()
                        : et.getInsertText();
                if (insertText == null || insertText.isEmpty()) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.w(TAG, "handleTextEditUndo: insertText is null or empty");
                    }
                    return;
                }
                
                // Example: position 40 with inserted "abc" deletes 40..43, and deleteLength is 3.
                long operationEnd = operationPosition + insertText.length();
                long deleteLength = operationEnd - operationPosition;
                
                if (DEBUG_LOG_ENABLED) {
                    Log.d(TAG, "handleTextEditUndo: located insert operation at position=" + operationPosition + ", deleting range=[" + operationPosition + "," + operationEnd + "]");
                }
                
                boolean deleteResult = textEditor.deleteText(operationPosition, operationEnd);
                if (deleteResult) {
                    changed[0] = true;
                }
                
                if (DEBUG_LOG_ENABLED) {
                    Log.d(TAG, "handleTextEditUndo: deleteText result=" + deleteResult);
                }
                
                // Shift offsets of pending operations by the deleted length
                if (deleteResult && deleteLength > 0) {
                    // Pending operations after the deletion point move back by deleteLength, which
                    // is -3 in the example above. This keeps their offsets aligned with the
                    // shortened text.
                    textEditor.adjustPendingOperationsOffset(operationPosition, -deleteLength, false);
                    if (DEBUG_LOG_ENABLED) {
                        Log.d(TAG, "handleTextEditUndo: adjusted pending operations offset after delete (compatibility)");
                    }
                }
                
                // If it's a replace operation, also restore deleted text
                String deletedText = et.getDeletedText();
                // Deleted text is put back only when the delete succeeded, so a failed delete
                // never leaves both the old and the new text in place.
                if (deleteResult && deletedText != null && !deletedText.isEmpty()) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.d(TAG, "handleTextEditUndo: detected replace operation, restoring deleted text='" + deletedText.replace("\n", "\\n") + "'");
                    }
                    
                    // Insert at same position, use positionAttr or default attribute
                    Attribute2 restoreAttr = (et.getPositionAttr() != null) ? et.getPositionAttr() : textEditor.getDefaultCharacterAttributes();
                    boolean restoreResult = textEditor.insertText(
                        deletedText,
                        operationPosition,
                        restoreAttr,
                        0
                    );
                    
                    if (restoreResult) {
                        changed[0] = true;
                    }
                    
                    if (DEBUG_LOG_ENABLED) {
                        Log.d(TAG, "handleTextEditUndo: restore deleted text result=" + restoreResult);
                    }
                    
                    // Shift offsets of pending operations by the restored length
                    if (restoreResult) {
                        // Together with the earlier negative shift, the net shift is
                        // deletedText.length() minus insertText.length().
                        textEditor.adjustPendingOperationsOffset(operationPosition, deletedText.length(), true);
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: adjusted pending operations offset after restore");
                        }
                        // Example: position 40 with "xy" restored selects 40..42, and the caret
                        // target becomes 42.
                        long restoreEnd = operationPosition + deletedText.length();
                        outUndoSelection[0] = operationPosition;
                        outUndoSelection[1] = operationPosition + deletedText.length();
                        adjustedSelectionStart = restoreEnd;
                    } else {
                        // After a failed restore the selection collapses at the deletion point,
                        // while the caret target stays at operationPosition.
                        outUndoSelection[0] = operationPosition;
                        outUndoSelection[1] = operationPosition;
                    }
                } else {
                    // INSERT undo (delete inserted text): caret at the deletion point only.
                    outUndoSelection[0] = operationPosition;
                    outUndoSelection[1] = operationPosition;
                }
                
            } else if (et.getOperationType() == 16385) {
                // DELETE operation: UNDO = INSERT (restore deleted content)
                // Warn if delete operation contained images (image restoration not supported in undo)
                if (et.containsImages() && DEBUG_LOG_ENABLED) {
                    Log.w(TAG, "handleTextEditUndo: \u26a0 DELETE operation contained " + et.getImageCount() + " image(s) - " +
                          "text will be restored but images CANNOT be restored via undo");
                }
                
                // Locate the operation position from the operation's saved context
                Document doc = pageRoot.getDocument();
                long operationPosition = OffsetLocator.locate(et, doc);
                
                if (operationPosition < 0) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.w(TAG, "handleTextEditUndo: failed to locate delete operation position, using fallback offset");
                        Log.w(TAG, "  - beforeText='" + (et.getBeforeText() != null ? et.getBeforeText().replace("\n", "\\n") : "null") + "'");
                        Log.w(TAG, "  - afterText='" + (et.getAfterText() != null ? et.getAfterText().replace("\n", "\\n") : "null") + "'");
                        Log.w(TAG, "  - docLength=" + doc.getLength());
                        Log.w(TAG, "  - selectStartOffset=" + et.getSelectStartOffset());
                    }
                    
                    // Fallback: selectStartOffset clamped to [0, docLength]
                    long fallbackOffset = et.getSelectStartOffset();
                    long docLength = doc.getLength();
                    // Clamp example: a selectStartOffset of -5 becomes 0, and 900 in a
                    // 700-character document becomes 700.
                    if (fallbackOffset < 0) {
                        fallbackOffset = 0;
                        if (DEBUG_LOG_ENABLED) {
                            Log.w(TAG, "  - fallback offset is invalid, using offset=0");
                        }
                    } else if (fallbackOffset > docLength) {
                        // Offset exceeds document length, use docLength
                        fallbackOffset = docLength;
                        if (DEBUG_LOG_ENABLED) {
                            Log.w(TAG, "  - fallback offset exceeds docLength, using docLength=" + fallbackOffset);
                        }
                    }
                    
                    operationPosition = fallbackOffset;
                    if (DEBUG_LOG_ENABLED) {
                        Log.w(TAG, "  - final operationPosition=" + operationPosition);
                    }
                }
                
                // Prefer snapshot; then fallback to operation field
                EditOperation.EditSnapshot snap = et.snapshot;
                String textToRestore = (snap != null && snap.getText() != null)
                        ? snap.getText()
                        : et.getDeletedText();
                
                // With nothing to restore, no insert runs and no selection is written.
                // adjustedSelectionStart stays -1, so the caret is not updated, but the follow-up
                // task is still posted.
                if (textToRestore == null || textToRestore.length() <= 0) {
                    if (DEBUG_LOG_ENABLED) {
                        Log.w(TAG, "handleTextEditUndo: deletedText is null or empty, skip insert");
                    }
                } else {
                    if (DEBUG_LOG_ENABLED) {
                        Log.d(TAG, "handleTextEditUndo: located delete operation at position=" + operationPosition + ", restoring text='" + textToRestore.replace("\n", "\\n") + "'");
                    }
                    
                // Prefer snapshot segments; then fallback to operation fields
                java.util.List<TextSegment> segmentsToRestore = (snap != null && snap.segments != null)
                        ? snap.segments
                        : et.segments;
                    // Restoring by segment keeps each run's character and paragraph attributes.
                    // The plain path below gives the whole text a single attribute set.
                    if (segmentsToRestore != null && !segmentsToRestore.isEmpty()) {
                        // Has text segments, restore using text segments to preserve formatting
                        outStructureReplaced[0] = true;
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: restoring with text segments");
                            Log.d(TAG, "handleTextEditUndo: total segments to restore = " + segmentsToRestore.size());
                            Log.d(TAG, "handleTextEditUndo: total text length = " + textToRestore.length());
                        }
                        
                        long currentOffset = operationPosition;
                        int failedIndex = -1;
                        long startParaPrefixLen = 0;
                        // This is a copy, so the trims never alter the snapshot's or the
                        // operation's own list. The catch below can then rebuild from the
                        // unchanged original.
                        List<TextSegment> mutableSegments = new ArrayList<>(segmentsToRestore);

                        // Deduct line-break characters that are not part of this edit operation:
                        // - startParaEndCp/endParaEndCp mark the original paragraph boundaries before the operation
                        // - selectionStart/selectionEnd represent the deletion range
                        // We only deduct when the boundary is inside the deletion range.
                        try {
                        long docStart = et.getStartParaStartCp();
                            long startParaEndCpTmp = et.startParaEndCp;
                            long selStartTmp = et.getSelectStartOffset();
                            long selEndTmp = et.getSelectEndOffset();

                            // The start paragraph's end must fall strictly inside the deletion,
                            // and the deletion must begin after that paragraph's start, so the
                            // deleted text began mid-paragraph. Example: a paragraph spans 10..20
                            // and the deletion is 15..30. Then 20 lies inside the deletion and 15
                            // > 10, so the trailing newline is trimmed.
                            boolean isPartialSelection = (startParaEndCpTmp > 0 && selEndTmp > startParaEndCpTmp && startParaEndCpTmp > selStartTmp);
                        boolean hasPrefixInSel = selStartTmp > docStart;
                        if (isPartialSelection && hasPrefixInSel) {
                                // Deduct the start paragraph's trailing \n.
                            int idx = -1;
                                for (int i = 0; i < mutableSegments.size(); i++) {
                                    // The first segment whose end equals the paragraph end is the
                                    // one holding that paragraph's trailing newline.
                                    if (mutableSegments.get(i).end == startParaEndCpTmp) { idx = i; break; }
                            }
                            if (idx >= 0) {
                                    TextSegment ts = mutableSegments.get(idx);
                                String cur = ts.text;
                                    if (cur != null && !cur.isEmpty() && cur.charAt(cur.length() - 1) == '\n') {
                                    String trimmed = cur.substring(0, cur.length() - 1);
                                        // A segment holding only the newline is dropped. Any other
                                        // segment is replaced by a copy that is one character
                                        // shorter, with its end reduced by 1 and its leafType
                                        // kept.
                                        if (trimmed.isEmpty()) {
                                            mutableSegments.remove(idx);
                                    } else {
                                        Attribute2 attr = ts.attr;
                                        Attribute2 paraAttr = ts.paraAttr;
                                        long segStart = ts.start;
                                        long segEnd = ts.end - 1;
                                        TextSegment nts = new TextSegment(trimmed, attr, paraAttr, segStart, segEnd);
                                            nts.leafType = ts.leafType;
                                            mutableSegments.set(idx, nts);
                                    }
                                    // The first segment is inserted without its trailing newline.
                                    // A prefix length of 1 moves every later segment one position
                                    // further on, and that shift is applied once, before the
                                    // second segment.
                                    startParaPrefixLen = 1;
                                    if (DEBUG_LOG_ENABLED) {
                                        Log.w("BugTrace", "handleTextEditUndo: trimmed startPara tail \\n, segIdx=" + idx +
                                                " spEndAtCut=" + startParaEndCpTmp + " selRange=[" + selStartTmp + "," + selEndTmp + "]");
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                            Log.e(TAG, "handleTextEditUndo: trim startPara tail failed", t);
                            // On any failure the trim is discarded as a whole: the untouched
                            // original list and no prefix shift, so the list and
                            // startParaPrefixLen always agree.
                            mutableSegments = new ArrayList<>(segmentsToRestore);
                            startParaPrefixLen = 0;
                        }
                        List<TextSegment> segmentsToInsert = mutableSegments;

                        // Deduct the end paragraph's trailing \n when the delete stopped exactly at its end:
                        // that \n is not part of the deletion range and becomes the new ending paragraph mark.
                            try {
                            long epEndAtCut = et.endParaEndCp;
                                long selEnd2 = et.getSelectEndOffset();
                            // This applies only when the deletion stopped exactly at the end
                            // paragraph's end. For example, endParaEndCp 50 with a selection end
                            // of 50 qualifies, while a selection end of 49 does not.
                            if (epEndAtCut > 0 && selEnd2 == epEndAtCut) {
                                    int idx2 = -1;
                                    // The search runs from the back, so when several segments end
                                    // at that boundary, the last one is trimmed.
                                    for (int i = segmentsToInsert.size() - 1; i >= 0; i--) {
                                        if (segmentsToInsert.get(i).end == epEndAtCut) { idx2 = i; break; }
                            }
                            if (idx2 >= 0) {
                                    TextSegment ts2 = segmentsToInsert.get(idx2);
                                String cur2 = ts2.text;
                                    if (cur2 != null && !cur2.isEmpty() && cur2.charAt(cur2.length() - 1) == '\n') {
                                    String trimmed2 = cur2.substring(0, cur2.length() - 1);
                                        if (trimmed2.isEmpty()) {
                                            segmentsToInsert.remove(idx2);
                                    } else {
                                            Attribute2 attr2 = ts2.attr;
                                            Attribute2 paraAttr2 = ts2.paraAttr;
                                            long segStart2 = ts2.start;
                                            long segEnd2 = ts2.end - 1;
                                            TextSegment nts2 = new TextSegment(trimmed2, attr2, paraAttr2, segStart2, segEnd2);
                                            nts2.leafType = ts2.leafType;
                                            segmentsToInsert.set(idx2, nts2);
                                    }
                                    if (DEBUG_LOG_ENABLED) {
                                        Log.w("BugTrace", "handleTextEditUndo: trimmed endPara tail \\n, segIdx=" + idx2 +
                                                " epEndAtCut=" + epEndAtCut + " selEnd=" + selEnd2);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Unlike the start-paragraph trim, a failure here keeps segmentsToInsert
                        // as it stands and carries on with the restore.
                        Log.e(TAG, "handleTextEditUndo: trim endPara tail failed", t);
                        }
                        
                        // All inserts are performed in a single batch, preventing intermediate layout updates.
                        textEditor.startBatchOperation();
                        // Starting at false means an exception inside the try skips the
                        // pending-offset shift and the paragraph rebuild; the finally still ends
                        // the batch.
                        boolean batchSuccess = false;
                        try {
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: [BATCH MODE] started batch operation for " + segmentsToRestore.size() + " segments");
                        }
                        
                        // Insert text segments sequentially with formatting
                        for (int i = 0; i < segmentsToInsert.size(); i++) {
                            TextSegment segment = segmentsToInsert.get(i);
                            String segmentText = segment.text;
                            Attribute2 segmentAttr = segment.attr;
                            Attribute2 paraAttr = segment.paraAttr;
                            
                            // Apply pending \n-prefix length for subsequent segments (once)
                            if (i == 1 && startParaPrefixLen > 0) {
                                // Example: operationPosition 15 and a 4-character first segment
                                // give currentOffset 19, which becomes 20 before the second
                                // segment is inserted.
                                currentOffset += startParaPrefixLen;
                                startParaPrefixLen = 0;
                            }

                            // The length and paragraph count are read on every iteration, even
                            // with logging off, though only the logs use them.
                            long docLenBefore = textEditor.getDocumentLength();
                            int paraCountBefore = doc.getParagraphCount(0);
                            if (DEBUG_LOG_ENABLED) {
                                Log.d(TAG, "handleTextEditUndo: [Segment " + i + "] BEFORE INSERT:");
                                Log.d(TAG, "  - text='" + segmentText.replace("\n", "\\n") + "' (length=" + segmentText.length() + ")");
                                Log.d(TAG, "  - offset=" + currentOffset);
                                Log.d(TAG, "  - documentLength=" + docLenBefore);
                                Log.d(TAG, "  - paragraphCount=" + paraCountBefore);
                                Log.d(TAG, "  - hasNewline=" + (segmentText.contains("\n") || segmentText.contains("\r")));
                                Log.d(TAG, "  - segmentAttr=" + (segmentAttr != null ? "not null" : "null, will use default"));
                                Log.d(TAG, "  - paraAttr=" + (paraAttr != null ? "not null" : "null, will use default"));
                            }
                            
                    short type = segment.leafType;
                            boolean insertResult;
                            // A null segment attribute falls back to the editor's default attributes.
                    Attribute2 attrToUse = (segmentAttr != null) ? segmentAttr : textEditor.getDefaultCharacterAttributes();
                    // Leaf types 1 and 2 are special leaves and need their own insert path.
                    if (type == 1 || type == 2) {
                        if (DEBUG_LOG_ENABLED) {
                            Log.w(TAG, "handleTextEditUndo: insertSpecialLeaf seg=" + i
                                    + " leafType=" + type + " offset=" + currentOffset);
                        }
                        // Leaf types 1 and 2 are passed through to insertSpecialLeaf unchanged,
                        // with the segment text and the chosen attributes.
                        insertResult = textEditor.insertSpecialLeaf(type, segmentText, currentOffset, attrToUse, 0);
                    } else {
                        insertResult = textEditor.insertText(segmentText, currentOffset, attrToUse, 0);
                    }
                            
                            if (insertResult) {
                                long docLenAfter = textEditor.getDocumentLength();
                                int paraCountAfter = doc.getParagraphCount(0);
                                // The length check only feeds logging. currentOffset always
                                // advances by the segment text length, even when the document grew
                                // by a different amount.
                                long expectedDocLen = docLenBefore + segmentText.length();
                                boolean docLenConsistent = (docLenAfter == expectedDocLen);
                                
                                if (DEBUG_LOG_ENABLED) {
                                    Log.d(TAG, "handleTextEditUndo: [Segment " + i + "] AFTER INSERT:");
                                     Log.d(TAG, "  - result=" + insertResult);
                                    Log.d(TAG, "  - documentLength=" + docLenAfter + " (expected=" + expectedDocLen + ")");
                                    Log.d(TAG, "  - paragraphCount=" + paraCountAfter + " (delta=" + (paraCountAfter - paraCountBefore) + ")");
                                    Log.d(TAG, "  - docLengthConsistent=" + docLenConsistent);
                                    
                                    if (!docLenConsistent) {
                                        Log.w(TAG, "handleTextEditUndo: [Segment " + i + "]  DOCUMENT LENGTH MISMATCH!");
                                        Log.w(TAG, "  - Expected document length after insert: " + expectedDocLen);
                                        Log.w(TAG, "  - Actual document length after insert: " + docLenAfter);
                                        Log.w(TAG, "  - Delta: " + (expectedDocLen - docLenAfter));
                                        Log.w(TAG, "  - This may indicate paragraph structure calculation error, but insert operation succeeded");
                                        Log.w(TAG, "  - Will continue using actual inserted text length for offset calculation");
                                    }
                                }
                                
                                // Update offset for next segment
                                currentOffset += segmentText.length();
                                
                                if (DEBUG_LOG_ENABLED && !docLenConsistent) {
                                    Log.d(TAG, "handleTextEditUndo: [Segment " + i + "] updated currentOffset to " + currentOffset + 
                                          " using actual inserted text length (" + segmentText.length() + ")");
                                }
                            } else {
                            if (DEBUG_LOG_ENABLED) {
                                    Log.e(TAG, "handleTextEditUndo: [Segment " + i + "] INSERT FAILED, stopping batch operation");
                                }
                                // Mark batch as failed; break to exit loop
                                batchSuccess = false;
                                // The loop stops at the first failure. Earlier segments stay in
                                // the document, and failedIndex records where insertion stopped.
                                failedIndex = i;
                                break;
                            }
                        }
                        
                        // If all segments inserted successfully, mark batch as successful
                        if (failedIndex < 0) {
                            batchSuccess = true;
                        }
                        
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: all segments processed");
                            Log.d(TAG, "handleTextEditUndo: final result=" + batchSuccess + 
                                  ", failed segments=" + (batchSuccess ? 0 : failedIndex));
                            Log.d(TAG, "handleTextEditUndo: final documentLength=" + textEditor.getDocumentLength());
                            Log.d(TAG, "handleTextEditUndo: final cursorOffset=" + currentOffset);
                        }
                        
                            // Shift offsets of pending operations by the total inserted length
                            long totalInserted = currentOffset - operationPosition;
                            if (batchSuccess && totalInserted > 0) {
                            textEditor.adjustPendingOperationsOffset(operationPosition, totalInserted, true);
                            if (DEBUG_LOG_ENABLED) {
                                    Log.d(TAG, "handleTextEditUndo: adjusted pending operations offset after insert (segments, compatibility)");
                                }
                            }
                            
                            // Rebuild paragraph boundaries for the restored range, then apply the segments' paragraph attributes.
                            if (batchSuccess) {
                                // Paragraphs are rebuilt first, so the segments' paragraph
                                // attributes are applied to the restored boundaries rather than
                                // the ones in place before the restore.
                                textEditor.restructureParagraphsAfterRestore(operationPosition, currentOffset);
                                
                                restoreParagraphAttributesFromSegments(doc, segmentsToInsert, operationPosition);
                            }

                            // A restored line break collapses the caret after it instead of
                            // selecting the restored text.
                            final boolean newlineReplacement = isLineBreak(textToRestore);
                            if (newlineReplacement) {
                                outUndoSelection[0] = currentOffset;
                                outUndoSelection[1] = currentOffset;
                                if (DEBUG_LOG_ENABLED) {
                                    Log.w("BugTrace", "handleTextEditUndo: collapse focusRange for newline, caret="
                                            + currentOffset);
                                }
                                // The indent position uses the full restored text length, not
                                // currentOffset. The two differ whenever a trim or the prefix
                                // shift changed the inserted length.
                                applyMergedNextParaSpecialIndent(et, operationPosition + textToRestore.length());
                            } else {
                                outUndoSelection[0] = operationPosition;
                                outUndoSelection[1] = currentOffset;
                            }

                            // Verification runs before the batch ends, so it sees the document
                            // before any batched layout.
                            verifyUndoDelete(doc, operationPosition, textToRestore, currentOffset);
                        } finally {
                            // Always end the batch operation, even if an exception occurs.
                            boolean layoutTriggered = textEditor.endBatchOperation();
                            // On the segment path, changed[0] is set only here, from the batch
                            // result. A restore that inserted text but triggered no layout leaves
                            // changed untouched.
                            outNewlineRestore[0] = layoutTriggered;
                            if (layoutTriggered) {
                                changed[0] = true;
                            }
                            if (DEBUG_LOG_ENABLED) {
                                Log.d(TAG, "handleTextEditUndo: [BATCH MODE] ended batch operation, layout triggered=" + layoutTriggered);
                            }
                        }
                        // The caret target is the end of the inserted segments, even when a
                        // segment failed part-way.
                        adjustedSelectionStart = currentOffset;
                    } else {
                        // No text segments, use simple insert with snapshot attributes, positionAttr or default attribute
                        Attribute2 restoreAttr = (snap != null && snap.attributes != null)
                                ? snap.attributes
                                : ((et.usePositionAttr && et.getPositionAttr() != null)
                                        ? et.getPositionAttr()
                                        : textEditor.getDefaultCharacterAttributes());
                        // Attribute priority is snapshot attributes first, then positionAttr (only
                        // when usePositionAttr is set), then the editor defaults.
                        boolean insertResult = textEditor.insertText(
                            textToRestore,
                            operationPosition,
                            restoreAttr,
                            0
                        );
                        
                        // On this path changed[0] follows the insert result directly, unlike the
                        // segment path, which relies on the batch result.
                        if (insertResult) {
                            changed[0] = true;
                        }
                        
                        if (DEBUG_LOG_ENABLED) {
                            Log.d(TAG, "handleTextEditUndo: insertText('" + textToRestore + "') result=" + insertResult + ", at=" + operationPosition);
                        }
                        
                        // Shift offsets of pending operations by the inserted length
                        if (insertResult && textToRestore.length() > 0) {
                            textEditor.adjustPendingOperationsOffset(operationPosition, textToRestore.length(), true);
                            if (DEBUG_LOG_ENABLED) {
                                Log.d(TAG, "handleTextEditUndo: adjusted pending operations offset after insert (compatibility)");
                            }
                        }

                        // Example: position 40 restoring "hello" puts the caret at 45 and selects
                        // 40..45, or collapses the caret at 45 for a line break.
                        long caretAfter = operationPosition + textToRestore.length();
                        adjustedSelectionStart = caretAfter;
                        final boolean newlineReplacement = isLineBreak(textToRestore);
                        if (newlineReplacement) {
                            applyMergedNextParaSpecialIndent(et, caretAfter);
                        }

                        if (newlineReplacement) {
                            outUndoSelection[0] = caretAfter;
                            outUndoSelection[1] = caretAfter;
                            if (DEBUG_LOG_ENABLED) {
                                Log.w("BugTrace", "handleTextEditUndo: collapse focusRange for newline, caret="
                                        + caretAfter);
                            }
                        } else {
                            outUndoSelection[0] = operationPosition;
                            outUndoSelection[1] = caretAfter;
                        }

                        verifyUndoDelete(doc, operationPosition, textToRestore, caretAfter);
                    }
                }
            }
            
            // Calculate effective position for content anchor update (text edit).
            long effectivePosition = -1;
            // The position is located again after the edit, this time against the modified
            // document.
            if (et.getOperationType() == 16384) {
                // INSERT operation (UNDO = DELETE)
                effectivePosition = OffsetLocator.locate(et, pageRoot.getDocument());
            } else if (et.getOperationType() == 16385) {
                // DELETE operation (UNDO = INSERT)
                effectivePosition = OffsetLocator.locate(et, pageRoot.getDocument());
            }
            
            // The flag is set for every undo that gets this far, before the follow-up task is
            // posted; because the field is volatile, other threads see the write.
            cancelled = true;

            // Store the calculated target cursor position in CursorState.
            CursorState.getInstance().targetOffset = adjustedSelectionStart;
            
            // Update content anchors after the text edit.
            if (effectivePosition >= 0) {
                // Anchors are updated only when the second locate succeeds.
                updateContentAnchorsAfterTextEdit(et, effectivePosition);
            }
            
            // A caret update needs both the operation's flag and a non-negative target; -1 means
            // no branch set one.
            boolean hasCaretUpdate = et.shouldUpdateCaret() && adjustedSelectionStart >= 0;
            
            // Post the follow-up work for this undo.
            TextEditUndoTask runTask = new TextEditUndoTask(
                this,
                changed,
                hasCaretUpdate,
                adjustedSelectionStart,
                outUndoSelection,
                et);
            // The task receives the same array objects, not copies, and runs later on the
            // handler's thread.
            handler.post(runTask);
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller keeps whatever the arrays held
            // when the failure occurred, and no task is posted.
            Log.e(TAG, "handleTextEditUndo: ========== END TEXT EDIT UNDO FAILED ==========", e);
            e.printStackTrace();
        }
    }

    /**
     * Scroll the page list so that the given offset on the item's page comes into view.
     * When the target lies below the middle of the view, the list is first scrolled by half its height.
     */
    public final void scrollToCaretOffset(APageListItem item, long offset) {
        APageListView listView = this.pageListView;
        // Nothing scrolls unless a list view and a root exist and the offset is non-negative.
        if (listView != null && pageRoot != null && offset >= 0) {
            int[] position = getScrollPositionForOffset(item.getPageIndex(), offset);
            // A null position means the offset could not be mapped on that page, so nothing
            // scrolls.
            if (position == null) {
                return;
            }
            int targetX = position[0];
            int targetY = position[1];
            float zoom = listView.getZoom();
            int measuredHeight = listView.getMeasuredHeight();
            // targetY is scaled by zoom and shifted by the item's top to compare against the view.
            // Example: targetY 600, zoom 1.5 and top 100 give 1000, which exceeds 800 / 2 = 400,
            // so the list pre-scrolls by 400.
            if (targetY * zoom + item.getTop() > measuredHeight / 2.0F) {
                int scrollDistance = measuredHeight / 2;
                PageScrollRunner runner = listView.scrollRunner;
                if (runner != null) {
                    Scroller scroller = runner.scroller;
                    if (scroller != null && runner.target != null) {
                        // The last positions are reset to match the 0,0 origin given to
                        // startScroll below.
                        runner.lastX = 0;
                        runner.lastY = 0;
                        // This scrolls vertically by half the view height over a duration of 1.
                        scroller.startScroll(0, 0, 0, scrollDistance, 1);
                        runner.start();
                    }
                }
            }
            // This runs whether or not the pre-scroll happened.
            listView.scrollToVisible(targetX, targetY);
        }
    }
}
