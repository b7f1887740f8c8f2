package app.view;

import java.util.ArrayList;

import view.LayoutNode;

/**
 * The paragraph views laid out for a document, kept in start-offset order so that an edit can
 * find and clear the views of the range it lays out again.
 */
public final class ViewContainer {

    private final ArrayList<LayoutNode> views = new ArrayList<>();

    public synchronized void add(LayoutNode view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public synchronized void remove(LayoutNode view) {
        views.remove(view);
    }

    /** Removes the views that start in [start, end) and returns how many were removed. */
    public synchronized int clearViewsInRange(long start, long end) {
        int before = views.size();
        views.removeIf(v -> v.startOffset >= start && v.startOffset < end);
        return before - views.size();
    }

    /** The paragraph view holding offset (at its end when after), or null. */
    public synchronized LayoutNode getParagraphView(long offset, boolean after) {
        for (LayoutNode v : views) {
            if (offset >= v.startOffset && (offset < v.endOffset || after && offset == v.endOffset)) {
                return v;
            }
        }
        return null;
    }

    /** Puts the views back in start-offset order. */
    public synchronized void sort() {
        views.sort((a, b) -> Long.compare(a.startOffset, b.startOffset));
    }

    /** Drops the views no longer on a page and sorts the rest. */
    public synchronized void refresh() {
        views.removeIf(v -> v.parent == null);
        sort();
    }

    /** Called once a page's end offset is known: the views collected for it are put in order. */
    public void flush() {
        sort();
    }
}
