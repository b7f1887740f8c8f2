package inject;

/**
 * Asks its source once, on the first {@link #provide}, and hands out that same instance from then
 * on.
 */
public class LazySource implements InstanceSource {
    private final InstanceSource source;
    private volatile boolean created;
    private Object instance;

    public LazySource(InstanceSource source) {
        this.source = source;
    }

    @Override
    public Object provide() {
        if (!created) {
            synchronized (this) {
                if (!created) {
                    instance = source.provide();
                    created = true;
                }
            }
        }
        return instance;
    }
}
