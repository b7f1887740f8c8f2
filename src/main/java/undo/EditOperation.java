package undo;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;

import app.misc.TextSegment;
import model.Attribute2;
import model.DocumentNode;
import model.ParagraphElement;

/**
 * One step of the Word editor's undo and redo history: what was changed (type: 0x4000 a text
 * insert, 0x4001 a text delete, 0x1000 and up paragraph formats), where (offsets in the model
 * and indexes of the paragraphs in the saved .docx, for replaying it with POI when saving), and
 * what is needed to reverse it (the text, attributes, paragraph states and a snapshot).
 */
public class EditOperation {

    /** The state of the changed range kept to reverse a delete. */
    public static class EditSnapshot {
        public String text;
        public String extra;
        public List<TextSegment> segments;
        public Attribute2 attribute;

        public String getText() {
            return text;
        }
    }

    public String afterText;
    public int alignment;
    public String anchorAfter;
    public String anchorBefore;
    public int anchorBodyElementIndex;
    public int anchorParagraphIndexInTable;
    public long anchorParagraphStartOffset;
    public boolean appliedState;
    public Attribute2 attribute;
    public Attribute2 attributes;
    public long baseOffset;
    public String beforeContext;
    public String beforeText;
    public int blockIndex;
    public boolean bold;
    public Attribute2 charAttr;
    public boolean containsImage;
    /** The on or off state a bold, italic, underline or strike format set. */
    public boolean enabled;
    public long cursorOffset;
    public String deletedText;
    public long endLeafOffset;
    public long endNodeEnd;
    public long endNodeStart;
    public long endOffset;
    public long endParaEnd;
    public long endParaEndCp;
    public long endParaStart;
    public long endParagraphEndOffset;
    public int endParagraphIndex;
    public int endParagraphIndexForPoi;
    public int endParagraphIndexInTable;
    public long endParagraphStartOffset;
    public int endPoi;
    public int endPoiIndex;
    public String extraText;
    public int fallbackIndex;
    public long fingerprint;
    public int flags;
    public int fontColor;
    public String fontName;
    public float fontSize;
    public int formatCode;
    public ArrayDeque<String> formatRecords = new ArrayDeque<>();
    public boolean hasAttribute;
    public boolean hasAttributes;
    public boolean hasCharAttr;
    public boolean hintDisabled;
    public int hintParaIndexInMain;
    public int hintParagraphIndex;
    public long hintPos;
    public boolean ignored;
    public int imageCount;
    public int indentDelta;
    public String insertText;
    public String insertedText;
    public boolean isAddAttr;
    public int leftIndent;
    public LinkedHashMap<DocumentNode, Integer> leftIndents = new LinkedHashMap<>();
    public int listId;
    public LinkedHashMap<DocumentNode, Integer> listIdByParagraph = new LinkedHashMap<>();
    public LinkedHashMap<DocumentNode, Integer> listIdMap = new LinkedHashMap<>();
    public int listLevel;
    public LinkedHashMap<DocumentNode, Integer> listLevelByParagraph = new LinkedHashMap<>();
    public LinkedHashMap<DocumentNode, Integer> listLevelMap = new LinkedHashMap<>();
    public LinkedHashMap<DocumentNode, Integer> listLevels = new LinkedHashMap<>();
    public int listType;
    public boolean mergedDelete;
    public boolean mergedInsert;
    public long newEnd;
    public long newStart;
    public long offset;
    public long oldEnd;
    public long oldStart;
    public String oldText;
    public float originFontSize;
    public LinkedHashMap<DocumentNode, Integer> originListIds = new LinkedHashMap<>();
    public LinkedHashMap<DocumentNode, Integer> originListLevels = new LinkedHashMap<>();
    public LinkedHashMap<DocumentNode, Byte> originalAlignments = new LinkedHashMap<>();
    public LinkedHashMap<DocumentNode, Integer> originalIndents = new LinkedHashMap<>();
    public int pageIndex;
    public int paraIndex;
    public long paraStartOffset;
    public long paragraphEnd;
    public long paragraphEndOffset;
    public long paragraphFingerprint;
    public int paragraphIndex;
    public int paragraphIndexForPoi;
    public int paragraphIndexInTable;
    public boolean paragraphMerge;
    public boolean paragraphOp;
    public boolean paragraphSplit;
    public long paragraphStart;
    public long paragraphStartOffset;
    public int pendingIndent;
    public int pendingListId;
    public int pendingListLevel;
    public List<Long> pendingOffsets;
    public int poiIndex;
    public int poiParagraphIndex;
    public long poiParagraphStartOffset;
    public Attribute2 positionAttr;
    public String prefixAfter;
    public String prefixBefore;
    public boolean preserveAttrs;
    public long rangeEnd;
    public long rangeStart;
    public LinkedHashMap<DocumentNode, Integer> redoIndentMap = new LinkedHashMap<>();
    public EditSnapshot reverseContent;
    public LinkedHashMap<DocumentNode, Integer> rightIndents = new LinkedHashMap<>();
    public List<TextSegment> segments;
    public long selectEndOffset;
    public long selectStartOffset;
    public EditSnapshot snapshot;
    public int specialIndent;
    public int originalSpecialIndentType;
    /** The texts of the two paragraphs a delete merged. */
    public String mergeBeforeContent;
    public String mergeAfterContent;
    /** The font size a size format set, as text. */
    public String sizeValue;
    public String splitAfter;
    public String splitBefore;
    public int startColumn;
    public int startIndex;
    public long startLeafOffset;
    public long startNodeEnd;
    public long startNodeStart;
    public long startOffset;
    public long startParaEnd;
    public long startParaEndCp;
    public int startParaIndex;
    public long startParaStart;
    public long startParagraphEndOffset;
    public long startParagraphStartOffset;
    public int startPoi;
    public int startPoiIndex;
    public int startRow;
    /** The row, and the columns from the table cell's start, of the range's ends inside a table. */
    public int endRow;
    public int startIndent;
    public int endIndent;
    /** The text that was selected when the operation was made. */
    public String selectText;
    public String suffixAfter;
    public String suffixBefore;
    public int tableBodyIndex;
    public int tableParagraphIndex;
    public String targetTextAfter;
    public String targetTextBefore;
    public String text;
    public String textAfter;
    public Attribute2 textAttributes;
    public String textBefore;
    public long timestamp;
    public short type;
    public LinkedHashMap<DocumentNode, Integer> undoIndentMap = new LinkedHashMap<>();
    public boolean usePositionAttr;
    public boolean useTextAttributes;

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setStart(long start) {
        startOffset = start;
    }

