/*
 * Hands each scheduling request to the executor as a DispatchTask with selector 0, so the caller
 * returns at once while the backend lookup, transform and synchronized store run on the executor's
 * thread. The outcome reaches the caller only through the TransportCallback.
 */
package app.di;

import backend.EventStore;

import callback.TransportCallback;

import guard.Guard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import runtime.AttachActivityWorkCoroutine;
import runtime.FileCounts;
import runtime.TransportRuntime;

import synchronization.Synchronizer;

import transport.TransportContext;

public final class DefaultScheduler implements CheckAllPdfsCoroutine {
    /**
     * The logger is named after TransportRuntime, not this class, so its warnings appear under
     * that logger name; case 0 of DispatchTask logs through this field.
     */
    public static final Logger LOG = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final EventStore eventStore;
    public final Guard guard;
    public final Synchronizer synchronizer;
    public final TransportContext transportContext;

    public DefaultScheduler(Executor executor, EventStore eventStore, TransportContext transportContext, Guard guard, Synchronizer synchronizer) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.transportContext = transportContext;
        this.guard = guard;
        this.synchronizer = synchronizer;
    }

    @Override
    public final void schedule(AttachActivityWorkCoroutine attachActivityWorkCoroutine, FileCounts event, TransportCallback transportCallback) {
        // The argument order (context, callback, event) must match the casts in DispatchTask case
        // 0, which reads argument1 as the context, argument2 as the callback and argument3 as the
        // event.
        this.executor.execute(new DispatchTask(0, this, attachActivityWorkCoroutine, transportCallback, event));
    }
}
