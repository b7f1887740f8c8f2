package com.google.android.spw.ss.control;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.wp.control.Word;

import model.Document;

/**
 * The view of a spreadsheet file. XLSReader and XLSXReader read each row as a line of its cells
 * into a Word model, so a spreadsheet is shown as a Word view.
 */
public class Spreadsheet extends Word {

    /** The sheet's host, which takes its status messages; null while the sheet is not shown. */
    public Host k;
    /** The sheet's cells in reading order; null until a reader hands them over. */
    public Cells l;
    /** The index in {@link #l} of the active cell. */
    public int h;
    /** The name of the active cell, shown before its content in the status line. */
    public String j;
    /** Set while a worker started for the selection runs, so that only one runs at a time. */
    public final AtomicBoolean d = new AtomicBoolean();

    /** The text of a selected cell as the status line shows it. */
    public String d(String cell) {
        return cell == null ? "" : cell;
    }

    /**
     * Passes the sheet's messages to the reader control. The dispatcher reaches the host's frame
     * as {@code k.a} and the frame's screen holder as {@code k.a.g}: each of them is this host.
     */
    public final class Host {
        public final Host a = this;
        public final Host g = this;

        /** The screen the sheet is shown in, or null. */
        public Activity a() {
            return control == null ? null : control.getActivity();
        }

        /** Posts a message (action and value) to the reader control. */
        public void d(int action, Object value) {
            if (control != null) {
                control.postMessage(action, value);
            }
        }
    }

    /** The sheet's cells row by row, as text. */
    public static final class Cells {
        public final ArrayList<String> values = new ArrayList<>();

        /** The cell at index, or null when there is none. */
        public String j(int index) {
            return index >= 0 && index < values.size() ? values.get(index) : null;
        }
    }

    public Spreadsheet(Context context, ReaderControl control, Document document, String filePath) {
        super(context, control, document, filePath);
    }
}