    public void setEnd(long end) {
        endOffset = end;
    }

    public long getSelectStartOffset() {
        return selectStartOffset;
    }

    public long getSelectEndOffset() {
        return selectEndOffset;
    }

    public short getOperationType() {
        return type;
    }

    public String getDeletedText() {
        return deletedText;
    }

    /** The inserted text; an insert made by the text editor keeps it in text. */
    public String getInsertText() {
        return insertText != null ? insertText : text;
    }

    /** The text before the edit; the text editor's content anchor keeps it in textBefore. */
    public String getBeforeText() {
        return beforeText != null ? beforeText : textBefore;
    }

    /** The text after the edit; the text editor's content anchor keeps it in textAfter. */
    public String getAfterText() {
        return afterText != null ? afterText : textAfter;
    }

    public Attribute2 getAttributes() {
        return attributes;
    }

    public Attribute2 getTextAttributes() {
        return textAttributes;
    }

    public Attribute2 getPositionAttr() {
        return positionAttr;
    }

    public long getParagraphStartOffset() {
        return paragraphStartOffset;
    }

    public long getStartParagraphStartOffset() {
        return startParagraphStartOffset;
    }

    public int getPoiParagraphIndex() {
        return poiParagraphIndex;
    }

    /** The body index of the table the change starts in, -1 outside tables. */
    public int getStartTableIndex() {
        return startPoi;
    }

    public int getEndTableIndex() {
        return endPoi;
    }

    /** The encoded character formats of the changed range, oldest first. */
    public ArrayDeque<String> getFormatRecords() {
        return formatRecords;
    }

    public boolean containsImages() {
        return containsImage;
    }

    public int getImageCount() {
        return imageCount;
    }

    /** Whether the operation covers a range of text rather than a caret position. */
    public boolean hasRange() {
        return endOffset > startOffset;
    }

    /** Whether this is a text insert or delete. */
    public boolean isEditText() {
        return type == 0x4000 || type == 0x4001;
    }

    /** A text edit or a structural change (a paragraph split or merge): it is replayed as text and relays out the document. */
    public boolean isStructural() {
        return isEditText() || paragraphSplit || paragraphMerge || paragraphOp;
    }

    /** An ignored operation or a text edit is replayed as text, without the format follow-up. */
    public boolean isSilent() {
        return ignored || isEditText();
    }

    /** After replay the changed range is selected when there is one. */
    public boolean shouldSelect() {
        return selectEndOffset > selectStartOffset;
    }

    public boolean shouldUpdateCaret() {
        return selectStartOffset >= 0;
    }

    public void saveSpecialIndent(ParagraphElement paragraph, int indent) {
        originalIndents.put(paragraph, indent);
        specialIndent = indent;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    public void setStartRow(int row) {
        startRow = row;
    }

    public void setStartColumn(int column) {
        startColumn = column;
    }

    public void setStartNodeStart(long offset) {
        startNodeStart = offset;
    }

    public void setStartNodeEnd(long offset) {
        startNodeEnd = offset;
    }

    public void setEndNodeStart(long offset) {
        endNodeStart = offset;
    }

    public void setEndNodeEnd(long offset) {
        endNodeEnd = offset;
    }

    public void setEndRow(int row) {
        endRow = row;
    }

    public void setStartIndent(int indent) {
        startIndent = indent;
    }

    public void setEndIndent(int indent) {
        endIndent = indent;
    }

    public void setSelectText(String text) {
        selectText = text;
    }

    /** Starts the operation: its time is now. */
    public void begin() {
        timestamp = System.currentTimeMillis();
    }
}
