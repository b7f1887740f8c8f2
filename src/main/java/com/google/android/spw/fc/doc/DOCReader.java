package com.google.android.spw.fc.doc;

import com.google.android.spw.system.AbortReaderError;
import com.google.android.spw.system.DocumentReader;
import com.google.android.spw.system.ReaderControl;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fonts.FontCatalog;
import model.Attribute2;
import model.AttributeUtil;
import model.ParagraphElement;
import model.TextLeaf;
import wp.WPDocument;

/**
 * Reads a Word 97-2003 .doc into the Word model with POI's HWPF: each paragraph of the main
 * text becomes a paragraph of its character runs with their formats; a table's paragraphs are
 * marked with their table level.
 */
public class DOCReader implements DocumentReader {

    private ReaderControl control;
    private final String filePath;
    private volatile boolean aborted;
    private boolean finished;
    private WPDocument document;

    public DOCReader(ReaderControl control, String filePath) {
        this.control = control;
        this.filePath = filePath;
    }

    @Override
    public Object getModel() throws Exception {
        if (document != null) {
            return document;
        }
        WPDocument doc = new WPDocument();
        try (InputStream in = new FileInputStream(filePath); HWPFDocument source = new HWPFDocument(in)) {
            Range range = source.getRange();
            long offset = 0;
            for (int i = 0; i < range.numParagraphs(); i++) {
                if (aborted) {
                    throw new AbortReaderError("abort Reader");
                }
                offset = readParagraph(range.getParagraph(i), doc, offset, i);
            }
            if (offset == 0) {
                TXTReader.appendLine(doc, "", 0);
            }
        }
        document = doc;
        finished = true;
        return doc;
    }

    private static long readParagraph(Paragraph source, WPDocument doc, long offset, int index) {
        ParagraphElement paragraph = new ParagraphElement();
        paragraph.startOffset = offset;
        paragraph.endOffset = offset;
        Attribute2 attr = new Attribute2();
        paragraph.attribute = attr;
        AttributeUtil.setAlignment(attr, alignment(source.getJustification()));
        if (source.getIndentFromLeft() > 0) {
            AttributeUtil.setLeftIndent(attr, source.getIndentFromLeft());
        }
        if (source.getIndentFromRight() > 0) {
            AttributeUtil.setRightIndent(attr, source.getIndentFromRight());
        }
        if (source.getFirstLineIndent() != 0) {
            AttributeUtil.setSpecialIndent(attr, source.getFirstLineIndent());
        }
        if (source.isInList()) {
            AttributeUtil.setListId(attr, source.getList().getLsid());
            AttributeUtil.setListLevel(attr, source.getIlvl());
        }
        if (source.isInTable()) {
            attr.setAttribute(AttributeUtil.TABLE_LEVEL, source.getTableLevel() - 1);
        }
        for (int i = 0; i < source.numCharacterRuns(); i++) {
            CharacterRun run = source.getCharacterRun(i);
            // Paragraph, cell and row marks (and other control characters) become the '\n' below.
            String text = run.text().replaceAll("[\\r\\u0007\\u000B\\u000C]", "").replace('\t', ' ');
            if (text.isEmpty()) {
                continue;
            }
            offset = addLeaf(paragraph, text, runAttribute(run), offset);
        }
        Attribute2 mark = new Attribute2();
        AttributeUtil.setFontSize(mark, 12.0f);
        offset = addLeaf(paragraph, "\n", mark, offset);
        doc.appendParagraph(paragraph, index);
        return offset;
    }

    private static long addLeaf(ParagraphElement paragraph, String text, Attribute2 attr, long offset) {
        TextLeaf leaf = new TextLeaf(text);
        leaf.startOffset = offset;
        leaf.endOffset = offset + text.length();
        leaf.attribute = attr;
        paragraph.addLeaf(leaf);
        return leaf.endOffset;
    }

    private static Attribute2 runAttribute(CharacterRun run) {
        Attribute2 attr = new Attribute2();
        AttributeUtil.setFontSize(attr, run.getFontSize() / 2.0f);
        if (run.getFontName() != null) {
            AttributeUtil.setFontIndex(attr, FontCatalog.getInstance().getFontIndex(run.getFontName()));
        }
        if (run.getIco24() != -1) {
            int bgr = run.getIco24();
            int rgb = ((bgr & 0xFF) << 16) | (bgr & 0xFF00) | ((bgr >> 16) & 0xFF);
            AttributeUtil.setFontColor(attr, 0xFF000000 | rgb);
        }
        AttributeUtil.setBold(attr, run.isBold());
        AttributeUtil.setItalic(attr, run.isItalic());
        if (run.isStrikeThrough()) {
            AttributeUtil.setStrike(attr, true);
        }
        if (run.isDoubleStrikeThrough()) {
            AttributeUtil.setDoubleStrike(attr, true);
        }
        if (run.getUnderlineCode() != 0) {
            AttributeUtil.setUnderline(attr, run.getUnderlineCode());
        }
        return attr;
    }

    /** HWPF's justification (0 left, 1 centre, 2 right, 3 both) is the model's alignment. */
    private static int alignment(int justification) {
        return justification >= 0 && justification <= 3 ? justification : 0;
    }

    @Override
    public ReaderControl getControl() {
        return control;
    }

    @Override
    public boolean isAborted() {
        return aborted;
    }

    /** The whole file is read by getModel, so nothing is left to read in the background. */
    @Override
    public void backReader() {
    }

    @Override
    public boolean isReaderFinish() {
        return finished;
    }

    @Override
    public boolean searchContent(File file, String query) throws IOException {
        try (InputStream in = new FileInputStream(file); HWPFDocument source = new HWPFDocument(in)) {
            return source.getRange().text().contains(query);
        }
    }

    @Override
    public void abortReader() {
        aborted = true;
    }

    @Override
    public void dispose() {
        control = null;
        document = null;
    }
}
