/*
 * A lock-free state cell: an atomic field updater swaps the volatile state between ResumeStates
 * markers and immutable Lists of queued values. enqueue appends to a list while the state is the
 * initial marker or already a list. c and invoke replace any state other than the completed marker
 * with the cancelled marker. tryResume reports whether enqueue queued the value.
 */
package app.sync

import app.scan.M0_2
import app.scan.h_2
import app.scan.i_2
import hc.w_2
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class SuspendState<R : Any> : h_2(), Resolver<R>, M0_2
{

    // Starts at stateReg; after construction it is changed only through stateUpdater's
    // compare-and-set, so every transition re-reads the state and retries when it loses a race.
    @Volatile
    private var state: Any? = ResumeStates.stateReg

    inner class Node

    override fun b(segment: w_2<*>, index: Int) {
    }

    override fun c(cause: Throwable?) {
        // Retries until its compare-and-set wins; a queued list is replaced too, so its values are
        // dropped.
        while (true) {
            val st = stateUpdater.get(this)
            if (st === ResumeStates.stateCompleted) return

            val done: Any = ResumeStates.stateCancelled

            if (stateUpdater.compareAndSet(this, st, done)) return
        }
    }

    // Returns 1 when the value was queued, 2 when cancelled, 3 when already completed.
    fun enqueue(state: Any?): Int {
        while (true) {
            val cur = stateUpdater.get(this)
            when {
                // Spins, re-reading the state, for as long as it is an i_2 instance.
                cur is i_2<*> -> continue
                cur == ResumeStates.stateCompleted || cur is Node -> return 3
                cur == ResumeStates.stateCancelled -> return 2
                cur == ResumeStates.stateReg -> {
                    // A lost compare-and-set falls through to continue and the loop re-reads the
                    // state.
                    val newList = listOf(state)
                    if (stateUpdater.compareAndSet(this, cur, newList)) return 1
                    continue
                }
            }
            // Any state other than the markers, Node, i_2 or a List throws IllegalStateException.
            if (cur !is List<*>) error("Unexpected state: $cur")

            // Builds a new list on each append, so anyone holding the old list never sees it
            // change; for example, [a] plus b becomes [a, b].
            val newList = cur + state
            if (stateUpdater.compareAndSet(this, cur, newList)) return 1
        }
    }

    // True only when the value was queued; a cancelled or completed state gives false, and
    // idempotent is not read.
    override fun tryResume(value: R, idempotent: Any?): Boolean = enqueue(value) == 1

    override fun invoke(cause: Throwable?){
        return c(cause)
    }

    companion object {
        /**
         * The updater needs a volatile field named exactly "state", and newUpdater throws when the
         * class is initialised if that field is renamed.
         */
        private val stateUpdater: AtomicReferenceFieldUpdater<SuspendState<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(SuspendState::class.java, Any::class.java, "state")
    }
}
