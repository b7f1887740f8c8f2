package com.google.android.spw.system;

import app.dispatch.PictureCache;

import style.StyleTable;

/**
 * The settings a reader control runs with, handed out through ReaderControl.getSettings.
 */
public interface ReaderSettings {

    /** Takes the errors of the reader's background work. */
    interface ErrorReporter {
        void report(boolean fatal, Throwable error);
    }

    ErrorReporter getErrorReporter();

    /** The document's border sets, or null before it is read. */
    StyleTable getStyles();

    /** The decoded and converted pictures of the open document. */
    PictureCache getPictureCache();

    /** The screen the reader runs in. */
    ReaderUi getMainFrame();
}
