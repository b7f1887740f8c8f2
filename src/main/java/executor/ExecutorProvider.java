package executor;

/**
 * Gives the one ExecutorHolder the app shares.
 */
public final class ExecutorProvider {

    private static final ExecutorHolder HOLDER = new ExecutorHolder();

    private ExecutorProvider() {
    }

    public static ExecutorHolder get() {
        return HOLDER;
    }
}
