/*
 * Applies the editor's saved edits to an open POI document in place: the alignment, left indent
 * and list membership of paragraphs, the character formatting of text ranges, and cleanups of runs
 * that hold breaks or footnote references. Each edit finds its targets by walking the body's
 * paragraphs again, recursing into table cells, and adding up run text lengths plus one per
 * paragraph to map a model offset range onto paragraphs and then onto runs. Character formatting
 * splits runs at the range ends so that a change covers exactly the requested characters. Nothing
 * is written to disk here.
 */
package com.google.android.spw.edit.wp;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STNumberFormat;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import app.misc.FormatType;
import app.misc.SaveMonitor;
import undo.EditOperation;

/**
 * Writes the paragraph and character formatting edits of the Word editor into the document being
 * saved. Offsets are those of the reader's model: the body's paragraphs in reading order (table
 * cells included), each its runs' text followed by one paragraph mark, runs without text left out.
 */
public final class WordDocumentSaveProcessor {

    /**
     * The document every method reads and changes in place.
     */
    private final XWPFDocument document;
    /**
     * May be null; it is consulted only to decide whether the footnote cleanup logs the text it
     * drops.
     */
    private final SaveMonitor monitor;

    public WordDocumentSaveProcessor(XWPFDocument document, SaveMonitor monitor) {
        this.document = document;
        this.monitor = monitor;
    }

    /** A paragraph with the model offset it starts at. */
    private static final class Located {
        final XWPFParagraph paragraph;
        /**
         * Model offset of the paragraph's first character; its paragraph mark sits at start plus
         * its text length.
         */
        final long start;

        Located(XWPFParagraph paragraph, long start) {
            this.paragraph = paragraph;
            this.start = start;
        }
    }

