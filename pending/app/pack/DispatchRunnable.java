/*
 * Runs one job picked by an integer fixed at construction, applying it to two stored objects whose
 * types depend on that integer. run casts payload and target to whatever its branch expects, so
 * pairing a kind with the wrong objects fails with ClassCastException only when run executes. The
 * jobs include forwarding an event record, answering a billing callback, sending screen and
 * consent data through a measurement client, chaining and completing tasks, totalling PDF page
 * sizes and swapping a GPU image filter. The instance keeps no mutable state of its own; each
 * branch changes only the objects it was given.
 */
package app.pack;

import android.content.ComponentName;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzdg;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzfl;
import com.google.android.gms.measurement.internal.zzhj;
import com.google.android.gms.measurement.internal.zzkp;
import com.google.android.gms.measurement.internal.zzkx;
import com.google.android.gms.measurement.internal.zzlw;
import com.google.android.gms.measurement.internal.zzo;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import customtabs.CallbackRelay;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import pagemodel.PageSize;

import lib.zj.pdfeditor.PageSizeCalculator;
import lib.zj.pdfeditor.ReaderView;
import lib.zj.pdfeditor.ReaderView$PageSizeLoader;
import lib.zj.pdfeditor.ReaderViewBackUp;

import tasks.CompletableTask;
import tasks.SuccessContinuationListener;
import tasks.TaskExecutor;

