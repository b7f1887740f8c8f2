/*
 * Builds a new object on every request from nine injected sources: an EraseMode when mode is 0 and
 * a PackContext when mode is 1, the mode being fixed by which constructor ran. The field names fit
 * mode 0 only; mode 1 reads the same fields as other types, so a field's meaning depends on the
 * mode. Most sources are resolved at once inside provide, while the handler and dispatcher
 * sources, and in mode 0 also the clock, are wrapped in a SwitchingSource inside a LazySource and
 * passed on unresolved. The two constructors taking javax.inject providers adapt them into sources
 * and delegate to the constructor of the matching mode.
 */
package app.pack;

import android.content.Context;

import app.upgrade.TypedDelegate;
import inject.InstanceSource;
import inject.LazySource;
import inject.RuntimeConfig;
import javax.inject.Provider;
import provision.SourceHandle;
import wiring.SwitchingSource;

public final class ComponentFactory implements InstanceSource, Provider<Object> {
    public final InstanceSource contextProvider;
    public final LazySource lifecycleProvider;
    public final LazySource settingsProvider;
    public final SourceHandle handlerProvider;
    public final LazySource storeProvider;
    public final LazySource reporterProvider;
    public final LazySource clockProvider;
    public final LazySource dispatcherProvider;
    public final LazySource cacheProvider;
    /**
     * Set only by the constructors, to 0 or 1; provide builds an EraseMode for 0 and a PackContext
     * for any other value.
     */
    public final int mode;

    /**
     * The context source is typed as a TypedDelegate because mode 0 reads the Context from the
     * AdLoader2 behind it.
     */
    public ComponentFactory(TypedDelegate contextProvider, LazySource lifecycleProvider, LazySource settingsProvider, SourceHandle handlerProvider, LazySource storeProvider, LazySource reporterProvider, LazySource clockProvider, LazySource dispatcherProvider, LazySource cacheProvider) {
        this.mode = 0;
        this.contextProvider = contextProvider;
        this.lifecycleProvider = lifecycleProvider;
        this.settingsProvider = settingsProvider;
        this.handlerProvider = handlerProvider;
        this.storeProvider = storeProvider;
        this.reporterProvider = reporterProvider;
        this.clockProvider = clockProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.cacheProvider = cacheProvider;
    }

    /**
     * Parameter order differs from the mode 0 constructor; the contextProvider slot here must
     * yield an EraseMode.
     */
    public ComponentFactory(LazySource lifecycleProvider, SourceHandle handlerProvider, SourceHandle contextProvider, LazySource settingsProvider, LazySource storeProvider, LazySource reporterProvider, LazySource clockProvider, LazySource dispatcherProvider, LazySource cacheProvider) {
        this.mode = 1;
        this.lifecycleProvider = lifecycleProvider;
        this.handlerProvider = handlerProvider;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.storeProvider = storeProvider;
        this.reporterProvider = reporterProvider;
        this.clockProvider = clockProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.cacheProvider = cacheProvider;
    }

    /** The mode 0 factory with the component's providers in the places of its sources. */
    public ComponentFactory(TypedDelegate contextProvider, Provider lifecycleProvider, Provider settingsProvider, Provider handlerProvider, Provider storeProvider, Provider reporterProvider, Provider clockProvider, Provider dispatcherProvider, Provider cacheProvider) {
        // handlerProvider::get turns the Provider into a SourceHandle as it is, without the lazy
        // wrapper used for the other sources.
        this(contextProvider, lazy(lifecycleProvider), lazy(settingsProvider), handlerProvider::get, lazy(storeProvider), lazy(reporterProvider), lazy(clockProvider), lazy(dispatcherProvider), lazy(cacheProvider));
    }

    /** The mode 1 factory with the component's providers in the places of its sources. */
    public ComponentFactory(Provider lifecycleProvider, Provider handlerProvider, Provider contextProvider, Provider settingsProvider, Provider storeProvider, Provider reporterProvider, Provider clockProvider, Provider dispatcherProvider, Provider cacheProvider) {
        this(lazy(lifecycleProvider), handlerProvider::get, contextProvider::get, lazy(settingsProvider), lazy(storeProvider), lazy(reporterProvider), lazy(clockProvider), lazy(dispatcherProvider), lazy(cacheProvider));
    }

    /**
     * Wraps a javax.inject Provider as a LazySource whose supplier calls the provider's get.
     */
    private static LazySource lazy(Provider provider) {
        return new LazySource(provider::get);
    }

    @Override
    public Object get() {
        // Lets the factory stand in wherever a javax.inject Provider is expected.
        return provide();
    }

    @Override
    public final Object provide() {
        switch (this.mode) {
            case 0: {
                Context context = ((AdLoader2) ((TypedDelegate) this.contextProvider).getTarget()).context;
                LifecycleState lifecycle = (LifecycleState) this.lifecycleProvider.provide();
                SettingsRepository settings = (SettingsRepository) this.settingsProvider.provide();
                // Every SwitchingSource gets the same selector 11, and each is handed over as a
                // LazySource instead of being resolved here.
                SwitchingSource handleFactory = new SwitchingSource(this.handlerProvider, 11);
                LazySource handlerSupplier = new LazySource(handleFactory);
                LocalStore store = (LocalStore) this.storeProvider.provide();
                EventReporter reporter = (EventReporter) this.reporterProvider.provide();
                SwitchingSource clockFactory = new SwitchingSource(this.clockProvider, 11);
                LazySource clockSupplier = new LazySource(clockFactory);
                SwitchingSource dispatcherFactory = new SwitchingSource(this.dispatcherProvider, 11);
                LazySource dispatcherSupplier = new LazySource(dispatcherFactory);
                CacheStore cache = (CacheStore) this.cacheProvider.provide();
                return new EraseMode(context, lifecycle, settings, handlerSupplier, store, reporter, clockSupplier, dispatcherSupplier, cache);
            }
            default: {
                // Mode 1 reads lifecycleProvider as the PackStorage, storeProvider as the
                // LifecycleState, reporterProvider as the LocalStore and clockProvider as the
                // EventReporter.
                PackStorage packStorage = (PackStorage) this.lifecycleProvider.provide();
                SwitchingSource handlerFactory = new SwitchingSource(this.handlerProvider, 11);
                LazySource handlerSupplier = new LazySource(handlerFactory);
                // Cast to SourceHandle, matching the parameter type the mode 1 constructor accepts
                // for this slot.
                EraseMode erase = (EraseMode) ((SourceHandle) this.contextProvider).provide();
                RuntimeConfig settings = (RuntimeConfig) this.settingsProvider.provide();
                LifecycleState lifecycle = (LifecycleState) this.storeProvider.provide();
                LocalStore store = (LocalStore) this.reporterProvider.provide();
                EventReporter reporter = (EventReporter) this.clockProvider.provide();
                SwitchingSource dispatcherFactory = new SwitchingSource(this.dispatcherProvider, 11);
                LazySource dispatcherSupplier = new LazySource(dispatcherFactory);
                CacheStore cache = (CacheStore) this.cacheProvider.provide();
                Object current = PackContext.instance;
                return new PackContext(packStorage, handlerSupplier, erase, settings, lifecycle, store, dispatcherSupplier, cache);
            }
        }
    }
}
