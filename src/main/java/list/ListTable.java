package list;

import app.list.FontEntry;
import manage.ListManager;

/**
 * The lists of the open Word document as the editor reads them: a list by its id. It reads the
 * document's ListManager, so lists added to it are seen at once.
 */
public class ListTable {
    private final ListManager manager;

    public ListTable(ListManager manager) {
        this.manager = manager;
    }

    /** The list with id, or null. */
    public FontEntry getEntry(int id) {
        return manager == null ? null : manager.getListData(id);
    }
}