/** Runs one of several unrelated jobs, chosen by {@link #kind}. */
public final class DispatchRunnable implements Runnable {
    /**
     * Cases 0 through 10 each have their own job; any other value, negative or above 10, reaches
     * the filter swap in the default branch.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    public DispatchRunnable(int kind, Object payload, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /** Takes the target first and the payload second. */
    public DispatchRunnable(int kind, Object payload, Object target, boolean z) {
        this.kind = kind;
        this.payload = target;
        this.target = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                EventForwarder forwarder = (EventForwarder) this.payload;
                String value = (String) ((EventRecord) this.target).value;
                long timestamp = ((EventRecord) this.target).timestamp;
                forwarder.getClass();
                // Passes code, then timestamp, then value, which is not the order of the record's
                // own constructor arguments.
                forwarder.listener.onEvent(((EventRecord) this.target).code, timestamp, value);
                return;
            case 1:
                com.android.billingclient.api.b billingClient = (com.android.billingclient.api.b) this.payload;
                billingClient.getClass();
                // The same fixed result goes both into the value handed to the payload's i method
                // and to the target's f, which also receives an empty zzai list.
                com.android.billingclient.api.e_2 result = com.android.billingclient.api.t_2.k;
                billingClient.i(com.android.billingclient.api.r_2.a(24, 9, result));
                zzai emptyList = zzai.zzk();
                ((com.android.billingclient.api.h_2) this.target).f(result, emptyList);
                return;
            case 2:
                // After the client's p and t calls, metadata from I(false) is queued through y
                // inside a kind 3 MultiTaskRunnable together with the client and the payload as a
                // zzdg.
                zzkx serviceClient = ((AppMeasurementDynamiteService) this.target).a.m();
                serviceClient.p();
                serviceClient.t();
                zzo metadata = serviceClient.I(false);
                serviceClient.y(new MultiTaskRunnable(3, serviceClient, metadata, (zzdg) this.payload, false));
                return;
            case 3:
                zzkx screenClient = (zzkx) this.target;
                zzfl screenService = screenClient.e;
                // With no e value the failure is logged and H is not called.
                if (screenService == null) {
                    screenClient.zzj().g.b("Failed to send current screen to service");
                    return;
                }
                try {
                    zzkp screen = (zzkp) this.payload;
                    // A null screen is sent as two nulls and 0L; otherwise its a, b and c fields
                    // go out around the package name.
                    if (screen == null) {
                        screenService.d(null, null, ((zzhj) screenClient.b).a.getPackageName(), 0L);
                    } else {
                        screenService.d(screen.a, screen.b, ((zzhj) screenClient.b).a.getPackageName(), screen.c);
                    }
                    // Reached only after a successful send, because a RemoteException jumps to the
                    // catch and skips it.
                    screenClient.H();
                    return;
                } catch (RemoteException e) {
                    screenClient.zzj().g.c("Failed to send current screen to the service", e);
                    return;
                }
            case 4:
                zzo consentMetadata = (zzo) this.payload;
                zzkx consentClient = (zzkx) this.target;
                zzfl consentService = consentClient.e;
                // Same shape as the screen case: no e means log and return, and H runs only if j0
                // accepts the metadata without a RemoteException.
                if (consentService == null) {
                    consentClient.zzj().g.b("Failed to send consent settings to service");
                    return;
                }
                try {
                    consentService.j0(consentMetadata);
                    consentClient.H();
                    return;
                } catch (RemoteException e) {
                    consentClient.zzj().g.c("Failed to send consent settings to the service", e);
                    return;
                }
            case 5:
                zzkx disconnectedClient = ((zzlw) this.target).c;
                disconnectedClient.p();
                // When e is already null nothing is logged and B is not called, so a repeated run
                // does nothing.
                if (disconnectedClient.e != null) {
                    disconnectedClient.e = null;
                    disconnectedClient.zzj().o.c("Disconnected from device MeasurementService", (ComponentName) this.payload);
                    disconnectedClient.p();
                    disconnectedClient.B();
                    return;
                }
                return;
            case 6:
                SuccessContinuationListener listener = (SuccessContinuationListener) this.target;
                Task nextTask;
                try {
                    // Feeds the finished task's n() value to the continuation; every failure below
                    // ends in the listener instead of escaping run.
                    nextTask = listener.continuation.then(((Task) this.payload).n());
                } catch (RuntimeExecutionException e) {
                    // The cause is reported when it is an Exception, and the wrapper itself
                    // otherwise, for example when the cause is an Error.
                    if (e.getCause() instanceof Exception) {
                        listener.onFailure((Exception) e.getCause());
                        return;
                    } else {
                        listener.onFailure(e);
                        return;
                    }
                } catch (CancellationException e) {
                    listener.cancel();
                    return;
                } catch (Exception e) {
                    listener.onFailure(e);
                    return;
                }
                // A null continuation result becomes a NullPointerException failure so the
                // listener is still completed.
                if (nextTask == null) {
                    listener.onFailure(new NullPointerException("Continuation returned null"));
                    return;
                } else {
                    TaskExecutor executor = TaskExecutors.b;
                    nextTask.h(executor, listener);
                    nextTask.f(executor, listener);
                    nextTask.b(executor, listener);
                    return;
                }
            case 7:
                CompletableTask completion = (CompletableTask) this.payload;
                try {
                    // An Exception becomes the task's exception unchanged; any other Throwable,
                    // such as an Error, is wrapped in a RuntimeException first.
                    completion.setResult(((Callable) this.target).call());
                    return;
                } catch (Exception e) {
                    completion.setException(e);
                    return;
                } catch (Throwable t) {
                    completion.setException(new RuntimeException(t));
                    return;
                }
            case 8:
                // Each page's size is stored in the cache and read back as a PageSize before being
                // added, so the long totals use the cached values.
                long totalWidth = 0;
                long totalHeight = 0;
                for (int i = 0; i < ((PageSizeCalculator) this.target).core.countPages(); i++) {
                    PointF pageDimensions = ((PageSizeCalculator) this.target).core.getPageSize(i);
                    ((PageSizeCalculator) this.target).sizeCache().setPageSize(i, pageDimensions);
                    PageSize pageSize = ((PageSizeCalculator) this.target).sizeCache().sizes.get(i);
                    totalWidth += pageSize.width;
                    totalHeight += pageSize.height;
                }
                ReaderView$PageSizeLoader loader = (ReaderView$PageSizeLoader) this.payload;
                ReaderView readerView = loader.this$0;
                int count = readerView.adapter.getCount();
                // count items get count - 1 spacings added to both totals: 3 items with
                // pageSpacing 20 add 40, one item adds none, and a count of 0 subtracts one
                // pageSpacing.
                if (count == 1) {
                    readerView.totalHeight = totalHeight;
                    readerView.totalWidth = totalWidth;
                } else {
                    long spacing = ((long) (count - 1)) * readerView.pageSpacing;
                    readerView.totalHeight = totalHeight + spacing;
                    readerView.totalWidth = spacing + totalWidth;
                }
                // Posting runs the ready callback on the view's thread after both totals are set.
                readerView.post(new lib.zj.pdfeditor.PageSizesReadyRunnable(loader));
                return;
            case 9:
                ((ReaderViewBackUp) this.target).getClass();
                return;
            case 10:
                ((CallbackRelay) this.target).callback.onMessageChannelReady((Bundle) this.payload);
                return;
            default:
                // The old filter is destroyed before the new one is initialised, made current and
                // sized from the renderer's h and i; these GLES20 calls need an OpenGL context
                // current on this thread.
                jp.co.cyberagent.android.gpuimage.b renderer = (jp.co.cyberagent.android.gpuimage.b) this.target;
                gpufilter.AdjustValues previousFilter = renderer.a;
                renderer.a = (gpufilter.AdjustValues) this.payload;
                if (previousFilter != null) {
                    previousFilter.destroy();
                }
                renderer.a.init();
                GLES20.glUseProgram(renderer.a.programId);
                renderer.a.onOutputSizeChanged(renderer.h, renderer.i);
                return;
        }
    }
}
