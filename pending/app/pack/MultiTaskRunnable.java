/*
 * Executes one of five unrelated jobs picked by kind, casting first, second and third to whatever
 * that job needs. The jobs are: removing a pack file and settling a TaskCompletionSource,
 * replaying staged callbacks on a zap, a dispatch through zzhn, fetching an app instance id, or
 * placing the signature option popup in the PDF reader. An instance carries all its inputs in
 * final fields, so a run reads only those fields and the objects they point to. An argument of the
 * wrong type for its kind fails with ClassCastException when run.
 */
package app.pack;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.appcompat.app.signature.SignatureImageViewGroup;

import com.google.android.gms.common.api.internal.zap;
import com.google.android.gms.common.api.internal.zzb;
import com.google.android.gms.internal.measurement.zzdg;
import com.google.android.gms.measurement.internal.zzfl;
import com.google.android.gms.measurement.internal.zzhn;
import com.google.android.gms.measurement.internal.zzin;
import com.google.android.gms.measurement.internal.zzkx;
import com.google.android.gms.measurement.internal.zzno;
import com.google.android.gms.measurement.internal.zzo;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

import app.reader.tasks.SignatureListener;
import app.reader.tasks.SignatureRemoveCallback;
import logic.sign.ui.SignOptionPopup;
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity;
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity;

