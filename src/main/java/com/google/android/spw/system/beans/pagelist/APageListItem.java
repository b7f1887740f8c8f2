package com.google.android.spw.system.beans.pagelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.spw.system.ReaderControl;

/**
 * One page of the page list: the page it shows (pageIndex, -1 while recycled), the page's size
 * before zoom, and the reader control. The list measures it at its size times the zoom; its
 * children fill it.
 */
public class APageListItem extends ViewGroup {

    public ReaderControl control;
    public int pageIndex = -1;
    public int pageWidth;
    public int pageHeight;

    public APageListItem(Context context, ReaderControl control) {
        super(context);
        this.control = control;
    }

    public ReaderControl getControl() {
        return control;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    /** Clears the page shown, so that the list can give the item another page. */
    public void recycle() {
        pageIndex = -1;
        removeAllViewsInLayout();
    }

    /** Recycles the item and drops its control, when the list is disposed. */
    public void release() {
        recycle();
        control = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, right - left, bottom - top);
        }
    }
}
