package com.google.android.spw.fc.xls;

import com.google.android.spw.fc.doc.LinesReader;
import com.google.android.spw.system.ReaderControl;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an Excel 97-2003 workbook (POI HSSF): each row becomes a line of its cells as shown,
 * joined by tabs; a workbook of several sheets puts each sheet's name before its rows. A file
 * that is not an OLE2 file fails with POI's "Invalid header signature", which makes
 * FileParseThread read it again as XLSX.
 */
public class XLSReader extends LinesReader {

    public XLSReader(ReaderControl control, String filePath) {
        super(control, filePath);
    }

    @Override
    protected List<String> readLines(File file) throws Exception {
        try (InputStream in = new FileInputStream(file); Workbook workbook = new HSSFWorkbook(in)) {
            return sheetLines(workbook);
        }
    }

    /** The lines of every sheet of workbook. */
    public static List<String> sheetLines(Workbook workbook) {
        DataFormatter formatter = new DataFormatter();
        List<String> lines = new ArrayList<>();
        int sheets = workbook.getNumberOfSheets();
        for (int s = 0; s < sheets; s++) {
            Sheet sheet = workbook.getSheetAt(s);
            if (sheets > 1) {
                lines.add(sheet.getSheetName());
            }
            for (Row row : sheet) {
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    if (c > 0) {
                        line.append('\t');
                    }
                    Cell cell = row.getCell(c);
                    if (cell != null) {
                        line.append(formatter.formatCellValue(cell));
                    }
                }
                lines.add(line.toString());
            }
        }
        return lines;
    }
}
