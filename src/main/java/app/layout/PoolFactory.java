package app.layout;

import com.google.android.spw.system.ReaderControl;

import model.DocumentNode;
import view.LayoutNode;

/**
 * Makes the views of the Word layout by view type: 4 a page, 5 a paragraph, 6 a line (taken from
 * this thread's pool of recycled lines when it holds one), 7 a run of text, 9 a table, 12 a
 * header/footer container, 13 a text leaf. Other types give null.
 */
public final class PoolFactory {

    private static final int POOL_SIZE = 64;

    /** Lines given back by LineLeaf.dispose, per thread. */
    public static final ThreadLocal<LineLeaf[]> linePool = ThreadLocal.withInitial(() -> new LineLeaf[POOL_SIZE]);
    /** The next free slot of linePool, per thread (one element). */
    public static final ThreadLocal<int[]> indexHolder = ThreadLocal.withInitial(() -> new int[1]);

    private PoolFactory() {
    }

    public static LayoutNode createView(ReaderControl control, DocumentNode element, DocumentNode parentElement, int type) {
        switch (type) {
            case 4: {
                PageNode page = new PageNode();
                page.element = element;
                return page;
            }
            case 5:
                return new ParagraphView(element);
            case 6:
                return takeLine(element);
            case 7:
                return new LeafView(control, element, parentElement);
            case 9:
                return new TableView(element);
            case 10: {
                LineView row = new LineView();
                row.element = element;
                return row;
            }
            case 11: {
                BlockLeaf cell = new BlockLeaf();
                cell.element = element;
                cell.control = control;
                return cell;
            }
            case 12: {
                LayoutCache cache = new LayoutCache();
                cache.element = element;
                return cache;
            }
            case 13:
                return new TextLeaf();
            default:
                return null;
        }
    }

    private static LineLeaf takeLine(DocumentNode element) {
        LineLeaf[] pool = linePool.get();
        int[] index = indexHolder.get();
        int idx = index[0];
        if (idx > 0 && idx <= pool.length) {
            LineLeaf line = pool[idx - 1];
            pool[idx - 1] = null;
            index[0] = idx - 1;
            if (line != null) {
                line.element = element;
                return line;
            }
        }
        return new LineLeaf(element);
    }
}
