/*
 * Reads a text file into a WPDocument, one paragraph per line, with each paragraph's offsets
 * continuing from the one before. getModel builds the model once and keeps it, and open is shared
 * with searchContent so both decode the file the same way. appendLine is package-visible so that
 * other readers in this package can build paragraphs the same way. abortReader only sets a
 * volatile flag, which getModel checks before each line. finished becomes true only after a
 * complete read.
 */
package com.google.android.spw.fc.doc;

import com.google.android.spw.system.AbortReaderError;
import com.google.android.spw.system.DocumentReader;
import com.google.android.spw.system.ReaderControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import model.Attribute2;
import model.AttributeUtil;
import model.ParagraphElement;
import model.TextLeaf;
import wp.WPDocument;

/**
 * Reads a plain text file into the Word model: one paragraph per line, in the encoding the user
 * picked, else the one its byte order mark names, else UTF-8.
 */
public class TXTReader implements DocumentReader {

    private ReaderControl control;
    private final String filePath;
    private final String encoding;
    /**
     * Volatile so that an abortReader call from another thread is seen by the read loop in
     * getModel.
     */
    private volatile boolean aborted;
    private boolean finished;
    private WPDocument document;

    public TXTReader(ReaderControl control, String filePath, String encoding) {
        this.control = control;
        this.filePath = filePath;
        this.encoding = encoding;
    }

    @Override
    public Object getModel() throws Exception {
        // A second call returns the cached model without reading the file again.
        if (document != null) {
            return document;
        }
        WPDocument doc = new WPDocument();
        try (BufferedReader reader = open(new File(filePath), encoding)) {
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                // Checked before each line; throwing here leaves document null and finished false,
                // so the partly built model is dropped.
                if (aborted) {
                    throw new AbortReaderError("abort Reader");
                }
                offset = appendLine(doc, line, offset);
            }
            // The offset is still 0 only when no line was read, because every line adds at least 1
            // for its '\n'; an empty file still gets one empty paragraph.
            if (offset == 0) {
                appendLine(doc, "", 0);
            }
        }
        document = doc;
        finished = true;
        return doc;
    }

    /** Adds line as a paragraph of one leaf ending in '\n' at offset; returns the next offset. */
    static long appendLine(WPDocument doc, String line, long offset) {
        ParagraphElement paragraph = new ParagraphElement();
        paragraph.attribute = new Attribute2();
        TextLeaf leaf = new TextLeaf(line + "\n");
        leaf.startOffset = offset;
        // The +1 counts the added '\n', so "abc" at offset 0 spans 0 to 4 and the next line starts
        // at 4; lengths are in UTF-16 chars.
        leaf.endOffset = offset + line.length() + 1;
        leaf.attribute = new Attribute2();
        AttributeUtil.setFontSize(leaf.attribute, 12.0f);
        paragraph.addLeaf(leaf);
        doc.appendParagraph(paragraph, 0L);
        return leaf.endOffset;
    }

    /** A reader of file in encoding, else in the charset of its byte order mark, else UTF-8. */
    static BufferedReader open(File file, String encoding) throws IOException {
        InputStream in = new FileInputStream(file);
        byte[] head = new byte[3];
        // n is -1 on an empty file and 1 or 2 on a very short one; the n checks below keep such
        // reads from matching a mark.
        int n = in.read(head);
        // The probe stream is closed and the file reopened, so the returned reader starts at byte
        // 0 and only skip bytes are dropped.
        in.close();
        Charset charset = StandardCharsets.UTF_8;
        int skip = 0;
        // EF BB BF is the UTF-8 byte order mark, so the charset stays UTF-8 and only the mark is
        // skipped.
        if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            skip = 3;
        } else if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            charset = StandardCharsets.UTF_16LE;
            skip = 2;
        } else if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            charset = StandardCharsets.UTF_16BE;
            skip = 2;
        }
        // A supported encoding named by the caller overrides the charset found from the mark, but
        // any mark bytes are still skipped; a null or unsupported name keeps the detected charset.
        if (encoding != null && Charset.isSupported(encoding)) {
            charset = Charset.forName(encoding);
        }
        in = new FileInputStream(file);
        in.skip(skip);
        return new BufferedReader(new InputStreamReader(in, charset));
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
        // Unlike getModel, this ignores the abort flag, and an IOException is thrown to the caller
        // rather than returned as false.
        try (BufferedReader reader = open(file, encoding)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void abortReader() {
        // Takes effect at the next line getModel reads; a finished model is unaffected.
        aborted = true;
    }

    @Override
    public void dispose() {
        // With document cleared, a later getModel call reads the file again.
        control = null;
        document = null;
    }
}
