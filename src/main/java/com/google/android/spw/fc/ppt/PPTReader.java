package com.google.android.spw.fc.ppt;

import com.google.android.spw.fc.doc.LinesReader;
import com.google.android.spw.system.ReaderControl;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.Shape;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextShape;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a PowerPoint 97-2003 file (POI HSLF): the text of each slide's shapes, a line per
 * paragraph, with an empty line after each slide. An encrypted file fails with POI's
 * EncryptedPowerPointFileException.
 */
public class PPTReader extends LinesReader {

    public PPTReader(ReaderControl control, String filePath) {
        super(control, filePath);
    }

    @Override
    protected List<String> readLines(File file) throws Exception {
        try (InputStream in = new FileInputStream(file); HSLFSlideShow show = new HSLFSlideShow(in)) {
            return slideLines(show);
        }
    }

    /** The text lines of every slide of show. */
    public static List<String> slideLines(SlideShow<?, ?> show) {
        List<String> lines = new ArrayList<>();
        for (Slide<?, ?> slide : show.getSlides()) {
            for (Shape<?, ?> shape : slide.getShapes()) {
                if (shape instanceof TextShape) {
                    for (TextParagraph<?, ?, ?> paragraph : ((TextShape<?, ?>) shape).getTextParagraphs()) {
                        StringBuilder text = new StringBuilder();
                        paragraph.forEach(run -> text.append(run.getRawText()));
                        lines.add(text.toString().replace('\u000b', ' '));
                    }
                }
            }
            lines.add("");
        }
        return lines;
    }
}