/**
 * Runs one of several small tasks, selected by {@code kind}.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 to 3 each pick a case, and any other value falls to the
     * signature popup branch.
     */
    public final int kind;
    /**
     * The three slots are untyped and their meaning changes with kind; the second constructor
     * fills them in a different argument order.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiTaskRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PackContext packContext = (PackContext) first;
                PackStorage packStorage = packContext.storage;
                String packName = (String) second;
                boolean isDeleted;
                // A pack file that is already absent counts as removed, so removing the same pack
                // twice still succeeds.
                if (packStorage.packFile(packName).exists()) {
                    isDeleted = PackStorage.deleteFile(packStorage.packFile(packName));
                } else {
                    isDeleted = true;
                }
                TaskCompletionSource packTCS = (TaskCompletionSource) third;
                boolean deleted = isDeleted;

                if (deleted) {
                    // The task is completed before the registry drops the name; on failure the
                    // registry entry is left in place and the task fails with an IOException
                    // instead.
                    packTCS.setResult(null);
                    ((PackRegistry) packContext.registryProvider.get()).remove(packName);

                } else {
                    packTCS.setException(new IOException(strings.LogMessageBuilder.build("Failed to remove pack ", packName, ".")));
                }

                break;
            case 1:
                zzb callbackContext = (zzb) third;
                // b works as a level, and each threshold reached adds one more call in the fixed
                // order e, i, g, j, f. For example, b = 3 calls e with the bundle, then i, then g;
                // b of 0 or less calls nothing.
                int state = callbackContext.b;
                zap zapCallback = ((zap) first);
                if (state > 0) {
                    Bundle bundle = callbackContext.c;
                    // The bundle is looked up under the key held in second; a null c passes null
                    // to e.
                    zapCallback.e(bundle != null ? bundle.getBundle((String) second) : null);
                }
                if (callbackContext.b >= 2) {
                    zapCallback.i();
                }
                if (callbackContext.b >= 3) {
                    zapCallback.g();
                }
                if (callbackContext.b >= 4) {
                    zapCallback.j();
                }
                if (callbackContext.b >= 5) {
                    zapCallback.f();
                    return;
                }
                return;
            case 2:
                zzhn handler = (zzhn) third;
                // W is called on a before either branch.
                handler.a.W();
                zzno parcel = (zzno) first;
                // A null f() routes the parcel's b field to u; otherwise the whole parcel goes to
                // p. Both use the zzo from second.
                if (parcel.f() == null) {
                    handler.a.u(parcel.b, (zzo) second);
                } else {
                    handler.a.p(parcel, (zzo) second);
                }
                break;
            case 3:
                zzkx service = (zzkx) third;
                zzo appInfo = (zzo) first;
                zzdg receiver = (zzdg) second;
                String appId = null;
                try {
                    // Without analytics storage consent the stored id is cleared in both places
                    // before returning, and the finally block still runs.
                    if (!service.n().A().i(zzin.zza.ANALYTICS_STORAGE)) {
                        service.zzj().l.b("Analytics storage consent denied; will not get app instance id");
                        service.q().T((String) null);
                        service.n().i.b((String) null);
                        return;
                    }

                    zzfl remote = service.e;
                    if (remote == null) {
                        service.zzj().g.b("Failed to get app instance id");
                        return;
                    }

                    // A null id from l0 leaves the stored values untouched, yet H() still runs.
                    appId = remote.l0(appInfo);
                    if (appId != null) {
                        service.q().T(appId);
                        service.n().i.b(appId);
                    }

                    service.H();
                } catch (RemoteException e) {
                    // If l0 throws, appId is still null when the finally block runs.
                    service.zzj().g.c("Failed to get app instance id", e);
                } finally {
                    // The receiver is always answered, with null when no id was obtained
                    service.o().S(appId, receiver);
                }
                return;
            default:
                PDFReaderActivity readerActivity = ((PDFReaderActivity) first);
                // A finishing or destroyed activity is left alone, so even the old popup is not
                // hidden.
                if (readerActivity.isFinishing() || readerActivity.isDestroyed()) {
                    return;
                }
                readerActivity.hideSignPopup();
                SignatureImageViewGroup signView = (SignatureImageViewGroup) second;
                // A detached view gets no popup, but the old popup has already been hidden by
                // then.
                if (!signView.isAttachedToWindow()) {
                    return;
                }
                Rect rect = signView.getExternalRect();
                boolean align = true;
                // This is the negative half of a dimension resource, used to shift the popup left
                // of the signature's horizontal center; the int cast truncates before halving.
                int lx = -(int) readerActivity.getResources().getDimension(2131165310) / 2;

                // Outside delete mode no popup is built; showDeferred is set instead.
                if (!signView.isDeleteMode()) {
                    readerActivity.showDeferred = true;
                    return;
                }

                int gap = (int) readerActivity.getResources().getDimension(2131165305);
                // bound is the vertical room needed above the signature: a dimension plus the gap.
                int bound = (int) readerActivity.getResources().getDimension(2131165435) + gap;
                // A signature lying wholly off the left or right edge of the screen gets no popup.
                if (rect.right < 0 || (double) rect.left > readerActivity.getResources().getDisplayMetrics().widthPixels) {
                    return;
                }
                int x = (rect.left + rect.right) / 2 + lx;
                int top = rect.top;
                int[] tmp = new int[]{0, 0};
                readerActivity.getSignContainer().getLocationOnScreen(tmp);
                // The top is clamped so that it is never above the container's top on screen.
                top = top < tmp[1] ? tmp[1] : top;
                int ly;
                // Trace with container top 100, height 1000, bound 80, gap 10 and a rect from 150
                // to 300. Since 150 − 80 = 70 is above 100 and 300 + 80 = 380 is below 1100, ly =
                // 310 and align is false. If neither side fits, ly is the clamped top.
                if (top - bound < tmp[1]) {
                    if (rect.bottom + bound < readerActivity.getSignContainer().getHeight() + tmp[1]) {
                        // No room above the signature: show the popup below it
                        ly = rect.bottom + gap;
                        align = false;
                    } else {
                        ly = top;
                    }
                } else {
                    ly = top - bound;
                }
                if (signView.isDeleteMode()) {
                    Integer[] pos = new Integer[]{x, ly};

                    SignatureListener callback = (SignatureListener) third;

                    SignatureRemoveCallback signatureRemoveCallback = new SignatureRemoveCallback(signView, readerActivity, callback);
                    BaseSignatureActivity signActivity = readerActivity;
                    // The new popup replaces whatever popupHolder held; align is false only when
                    // the popup is placed below the signature.
                    signActivity.popupHolder = new SignOptionPopup(signActivity, signView, pos, signatureRemoveCallback, align);
                    return;
                }
                readerActivity.showDeferred = true;
        }
    }

    /**
     * Same as the main constructor with the third object passed first; the flag only selects this overload.
     */
    public MultiTaskRunnable(int kind, Object third, Object first, Object second, boolean unused) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }
}
