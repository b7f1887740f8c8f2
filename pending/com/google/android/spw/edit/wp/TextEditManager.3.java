package com.google.android.spw.edit.wp;

import app.misc.TextEditor;

import attr.Attribute2;
import attr.AttributeUtil;
import android.util.Log;
import logging.ErrorLogger;
import save.EditOperation;
import text.TextAppender;

/**
 * Builds EditOperation records for Word-model inserts and replaces, filling offsets, attributes
 * and start and end paragraph positions from getParagraphInfo.
 */
public class TextEditManager implements TextEditor {

    private final boolean enableLog;

    /**
     * Create SaveBean for insert operations (Word format).
     */
    private EditOperation createWordSaveBeanForInsert(String typedText, long startOffset) {
        EditOperation saveBean = new EditOperation();
        // Word-model save flag
        saveBean.flags = 16384;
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
                boolean bold = AttributeUtil.isFontBold(null, saveAttr);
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
                TextAppender.appendReplaced(typedText, "\n", "\\n", "' @offset=", sb);
                ErrorLogger.appendOffset(sb, startOffset, "TextEditManager");
            }
        }
        saveBean.start = startOffset;
        // End is exclusive: "abc" at offset 10 gives start 10, end 13.
        saveBean.end = startOffset + typedText.length();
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
        // Word-model save flag
        saveBean.flags = 16384;
        saveBean.text = newText;
        saveBean.oldText = oldText;
        saveBean.start = startOffset;
        saveBean.end = startOffset + newText.length();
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
}
