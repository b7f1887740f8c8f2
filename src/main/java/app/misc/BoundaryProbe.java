package app.misc;

/**
 * The text ranges a Word edit works on, kept per thread while one edit and the relayout after it
 * run. Each range is a two-element array [start offset, length].
 */
public final class BoundaryProbe {
    /** The range the current edit deletes. */
    public static final ThreadLocal<long[]> deleteRange = new ThreadLocal<>();
    /** The range the current edit inserts. */
    public static final ThreadLocal<long[]> insertRange = new ThreadLocal<>();
    /** An inserted range that waits until the batch of edits it belongs to ends. */
    public static final ThreadLocal<long[]> pendingInsertRange = new ThreadLocal<>();
    /** The selection that a delete removes. */
    public static final ThreadLocal<long[]> deleteSelection = new ThreadLocal<>();
    /** The selection bounds while the word state is refreshed. */
    public static final ThreadLocal<long[]> currentRange = new ThreadLocal<>();

    private BoundaryProbe() {
    }

    public static long[] getDeleteRange() {
        return deleteRange.get();
    }

    public static void setDeleteRange(long[] range) {
        deleteRange.set(range);
    }
}
