package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background thread for the Word editor's work off the main thread (saving, reading the
 * selection's text): tasks run one at a time in the order given.
 */
public final class ExecutorHolder {

    public volatile ExecutorService executor = newExecutor();

    private static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "word-editor");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Starts a new thread if the last one was shut down. */
    public synchronized void ensureInitialized() {
        if (executor.isShutdown()) {
            executor = newExecutor();
        }
    }

    /** The same as ensureInitialized, under the name the focus updater uses. */
    public void ensureStarted() {
        ensureInitialized();
    }
}
