package com.google.android.spw.edit.wp;

import app.misc.BoundaryProbe;
import app.misc.TextEditor;
import app.misc.WordEditBridge;
import model.AttributeUtil;
import model.Attribute2;
import model.ElementList;
import model.LeafElement;
import model.Paragraph;
import model.TextLeaf;
import model.DocumentNode;
import layout.HeaderFooter;
import wpdoc.Document;
import android.util.Log;
import android.view.View;
import java.util.concurrent.atomic.AtomicBoolean;
import operation.EditOperation;

public class TextEditManager implements TextEditor {

    private static final String TAG = "TextEditManager";
    private static final String WPTAG = "WPDocument";
    private final boolean enableLog;

    private WordEditBridge wordEditBridge;
    private Document document;


    private final AtomicBoolean layoutFramePending;
    private long pendingLayoutMinOffset;
    private long pendingLayoutMaxAmount;

    // Stores up to 30 characters of context before and after the inserted text; at the start of a
    // paragraph the tail of the previous paragraph serves as the leading context.
    private void fillInsertAnchor(EditOperation operation, String text, long offset) {
        if (operation == null || document == null || text == null) {
            return;
        }
        try {
            DocumentNode paragraph = document.findParagraph(offset);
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
                    DocumentNode prevElement = document.findParagraph(paragraphStart - 1);
                    if (prevElement instanceof Paragraph) {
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
            operation.anchorBefore = beforeText;
            operation.anchorAfter = afterText;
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
            DocumentNode paragraph = document.findParagraph(offset);
            if (paragraph instanceof Paragraph) {
                String logPhase = "direct";
                DocumentNode candidateLeaf = ((Paragraph) paragraph).getLeafForOffset(offset);
                // When no leaf covers the offset, the last inserted character is probed instead,
                // clamped into [start, end - 1] of the paragraph. For example, offset 40 with
                // "abc" probes 42, but in a paragraph spanning [0,41) the probe becomes 40.
                if (candidateLeaf == null && text != null && !text.isEmpty()) {
                    long tailProbeOffset = offset + text.length() - 1;
                    Paragraph paraElement = (Paragraph) paragraph;
                    long safeProbeOffset = Math.max(paraElement.startOffset, Math.min(paraElement.endOffset - 1, tailProbeOffset));
                    candidateLeaf = paraElement.getLeafForOffset(safeProbeOffset);
                    logPhase = "tail";
                }
                if (candidateLeaf instanceof TextLeaf) {
                    Attribute2 leafAttr = ((LeafElement) candidateLeaf).attribute;
                    try {
                        Attribute2 resolved = safeCloneAttribute(leafAttr);
                        Attribute2 paraAttr = ((Paragraph) paragraph).attribute;
                        float fontSize = AttributeUtil.getFontSize(paraAttr, leafAttr);
                        boolean fontBold = AttributeUtil.isFontBold(paraAttr, leafAttr);
                        boolean fontItalic = AttributeUtil.isFontItalic(paraAttr, leafAttr);
                        int fontName = AttributeUtil.getFontName(paraAttr, leafAttr);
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
                        AttributeUtil.setFontBold(resolved, fontBold);
                        AttributeUtil.setFontItalic(resolved, fontItalic);
                        AttributeUtil.setFontName(resolved, fontName);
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
                long paraStart = ((Paragraph) paragraph).startOffset;
                if (paraStart > 0 && offset == paraStart) {
                    DocumentNode prevElement = document.findParagraph(paraStart - 1);
                    if (prevElement instanceof Paragraph) {
                        Paragraph prevParaElement = (Paragraph) prevElement;
                        long prevEnd = prevParaElement.endOffset;
                        // prevEnd - 2 is the last character before the previous paragraph's mark.
                        // For a paragraph spanning [10,20), the probe is 18. A paragraph holding
                        // only its mark falls back to its start offset.
                        long tailProbeOffset = prevEnd - 2;
                        DocumentNode tailLeaf = prevParaElement.getLeafForOffset(Math.max(prevParaElement.startOffset, tailProbeOffset));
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
            DocumentNode leafOnly = document.findLeaf(offset);
            if (leafOnly == null && text != null && text.length() > 0) {
                long newEnd = Math.max(0L, offset + text.length() - 1);
                leafOnly = document.findLeaf(newEnd);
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
                HeaderFooter page = wordEditBridge.getPage(i);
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
            DocumentNode paraBase = document.findParagraph(cursor - 1);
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
            if (paraBase instanceof Paragraph && paragraphContainsShapeLeaf((Paragraph) paraBase)) {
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
    private void fixLeafElementOffsets(Paragraph paragraph) {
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
                    if (paraBase instanceof Paragraph) {
                        fixLeafElementOffsets((Paragraph) paraBase);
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
                document.setAreaEndOffset(maxEnd);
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
                return doc instanceof Document ? ((Document) doc) : null;
            } else if (control != null) {
                View view = control.getView();
                if (view instanceof WordEditBridge) {
                    model.Document doc = ((WordEditBridge) view).getDocument();
                    return doc instanceof Document ? ((Document) doc) : null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "getDocumentFromControl e = " + e.getMessage());
            return null;
        }
        return null;
    }

    private int getLeafCount(Paragraph paragraph) {
        if (paragraph == null) {
            return 0;
        }
        ElementList leaves = paragraph.children;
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
            DocumentNode target = document.findParagraph(paragraphStartOffset);
            if (!(target instanceof Paragraph)) {
                return -1;
            }
            ElementList peers = document.getBodyElements(0);
            if (peers == null) {
                return -1;
            }
            int index = 0;
            for (int i = 0; i < peers.size; i++) {
                DocumentNode peer = peers.get(i);
                if (peer == target) {
                    return index;
                }
                if (peer instanceof Paragraph) {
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
}
