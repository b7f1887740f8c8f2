package manage;

import java.util.LinkedHashMap;

import app.list.FontEntry;

/** The lists of a Word document by id. */
public class ListManager {
    public final LinkedHashMap<Integer, FontEntry> listDataMap = new LinkedHashMap<>();

    /** The list with id, or null. */
    public FontEntry getListData(int id) {
        return listDataMap.get(id);
    }
}
