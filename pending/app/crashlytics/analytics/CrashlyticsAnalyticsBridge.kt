package app.crashlytics.analytics

import android.os.Bundle
import android.util.Log
import app.anim.CursorListener
import app.crashlytics.logging.CrashlyticsLogger
import app.crashlytics.origin.OriginAnalyticsLogger
import app.pack.MonotonicClock
import app.util.WorkerThreadRunnable
import app.scan.D_2
import app.scan.H_2
import app.scan.n0_2
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import ec.g_2
import ec.h_2
import g0.l_2
import g0.m_2
import g0.n
import g0.o_2
import g0.p_2
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * One class serves three roles, chosen by the constructor: a message consumer, a serial task
 * queue, or a wait for the analytics "_ae" callback. Each field's type depends on which
 * constructor ran.
 */
class CrashlyticsAnalyticsBridge : AppListModel, CheckAllPdfsContinuation {

    // Lock object, or the message channel when the instance is used as an actor.
    @JvmField
    val lock: Any

    // Executor, coroutine scope or analytics logger, depending on the constructor.
    @JvmField
    val executorService: Any?

    // Tail of the task chain, message consumer or timeout unit, depending on the constructor.
    @JvmField
    var taskChainTail: Any?

    // Pending message counter, app exception latch or thread marker, depending on the constructor.
    @JvmField
    var countDownLatch: Any? = null

    constructor(scope: D_2, analyticsConnector: n,
        onUndeliveredElement: o_2, messageQueue: p_2) {
        executorService = scope
        taskChainTail = messageQueue
        lock = g_2.a(Int.MAX_VALUE, 6)
        // The counter starts at zero, so the first drainChannel call launches the consumer.
        countDownLatch = AtomicInteger(0)
        val remainder: n0_2? = scope.j2().a0(n0_2.b.a)
        remainder?.d(g0.k_2(analyticsConnector, this, onUndeliveredElement))
    }

    constructor(cancellationTokenSource: OriginAnalyticsLogger, threadTraitCollection: TimeUnit) {
        lock = Any()
        executorService = cancellationTokenSource
        taskChainTail = threadTraitCollection
    }

    constructor(executorService: ExecutorService) {
        taskChainTail = Tasks.e<Any?>(null)
        lock = Any()
        countDownLatch = ThreadLocal<Any?>()
        this.executorService = executorService
        executorService.execute(WorkerThreadRunnable(this, 5))
    }

    /**
     * Offers the message to the channel and starts the consumer coroutine when no message was pending.
     */
    fun drainChannel(iNode: m_2.a_2) {
        val nodeData = (lock as ec.b).a(iNode)
        if (nodeData is h_2.a_2) {
            val cause = nodeData.a
            throw cause ?: ec.k_2("Channel was closed normally")
        }
        // check() throws IllegalStateException if the result is an h_2.b.
        check(nodeData !is h_2.b)
        // Only the caller that finds the counter at zero launches the consumer. Other callers only
        // add to the pending count.
        if ((countDownLatch as AtomicInteger).getAndIncrement() == 0) {
            H_2.B(executorService as D_2, null, l_2(this, null), 3)
        }
    }

    fun enqueue(callable: Callable<*>): Task<*> {
        // Reading and replacing the tail under the lock keeps two callers from attaching to the
        // same tail.
        synchronized(lock) {
            // The last task in the current chain.
            val currentTail = taskChainTail as Task<Any?>
            // A task to return, which will be a child of the current tail with a new continuation
            // attached to run the callable on the executor.
            val newChild = currentTail.i(
                executorService as ExecutorService, CursorListener(callable, 4))

            // The new tail of the chain continues after the child task.
            val newTail = newChild.i(executorService as ExecutorService, MonotonicClock(29))
            // Later callables attach after newTail, not newChild. So they also wait for the
            // MonotonicClock continuation.
            taskChainTail = newTail
            return newChild
        }
    }

    /**
     * This is the same as enqueue, except it uses l instead of i on the current tail.
     */
    fun enqueueWithFallback(callable: Callable<*>): Task<*> {
        synchronized(lock) {
            // The last task in the current chain.
            val currentTail = taskChainTail as Task<Any?>
            // A task to return, which will be a child of the current tail with a new continuation
            // attached to run the callable on the executor.
            val newChild = currentTail.l(
                executorService as ExecutorService, CursorListener(callable, 4))

            // The new tail of the chain continues after the child task.
            val newTail = newChild.i(executorService as ExecutorService, MonotonicClock(29))
            taskChainTail = newTail
            return newChild
        }
    }

    override fun onAnalyticsEvent(paramsBundle: Bundle?, interruptionPriority: String?) {
        // With no latch, no wait is in progress and the event is dropped. This method does not
        // take the lock, so it can run while logAppExceptionEvent waits.
        val latch = countDownLatch as CountDownLatch? ?: return
        if ("_ae" == interruptionPriority) {
            latch.countDown()
        }
    }

    override fun logAppExceptionEvent(paramsBundle: Bundle?) {
        synchronized(lock) {
            val logger = CrashlyticsLogger.instance
            logger.debug("Logging event _ae to " +
                    "Firebase Analytics with params $paramsBundle")
            // The latch is created before logEvent, so a callback that arrives during logEvent
            // still finds it.
            countDownLatch = CountDownLatch(1)
            // Log and then wait for the callback.
            (executorService as OriginAnalyticsLogger).logEvent(paramsBundle)
            logger.debug("Awaiting app exception callback from Analytics...")
            try {
                // This waits at most 500 units of the TimeUnit given at construction, e.g. 500 ms
                // for MILLISECONDS. It returns false on timeout.
                val didReachZero = (countDownLatch as CountDownLatch).await(
                    500L, taskChainTail as TimeUnit)
                if (didReachZero) {
                    logger.debug("App exception callback received from Analytics listener.")
                } else {
                    logger.warn(
                        "Timeout exceeded while awaiting app exception callback from Analytics listener.",
                        null
                    )
                }
            } catch (e: InterruptedException) {
                Log.e("FirebaseCrashlytics",
                    "Interrupted while awaiting app exception callback from Analytics listener.", null)
            }
            // Clearing the latch makes later "_ae" events no-ops until the next call.
            countDownLatch = null
        }
    }
}