    /**
     * Appends paragraphs depth first in reading order: a table adds the paragraphs of its cells
     * row by row and cell by cell, recursing so nested tables are covered; other kinds of body
     * element add nothing.
     */
    private static void collect(List<IBodyElement> elements, List<XWPFParagraph> out) {
        for (IBodyElement element : elements) {
            if (element instanceof XWPFParagraph) {
                out.add((XWPFParagraph) element);
            } else if (element instanceof XWPFTable) {
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        collect(cell.getBodyElements(), out);
                    }
                }
            }
        }
    }

    /**
     * Rebuilt on every call, so it reflects runs inserted by earlier splits.
     */
    private List<XWPFParagraph> paragraphs() {
        List<XWPFParagraph> out = new ArrayList<>();
        collect(document.getBodyElements(), out);
        return out;
    }

    /**
     * Sum of the run text lengths, a run with null text counting as 0; with one mark per
     * paragraph, this defines the model offsets.
     */
    private static int textLength(XWPFParagraph paragraph) {
        int length = 0;
        for (XWPFRun run : paragraph.getRuns()) {
            String text = run.text();
            length += text == null ? 0 : text.length();
        }
        return length;
    }

    /** The paragraphs that share a character with [start, end); an empty range takes the one at start. */
    private List<Located> paragraphsIn(long start, long end) {
        // Widening an empty range to one character lets a caret position select its paragraph.
        // Example: paragraphs with text lengths 5 and 3 occupy [0,6) and [6,10); [4,7) finds both,
        // while [6,6) becomes [6,7) and finds only the second.
        long last = Math.max(end, start + 1);
        List<Located> found = new ArrayList<>();
        long offset = 0;
        for (XWPFParagraph paragraph : paragraphs()) {
            // next is where the following paragraph starts: this paragraph's text plus its mark.
            long next = offset + textLength(paragraph) + 1;
            if (next > start && offset < last) {
                found.add(new Located(paragraph, offset));
            }
            // Stops once a paragraph starts at or past the range end, because no later paragraph
            // can overlap the range.
            if (offset >= last) {
                break;
            }
            offset = next;
        }
        return found;
    }

    /** Alignment 0 left, 1 centred, 2 right, 3 justified, as the reader reads it. */
    public void saveParagraphAlignment(EditOperation operation) {
        ParagraphAlignment alignment;
        // Any value other than 1, 2 or 3, including 0, falls through to left.
        switch (operation.alignment) {
            case 1:
                alignment = ParagraphAlignment.CENTER;
                break;
            case 2:
                alignment = ParagraphAlignment.RIGHT;
                break;
            case 3:
                alignment = ParagraphAlignment.BOTH;
                break;
            default:
                alignment = ParagraphAlignment.LEFT;
        }
        for (Located located : paragraphsIn(operation.startOffset, operation.endOffset)) {
            located.paragraph.setAlignment(alignment);
        }
    }

    /** Moves the left indent of the paragraphs by indentDelta twips, never below 0. */
    public void saveParagraphIndentation(EditOperation operation) {
        for (Located located : paragraphsIn(operation.startOffset, operation.endOffset)) {
            // A negative stored indent is read as 0 before the delta is added; for example, 200
            // with a delta of -360 ends at 0, not -160.
            int left = Math.max(located.paragraph.getIndentationLeft(), 0);
            located.paragraph.setIndentationLeft(Math.max(0, left + operation.indentDelta));
        }
    }

    /**
     * listType 0 takes the paragraphs out of their list; 1 makes them a bulleted and 2 a numbered
     * list of their own, defined in the document's numbering.
     */
    public void saveParagraphStyleList(EditOperation operation) {
        List<Located> targets = paragraphsIn(operation.startOffset, operation.endOffset);
        // Any listType other than 1 or 2 removes the numbering reference, and only from paragraphs
        // whose properties have one.
        if (operation.listType != 1 && operation.listType != 2) {
            for (Located located : targets) {
                if (located.paragraph.getCTP().getPPr() != null && located.paragraph.getCTP().getPPr().isSetNumPr()) {
                    located.paragraph.getCTP().getPPr().unsetNumPr();
                }
            }
            return;
        }
        XWPFNumbering numbering = document.createNumbering();
        // A free abstract definition id is searched from listId upward, starting at least at 1:
        // with listId 0 and ids 1 and 2 taken, the loop settles on 3, so an existing definition is
        // never overwritten.
        BigInteger abstractId = BigInteger.valueOf(Math.max(operation.listId, 1));
        while (numbering.getAbstractNum(abstractId) != null) {
            abstractId = abstractId.add(BigInteger.ONE);
        }
        CTAbstractNum abstractNum = CTAbstractNum.Factory.newInstance();
        abstractNum.setAbstractNumId(abstractId);
        // A single level 0 that starts at 1: a bullet character for listType 1, or the decimal
        // pattern "%1." (1., 2., ...) for listType 2.
        CTLvl level = abstractNum.addNewLvl();
        level.setIlvl(BigInteger.ZERO);
        level.addNewStart().setVal(BigInteger.ONE);
        if (operation.listType == 1) {
            level.addNewNumFmt().setVal(STNumberFormat.BULLET);
            level.addNewLvlText().setVal("\u2022");
        } else {
            level.addNewNumFmt().setVal(STNumberFormat.DECIMAL);
            level.addNewLvlText().setVal("%1.");
        }
        // Each call registers a new abstract definition and a new num that points to it, so the
        // chosen paragraphs form a list of their own that restarts at 1.
        BigInteger numId = numbering.addNum(numbering.addAbstractNum(new XWPFAbstractNum(abstractNum, numbering)));
        for (Located located : targets) {
            located.paragraph.setNumID(numId);
            located.paragraph.setNumILvl(BigInteger.ZERO);
        }
    }

    /**
     * Applies the operation's records ("start:end:original:target", target as FormatType
     * formatCode reads it) to the runs they cover, splitting runs at the record's ends. Returns
     * false when no record could be applied.
     */
    public boolean saveModelBasedFormatting(EditOperation operation) {
        FormatType[] types = FormatType.values();
        // formatCode is taken as a FormatType ordinal; a value out of range means nothing is
        // applied.
        if (operation.formatCode < 0 || operation.formatCode >= types.length) {
            return false;
        }
        FormatType type = types[operation.formatCode];
        boolean applied = false;
        for (String record : operation.formatRecords) {
            // The limit of 4 keeps any colons inside the target in parts[3]; a record with fewer
            // than four parts is skipped. Example: "10:15:false:true" with BOLD makes characters
            // 10 to 14 bold.
            String[] parts = record.split(":", 4);
            if (parts.length < 4) {
                continue;
            }
            // A non-numeric offset, or a target that apply cannot parse as a number, ends the
            // handling of this record without stopping the others.
            try {
                long start = Long.parseLong(parts[0]);
                long end = Long.parseLong(parts[1]);
                for (XWPFRun run : runsIn(start, end)) {
                    if (apply(run, type, parts[3])) {
                        applied = true;
                    }
                }
            } catch (NumberFormatException e) {
                // a malformed record is skipped
            }
        }
        // True if any record changed at least one run.
        return applied;
    }

    /** The runs holding exactly the text [start, end), split out of longer runs. */
    private List<XWPFRun> runsIn(long start, long end) {
        List<XWPFRun> found = new ArrayList<>();
        for (Located located : paragraphsIn(start, end)) {
            XWPFParagraph paragraph = located.paragraph;
            // offset tracks the model offset of the current run's first character; runs with no
            // text are skipped and do not move it.
            long offset = located.start;
            for (int i = 0; i < paragraph.getRuns().size(); i++) {
                String text = paragraph.getRuns().get(i).text();
                int length = text == null ? 0 : text.length();
                if (length == 0) {
                    continue;
                }
                long runStart = offset;
                offset += length;
                if (runStart >= end) {
                    break;
                }
                if (offset <= start) {
                    continue;
                }
                // from and to are the cut points inside this run, relative to its start. Example:
                // run "Hello" at offset 10 with range [12,20) gives from 2 and to 5 and no tail,
                // so the run is split into "He" and "llo", and "llo" is returned.
                int from = (int) Math.max(0, start - runStart);
                int to = (int) Math.min(length, end - runStart);
                boolean tail = to < length;
                // The end is cut first so that index i still points at the run holding the wanted
                // start; after the start cut, the wanted piece sits at i plus 1.
                if (tail) {
                    split(paragraph, i, to);
                }
                if (from > 0) {
                    split(paragraph, i, from);
                    i++;
                }
                found.add(paragraph.getRuns().get(i));
                // Steps over the tail run just inserted after the piece, so the loop resumes at
                // the run that followed the original.
                if (tail) {
                    // the cut-off rest is already counted in offset
                    i++;
                }
            }
        }
        return found;
    }

    /** Cuts the run at index after at characters; the rest goes to a new run just after it. */
    private static void split(XWPFParagraph paragraph, int index, int at) {
        XWPFRun run = paragraph.getRuns().get(index);
        String text = run.text();
        // The new run is inserted directly after the original and gets a copy of its run
        // properties, so both halves keep the same formatting.
        XWPFRun tail = paragraph.insertNewRun(index + 1);
        if (run.getCTR().isSetRPr()) {
            tail.getCTR().setRPr((CTRPr) run.getCTR().getRPr().copy());
        }
        // at must lie within the text; together the two halves hold exactly the old text.
        setText(run, text.substring(0, at));
        setText(tail, text.substring(at));
    }

    /**
     * Replaces the run's text, break, carriage return, tab and positional tab elements with a
     * rebuilt sequence in which each '\n' becomes a break and each '\t' a tab; for example,
     * "ab\ncd" yields text "ab", a break, then text "cd".
     */
    private static void setText(XWPFRun run, String text) {
        CTR ctr = run.getCTR();
        while (ctr.sizeOfTArray() > 0) {
            ctr.removeT(0);
        }
        while (ctr.sizeOfBrArray() > 0) {
            ctr.removeBr(0);
        }
        while (ctr.sizeOfCrArray() > 0) {
            ctr.removeCr(0);
        }
        while (ctr.sizeOfTabArray() > 0) {
            ctr.removeTab(0);
        }
        while (ctr.sizeOfPtabArray() > 0) {
            ctr.removePtab(0);
        }
        StringBuilder part = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\n' || c == '\t') {
                if (part.length() > 0) {
                    // Passing the current count as the position appends a new text element rather
                    // than overwriting an existing one.
                    run.setText(part.toString(), ctr.sizeOfTArray());
                    part.setLength(0);
                }
                if (c == '\n') {
                    run.addBreak();
                } else {
                    run.addTab();
                }
            } else {
                part.append(c);
            }
        }
        if (part.length() > 0) {
            run.setText(part.toString(), ctr.sizeOfTArray());
        }
    }

    /**
     * Returns true for the seven handled types whatever the target, and false for any other type.
     * Boolean targets go through Boolean.parseBoolean, so anything but "true" in any case clears
     * the property.
     */
    private static boolean apply(XWPFRun run, FormatType type, String target) {
        switch (type) {
            case BOLD:
                run.setBold(Boolean.parseBoolean(target));
                return true;
            case ITALIC:
                run.setItalic(Boolean.parseBoolean(target));
                return true;
            case UNDERLINE:
                // Any positive number gives a single underline; zero or less gives none.
                run.setUnderline(Integer.parseInt(target) > 0 ? UnderlinePatterns.SINGLE : UnderlinePatterns.NONE);
                return true;
            case STRIKE_THROUGH:
                run.setStrikeThrough(Boolean.parseBoolean(target));
                return true;
            case FONT_SIZE:
                run.setFontSize(Double.parseDouble(target));
                return true;
            case FONT_COLOR:
                // Only the low 24 bits are kept, written as six uppercase hex digits; for example,
                // -65536 (0xFFFF0000) gives "FF0000".
                run.setColor(String.format("%06X", Integer.parseInt(target) & 0xFFFFFF));
                return true;
            case HIGHLIGHT:
                int color = Integer.parseInt(target);
                // -1 means no highlight: the highlight elements are removed, and nothing happens
                // if the run has no properties.
                if (color == -1) {
                    CTRPr properties = run.getCTR().getRPr();
                    while (properties != null && properties.sizeOfHighlightArray() > 0) {
                        properties.removeHighlight(0);
                    }
                } else {
                    run.setTextHighlightColor(highlightName(color));
                }
                return true;
            default:
                return false;
        }
    }

    /** The one of Word's highlight colours nearest to color. */
    private static String highlightName(int color) {
        String[] names = {"yellow", "green", "cyan", "magenta", "blue", "red", "darkBlue", "darkCyan",
                "darkGreen", "darkMagenta", "darkRed", "darkYellow", "darkGray", "lightGray", "black"};
        int[] values = {0xFFFF00, 0x00FF00, 0x00FFFF, 0xFF00FF, 0x0000FF, 0xFF0000, 0x000080, 0x008080,
                0x008000, 0x800080, 0x800000, 0x808000, 0x808080, 0xC0C0C0, 0x000000};
        // Uses the squared distance over the red, green and blue bytes; the alpha byte is ignored,
        // and a tie keeps the earlier name. Example: 0xFFEE00 differs from yellow only by 17 in
        // green, a distance of 289, so the result is "yellow".
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            long dr = ((color >> 16) & 0xFF) - ((values[i] >> 16) & 0xFF);
            long dg = ((color >> 8) & 0xFF) - ((values[i] >> 8) & 0xFF);
            long db = (color & 0xFF) - (values[i] & 0xFF);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return names[best];
    }

    /** A run that holds only line breaks keeps no font size of its own, so the line takes the paragraph's. */
    public void cleanupEmptyBrRunFontSize() {
        for (XWPFParagraph paragraph : paragraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                CTR ctr = run.getCTR();
                String text = run.text();
                // A run counts as only breaks when it has at least one break element and its text,
                // with the '\n' of the breaks removed, is empty or null.
                boolean onlyBreaks = ctr.sizeOfBrArray() > 0 && (text == null || text.replace("\n", "").isEmpty());
                if (onlyBreaks && ctr.isSetRPr()) {
                    // Removes every size element, leaving the run without a size of its own.
                    while (ctr.getRPr().sizeOfSzArray() > 0) {
                        ctr.getRPr().removeSz(0);
                    }
                }
            }
        }
    }

    /** Text typed with line breaks in it is written as text and break elements, not as "\n". */
    public void cleanupNewlinesInBrRuns() {
        for (XWPFParagraph paragraph : paragraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                CTR ctr = run.getCTR();
                boolean hasNewline = false;
                for (int i = 0; i < ctr.sizeOfTArray(); i++) {
                    String value = ctr.getTArray(i).getStringValue();
                    if (value != null && value.indexOf('\n') >= 0) {
                        hasNewline = true;
                    }
                }
                // Runs that already hold break or tab elements are left as they are; only text
                // elements carrying a raw '\n' are rebuilt.
                if (!hasNewline || ctr.sizeOfBrArray() > 0 || ctr.sizeOfTabArray() > 0) {
                    continue;
                }
                StringBuilder all = new StringBuilder();
                for (int i = 0; i < ctr.sizeOfTArray(); i++) {
                    all.append(ctr.getTArray(i).getStringValue());
                }
                while (ctr.sizeOfTArray() > 0) {
                    ctr.removeT(0);
                }
                // The -1 limit keeps empty trailing pieces, so "a\n" gives text "a" then a break,
                // and "a\n\nb" gives "a", two breaks, then "b"; empty pieces add no text element.
                String[] lines = all.toString().split("\n", -1);
                for (int i = 0; i < lines.length; i++) {
                    if (i > 0) {
                        run.addBreak();
                    }
                    if (!lines[i].isEmpty()) {
                        run.setText(lines[i], ctr.sizeOfTArray());
                    }
                }
            }
        }
    }

    /** A footnote reference run carries only the reference: text edits must not leave text in it. */
    public void cleanupCorruptedFootnoteRuns() {
        for (XWPFParagraph paragraph : paragraphs()) {
            for (XWPFRun run : paragraph.getRuns()) {
                CTR ctr = run.getCTR();
                // Only runs that hold both a footnote reference and text elements are changed; the
                // reference itself stays.
                if (ctr.sizeOfFootnoteReferenceArray() > 0 && ctr.sizeOfTArray() > 0) {
                    String text = run.text();
                    while (ctr.sizeOfTArray() > 0) {
                        ctr.removeT(0);
                    }
                    // The dropped text is logged only when a monitor is present and asks for debug
                    // logging.
                    if (monitor != null && monitor.isDebugLogging()) {
                        android.util.Log.w("WordDocumentSaveProcessor", "text dropped from a footnote reference: " + text);
                    }
                }
            }
        }
    }

    /**
     * A file POI could not open is not repaired here: null, so the open error stands.
     */
    public File tryRepairDocxForPoiOpenFailure(String filePath, Throwable error) {
        return null;
    }

    /** The error is POI's complaint that the package has no [Content_Types].xml part. */
    public boolean isPoiMissingContentTypesError(Throwable error) {
        // Walks the cause chain from error, so the message can sit on any wrapped cause.
        for (Throwable t = error; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message != null && message.contains("[Content_Types].xml")) {
                return true;
            }
        }
        return false;
    }
}
