package lists;

import java.util.List;

/**
 * Reads a list from its end.
 */
public final class ListHelper {
    private ListHelper() {
    }

    /** The n-th element from the end: 1 is the last one. */
    public static Object getFromEnd(List<?> list, int n) {
        return list.get(list.size() - n);
    }
}
