package manager;

/**
 * What the document readers share between parses: how many files were read successfully since
 * the app started.
 */
public final class SharedReaderManager {

    public static final SharedReaderManager instance = new SharedReaderManager();

    private int parsedCount;

    private SharedReaderManager() {
    }

    /** A file was read into its model. */
    public synchronized void onParseSuccess() {
        parsedCount++;
    }
}
