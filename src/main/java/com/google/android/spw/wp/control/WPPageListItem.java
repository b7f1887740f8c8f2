package com.google.android.spw.wp.control;

import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;

import app.layout.ControlHolder;

/**
 * One page of a Word document in the page list, at the page's unzoomed size, with the layout
 * root its page is drawn from. initialized is set once PrintWord has set it up.
 */
public final class WPPageListItem extends APageListItem {
    public boolean initialized;
    public ControlHolder pageRoot;

    public WPPageListItem(APageListView listView, int width, int height) {
        super(listView.getContext(), null);
        this.pageWidth = width;
        this.pageHeight = height;
    }
}
