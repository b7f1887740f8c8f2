/*
 * Builds a new DefaultScheduler each time get is called, pulling one value from each held provider
 * and casting the service factory's result to TransportContext before passing everything to the
 * scheduler's constructor.
 */
package app.di;

import backend.EventStore;

import guard.Guard;

import inject.Factory;

import java.util.concurrent.Executor;

import provider.Provider;

import synchronization.Synchronizer;

import transport.TransportContext;

public final class DefaultSchedulerFactory implements Factory {
    public final Provider<Executor> executorProvider;
    public final Provider<EventStore> eventStoreProvider;
    public final ServiceFactory schedulerModule;
    public final Provider<Guard> guardProvider;
    public final Provider<Synchronizer> synchronizerProvider;

    public DefaultSchedulerFactory(Provider<Executor> executorProvider, Provider<EventStore> eventStoreProvider, ServiceFactory serviceFactory, Provider<Guard> guardProvider, Provider<Synchronizer> synchronizerProvider) {
        this.executorProvider = executorProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerModule = serviceFactory;
        this.guardProvider = guardProvider;
        this.synchronizerProvider = synchronizerProvider;
    }

    @Override
    public final Object get() {
        // Every provider is asked again on each call, so whether two schedulers share an executor,
        // store, guard or synchronizer depends only on what those providers return; a service
        // factory result that is not a TransportContext fails here with ClassCastException.
        return new DefaultScheduler(this.executorProvider.get(), this.eventStoreProvider.get(), (TransportContext) this.schedulerModule.get(), this.guardProvider.get(), this.synchronizerProvider.get());
    }
}
