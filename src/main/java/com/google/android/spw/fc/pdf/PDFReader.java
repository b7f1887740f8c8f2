/*
 * Turns a PDF's text into lines for LinesReader, extracting one page at a time so an empty line
 * can follow each page.
 */
package com.google.android.spw.fc.pdf;

import com.google.android.spw.fc.doc.LinesReader;
import com.google.android.spw.system.ReaderControl;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads the text of a PDF file (PDFBox), page by page, with an empty line after each page. */
public class PDFReader extends LinesReader {

    public PDFReader(ReaderControl control, String filePath) {
        super(control, filePath);
    }

    @Override
    protected List<String> readLines(File file) throws Exception {
        List<String> lines = new ArrayList<>();
        // Try-with-resources closes the PDF even when text extraction throws.
        try (PDDocument document = Loader.loadPDF(file)) {
            PDFTextStripper stripper = new PDFTextStripper();
            // PDFBox pages are numbered from 1, and the start and end pages are inclusive, so each
            // pass extracts exactly one page.
            for (int page = 1; page <= document.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                // The pattern matches both "\r\n" and "\n" line ends; limit -1 keeps trailing
                // empty strings, so page text ending in a line break adds an empty line before the
                // page separator.
                lines.addAll(Arrays.asList(stripper.getText(document).split("\r?\n", -1)));
                lines.add("");
            }
        }
        return lines;
    }
}
