package com.google.android.spw.fc.doc;

import com.google.android.spw.system.AbortReaderError;
import com.google.android.spw.system.ReaderControl;

import java.io.File;
import java.util.List;

import wp.WPDocument;

/**
 * A reader of a file whose text comes out as lines (the cells of a row, a paragraph of a slide or
 * a line of a page): the lines become the paragraphs of a Word model, as for text files.
 */
public abstract class LinesReader extends TXTReader {

    protected final String filePath;
    private WPDocument document;

    protected LinesReader(ReaderControl control, String filePath) {
        super(control, filePath, null);
        this.filePath = filePath;
    }

    /** The text of file, line by line. */
    protected abstract List<String> readLines(File file) throws Exception;

    @Override
    public Object getModel() throws Exception {
        if (document != null) {
            return document;
        }
        WPDocument doc = new WPDocument();
        long offset = 0;
        for (String line : readLines(new File(filePath))) {
            if (isAborted()) {
                throw new AbortReaderError("abort Reader");
            }
            offset = appendLine(doc, line, offset);
        }
        if (offset == 0) {
            appendLine(doc, "", 0);
        }
        document = doc;
        return doc;
    }

    @Override
    public boolean isReaderFinish() {
        return document != null;
    }

    @Override
    public boolean searchContent(File file, String query) {
        try {
            for (String line : readLines(file)) {
                if (line.contains(query)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
