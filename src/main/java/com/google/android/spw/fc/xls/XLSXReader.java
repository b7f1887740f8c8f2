package com.google.android.spw.fc.xls;

import com.google.android.spw.fc.doc.LinesReader;
import com.google.android.spw.system.ReaderControl;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Reads an Excel 2007+ workbook (POI XSSF) as XLSReader does. byStream opens it from a stream
 * instead of as a package file (FileParseThread's retry for files whose header it rejected).
 */
public class XLSXReader extends LinesReader {

    private final boolean byStream;

    public XLSXReader(ReaderControl control, String filePath, boolean byStream) {
        super(control, filePath);
        this.byStream = byStream;
    }

    @Override
    protected List<String> readLines(File file) throws Exception {
        if (byStream) {
            try (InputStream in = new FileInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
                return XLSReader.sheetLines(workbook);
            }
        }
        try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
            return XLSReader.sheetLines(workbook);
        }
    }
}
