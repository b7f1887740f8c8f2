package app.layout;

import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.Word;
import control.ControlElement;

import java.util.ArrayList;

import app.view.ViewContainer;
import model.Document;
import page.LoadDataListener;
import view.LayoutNode;

/**
 * The root of a Word document's layout: its pages in order, the layouter that builds them, and
 * the Word view that shows them (and holds the document and the reader control).
 */
public class ControlHolder extends LayoutNode {

    public Word word;
    public PageLayouter layouter;
    public ArrayList<PageNode> pages = new ArrayList<>();
    /** Set by the Word control for the page list (EditOperationHandler.setLoadDataListener). */
    public LoadDataListener loadDataListener;
    /** The paragraph views laid out so far, in offset order. */
    public ViewContainer viewContainer = new ViewContainer();

    public ControlHolder(Word word) {
        this.word = word;
    }

    /** The root's view type. */
    @Override
    public short getType() {
        return 0;
    }

    public Document getDocument() {
        return word.getDocument();
    }

    public ReaderControl getControl() {
        return word.getControl();
    }

    /** The view that node's layout belongs to: the Word view of the root above it, or null. */
    public static ControlElement controlElementOf(LayoutNode node) {
        while (node != null && !(node instanceof ControlHolder)) {
            node = node.parent;
        }
        return node == null ? null : ((ControlHolder) node).word;
    }

    public ViewContainer getViewContainer() {
        return viewContainer;
    }

    /** Where the layouter hands a page's paragraph views; flushed once the page's end is known. */
    public ViewContainer getViewCollector() {
        return viewContainer;
    }

    public ArrayList<PageNode> getPages() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The page at index, or null. */
    public PageNode getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /** Redraws the list item that shows the page at index, if one does. */
    public void invalidatePage(int index) {
        APageListView listView = word == null ? null : word.getPageListView();
        APageListItem item = listView == null ? null : listView.getPageItem(index);
        if (item != null) {
            item.invalidate();
        }
    }

    /** Adds page as the last page; the layouter hands a page in before and after laying it out, so one already here stays where it is. */
    public void addPage(PageNode page) {
        if (pages.contains(page)) {
            return;
        }
        pages.add(page);
        addChild(page);
    }

    public void removePage(PageNode page) {
        pages.remove(page);
        removeChild(page);
    }
}
