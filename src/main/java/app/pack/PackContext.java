package app.pack;

import inject.LazySource;
import inject.RuntimeConfig;
import java.util.concurrent.Executor;
import javax.inject.Provider;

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
    /** The asset-pack service client that the active packs are synced with. */
    public Provider<PackRegistry> registryProvider = PackRegistry::new;
    /** Where the sync's answer is handled: on the thread that delivers it. */
    public Provider<Executor> executors = () -> Runnable::run;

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
