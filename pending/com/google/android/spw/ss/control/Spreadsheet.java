package com.google.android.spw.ss.control;

import android.content.Context;

import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.wp.control.Word;

import model.Document;

/**
 * The view of a spreadsheet file. XLSReader and XLSXReader read each row as a line of its cells
 * into a Word model, so a spreadsheet is shown as a Word view.
 */
public class Spreadsheet extends Word {

    public Spreadsheet(Context context, ReaderControl control, Document document, String filePath) {
        super(context, control, document, filePath);
    }
}
