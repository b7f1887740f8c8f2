package com.google.android.spw.edit.wp;

import app.misc.CursorState;
import app.misc.TextEditor;

import docmodel.Document;
import textmodel.Attribute2;
import textmodel.AttributeMap;
import textmodel.AttributeUtil;
import textmodel.DocumentNode;
import textmodel.ElementList;
import textmodel.LeafElement;
import textmodel.Paragraph;
import textmodel.TextLeaf;
import undo.EditOperation;
import android.util.Log;

import java.util.ArrayList;

/**
 * Manages text editing operations for the rich text editor.
 */
public class TextEditManager implements TextEditor {
    
    /** Debug logging flag */
    private final boolean enableLog;
    
    /** Reference to the document being edited */
    private Document document;

    /**
     * -1 and null mean no inheritance is pending; both are set after an end-of-paragraph split.
     * Each write is visible to other threads, but the pair is not updated as one unit.
     */
    private volatile long pendingSplitInheritedOffset = -1;
    private volatile Attribute2 pendingSplitInheritedAttr = null;
    /**
     * Up to 30 characters before and after the last split point, or null when reading them failed.
     */
    private volatile String lastSplitSegmentBeforeText;
    private volatile String lastSplitSegmentAfterText;
    
    /**
     * Split a paragraph at the specified offset.
     *
     * @param para The paragraph to split
     * @param splitOffset The document offset at which to split
     */
    private void splitParagraphAtOffset(Paragraph para, long splitOffset) {
        // With no paragraph or no document this is a no-op.
        if (para == null || document == null) return;
        try {
            long paraEnd = para.end;

            int paraIndex = -1;
            // Find para by identity in element list 0; the lookup by start offset is only a
            // fallback.
            ElementList mainList = document.getElementList(0);
            if (mainList != null) {
                int count = mainList.count;
                for (int i = 0; i < count; i++) {
                    if (mainList.get(i) == para) {
                        paraIndex = i;
                        break;
                    }
                }
            }
            // Fallback to Document's lookup method if not found
            if (paraIndex < 0) {
                paraIndex = document.indexOfParagraph(para.start);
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
                    if (leaf.start >= splitOffset) {
                        // Leaf is entirely after split point - move it
                        leavesToMove.add(leaf);
                    } else if (leaf.start < splitOffset && leaf.end > splitOffset) {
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
                    int splitPos = (int) (splitOffset - splitLeaf.start);
                    
                    // A cut is made only strictly inside the text; at either end no leaf needs
                    // cutting.
                    if (text != null && splitPos > 0 && splitPos < text.length()) {
                        splitLeaf.setText(text.substring(0, splitPos));
                        splitLeaf.end = splitOffset;

                        TextLeaf newLeaf = splitLeaf.clone();
                        newLeaf.start = splitOffset;
                        newLeaf.setText(text.substring(splitPos));
                        newLeaf.end = splitOffset + (text.length() - splitPos);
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
                    if (leaf.start >= splitOffset) {
                        removeLeafAtIndex(para, i);
                    }
                }
            }
            
            // Update original paragraph range
            para.end = splitOffset;

            // Example: para [10,30) split at 18 becomes [10,18), and the new paragraph takes
            // [18,30).
            Paragraph newPara = new Paragraph();
            newPara.start = splitOffset;
            newPara.end = paraEnd;

            Attribute2 origAttr = para.attr;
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
                ((AttributeMap) cloned).setAttribute((short) 4116, -1);
                if (enableLog) Log.w("TextEditManager", "splitParagraphAtOffset: cleared PARA_BORDER_ID for newPara at splitOffset=" + splitOffset);
                // When para has no attributes, the new paragraph keeps whatever its constructor
                // gave it.
                newPara.attr = cloned;
            }

            // Add moved leaves to new paragraph
            for (TextLeaf leaf : leavesToMove) {
                newPara.addLeaf(leaf);
            }
            
            // Insert new paragraph after original
            ElementList list = document.getElementList(0);
            if (list != null) {
                // Inserted directly after para, at the index found above.
                list.insert(newPara, paraIndex + 1);
                if (enableLog) Log.d("TextEditManager", "splitParagraphAtOffset: split at " + splitOffset +
                    ", old=[" + para.start + "," + para.end + "], new=[" + newPara.start + "," + newPara.end + "]");
                try {
                    // Once a list gains an item, the values stored for that list are cleared so
                    // its numbering is not taken from values stored before the split.
                    int listId = AttributeUtil.getListId(newPara.attr);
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
            DocumentNode node = document.getNodeAt(offset);
            if (!(node instanceof Paragraph)) {
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: SKIP non-paragraph at offset=" + offset);
                return false;
            }

            Paragraph para = (Paragraph) node;
            if (!isInMainParaCollection(para)) {
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: SKIP in-table/cell para=[" + para.start + "," + para.end + "]");
                return false;
            }

            // The split falls just after the newline at offset. Example: para [10,30) with a
            // newline at 20 gives splitAt 21, leaving para [10,21) and a new paragraph [21,30).
            long splitAt = offset + 1;
            // The position para.end - 1 holds the paragraph's end mark, so splitAt must lie before
            // para.end. splitAt == para.end - 1 is still allowed and gives a new paragraph holding
            // only that position.
            if (splitAt >= para.end) {
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: SKIP splitAt=" + splitAt
                        + " >= paraEnd=" + para.end + ", para=[" + para.start + "," + para.end + "]");
                return false;
            }

            if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: PRE-SPLIT para=[" + para.start + "," + para.end
                    + "], splitAt=" + splitAt);

            Attribute2 inheritedAttr = null;
            try {
                // Up to 30 characters on each side, clamped to the paragraph; the after side stops
                // at para.end - 1 so the end mark is left out. Example: para [10,30), offset 20
                // gives before [10,20) and after [21,29).
                long beforeStart = Math.max(para.start, offset - 30);
                long beforeEnd = offset;
                String beforeText = document.getText(beforeStart, beforeEnd);

                long afterStart = splitAt;
                long afterEnd = Math.min(para.end - 1, splitAt + 30);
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
            boolean strictEqual = (splitAt == para.end - 1);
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
                    + " splitAt=" + splitAt + " paraEnd=" + para.end);

            if (!allowInheritFromPrevTail) {
                if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: mid-paragraph Enter, skip attr inheritance (splitAt=" + splitAt + ", paraEnd=" + para.end + ")");
            }

            if (allowInheritFromPrevTail) {
                try {
                    Attribute2 paraAttr = para.attr;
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
                        inheritedAttr = safeCloneAttribute(((TextLeaf) lastLeaf).attr);

                        try {
                            Attribute2 leafAttrSnapshot = ((TextLeaf) lastLeaf).attr;
                            float resolvedFontSizeObj = AttributeUtil.getFontSize(paraAttr, leafAttrSnapshot);
                            boolean resolvedIsFontBold = AttributeUtil.isFontBold(paraAttr, leafAttrSnapshot);
                            boolean resolvedIsFontItalic = AttributeUtil.isFontItalic(paraAttr, leafAttrSnapshot);
                            int resolvedFontColorObj = AttributeUtil.getFontColor(paraAttr, leafAttrSnapshot);
                            int resolvedFontNameIdObj = AttributeUtil.getFontName(paraAttr, leafAttrSnapshot);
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
                            AttributeUtil.setFontBold(inheritedAttr, resolvedIsFontBold);
                            AttributeUtil.setFontItalic(inheritedAttr, resolvedIsFontItalic);
                            AttributeUtil.setFontColor(inheritedAttr, resolvedFontColorObj);
                            if (resolvedFontNameIdObj >= 0) {
                                AttributeUtil.setFontName(inheritedAttr, resolvedFontNameIdObj);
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
                    DocumentNode newNode = document.getNodeAt(splitAt);
                    if (newNode instanceof Paragraph) {
                        Paragraph newPara = (Paragraph) newNode;
                        // A start equal to splitAt shows the split made a new paragraph. If the
                        // split returned early, the node here is para itself, whose start is at
                        // most offset, and nothing is overridden.
                        if (newPara.start == splitAt) {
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
                                    ((LeafElement) elem).attr = cloned;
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

            if (enableLog) Log.w("TextEditManager", "splitParagraphForNewline: POST-SPLIT prev=[" + para.start + "," + para.end + "]");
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
            if (enableLog) Log.d("TextEditManager", "truncateLeafEnd: shape/image leaf is atomic, preserving entirely. range=[" + leaf.start + "," + leaf.end + "]");
            return true;
        }
        String text = leaf.getText();
        // Keeps [leaf.start, endOffset). Example: leaf [40,50) "abcdefghij" with endOffset 44
        // keeps "abcd" as [40,44). When endOffset is at or past the text's end, the leaf is kept
        // unchanged.
        int newLen = (int) (endOffset - leaf.start);
        
        if (newLen <= 0) {
            if (enableLog) Log.d("TextEditManager", "truncateLeafEnd: entire leaf in delete range, should be removed");
            return false;
        }
        
        if (text != null && newLen < text.length()) {
            String newText = text.substring(0, newLen);
            if (enableLog) Log.d("TextEditManager", "truncateLeafEnd: truncating leaf from '" + text + "' to '" + newText + "'");
            leaf.setText(newText);
            leaf.end = endOffset;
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
            if (enableLog) Log.d("TextEditManager", "truncateLeafStart: shape/image leaf is atomic, preserving entirely. range=[" + leafElem.start + "," + leafElem.end + "]");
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
        
        long oldStart = leafElem.start;
        long oldEnd = leafElem.end;
        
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
        leafElem.start = newStart;
        String newText = text.substring(deleteCount);
        leafElem.setText(newText);
        
        // Keep the end consistent with the new text length
        long expectedEnd = newStart + newText.length();
        if (leafElem.end != expectedEnd) {
            if (enableLog) Log.w("TextEditManager", "truncateLeafStart: correcting end from " + leafElem.end + " to " + expectedEnd);
            leafElem.end = expectedEnd;
        }
        
        if (enableLog) Log.v("TextEditManager", "truncateLeafStart: resultRange=" + leafElem.start + "-" + leafElem.end + ", text='" + newText + "'");
        return true;
    }



    private boolean tryClearNextParaSpecialIndentForBackspace(long start, long end) {
        try {
            if (document == null) return false;

            long len = end - start;
            // Acts only on a one-character deletion that is exactly a main-collection paragraph's
            // end mark, [para.end - 1, para.end).
            if (len != 1) return false;

            DocumentNode node = document.getNodeAt(start);
            if (!(node instanceof Paragraph)) return false;

            Paragraph curPara = (Paragraph) node;
            // 仅当 start 落在段落末尾承载空间（start == para.b - 1）时，才触发“吞掉下一段首缩进”的行为。
            if (start != curPara.end - 1) return false;
            if (end != curPara.end) return false;

            if (!isInMainParaCollection(curPara)) return false;

            int curIndex = document.indexOfParagraph(curPara.start);
            int paraCount = document.countElements(0);
            // The last paragraph has no next paragraph to change.
            if (curIndex < 0 || curIndex + 1 >= paraCount) return false;

            DocumentNode nextNode = document.getElementAt(curIndex + 1, 0);
            if (!(nextNode instanceof Paragraph)) return false;

            Paragraph nextPara = (Paragraph) nextNode;
            Attribute2 attr = nextPara.attr;
            if (attr == null) return false;

            int special = AttributeUtil.getSpecialIndent(attr);
            // A zero or negative indent leaves nothing to clear, and false means nothing was done.
            if (special <= 0) return false;
            if (enableLog) {
                Log.w("TextEditManager", "tryClearNextParaSpecialIndentForBackspace: CLEAR specialIndent=" + special
                        + " on nextPara=[" + nextPara.start + "," + nextPara.end + "]"
                        + ", curPara=[" + curPara.start + "," + curPara.end + "]");
            }

            EditOperation op = new EditOperation();
            op.type = 4104;
            op.start = nextPara.start;
            op.end = nextPara.start;
            // The old indent is saved into the undo operation before the next step zeroes it;
            // swapping the two would record 0, and undo could not bring the indent back.
            op.saveSpecialIndent(nextPara, special);

            AttributeUtil.setSpecialIndent(attr, 0);

            addToUndoList(op);
            CursorState.getInstance().invalidate();

            long dirtyStart = nextPara.start;
            long dirtyLength = nextPara.end - nextPara.start;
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
}
