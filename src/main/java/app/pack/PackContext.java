package app.pack;

import inject.LazySource;
import inject.RuntimeConfig;

/**
 * The asset-pack context that the component graph builds last (mode 1 of
 * {@link ComponentFactory}): the pack storage and the services it works with; the handler and
 * dispatcher come as lazy sources. {@link #instance} is the context in use, if one was kept.
 */
public final class PackContext {
    public static PackContext instance;

    public final PackStorage storage;
    public final LazySource handler;
    public final EraseMode erase;
    public final RuntimeConfig settings;
    public final LifecycleState lifecycle;
    public final LocalStore store;
    public final LazySource dispatcher;
    public final CacheStore cache;

    public PackContext(PackStorage storage, LazySource handler, EraseMode erase, RuntimeConfig settings,
            LifecycleState lifecycle, LocalStore store, LazySource dispatcher, CacheStore cache) {
        this.storage = storage;
        this.handler = handler;
        this.erase = erase;
        this.settings = settings;
        this.lifecycle = lifecycle;
        this.store = store;
        this.dispatcher = dispatcher;
        this.cache = cache;
    }
}
