package app.pack;

import android.content.Context;

import inject.LazySource;

/**
 * The asset-pack service that the component graph builds first (mode 0 of
 * {@link ComponentFactory}); it holds the context and the services it is built with, the handler,
 * clock and dispatcher as lazy sources.
 */
public final class EraseMode {
    public final Context context;
    public final LifecycleState lifecycle;
    public final SettingsRepository settings;
    public final LazySource handler;
    public final LocalStore store;
    public final EventReporter reporter;
    public final LazySource clock;
    public final LazySource dispatcher;
    public final CacheStore cache;

    public EraseMode(Context context, LifecycleState lifecycle, SettingsRepository settings, LazySource handler,
            LocalStore store, EventReporter reporter, LazySource clock, LazySource dispatcher, CacheStore cache) {
        this.context = context;
        this.lifecycle = lifecycle;
        this.settings = settings;
        this.handler = handler;
        this.store = store;
        this.reporter = reporter;
        this.clock = clock;
        this.dispatcher = dispatcher;
        this.cache = cache;
    }
}
