package com.google.android.spw.wp.control;

import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;

import app.edit.focus.EditorControl;
import app.layout.ControlHolder;
import app.layout.PageNode;

/**
 * One page of a Word document in the page list, at the page's unzoomed size, with the layout
 * root its page is drawn from. initialized is set once PrintWord has set it up. It draws its page
 * as PrintWord draws a page into a bitmap: white paper, the page's views at the list's zoom, then
 * the renderer's overlay.
 */
public final class WPPageListItem extends APageListItem {
    public boolean initialized;
    public ControlHolder pageRoot;

    public WPPageListItem(APageListView listView, int width, int height) {
        super(listView.getContext(), null);
        this.pageWidth = width;
        this.pageHeight = height;
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PageNode page = pageRoot == null ? null : pageRoot.getPage(pageIndex);
        if (page == null || pageWidth <= 0) {
            return;
        }
        float zoom = getWidth() / (float) pageWidth;
        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.translate(-page.x * zoom, -page.y * zoom);
        page.draw(canvas, 0, 0, zoom);
        canvas.restore();
        if (control instanceof EditorControl) {
            ((EditorControl) control).mainControl.renderer.getOverlay().draw(canvas, pageIndex, zoom);
        }
    }
}
