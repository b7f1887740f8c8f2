/*
 * Runs one of several deferred actions, picked by an integer kind, and each action reads its own
 * pair of untyped objects. The actions are: saving PDF documents through SharePDFHelper,
 * forwarding an Intent through an IntentRelay, cancelling a slow Future, a set of measurement
 * steps, resuming a coroutine continuation, chaining a Task result, and scheduling delayed
 * WorkManager work. Callers build it with the kind and the two objects, then hand it to whatever
 * executes Runnables; the object holds no other state. The target and argument must match the
 * types the chosen branch casts to, or run throws ClassCastException.
 */
package app.share

import android.content.Intent
import android.os.RemoteException
import app.pack.IntentRelay
import text.StringConcat
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.measurement.zzdg
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.measurement.internal.zzab
import com.google.android.gms.measurement.internal.zzae
import com.google.android.gms.measurement.internal.zzav
import com.google.android.gms.measurement.internal.zzhj
import com.google.android.gms.measurement.internal.zzhn
import com.google.android.gms.measurement.internal.zzin
import com.google.android.gms.measurement.internal.zziv
import com.google.android.gms.measurement.internal.zzkz
import com.google.android.gms.measurement.internal.zzo
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import d6.S_2
import d6.h_2
import java.util.concurrent.Future
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher

/**
 * kind, target and argument are fixed at construction, so one instance takes the same branch every
 * time run is called.
 */
