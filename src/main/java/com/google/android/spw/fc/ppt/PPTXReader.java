/*
 * Opens a PowerPoint 2007+ file as an XMLSlideShow from a stream and passes it to
 * PPTReader.slideLines, so both PowerPoint formats produce lines the same way.
 */
package com.google.android.spw.fc.ppt;

import com.google.android.spw.fc.doc.LinesReader;
import com.google.android.spw.system.ReaderControl;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/** Reads a PowerPoint 2007+ file (POI XSLF) as PPTReader does. */
public class PPTXReader extends LinesReader {

    public PPTXReader(ReaderControl control, String filePath) {
        super(control, filePath);
    }

    @Override
    protected List<String> readLines(File file) throws Exception {
        // Resources close in reverse order, the slide show first and then the file stream,
        // including when slideLines throws.
        try (InputStream in = new FileInputStream(file); XMLSlideShow show = new XMLSlideShow(in)) {
            return PPTReader.slideLines(show);
        }
    }
}
