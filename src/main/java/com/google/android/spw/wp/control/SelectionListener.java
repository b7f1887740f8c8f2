package com.google.android.spw.wp.control;

/** Kept by PrintWord for the selection of its Word view. */
public final class SelectionListener {
    public final PrintWord word;

    public SelectionListener(PrintWord word) {
        this.word = word;
    }
}