class ScheduledTask(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {

    // Takes target and argument in swapped order.
    constructor(kind: Int, argument: Any?, target: Any?, flag: Boolean) : this(kind, target, argument)

    /**
     * The branch is chosen by kind alone, and nothing checks the types beforehand, so the casts
     * inside each branch are the only check on what was passed.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // The list is handed to saveDocuments unchanged; only the ArrayList type is
                // checked by the cast, and the element type is not verified until an element is
                // read.
                val helper = target as SharePDFHelper
                helper.saveDocuments(
                    argument as java.util.ArrayList<ai.folder.AiFile>
                )
            }

            1 -> {
                // The Intent is delivered to the relay's receiver synchronously, on whatever
                // thread runs this task.
                val relay = target as IntentRelay
                val result = argument as Intent
                relay.receiver.onIntent(result)
            }

            2 -> {
                val future = target as Future<*>
                // Cancellation and the callback happen only while the future is still pending; a
                // future that already finished or was cancelled is left alone and the callback is
                // skipped. cancel(true) may interrupt the thread running it.
                if (!future.isDone && !future.isCancelled) {
                    future.cancel(true)
                    zzb.zzk("BillingClient", "Async task is taking too long, cancel it!")
                    // A null argument means there is no callback to run, but the log line has
                    // already been written.
                    val callback = argument as Runnable?
                    if (callback != null) {
                        callback.run()
                    }
                }
            }

            3 -> {
                val task = target as S_2
                task.zzd()
                // When zzab.a() returns true, this same runnable is passed to task.zzl().y instead
                // of touching the holder; zzd() has already run either way.
                if (zzab.a()) {
                    task.zzl().y(this)
                } else {
                    val holder = argument as h_2
                    // The flag is read before c is zeroed, so c() runs only if c held a nonzero
                    // value; e.g. c = 5 gives one call and leaves c = 0, and a second run then
                    // calls nothing.
                    val shouldNotify = holder.c != 0L
                    holder.c = 0L
                    if (shouldNotify) {
                        holder.c()
                    }
                }
            }

            4 -> {
                // W() runs first; both branches then check the package name and look up
                // I(packageName), and do nothing when that returns null.
                val service = argument as zzhn
                service.a.W()
                val fireTask = target as zzae
                val contextName = fireTask.c.f()
                val app = service.a
                // The branches differ only in which method receives the task: m when
                // fireTask.c.f() is null, E otherwise.
                if (contextName == null) {
                    val packageName = fireTask.a
                    // checkNotEmpty throws for an empty or null name, so a blank package stops the
                    // branch before the lookup.
                    Preconditions.checkNotEmpty(packageName)
                    val metadata = app.I(packageName)
                    if (metadata != null) {
                        app.m(fireTask, metadata)
                    }
                } else {
                    val packageName = fireTask.a
                    Preconditions.checkNotEmpty(packageName)
                    val metadata = app.I(packageName)
                    if (metadata != null) {
                        app.E(fireTask, metadata)
                    }
                }
            }

            5 -> {
                val service = argument as zzhn
                service.a.W()
                val app = service.a
                // The steps run in this fixed order: W(), zzl().p(), X(), the package check, then
                // Q before O on the same metadata.
                app.zzl().p()
                app.X()
                val metadata = target as zzo
                Preconditions.checkNotEmpty(metadata.a)
                app.Q(metadata)
                app.O(metadata)
            }

            6 -> {
                val session = argument as zziv
                val sessionId: Long?
                val prefs = session.s()
                if (!prefs.n().A()
                        .i(zzin.zza.ANALYTICS_STORAGE)
                ) {
                    prefs.zzj().l.b("Analytics storage consent denied; will not get session id")
                    sessionId = null
                } else {
                    val prefsSession = prefs.n()
                    // Example: v(now) false and s.a() returning 1234 gives sessionId 1234; s.a()
                    // returning 0 gives null even with consent granted. s.a() is read again on the
                    // next line rather than cached.
                    if (prefsSession.v(
                            System.currentTimeMillis()
                        ) || prefs.n().s.a() == 0L
                    ) {
                        sessionId = null
                    } else {
                        sessionId = prefs.n().s.a()
                    }
                }
                val container = session.b as zzhj
                val pipeline = target as zzdg
                // A non-null id goes to container.l after zzhj.b is called on it; a null id is
                // sent straight to pipeline.zza(null).
                if (sessionId != null) {
                    val numbers = container.l
                    zzhj.b(numbers)
                    numbers.K(pipeline, sessionId)
                } else {
                    // A RemoteException from zza is logged through container.i and not rethrown,
                    // so run ends normally.
                    try {
                        pipeline.zza(null)
                    } catch (exception: RemoteException) {
                        val logger = container.i
                        zzhj.d(logger)
                        logger.g.c("getSessionId failed with exception", exception)
                    }
                }
            }

            7 -> {
                val host = argument as zziv
                val dataStore = host.n()
                dataStore.p()
                dataStore.p()
                // The proposed source is compared with the one stored under
                // "dma_consent_settings"; a missing stored string is passed to zzav.b as null.
                val stored = zzav.b(dataStore.y().getString("dma_consent_settings", null))
                val source = target as zzav
                val current = stored.a
                val candidate = source.a
                // When zzin.h rejects the candidate against the stored source, nothing is written
                // and the method returns after logging.
                if (!zzin.h(candidate, current)) {
                    val logger = host.zzj()
                    logger.m.c("Lower precedence consent source ignored, proposed source", candidate)
                    return
                }
                val editor = dataStore.y().edit()
                editor.putString("dma_consent_settings", source.b)
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply()
                host.zzj().o.c("Setting DMA consent(FE)", source)
                val container = host.b as zzhj
                val dmaSupportVersion = 241200
                val store = container.m()
                store.p()
                store.t()
                // The threshold is compared directly with store.o().u0(): e.g. 241199 takes the
                // A(false) path and returns, while 241200 or higher goes on to build the zzkz. If
                // F() is false, the version is not checked at all.
                if (store.F() && store.o().u0() < dmaSupportVersion) {
                    container.m().A(false)
                    return
                }
                val analytics = container.m()
                analytics.p()
                analytics.t()
                // The zzkz gets its a field set to the same analytics object before being passed
                // to that object's y.
                val consentInfo = zzkz()
                consentInfo.a = analytics
                analytics.y(consentInfo)
            }

            8 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Unit>
                val dispatcher = argument as CoroutineDispatcher
                // The with block is needed because resumeUndispatched is a member extension of
                // CancellableContinuation; it resumes with Unit without dispatching again through
                // the given dispatcher.
                with(continuation) {
                    dispatcher.resumeUndispatched(Unit)
                }
            }

            9 -> {
                val resultTask = target as Task<*>
                val data = argument as g6.d_2
                // A cancelled task only cancels the result; data.b is never invoked.
                if (resultTask.isCanceled) {
                    data.c.trySetException(java.util.concurrent.CancellationException())
                    return
                }
                // The continuation b receives the finished task itself, and whatever it returns,
                // including null, becomes the value passed to trySetResult.
                val next = try {
                    data.b.then(resultTask)
                } catch (runtime: RuntimeExecutionException) {
                    // The wrapper is unwrapped so the result gets the original failure. A missing
                    // cause, or one that is not an Exception, falls back to the wrapper itself.
                    val cause = runtime.cause
                    if (cause is Exception) {
                        data.c.trySetException(cause)
                    } else {
                        data.c.trySetException(runtime)
                    }
                    return
                } catch (exception: Exception) {
                    data.c.trySetException(exception)
                    return
                }
                // This line is reached only when then returned normally; each exit path above sets
                // exactly one outcome on data.c.
                data.c.trySetResult(next)
            }

            else -> {
                // Every kind not listed above, including negative values, lands here.
                // WorkManager's delayed-work step: its tag and immediate scheduler are reached
                // through the public tag helper and, for the package-private field, its name.
                val logger = androidx.work.Logger.get()
                val tag = androidx.work.Logger.tagWithPrefix("DelayedWorkTracker")
                val job = target as androidx.work.impl.model.WorkSpec
                // The message reads "Scheduling work " followed by the WorkSpec id.
                val message = StringConcat.concat("Scheduling work ", job.id)
                logger.debug(tag, message)
                val scheduler = argument as androidx.work.impl.background.greedy.DelayedWorkTracker
                // getDeclaredField throws NoSuchFieldException if the class has no field by that
                // name; the value read is cast to Scheduler before use.
                val immediate = scheduler.javaClass.getDeclaredField("mImmediateScheduler")
                    .apply { isAccessible = true }.get(scheduler) as androidx.work.impl.Scheduler
                // The job is scheduled at once on that scheduler; no delay is applied here.
                immediate.schedule(job)
            }
        }
    }
}
