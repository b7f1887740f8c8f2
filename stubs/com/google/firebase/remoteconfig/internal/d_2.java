// A stand-in for Firebase Remote Config's internal metadata client (obfuscated), because Remote
// Config is not part of this build.
package com.google.firebase.remoteconfig.internal;

import java.util.Date;

/** The real-time connection's backoff state: the end of the current backoff and the failed streams. */
public final class d_2 {
    /** No backoff. */
    public static final Date f = new Date(-1L);

    public Date backoffEnd = f;
    public int failedStreams;

    public void e(Date backoffEnd, int failedStreams) {
        this.backoffEnd = backoffEnd;
        this.failedStreams = failedStreams;
    }
}
