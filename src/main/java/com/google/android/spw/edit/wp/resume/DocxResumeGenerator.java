/*
 * Renders a resume into a Word file: render opens the template from the assets, fill walks the
 * body (recursing into table cells) and rewrites each run whose text contains "${", replace
 * substitutes the placeholders, and the document is then written to the cache file. The output
 * stream is opened only after the template has been parsed.
 */
package com.google.android.spw.edit.wp.resume;

import android.content.Context;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import resume.ResumeData;

/**
 * Fills a .docx template from the app's assets with a resume: every ${name} in a run's text is
 * replaced by the entry of that name (an unknown name by nothing), and the result is written to the
 * cache under outputName.
 */
public final class DocxResumeGenerator {

    public File render(Context context, String templateAssetPath, ResumeData data, String outputName) throws Exception {
        // ".docx" is added unless the name already ends with it, case-sensitively: "cv" becomes
        // "cv.docx", while "cv.DOCX" becomes "cv.DOCX.docx".
        File out = new File(context.getCacheDir(), outputName.endsWith(".docx") ? outputName : outputName + ".docx");
        // The resources close in reverse order (stream, document, then asset input) whether or not
        // filling or writing throws; any exception reaches the caller.
        try (InputStream in = context.getAssets().open(templateAssetPath);
             XWPFDocument document = new XWPFDocument(in);
             FileOutputStream stream = new FileOutputStream(out)) {
            fill(document.getBodyElements(), data.fields);
            document.write(stream);
        }
        return out;
    }

    private static void fill(List<IBodyElement> elements, Map<String, String> fields) {
        for (IBodyElement element : elements) {
            if (element instanceof XWPFParagraph) {
                for (XWPFRun run : ((XWPFParagraph) element).getRuns()) {
                    String text = run.text();
                    // Only runs whose text has "${" are touched; all their text elements are
                    // removed and the replaced text is set as a single one.
                    if (text != null && text.contains("${")) {
                        while (run.getCTR().sizeOfTArray() > 0) {
                            run.getCTR().removeT(0);
                        }
                        run.setText(replace(text, fields));
                    }
                }
            } else if (element instanceof XWPFTable) {
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        fill(cell.getBodyElements(), fields);
                    }
                }
            }
        }
    }

    private static String replace(String text, Map<String, String> fields) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        int open;
        // Example: "Hi ${name}, ${x" with name "Ann" gives "Hi Ann, ${x": the first placeholder is
        // replaced, and the second has no "}", so the rest is copied unchanged.
        while ((open = text.indexOf("${", from)) >= 0) {
            int close = text.indexOf('}', open);
            if (close < 0) {
                break;
            }
            out.append(text, from, open);
            // The name is everything between "${" and the first "}" after it; a missing or null
            // entry yields empty text.
            String value = fields.get(text.substring(open + 2, close));
            out.append(value == null ? "" : value);
            from = close + 1;
        }
        return out.append(text.substring(from)).toString();
    }
}
