package com.google.android.spw.fc.doc;

import com.google.android.spw.system.AbortReaderError;
import com.google.android.spw.system.ReaderControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wp.WPDocument;

/**
 * Reads a comma-separated file into the Word model: one paragraph per record, its fields joined by
 * tabs. Fields may be quoted ("a, b"), with "" for a quote inside and line breaks kept inside the
 * quotes; the encoding is chosen as for text files.
 */
public class CSVReader extends TXTReader {

    private final String filePath;
    private final String encoding;
    private WPDocument document;

    public CSVReader(ReaderControl control, String filePath, String encoding) {
        super(control, filePath, encoding);
        this.filePath = filePath;
        this.encoding = encoding;
    }

    @Override
    public Object getModel() throws Exception {
        if (document != null) {
            return document;
        }
        WPDocument doc = new WPDocument();
        try (BufferedReader reader = open(new File(filePath), encoding)) {
            long offset = 0;
            String record;
            while ((record = readRecord(reader)) != null) {
                if (isAborted()) {
                    throw new AbortReaderError("abort Reader");
                }
                for (String line : String.join("\t", parseRecord(record)).split("\n", -1)) {
                    offset = appendLine(doc, line, offset);
                }
            }
            if (offset == 0) {
                appendLine(doc, "", 0);
            }
        }
        document = doc;
        return doc;
    }

    @Override
    public boolean isReaderFinish() {
        return document != null;
    }

    /** One record: lines are joined while a quoted field is still open. Null at the end. */
    static String readRecord(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        StringBuilder record = new StringBuilder(line);
        while (countQuotes(record) % 2 != 0 && (line = reader.readLine()) != null) {
            record.append('\n').append(line);
        }
        return record.toString();
    }

    private static int countQuotes(CharSequence text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '"') {
                count++;
            }
        }
        return count;
    }

    /** The fields of record: 'a,"b ""c""",d' gives a / b "c" / d. */
    static List<String> parseRecord(String record) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < record.length(); i++) {
            char c = record.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < record.length() && record.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }
}
