// A stand-in for the app-measurement service that registers attribution triggers (its obfuscated
// name in the app's build), because Google Analytics for Firebase is not part of this build: with
// no measurement running, a retry leaves the queued triggers where they are.
package com.google.android.gms.measurement.internal;

import app.measure.DelayedTask;
import java.util.LinkedList;
import java.util.List;

/** [L] queues the triggers waiting to be sent, [k] is the retry delay in seconds, [l] the retry task. */
public class zziv implements Runnable {
    public final Object b;
    public boolean j;
    public int k = 1;
    public DelayedTask l;
    /** The campaign-referrer step this service runs. */
    public zzr q = new zzr();
    private final zzfw logger = new zzfw();
    private final LinkedList<zzmu> queue = new LinkedList<>();

    public zziv(Object host) {
        this.b = host;
    }

    /** Checks that the caller runs on the service's worker. */
    public void p() {
    }

    /** Drops the queued triggers, as no retry follows. */
    public void Q() {
        queue.clear();
    }

    public zzfw zzj() {
        return logger;
    }

    /** The service as the session reader: its settings ({@link #n}) and log ({@link #zzj}). */
    public zziv s() {
        return this;
    }

    private final Store store = new Store();

    public Store n() {
        return store;
    }

    /** The stored measurement settings, in the measurement's preferences file. */
    public class Store {
        /** The session id; 0 while there is none. */
        public final d6.y_2.LongValue s = new d6.y_2.LongValue();

        /** Checks that the caller runs on the service's worker. */
        public void p() {
        }

        public android.content.SharedPreferences y() {
            return ((zzhj) b).a.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
        }

        /** The stored consent; none was given here. */
        public Consent A() {
            return new Consent();
        }

        /** Whether the session has timed out at {@code now}: no session runs here. */
        public boolean v(long now) {
            return true;
        }
    }

    /** A stored consent: nothing is granted. */
    public static class Consent {
        public boolean i(Object type) {
            return false;
        }
    }

    public List<zzmu> L() {
        return queue;
    }

    /** The retry: the queued triggers would be sent again; nothing is sent here. */
    @Override
    public void run() {
        j = false;
    }
}
