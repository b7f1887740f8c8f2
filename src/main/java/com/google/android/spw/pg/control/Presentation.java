package com.google.android.spw.pg.control;

import android.content.Context;

import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.wp.control.Word;

import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;

import java.io.File;

import model.Document;

/**
 * The view of a PowerPoint file. PPTReader and PPTXReader read the slides' text into a Word
 * model, so a presentation is shown as a Word view; it also tells how many slides the file has.
 */
public class Presentation extends Word {

    public Presentation(Context context, ReaderControl control, Document document, String filePath) {
        super(context, control, document, filePath);
    }

    /** The number of slides in the file, or 0 when it cannot be read. */
    public int getRealSlideCount() {
        try (SlideShow<?, ?> show = SlideShowFactory.create(new File(filePath), null, true)) {
            return show.getSlides().size();
        } catch (Exception e) {
            return 0;
        }
    }
}
