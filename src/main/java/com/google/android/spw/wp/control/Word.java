package com.google.android.spw.wp.control;

import android.content.Context;
import android.widget.FrameLayout;

import app.layout.ControlHolder;
import app.layout.PageNode;
import control.ControlElement;
import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.system.beans.pagelist.APageListView;

import app.misc.WordEditBridge;
import model.Document;
import undo.EditOperation;
import wp.WPDocument;
import selection.Highlight;

/**
 * The Word document view: the document and its file, the reader control, the layout's root,
 * the page view (PrintWord with its page list) and the selection highlight.
 */
public class Word extends FrameLayout implements ControlElement, WordEditBridge {

    public ReaderControl control;
    public Document document;
    public String filePath;
    public ControlHolder pageRoot;
    public PrintWord printWord;
    public Highlight highlight;
    /** The layout the document is shown in; 2 is the page layout of printWord, the one this view has. */
    public int viewType = 2;
    /** The text last found in the document: its page and box there. */
    public static final class Find {
        public int pageIndex = -1;
        public Rectangle rect;

        public int getPageIndex() {
            return pageIndex;
        }
    }

    /** Whether the view is busy (laying out); jumps wait until it is not. */
    public static final class Status {
        public boolean busy;
    }

    public final Find find = new Find();
    public final Status status = new Status();
    /** The size of the laid-out pages with their gaps (LayoutHelper.layoutPages). */
    public int contentWidth;
    public int contentHeight;

    public Word(Context context, ReaderControl control, Document document, String filePath) {
        super(context);
        this.control = control;
        this.document = document;
        this.filePath = filePath;
        this.pageRoot = new ControlHolder(this);
        this.highlight = new Highlight(this);
    }

    public ReaderControl getControl() {
        return control;
    }

    /** The document; every reader builds a WPDocument. */
    public WPDocument getDocument() {
        return (WPDocument) document;
    }

    public int getPageCount() {
        return pageRoot.getPageCount();
    }

    public PageNode getPage(int index) {
        return pageRoot.getPage(index);
    }

    public void recordOperation(EditOperation op) {
        if (printWord != null) {
            printWord.addTextEditOperation(op);
        }
    }

    public void updatePage(int index) {
        PageNode page = pageRoot.getPage(index);
        if (page != null && pageRoot.layouter != null) {
            pageRoot.layouter.layoutPageAfterTextEdit(page);
        }
    }

    public boolean canUndo() {
        return printWord != null && !printWord.undoStack.isEmpty();
    }

    public boolean canRedo() {
        return printWord != null && !printWord.redoStack.isEmpty();
    }

    public String getFilePath() {
        return filePath;
    }

    public ControlHolder getPageRoot() {
        return pageRoot;
    }

    /** A Word document: 0. */
    @Override
    public byte getEditType() {
        return 0;
    }

    public int getCurrentRootType() {
        return viewType;
    }

    public PrintWord getPrintWord() {
        return printWord;
    }

    /** Shows the page at pageIndex (0-based); y is a point on it to bring into view, -1 for none. */
    public void showPage(int pageIndex, int y) {
        APageListView listView = getPageListView();
        if (listView == null) {
            return;
        }
        listView.setCurrentPage(pageIndex);
        if (y >= 0) {
            listView.scrollToPoint(0, y);
        }
    }

    public Find getFind() {
        return find;
    }

    /** Lays the pages out again after the document changed and shows them. */
    public void refreshLayout() {
        if (pageRoot.layouter != null) {
            status.busy = true;
            pageRoot.layouter.refreshListPages("refreshLayout");
        } else {
            finishLayout();
        }
    }

    /** The layout is done: the view is measured and drawn again. */
    public void finishLayout() {
        status.busy = false;
        requestLayout();
        postInvalidate();
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public APageListView getPageListView() {
        return printWord == null ? null : printWord.getListView();
    }

    public float getZoom() {
        APageListView listView = getPageListView();
        return listView == null ? 1.0f : listView.getZoom();
    }

    /** The page shown now, counted from 1. */
    public int getCurrentPageNumber() {
        APageListView listView = getPageListView();
        return listView == null ? 1 : listView.getCurrentPageNumber();
    }

    /** The width of the widest page, unzoomed. */
    public int getWordWidth() {
        int width = 0;
        for (PageNode page : pageRoot.getPages()) {
            width = Math.max(width, page.width);
        }
        return width;
    }

    /** The size of the first page, unzoomed, or null before any page is laid out. */
    public Rectangle getFirstPageSize() {
        PageNode first = pageRoot.getPage(0);
        return first == null ? null : new Rectangle(0, 0, first.width, first.height);
    }

    /** The height of all pages together, unzoomed. */
    public int getWordHeight() {
        int height = 0;
        for (PageNode page : pageRoot.getPages()) {
            height += page.height;
        }
        return height;
    }

    /** The part of the document on screen: the scroll position and the view's size. */
    public Rectangle getVisibleRect() {
        return new Rectangle(getScrollX(), getScrollY(), getWidth(), getHeight());
    }

    /** The box of the character at offset in the layout's coordinates. */
    public Rectangle modelToView(long offset, Rectangle rect) {
        return pageRoot.modelToView(offset, rect, false);
    }
}
