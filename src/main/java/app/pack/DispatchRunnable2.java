/*
 * Runs one of five jobs picked by kind on the single target object. The jobs are: sweeping pack
 * storage directories, replaying a stored referrer as an event, firing a cancel listener under its
 * lock, calling onCallout on a CalloutView, or marking a page list ready for layout once its host
 * is editing. Each case casts target to its own type, so a mismatched target fails with
 * ClassCastException.
 */
package app.pack;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FrameLayout;

import com.google.android.gms.measurement.internal.zzhj;
import com.google.android.gms.measurement.internal.zziv;
import com.google.android.gms.measurement.internal.zzr;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.spw.system.beans.CalloutView.CalloutView;
import com.google.android.spw.system.beans.pagelist.APageListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import callbacks.CanceledListenerHolder;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Values 0 to 3 each select a case; any other value takes the page list branch.
     */
    public final int kind;
    public final Object target;

    public DispatchRunnable2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PackStorage packStorage = ((PackContext) this.target).storage;
                // The sweep runs three passes in this order. First it deletes children whose
                // stale.tmp marker is older than STALE_AGE_MS, then it marks outdated version
                // directories with a new marker, then it cleans _tmp. A marker created in the
                // second pass is deleted only by a later run, after it has aged past the limit.
                Iterator dirIterator = packStorage.getPackDirs().iterator();

                // Delete directories that were marked stale long enough ago
                while (dirIterator.hasNext()) {
                    File sessionDir = (File) dirIterator.next();
                    // listFiles returns null for a non-directory or on an I/O error, so such
                    // entries are skipped.
                    if (sessionDir.listFiles() != null) {
                        File[] children = sessionDir.listFiles();
                        int count = children.length;

                        for (int index = 0; index < count; ++index) {
                            File tmpDir = children[index];
                            File indicator = new File(tmpDir, "stale.tmp");
                            if (indicator.exists() && System.currentTimeMillis() - indicator.lastModified() > PackStorage.STALE_AGE_MS) {
                                PackStorage.deleteFile(tmpDir);
                            }
                        }
                    }
                }

                // getPackDirs must return an ArrayList here, or the cast throws.
                dirIterator = ((ArrayList<File>) packStorage.getPackDirs()).iterator();

                while (dirIterator.hasNext()) {
                    File sessionDir = (File) dirIterator.next();
                    if (sessionDir.listFiles() != null) {
                        PackStorage.touch(sessionDir);
                        long version = PackStorage.computeVersion(sessionDir, false);
                        // A directory is marked only when the version computed from it differs
                        // from the one supplied by versionProvider.
                        if (packStorage.versionProvider.get() != version) {
                            File versionDir = new File(sessionDir, String.valueOf(version));
                            File indicator = new File(versionDir, "stale.tmp");

                            try {
                                // createNewFile throws IOException when the version directory does
                                // not exist; the failure is only logged, and the sweep goes on.
                                indicator.createNewFile();
                            } catch (IOException e) {
                                Object[] noArgs = new Object[0];
                                PackStorage.logger.log("Could not write staleness marker.", noArgs);
                            }
                        }

                        File[] packDirs = sessionDir.listFiles();

                        for (File packDir : packDirs) {
                            PackStorage.touch(packDir);
                        }
                    }
                }

                if ((new File(packStorage.getRootDir(), "_tmp")).exists()) {
                    File[] tmpDirs = (new File(packStorage.getRootDir(), "_tmp")).listFiles();
                    int count = tmpDirs.length;

                    for (int index = 0; index < count; ++index) {
                        File tmpDir = tmpDirs[index];
                        // Entries in _tmp older than TEMP_AGE_MS are deleted; younger ones are
                        // passed to touch.
                        if (System.currentTimeMillis() - tmpDir.lastModified() > PackStorage.TEMP_AGE_MS) {
                            PackStorage.deleteFile(tmpDir);
                        } else {
                            PackStorage.touch(tmpDir);
                        }
                    }
                }

                return;
            }
            case 1: {
                zzr state = ((zziv) target).q;
                zzhj runtime = state.a;
                // Each field of runtime goes through a static zzhj helper before it is used.
                zzhj.d(runtime.j);
                runtime.j.p();
                // Nothing is sent or cleared unless b() holds. When c() also holds, a fixed _cmpx
                // event with unset source and medium is logged under origin auto in place of the
                // stored referrer.
                if (state.b()) {
                    if (state.c()) {
                        zzhj.b(runtime.h);
                        runtime.h.referrer.b((String) null);
                        Bundle bundle = new Bundle();
                        bundle.putString("source", "(not set)");
                        bundle.putString("medium", "(not set)");
                        bundle.putString("_cis", "intent");
                        bundle.putLong("_cc", 1L);
                        zzhj.c(runtime.p);
                        runtime.p.U("auto", "_cmpx", bundle);
                    } else {
                        zzhj.b(runtime.h);
                        String referrer = runtime.h.referrer.a();
                        // An empty stored referrer is only logged, and it is still cleared below
                        // together with its time.
                        if (TextUtils.isEmpty(referrer)) {
                            zzhj.d(runtime.i);
                            runtime.i.h.b("Cache still valid but referrer not found");
                        } else {
                            zzhj.b(runtime.h);
                            // Referrer time rounded down to the hour, minus one hour
                            long hourStamp = (runtime.h.referrerTime.a() / 3600000L - 1L) * 3600000L;
                            Uri uri = Uri.parse(referrer);
                            Bundle params = new Bundle();
                            Pair pair = new Pair(uri.getPath(), params);
                            // Every query parameter of the referrer URI becomes a string in the
                            // event bundle. _cc is added after them and replaces any parameter of
                            // that name.
                            Iterator names = uri.getQueryParameterNames().iterator();

                            while (names.hasNext()) {
                                String name = (String) names.next();
                                params.putString(name, uri.getQueryParameter(name));
                            }

                            ((Bundle) pair.second).putLong("_cc", hourStamp);
                            // The URI path is used as the origin of the _cmp event; with no path,
                            // app is used.
                            String origin = pair.first == null ? "app" : (String) pair.first;
                            zzhj.c(runtime.p);
                            runtime.p.U(origin, "_cmp", (Bundle) pair.second);
                        }

                        zzhj.b(runtime.h);
                        runtime.h.referrer.b((String) null);
                    }

                    zzhj.b(runtime.h);
                    // Both branches end with the referrer cleared and its time reset to 0.
                    runtime.h.referrerTime.b(0L);
                }

                return;
            }
            case 2: {
                CanceledListenerHolder holder = (CanceledListenerHolder) this.target;
                // The listener is read and called while holding lock, so the call never overlaps
                // other code synchronized on that lock; a null listener does nothing.
                synchronized (holder.lock) {
                    OnCanceledListener listener = holder.listener;
                    if (listener != null) {
                        listener.onCanceled();
                    }

                    return;
                }
            }
            case 3:
                CalloutView calloutView = (CalloutView) this.target;
                // onCallout is called only when f is non-null.
                if (calloutView.f != null) {
                    calloutView.f.onCallout();
                }

                return;
            default:
                APageListView listView = (APageListView) this.target;
                FrameLayout footer = listView.pageHost;
                // The footer must be an EditOperationHandler or the cast throws. Once it hosts
                // the editor, the list may lay out its pages.
                if (footer != null && ((listener.EditOperationHandler) footer).isEditing()) {
                    // The flag is set before the layout request; when there is no host or the host
                    // is not editing, neither happens.
                    listView.layoutReady = true;
                    listView.requestLayout();
                }

        }
    }
}
